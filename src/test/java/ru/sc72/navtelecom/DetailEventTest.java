/*
 * Each test stores a device of a standard type and feeds one SMS text to SMSParser to create an
 * event. It then sets Singleton's current device, aliases and message as the screens before
 * DetailEvent would, and builds DetailEvent. The children of its empty_layout container are
 * checked by index: the header at 0 and body rows after it. For a 111 event the last two children
 * are buttons, and the map button's dialog either starts MapActivity with an OpenStreetMap URL or
 * sends a geo VIEW intent.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import ru.sc72.navtelecom.activity.DetailEvent;
import ru.sc72.navtelecom.activity.MapActivity;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;
import ru.sc72.navtelecom.parsers.SMSParser;

/** Jobs "Event details" and "Show on map": what DetailEvent shows for a tapped event. */
public class DetailEventTest extends AppTest {

    /**
     * %d is the mode digit after "G:"; assertStateRows shows how the rest is read: input 1
     * triggered and 2-4 normal, output 1 on and output 2 off, voltages 12.5 and 4.1, temperature
     * 25.
     */
    static final String STATE = "I1_Y\n12:00:00\n16.12.26\nG:%d\nI:YNNN\nO:YN\nU: 12.5 4.1\nT:25";
    /**
     * Mode 2 plus a position in degrees and minutes: 57 + 15/60 = 57.25 and 65 + 30/60 = 65.5, the
     * values asserted in the 111 test.
     */
    static final String M111 = "M:111\n" + String.format(STATE, 2)
            + "\n12:00:00\n16.12.26\nA\nN57 15.0000\nE065 30.0000\n0\n0";
    /**
     * Expected URL for 57.25, 65.5 at zoom 14.
     */
    static final String OSM = "http://www.openstreetmap.org//?mlat=57.25&mlon=65.5&zoom=14#map=14//57.25//65.5";

    /**
     * The event read back after parsing, so the expected header date can be derived from its
     * stored date.
     */
    private Message stored;

    /** Stores the device and its SMS through the app, fills the Singleton as ManageActivity and log do. */
    private DetailEvent open(int type, String sms, String renamedSensor1) {
        // The device must exist before parsing so that the event is stored under its id.
        int id = addDevice("Авто", "79001112233", type);
        navtelecom_db db = new navtelecom_db(context);
        // The parser gets the unopened db; this test opens it only afterwards for its own reads.
        SMSParser.getInstance(context).parseMessage(sms, id, db);
        db.open();
        // Renaming sensor 1 (alias type 3) before the aliases are loaded lets DetailEvent show the
        // new name.
        if (renamedSensor1 != null) {
            alias a = new alias();
            a.id_device = id; a.type = 3; a.id_alias = 1; a.name = renamedSensor1;
            db.updateAlias(a);
        }
        Singleton s = Singleton.getInstance(context);
        s.current = db.getDeviceById(id);
        s.current_alliases = db.getDeviceAliases(id);
        // Newest first, so index 0 is the event just parsed.
        s.current_message = stored = db.getEvents(id).get(0);
        db.close();
        return Robolectric.buildActivity(DetailEvent.class).setup().get();
    }

    private static View cell(DetailEvent activity, int i) {
        return ((LinearLayout) find(activity, R.id.empty_layout)).getChildAt(i);
    }

    private static int cells(DetailEvent activity) {
        return ((LinearLayout) find(activity, R.id.empty_layout)).getChildCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        // The resource id the ImageView's drawable was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertRow(View row, String name, String state) {
        assertEquals(name, text(row, R.id.alias_name));
        assertEquals(state, text(row, R.id.nameState));
    }

    /** Rows 1..10 of a 110/111 event on a type-1 device (4 inputs, 2 outputs). */
    private static void assertStateRows(DetailEvent a, String mode, int modeIcon) {
        // Cell 1 is the mode, cells 2-5 inputs 1-4, cells 6-7 outputs and cells 8-10 temperature
        // and the two voltages.
        assertRow(cell(a, 1), "Режим охраны:", mode);
        assertEquals(modeIcon, icon(cell(a, 1), R.id.imageState));
        assertRow(cell(a, 2), "Вход 1", "Сработал");
        assertEquals(R.drawable.icon_event_alert, icon(cell(a, 2), R.id.imageState));
        for (int i = 2; i <= 4; i++) assertRow(cell(a, i + 1), "Вход " + i, "В норме");
        assertRow(cell(a, 6), "Выход 1", "Включен");
        assertRow(cell(a, 7), "Выход 2", "Выключен");
        String[][] fields = {{"Температура", "25"}, {"Напряжение осн.акк.", "12.5"}, {"Напряжение рез.акк.", "4.1"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(fields[i][0], text(cell(a, 8 + i), R.id.left_value));
            assertEquals(fields[i][1], text(cell(a, 8 + i), R.id.right_value));
        }
    }

    private AlertDialog chooseMap(DetailEvent a, int choice) {
        ((TextView) cell(a, 12)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Выберите карту:", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        assertEquals("Open Street Map", ((TextView) row(list, 0)).getText().toString());
        // Choice 0 is the dialog's default, so no item is clicked; row() lays the list out so the
        // clicked item view exists.
        if (choice != 0) list.performItemClick(row(list, choice), choice, choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void firmwareEventShowsHeaderAndFields() throws Exception {
        DetailEvent a = open(1, "M:100\nNavtelecom\nSIGNAL S-2651\nsoft\n2.1\nx\n01.02.2016\nRU", null);
        View header = cell(a, 0);
        assertEquals("Версия устройства", text(header, R.id.eventName));
        // The header shows the stored date as day.month.year, so the expectation is derived from
        // the stored date instead of a fixed day.
        String day = new SimpleDateFormat("dd.MM.yyyy").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stored.date));
        assertEquals(day, text(header, R.id.date_event));
        assertEquals(View.VISIBLE, header.findViewById(R.id.hideimageView).getVisibility());
        View fw = cell(a, 1);
        assertEquals("Navtelecom", text(fw, R.id.manufacture));
        assertEquals("SIGNAL S-2651", text(fw, R.id.model));
        assertEquals("2.1", text(fw, R.id.version_number));
        assertEquals("01.02.2016", text(fw, R.id.version_date));
        assertEquals("RU", text(fw, R.id.localization));
    }

    @Test
    public void balanceAndResetEventsShowTheirText() {
        DetailEvent balance = open(1, "M:101\nБаланс 150.00 р.", null);
        assertEquals("Баланс", text(cell(balance, 0), R.id.eventName));
        assertEquals("Баланс 150.00 р.", text(cell(balance, 1), R.id.balans_text));

        DetailEvent reset = open(1, "M:106\nRESET", null);
        assertEquals("Перезагрузка", text(cell(reset, 0), R.id.eventName));
        assertEquals("Устройство перезагружено", ((TextView) cell(reset, 1)).getText().toString());
    }

    @Test
    public void temperatureEventShowsModeValuesAndSensorNames() {
        // Type 2 has four sensors; only sensor 1 is renamed, so sensors 2-4 keep "Датчик
        // температуры N" and show the values 21 to 24.
        DetailEvent a = open(2, "M:104\nG:1\nT1: 21\nT2: 22\nT3: 23\nT4: 24", "Салон");
        View t = cell(a, 1);
        assertEquals("G:1", text(t, R.id.mode));
        int[] names = {R.id.thermo1_name, R.id.thermo2_name, R.id.thermo3_name, R.id.thermo4_name};
        int[] values = {R.id.thermo1_value, R.id.thermo2_value, R.id.thermo3_value, R.id.thermo4_value};
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 0 ? "Салон" : "Датчик температуры " + (i + 1), text(t, names[i]));
            assertEquals(String.valueOf(21 + i), text(t, values[i]));
        }
    }

    @Test
    public void fourLineTemperatureEventSaysNoSensors() {
        // Only two of the four sensor lines are present, so the body shows a no-sensors notice
        // followed by the full SMS text.
        String sms = "M:104\nG:1\nT1: 21\nT2: 22";
        View body = cell(open(2, sms, null), 1);
        assertEquals("Температурные датчики не установлены! Полный текст сообщения:" + sms,
                text(body, R.id.balans_text));
        assertEquals(View.GONE, body.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void stateEvent110ShowsEachField() {
        // Mode 1 shows "Охрана" with the lock icon; the 11 cells are the header and ten rows, with
        // no map buttons because this SMS carries no position.
        DetailEvent a = open(1, "M:110\n" + String.format(STATE, 1), null);
        assertEquals("Шлейф 1 сработал", text(cell(a, 0), R.id.eventName));
        assertStateRows(a, "Охрана", R.drawable.icon_main_lock);
        assertEquals(11, cells(a));
    }

    @Test
    public void stateEvent111ShowsServiceModeAndMapButtons() {
        // Mode 2 shows the service mode with the lock-plus icon and adds the Cybermonitor and map
        // buttons as cells 11 and 12.
        DetailEvent a = open(1, M111, null);
        assertEquals("Вход 1 активирован", text(cell(a, 0), R.id.eventName));
        assertStateRows(a, "Сервисный режим", R.drawable.icon_main_lockplus);
        assertEquals("Показать в Cybermonitor", ((TextView) cell(a, 11)).getText().toString());
        assertEquals("Показать на карте", ((TextView) cell(a, 12)).getText().toString());
        assertEquals(57.25, a.latitude, 1e-9);
        assertEquals(65.5, a.longitude, 1e-9);
    }

    @Test
    public void openStreetMapIsTheDefaultAndLoadsInTheMapScreen() {
        DetailEvent a = open(1, M111, null);
        chooseMap(a, 0);
        Intent started = nextStarted(a);
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(OSM, started.getStringExtra("url"));

        // Built from the started intent, so the url extra is what its WebView loads.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
        assertEquals(OSM, shadowOf((WebView) find(map, R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void installedAppsChoiceSendsAGeoIntent() {
        DetailEvent a = open(1, M111, null);
        chooseMap(a, 1);
        Intent started = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The second choice puts the position into the geo query as degrees, minutes and seconds,
        // such as "57 15 0".
        assertTrue(started.getDataString(), started.getDataString().startsWith("geo:0,0?q=57 15 0, 65 30 0"));
    }
}
