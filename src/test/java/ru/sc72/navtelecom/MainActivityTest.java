/*
 * Checks the launcher's device list against rows put straight into the database: names, type and
 * mode icons, the warning mark, the sort preference, the long-press delete confirmation and the
 * tap that opens a device. Each test seeds devices with addDevice and sets warning or indicator
 * through navtelecom_db before starting MainActivity, so the list is built from those stored rows.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.sc72.navtelecom.activity.MainActivity;
import ru.sc72.navtelecom.activity.ManageActivity;
import ru.sc72.navtelecom.database.navtelecom_db;

/** Jobs 1, 3 and 4's start: the launcher's device list, deleting and opening a device. */
public class MainActivityTest extends AppTest {

    /**
     * Icons are compared by the drawable resource id Robolectric records when the ImageView's
     * drawable is loaded, not by their pixels.
     */
    static int drawableId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The README's start command runs this test: it prints what the main screen shows. */
    @Test
    public void mainScreenListsStoredDevices() {
        // The home device gets warning 1 and indicator 1 before the screen starts, while the car
        // keeps its defaults, so the two rows show both states.
        int home = addDevice("Дача", "79001112233", 3);
        addDevice("Автомобиль", "79004445566", 1);
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        db.updateDeviceWarning(home, 1);
        db.updateDeviceIndicator(home, 1);
        db.close();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View bar = main.getSupportActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.nameDeviceActionBar);
        ListView list = find(main, R.id.device_list);
        Button add = find(main, R.id.add_device);
        // The printed lines are only for reading in the run's output; the assertions below decide
        // the test.
        System.out.println("Main screen: " + title.getText());
        for (int i = 0; i < list.getCount(); i++) {
            View cell = row(list, i);
            System.out.println("  device: " + ((TextView) cell.findViewById(R.id.nameDevice)).getText()
                    + (cell.findViewById(R.id.warning_icon).getVisibility() == View.VISIBLE ? " [warning]" : ""));
        }
        System.out.println("  button: " + add.getText());

        assertEquals(context.getString(R.string.app_name), title.getText().toString());
        assertEquals("Добавить устройство", add.getText().toString());
        assertEquals(2, list.getCount());
        // The car is expected in the first row even though it was added second.
        View car = row(list, 0);
        assertEquals("Автомобиль", ((TextView) car.findViewById(R.id.nameDevice)).getText().toString());
        assertEquals(R.drawable.icon_main_avto, drawableId(car.findViewById(R.id.type_image)));
        assertEquals(View.INVISIBLE, car.findViewById(R.id.warning_icon).getVisibility());
        assertEquals(View.INVISIBLE, car.findViewById(R.id.type_indicator).getVisibility());
        View object = row(list, 1);
        assertEquals(R.drawable.icon_main_home, drawableId(object.findViewById(R.id.type_image)));
        assertEquals(View.VISIBLE, object.findViewById(R.id.warning_icon).getVisibility());
        // Indicator 1 is expected to show the lock icon, and the car's default indicator hides the
        // icon.
        assertEquals(R.drawable.icon_main_lock, drawableId(object.findViewById(R.id.type_indicator)));

        // A second start of the screen must still leave exactly four device types, so whatever
        // seeds them on start does not add them twice.
        Robolectric.setupActivity(MainActivity.class);
        db.open();
        assertEquals(4, db.getDeviceTypes().size());
        db.close();
    }

    @Test
    public void listFollowsTheSortSetting() {
        // Sort choice "2" is written to the default preferences before the screen starts, so the
        // list is built with it. With it, "Яхта" comes first although "Амбар" would sort before it
        // alphabetically.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("listSort", "2").commit();
        addDevice("Яхта", "79000000001", 1);
        addDevice("Амбар", "79000000002", 3);
        ListView list = find(Robolectric.setupActivity(MainActivity.class), R.id.device_list);
        assertEquals("Яхта", ((TextView) row(list, 0).findViewById(R.id.nameDevice)).getText().toString());
    }

    @Test
    public void longPressDeletesOnlyAfterOk() {
        int id = addDevice("Гараж", "79001112233", 1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = find(main, R.id.device_list);

        // The listener is called directly with the device id as the row id, and the dialog it
        // opens is fetched as the latest one Robolectric recorded.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, id);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel is pressed first. The device must still be stored afterwards, so deletion happens
        // only from the positive button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(loadDevice(id));

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, id);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(loadDevice(id));
        // After OK the row is also gone from the list already on screen, without restarting the
        // activity.
        assertEquals(0, list.getCount());
    }

    @Test
    public void tapOpensTheDeviceAndClearsItsWarning() {
        int id = addDevice("Гараж", "79001112233", 1);
        navtelecom_db db = new navtelecom_db(context);
        db.open();
        // A stored warning is set first so the tap can be seen clearing it.
        db.updateDeviceWarning(id, 1);
        db.close();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = find(main, R.id.device_list);

        list.performItemClick(row(list, 0), 0, id);

        Intent started = nextStarted(main);
        assertEquals(ManageActivity.class.getName(), started.getComponent().getClassName());
        // The device id travels to ManageActivity as the string extra "id".
        assertEquals(String.valueOf(id), started.getStringExtra("id"));
        assertEquals(0, (int) loadDevice(id).warning);
        assertTrue(Singleton.leaveCalled);
    }
}
