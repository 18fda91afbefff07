/*
 * Drives the add_device form through Robolectric views and dialogs. A valid save is checked in
 * three places: a fresh database connection, the activity result and the main screen's list. Each
 * missing field is checked by its toast and by an empty devices table.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sc72.navtelecom.activity.MainActivity;
import ru.sc72.navtelecom.activity.add_device;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.device;

/** Job 2: adding a device from the main screen. */
public class AddDeviceTest extends AppTest {

    /**
     * A negative typeIndex skips the type dialog, leaving no type chosen; idle() lets the dialog's
     * posted result reach the form before the fields are filled.
     */
    static void fill(add_device form, int typeIndex, String name, String number) {
        if (typeIndex >= 0) {
            ((Button) find(form, R.id.type_device)).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ListView types = dialog.getListView();
            // Position and id are both typeIndex; positions follow getDeviceTypes id order, so 2
            // selects type id 3.
            types.performItemClick(null, typeIndex, typeIndex);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        ((EditText) find(form, R.id.device_name)).setText(name);
        ((EditText) find(form, R.id.device_number)).setText(number);
        ((Button) find(form, R.id.add_device_button)).performClick();
    }

    static int storedDevices(add_device form) {
        // A separate connection to the same database file, so it sees only what the form has
        // committed.
        navtelecom_db db = new navtelecom_db(form);
        db.open();
        int count = db.getDevices().size();
        db.close();
        return count;
    }

    @Test
    public void savedDeviceIsStoredWithItsAliasesAndListed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((Button) find(main, R.id.add_device)).performClick();
        Intent request = nextStarted(main);
        add_device form = Robolectric.buildActivity(add_device.class, request).setup().get();

        // Type position 2 is "Объект", id 3, with 8 inputs, 4 outputs and no sensors, hence the 12
        // aliases asserted below.
        fill(form, 2, "Склад", "79005556677");

        assertEquals("Объект", ((Button) find(form, R.id.type_device)).getText().toString());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        navtelecom_db db = new navtelecom_db(form);
        db.open();
        // Index 0 works because this is the only device stored in the test.
        device stored = db.getDevices().get(0);
        assertEquals("79005556677", stored.number);
        assertEquals(3, (int) stored.dev_type.id);
        assertEquals(12, db.getDeviceAliases(stored.id).size());
        db.close();

        // Hands the form's result intent to MainActivity as its onActivityResult would receive it,
        // before the list row is read.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ListView list = find(main, R.id.device_list);
        assertEquals("Склад", ((TextView) row(list, 0).findViewById(R.id.nameDevice)).getText().toString());
    }

    @Test
    public void eachMissingFieldIsRefusedWithItsToast() {
        add_device form = Robolectric.setupActivity(add_device.class);
        // A refused save keeps the form open, so the same form is filled again with the next
        // missing field; the later calls choose type position 0.
        fill(form, -1, "Склад", "79005556677");
        assertEquals("Не выбран тип устройства!", ShadowToast.getTextOfLatestToast());
        fill(form, 0, "", "79005556677");
        assertEquals("Введите название устройства(псевдоним)!", ShadowToast.getTextOfLatestToast());
        fill(form, 0, "Склад", "");
        assertEquals("Телефон не может быть пустым!", ShadowToast.getTextOfLatestToast());
        // No refused attempt may have written a row.
        assertEquals(0, storedDevices(form));
        assertTrue(!form.isFinishing());
    }
}
