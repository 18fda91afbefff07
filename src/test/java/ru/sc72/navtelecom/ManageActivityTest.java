/*
 * Opens ManageActivity for devices seeded through navtelecom_db and exercises its three tabs: the
 * event log, the command and request lists, and the device settings form. The helpers build the
 * screen from an Intent carrying the device id as a string. They switch tabs through the action
 * bar, reach each page's fragment by the tag FragmentPagerAdapter gives it, and press buttons
 * inside list rows. Sent messages are read back from Robolectric's SmsManager shadow, started
 * activities through nextStarted, and stored events through events(id), newest first.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.sc72.navtelecom.activity.DetailEvent;
import ru.sc72.navtelecom.activity.ManageActivity;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;

/** The device screen: header and tabs, event log, commands, requests and device settings. */
public class ManageActivityTest extends AppTest {

    /**
     * No stored number makes the send throw (SendSMS always prefixes "+", and ShadowSmsManager only
     * rejects an empty address or body), so a radio without service stands in. Only an instance
     * switched off throws; any other instance that gets this shadow sends as usual.
     */
    @Implements(SmsManager.class)
    public static class RadioOff extends ShadowSmsManager {
        /**
         * Starts false, so only an instance the test switches to true refuses to send.
         */
        boolean off;

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sent, PendingIntent delivered) {
            if (off) throw new IllegalStateException("no service");
            // Any other instance records the message in ShadowSmsManager as usual, so
            // getLastSentTextMessageParams keeps working in the other tests.
            super.sendTextMessage(to, sc, text, sent, delivered);
        }
    }

    /**
     * Returns an already opened database; the caller must close it.
     */
    private navtelecom_db db() {
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        return db;
    }

    /**
     * Stores an event directly in the database. The name doubles as the full text.
     */
    private void addEvent(int device, int type, String name) {
        Message m = new Message();
        m.type = type;
        m.name = name;
        m.full_text = name;
        m.id_device = device;
        navtelecom_db db = db();
        db.addEvent(m);
        db.close();
    }

    private ManageActivity open(int id) {
        Intent intent = new Intent(context, ManageActivity.class).putExtra("id", String.valueOf(id));
        ManageActivity screen = Robolectric.buildActivity(ManageActivity.class, intent).setup().get();
        // Tests get the screen only after idle(), the same step every tab switch and button press
        // below takes.
        idle();
        return screen;
    }

    /** Selects the tab and returns the view of its page. */
    private static View tab(ManageActivity screen, int index) {
        screen.getSupportActionBar().setSelectedNavigationItem(index);
        idle();
        // For a page the ViewPager has not created, findFragmentByTag returns null and the getView
        // call throws NullPointerException.
        Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        return page.getView();
    }

    private static ListView commands(ManageActivity screen) {
        return (ListView) tab(screen, 1).findViewById(R.id.managelist);
    }

    private static ListView requests(ManageActivity screen) {
        View page = tab(screen, 1);
        ((RadioGroup) page.findViewById(R.id.segment_text)).check(R.id.button_two);
        idle();
        return (ListView) page.findViewById(R.id.managelist);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void press(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static EditText field(View page, int id) {
        return (EditText) page.findViewById(id);
    }

    @Test
    public void openingShowsDeviceHeaderAndTabs() {
        // Type 3 is expected to read "Объект" in the header. Warning 1 and indicator 1 should give
        // the warning mark and the lock icon.
        int id = addDevice("Дача", "79001112233", 3);
        navtelecom_db db = db();
        db.updateDeviceWarning(id, 1);
        db.updateDeviceIndicator(id, 1);
        db.close();
        addEvent(id, 5, "Тревога");
        addEvent(id, 6, "Снятие");

        ManageActivity screen = open(id);

        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("Дача", text(bar, R.id.nameDeviceActionBar));
        assertEquals("Объект", text(bar, R.id.typeDeviceActionBar));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.warning_icon_actionbar).getVisibility());
        assertEquals(R.drawable.icon_main_lock, icon(bar, R.id.type_indicator_actionbar));
        // The log tab title carries the count of the two events just added, neither of them read.
        assertEquals("Журнал(2)", screen.getSupportActionBar().getTabAt(0).getText().toString());
        assertEquals("Управление", screen.getSupportActionBar().getTabAt(1).getText().toString());
        assertEquals("Настройки", screen.getSupportActionBar().getTabAt(2).getText().toString());
        // Two fragments: by default the ViewPager builds only the current page and its neighbour.
        assertEquals(2, addedFragments(screen));
    }

    @Test
    public void incomingSmsRefreshesTheOpenDeviceScreen() {
        int id = addDevice("Гараж", "79001112233", 1);
        ManageActivity screen = open(id);
        ListView log = (ListView) tab(screen, 0).findViewById(R.id.log_list);

        // The SMS comes from the stored number with a leading "+". The already open screen must
        // update without being reopened.
        receiveSms("+79001112233", "M:110\nI1_Y\n12:00:00\n16.12.26\nG:0\nI:YNNN\nO:NN\nU:12.5 4.1\nT:25");

        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("Журнал(1)", screen.getSupportActionBar().getTabAt(0).getText().toString());
        // Its mode line G:0 is expected to give the unlock icon, and the log count goes from none
        // to 1.
        assertEquals(R.drawable.icon_main_unlock, icon(bar, R.id.type_indicator_actionbar));
        assertEquals("Шлейф 1 сработал", text(row(log, 0), R.id.eventName));
    }

    @Test
    public void logListsNewestFirstAndTapMarksReadAndOpensDetail() {
        int id = addDevice("Гараж", "79001112233", 1);
        addEvent(id, 5, "Тревога");
        // The 215 event is added after the 5 event, so it is the newest.
        addEvent(id, 215, "Запрос состояния (A)");
        ManageActivity screen = open(id);
        ListView log = (ListView) tab(screen, 0).findViewById(R.id.log_list);

        assertEquals(2, log.getCount());
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        View newest = row(log, 0);
        assertEquals("Запрос состояния (A)", text(newest, R.id.eventName));
        assertEquals(today, text(newest, R.id.date_event));
        assertTrue(text(newest, R.id.time_event).trim().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The 215 event shows the up arrow and the older 5 event the down arrow.
        assertEquals(R.drawable.icon_log_up, icon(newest, R.id.type_image));
        // The unread newest row is expected to have the light grey background.
        assertEquals(context.getColor(R.color.light_grey), ((ColorDrawable) newest.getBackground()).getColor());
        View older = row(log, 1);
        assertEquals("Тревога", text(older, R.id.eventName));
        assertEquals(R.drawable.icon_log_down, icon(older, R.id.type_image));

        // Tapping the older row marks only that row read. The unread count drops from 2 to 1, read
        // becomes 1 at list position 1, and the detail screen is started.
        log.performItemClick(row(log, 1), 1, 1);

        navtelecom_db db = db();
        assertEquals(1, (int) db.getUnreadEventsCount(id));
        db.close();
        assertEquals(1, (int) events(id).get(1).read);
        assertEquals(DetailEvent.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void commandRowsDependOnDeviceType() {
        // A type 1 device gets 5 command rows and a type 3 device gets 8.
        assertEquals(5, commands(open(addDevice("Авто", "79001112233", 1))).getCount());
        assertEquals(8, commands(open(addDevice("Дача", "79004445566", 3))).getCount());
    }

    @Test
    public void commandsSendSmsCallAndAreLogged() {
        int id = addDevice("Дача", "79001112233", 3);
        ManageActivity screen = open(id);
        ListView list = commands(screen);

        // The left button of row 0 on a type 3 device sends "GY".
        press(row(list, 0), R.id.button_left);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The number is stored without "+", and the sent message carries it with one.
        assertEquals("+79001112233", sms.getDestinationAddress());
        assertEquals("GY", sms.getText());
        assertEquals("Отправлено сообщение: GY. Ожидаем ответ!", ShadowToast.getTextOfLatestToast());
        Message sent = events(id).get(0);
        // The sent command is also logged as event 201, named from
        // navtelecom_db.dictionary_output, so one press both texts and logs.
        assertEquals(201, (int) sent.type);
        assertEquals(navtelecom_db.dictionary_output.get(201), sent.name);

        // Row 7, the last of the eight, logs event 214 and dials the device with ACTION_CALL
        // instead of texting.
        press(row(list, 7), R.id.one_button);

        assertEquals(214, (int) events(id).get(0).type);
        Intent call = nextStarted(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79001112233", call.getDataString());
    }

    @Test
    @Config(shadows = RadioOff.class)
    public void failedSendLogsNoEvent() {
        int id = addDevice("Авто", "79001112233", 1);
        ListView list = commands(open(id));
        SmsManager normal = SmsManager.getDefault();
        // A second SmsManager is built by reflection with a null Context and subscription id 1. It
        // gets its own RadioOff shadow, which can be switched off without touching the default
        // instance's shadow.
        SmsManager failing = ReflectionHelpers.callConstructor(SmsManager.class,
                ClassParameter.from(Context.class, null), ClassParameter.from(int.class, 1));
        ((RadioOff) Shadow.extract(failing)).off = true;
        // Replacing the static DEFAULT_INSTANCE makes SmsManager.getDefault() hand the failing
        // instance to the screen during the press.
        ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", failing);
        try {
            press(row(list, 0), R.id.button_left);
        } finally {
            // The field is restored in finally, so the shared static does not reach later tests
            // even if the press throws.
            ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", normal);
        }

        assertEquals("Ошибка отправки смс сообщения!", ShadowToast.getTextOfLatestToast());
        // When the send throws, nothing is logged; only a send the SmsManager accepted produces an
        // event.
        assertEquals(0, events(id).size());
    }

    @Test
    public void requestRowsDependOnDeviceType() {
        // A type 1 device gets 4 request rows and a type 2 device gets 5.
        assertEquals(4, requests(open(addDevice("Авто", "79001112233", 1))).getCount());
        assertEquals(5, requests(open(addDevice("Термо", "79004445566", 2))).getCount());
    }

    @Test
    public void requestsSendSmsAndOpenCybermonitor() {
        int id = addDevice("Термо", "79001112233", 2);
        ManageActivity screen = open(id);
        ListView list = requests(screen);

        assertEquals("Температура", text(row(list, 1), R.id.one_button));
        press(row(list, 1), R.id.one_button);

        // Row 1, "Температура", sends "AT" and logs event 216 with its dictionary name.
        assertEquals("AT", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Message sent = events(id).get(0);
        assertEquals(216, (int) sent.type);
        assertEquals(navtelecom_db.dictionary_output.get(216), sent.name);

        // Row 4, the last request row of a type 2 device, opens the web site with ACTION_VIEW
        // instead of sending an SMS.
        press(row(list, 4), R.id.one_button);

        Intent site = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://app.cybermonitor.ru", site.getDataString());
    }

    @Test
    public void settingsShowAndSaveNameNumberAndAliases() {
        int id = addDevice("Авто", "79001112233", 1);
        ManageActivity screen = open(id);
        View page = tab(screen, 2);
        navtelecom_db db = db();
        ArrayList<alias> stored = db.getDeviceAliases(id);
        db.close();

        assertEquals("Авто", text(page, R.id.device_name_preference));
        assertEquals("79001112233", text(page, R.id.device_number_preference));
        // A type 1 device gets six aliases. They are shown in fields whose ids are (i + 1) * 10
        // for alias i, that is 10, 20, up to 60.
        assertEquals(6, stored.size());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(stored.get(i).name, text(page, (i + 1) * 10));
        }
        // Field 50 is alias index 4, which is why its edit is read back below with get(4).
        assertEquals("Выход 1", text(page, 50));

        field(page, R.id.device_name_preference).setText("Машина");
        field(page, R.id.device_number_preference).setText("79990000000");
        field(page, 50).setText("Ворота");
        press(page, R.id.button_preference_save);

        assertEquals("Машина", loadDevice(id).name);
        assertEquals("79990000000", loadDevice(id).number);
        db.open();
        assertEquals("Ворота", db.getDeviceAliases(id).get(4).name);
        db.close();
        assertEquals("Сохранено", ShadowToast.getTextOfLatestToast());
        // A successful save also refreshes the device name in the action bar header.
        assertEquals("Машина", text(screen.getSupportActionBar().getCustomView(), R.id.nameDeviceActionBar));
    }

    @Test
    public void settingsRefuseEmptyNameOrNumber() {
        int id = addDevice("Авто", "79001112233", 1);
        View page = tab(open(id), 2);

        field(page, R.id.device_name_preference).setText("");
        press(page, R.id.button_preference_save);
        // An empty name is refused with its own toast before the number is looked at.
        assertEquals("Название устройства(псевдоним) не может быть пустым!", ShadowToast.getTextOfLatestToast());

        field(page, R.id.device_name_preference).setText("Машина");
        field(page, R.id.device_number_preference).setText("");
        press(page, R.id.button_preference_save);
        assertEquals("Телефон не может быть пустым!", ShadowToast.getTextOfLatestToast());

        // Neither refused save wrote anything, so name and number keep their first values.
        assertEquals("Авто", loadDevice(id).name);
        assertEquals("79001112233", loadDevice(id).number);
    }

    @Test
    public void leavingSettingsWithUnsavedEditAsksToSave() {
        ManageActivity screen = open(addDevice("Авто", "79001112233", 1));
        View page = tab(screen, 2);

        // Appending makes the field differ from the stored name without saving it.
        field(page, R.id.device_name_preference).getText().append("x");
        // Switching back to the log tab with that edit pending must bring up the unsaved-settings
        // dialog.
        tab(screen, 0);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Настройки не были сохранены", shadowOf(dialog).getTitle().toString());
    }
}
