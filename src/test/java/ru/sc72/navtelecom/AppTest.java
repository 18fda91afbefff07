/*
 * Base for the Robolectric tests, run on the Robolectric test runner. Before each test it resets
 * static flags in SMSParser, Singleton and device_preference, which would otherwise carry over
 * between tests. Devices and events are stored and read through navtelecom_db as the app does.
 * Other helpers find views, drain the main looper and lay lists out so their rows exist. They also
 * build raw SMS PDUs and deliver them in one SMS_RECEIVED broadcast.
 */
package ru.sc72.navtelecom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.manage_fragments.device_preference;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.models.device_type;
import ru.sc72.navtelecom.parsers.SMSParser;

/** Shared set-up: app statics cleared between tests, devices stored through the app's database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void resetAppState() {
        context = RuntimeEnvironment.getApplication();
        SMSParser.event_delegate = null;
        SMSParser.activity_delegate = null;
        Singleton.leaveCalled = false;
        // With sort 1 getDevices orders by name, which addDevice below searches.
        Singleton.sort = 1;
        device_preference.edit = false;
    }

    /** Stores a device of a standard type, as add_device does, and returns its id. */
    protected int addDevice(String name, String number, int type) {
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        // Type rows may not exist yet; repeated calls leave one row per id.
        db.addStandartDeviceTypes();
        device dev = new device();
        dev.name = name;
        dev.number = number;
        dev.add_mode = 1;
        // type is the type id, 1 to 4; any other value leaves dev_type null and addDevice then
        // throws.
        for (device_type t : db.getDeviceTypes()) {
            if (t.id == type) dev.dev_type = t;
        }
        db.addDevice(dev);
        ArrayList<device> all = db.getDevices();
        db.close();
        // The id is found by name; with duplicate names the last match in name-then-id order, the
        // highest id, wins.
        int id = 0;
        for (device d : all) {
            if (d.name.equals(name)) id = d.id;
        }
        return id;
    }

    protected device loadDevice(int id) {
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        device dev = db.getDeviceById(id);
        db.close();
        return dev;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    protected ArrayList<Message> events(int id) {
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        ArrayList<Message> events = db.getEvents(id);
        db.close();
        return events;
    }

    protected static void idle() {
        // Runs every task queued on the main looper now, such as posted UI work and dialog
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so that its rows exist as child views. */
    protected static View row(ListView list, int position) {
        // Robolectric does not lay views out by itself; a fixed 480 by 4000 pixel size makes the
        // rows that fit exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children hold only visible rows, so the position is shifted by the first visible one; a
        // row outside the laid-out area gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the main screen's action button that shows the given icon. */
    protected static void tapAction(Activity activity, int icon) {
        // Idling first lets pending menu and action bar work create the buttons before the tree is
        // walked.
        idle();
        ArrayList<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            // The first ImageView in depth-first order whose drawable was created from this
            // resource id is clicked; none found throws AssertionError.
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no action button with icon " + icon);
    }

    /**
     * Adds the view and then its whole subtree, parents before children.
     */
    private static void collect(View view, ArrayList<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** How many fragments the screen's fragment manager lists as added, read from its dump. */
    protected static int addedFragments(FragmentActivity activity) {
        StringWriter dump = new StringWriter();
        activity.getSupportFragmentManager().dump("", null, new PrintWriter(dump), null);
        // Keeps the text after the header up to the next line that starts without whitespace; a
        // dump with no such header throws ArrayIndexOutOfBoundsException.
        String added = dump.toString().split("Added Fragments:")[1].split("\n\\S")[0];
        // Each added fragment is a line starting with two spaces and "#"; a section "\n  #0: A\n
        // #1: B" splits into 3 pieces, giving 2.
        return added.split("\n  #").length - 1;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An SMS-DELIVER PDU from an international number with a GSM 7-bit body. */
    protected static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        // Zero-length service-centre field, then a first octet for SMS-DELIVER.
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not bytes, as the PDU format requires.
        out.write(digits.length());
        out.write(0x91);
        // Digits are packed as swapped semi-octets with F padding an odd count: "79001112233"
        // becomes 97 00 11 21 32 F3.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        // Protocol id 0 and data coding 0 mark a GSM 7-bit default-alphabet body.
        out.write(0);
        out.write(0);
        // A seven-octet service-centre timestamp, fixed for every PDU.
        out.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The body length counts septets, one per character.
        out.write(text.length());
        int acc = 0;
        int bits = 0;
        for (char ch : text.toCharArray()) {
            // Each character adds 7 bits above the pending ones; '_' is 0x11 in the GSM alphabet,
            // while letters, digits, space, newline, ':' and '.' keep their ASCII code. Example
            // "AB": 0x41, then 0x42 shifted 7 gives 0x2141, which writes 0x41 and leaves 0x21.
            acc |= (ch == '_' ? 0x11 : ch) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits, fewer than 8, fill the final byte.
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }

    /** One broadcast with a PDU for each part of the SMS, as a long report arrives. */
    protected void receiveSms(String sender, String... parts) {
        // All parts travel in one intent's "pdus" extra, as a multipart SMS arrives.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) pdus[i] = pdu(sender, parts[i]);
        Intent intent = new Intent(SMSReciver.SMS_RECEIVED);
        intent.putExtra("pdus", pdus);
        context.sendBroadcast(intent);
        // Lets the receiver's posted work finish before the test asserts.
        idle();
    }
}
