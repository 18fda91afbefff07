/*
 * Feeds device SMS through the inherited receiveSms, or straight into SMSParser, then checks the
 * stored event, the device's indicator and warning, vibration, sound and the open launcher list.
 * Device numbers are stored without "+", while the senders here use it. Every MediaPlayer created
 * is recorded, so a test can see whether an alarm sound started. Messages from an unknown number,
 * cut short, or not starting with a code are expected to leave the database unchanged.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import ru.sc72.navtelecom.activity.MainActivity;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.parsers.SMSParser;

/** Job 11: an SMS from a stored device becomes an event, a mode, a warning and an alarm. */
public class SMSReciverTest extends AppTest {

    /**
     * Stored without the leading "+" the senders use.
     */
    static final String NUMBER = "79001112233";
    /**
     * A full code 110 report with mode line G:1. Parsed, it is expected to give the "I1_Y" event,
     * indicator 1 and warning 1.
     */
    static final String ALARM = "M:110\nI1_Y\n12:00:00\n16.12.26\nG:1\nI:YNNNNNNN\nO:YNNN\nU:12.5 4.1\nT:25";

    /**
     * Shadows of every MediaPlayer created during a test, in creation order.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Every data source reports a 400 ms duration and no preparation delay, so a player can
        // start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** A code-110/111 style message: code, event, time, date, mode line. */
    static String sms(int code, String event, int mode) {
        return "M:" + code + "\n" + event + "\n12:00:00\n16.12.26\nG:" + mode;
    }

    void parse(String text, int id) {
        // Calls the parser directly with a device id, so no sender number is involved, then idles.
        SMSParser.getInstance(context).parseMessage(text, id, new navtelecom_db(context));
        idle();
    }

    ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    static void assertEvent(Message event, int type, String name, String text) {
        assertEquals(type, (int) event.type);
        assertEquals(name, event.name);
        assertEquals(text, event.full_text);
    }

    static void assertState(device dev, int indicator, int warning) {
        assertEquals(indicator, (int) dev.type_indicator);
        assertEquals(warning, (int) dev.warning);
    }

    @Test
    public void alarmFromDeviceIsStoredRingsAndMarksTheOpenList() {
        int id = addDevice("Автомобиль", NUMBER, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = find(main, R.id.device_list);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.warning_icon).getVisibility());

        // The list was already open before the SMS arrives, so the warning mark must appear in
        // place.
        receiveSms("+" + NUMBER, ALARM);

        List<Message> stored = events(id);
        assertEquals(1, stored.size());
        // The name comes from dictionary_input110 for the event line, and full_text is the whole
        // SMS.
        assertEvent(stored.get(0), 110, SMSParser.dictionary_input110.get("I1_Y"), ALARM);
        assertEquals("Шлейф 1 сработал", stored.get(0).name);
        assertState(loadDevice(id), 1, 1);
        assertTrue(vibrator().isVibrating());
        // The alarm vibrates for 500 ms and starts exactly one sound.
        assertEquals(500, vibrator().getMilliseconds());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.warning_icon).getVisibility());
    }

    @Test
    public void reportInTwoPartsIsParsedAsOneMessage() {
        int id = addDevice("Автомобиль", NUMBER, 1);

        // The report is split after 20 characters, mid-message. It must be stored once, as one
        // report, with the joined text as full_text.
        receiveSms("+" + NUMBER, ALARM.substring(0, 20), ALARM.substring(20));

        List<Message> stored = events(id);
        assertEquals(1, stored.size());
        assertEvent(stored.get(0), 110, "Шлейф 1 сработал", ALARM);
        assertState(loadDevice(id), 1, 1);
    }

    @Test
    public void silencedSettingsStoreTheEventWithoutVibrationOrSound() {
        // Turning off both preferences keeps the event but silences the alarm.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("vibro", false).putBoolean("sound", false).commit();
        int id = addDevice("Автомобиль", NUMBER, 1);

        receiveSms("+" + NUMBER, ALARM);

        assertEquals(1, events(id).size());
        assertFalse(vibrator().isVibrating());
        assertEquals(0, players.size());
    }

    @Test
    public void unknownSenderChangesNothing() {
        int id = addDevice("Автомобиль", NUMBER, 1);

        // A number that is not stored is ignored: no event, the state stays -1 and 0, and no
        // alarm.
        receiveSms("+79009998877", ALARM);

        assertEquals(0, events(id).size());
        assertState(loadDevice(id), -1, 0);
        assertFalse(vibrator().isVibrating());
        assertEquals(0, players.size());
    }

    @Test
    public void message111WithCoordinatesIsStoredWithoutWarning() {
        int id = addDevice("Объект", NUMBER, 3);
        // A code 111 report with an extra position block after the usual lines. Its mode 2 is
        // expected to set indicator 2, and its event raises no warning.
        String text = "M:111\nC_G_2\n12:00:00\n16.12.26\nG:2\nI:NNNN\nO:NN\nU: 12.5 4.1\nT:25"
                + "\n12:00:00\n16.12.26\n0\nN57 15.0000\nE065 30.0000";

        receiveSms("+" + NUMBER, text);

        List<Message> stored = events(id);
        assertEquals(1, stored.size());
        assertEvent(stored.get(0), 111, SMSParser.dictionary_input111.get("C_G_2"), text);
        assertState(loadDevice(id), 2, 0);
    }

    @Test
    public void firstLineThatIsNoCodeShowsTheErrorAndStoresNothing() {
        int id = addDevice("Автомобиль", NUMBER, 1);

        receiveSms("+" + NUMBER, "hello\nworld");

        // The toast is the NumberFormatException text for "hello" with its first two characters
        // skipped. The code is therefore read after a two-character prefix such as "M:", and the
        // failure stores nothing.
        assertEquals("For input string: \"llo\"", ShadowToast.getTextOfLatestToast());
        assertEquals(0, events(id).size());
        assertState(loadDevice(id), -1, 0);
    }

    @Test
    public void keyEventsAreNamedAfterTheKey() {
        int id = addDevice("Автомобиль", NUMBER, 1);

        parse(sms(110, "TM_KEY_5", 0), id);
        // TM_7_G_Y and TM_7_G_N carry key 7, and TM_KEY_5 carries key 5. Events come newest first,
        // so the last one parsed is at index 0.
        parse(sms(110, "TM_7_G_Y", 1), id);
        parse(sms(110, "TM_7_G_N", 0), id);

        List<Message> stored = events(id);
        assertEquals(3, stored.size());
        assertEquals("Снятие с охраны по ключу 7", stored.get(0).name);
        assertEquals("Постановка на охрану по ключу 7", stored.get(1).name);
        assertEquals("Считывание ключа с номером 5", stored.get(2).name);
    }

    @Test
    public void onlyAlarmCodesRaiseTheWarning() {
        String[] codes = {"I1_NORM", "I2_SH", "I3_BREAK", "AG_DOWN", "T1_UP"};
        for (int i = 0; i < codes.length; i++) {
            // Each code gets its own type 3 device, with numbers 79000000000 to 79000000004, so a
            // warning cannot carry over from one code to the next.
            int id = addDevice("Объект " + i, "7900000000" + i, 3);
            parse(sms(110, codes[i], 0), id);
            // Only I1_NORM, at index 0, is expected to leave the warning at 0; the message
            // argument names the failing code.
            assertEquals(codes[i], i == 0 ? 0 : 1, (int) loadDevice(id).warning);
            assertEquals(SMSParser.dictionary_input110.get(codes[i]), events(id).get(0).name);
        }
    }

    @Test
    public void serviceCodesStoreNamedEventsWithoutTouchingTheMode() {
        int id = addDevice("Автомобиль", NUMBER, 1);
        String[] names = {"Версия устройства", "Баланс", "Температура", "Перезагрузка"};
        int[] codes = {100, 101, 104, 106};
        // Each service reply is just a code line and "OK".
        for (int code : codes) parse("M:" + code + "\nOK", id);

        List<Message> stored = events(id);
        assertEquals(4, stored.size());
        for (int i = 0; i < 4; i++) {
            // Events are newest first, so the event for codes[i] sits at 3 - i; code 100, parsed
            // first, is at index 3.
            assertEvent(stored.get(3 - i), codes[i], names[i], "M:" + codes[i] + "\nOK");
        }
        // Service replies leave indicator -1 and warning 0.
        assertState(loadDevice(id), -1, 0);
    }

    @Test
    public void short110StoresNothing() {
        int id = addDevice("Автомобиль", NUMBER, 1);

        // A 110 report without its mode line stores nothing and leaves the state as it was.
        parse("M:110\nI1_Y\n12:00:00\n16.12.26", id);

        assertEquals(0, events(id).size());
        assertState(loadDevice(id), -1, 0);
    }
}
