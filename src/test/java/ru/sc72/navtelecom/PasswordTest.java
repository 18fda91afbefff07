/*
 * Covers the settings screen opened from the launcher, turning the password on, the lock that
 * leaving the app sets, and the lock screen. Password and block state are read from a preferences
 * file named after the app, while sound, vibration, sort and the password switch sit in the
 * default preferences. Tests set these directly or through the screens, then drive activity
 * lifecycles with Robolectric controllers. The lock screen is checked for right, wrong and blocked
 * input, and for a block whose time has run out.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.sc72.navtelecom.activity.MainActivity;
import ru.sc72.navtelecom.activity.base_activity.NavtelecomBaseActivity;
import ru.sc72.navtelecom.activity.check_password;
import ru.sc72.navtelecom.activity.program_preference;

/** Jobs 12 and 13: the app settings, the password and the lock. */
public class PasswordTest extends AppTest {

    /**
     * The app's own preferences file, named after app_name; these tests read and write PASS, BLOCK
     * and BLOCKTIME in it.
     */
    SharedPreferences appPrefs() {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    ActivityController<program_preference> openSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tapAction(main, R.drawable.icon_main_conf);
        Intent started = nextStarted(main);
        assertEquals(program_preference.class.getName(), started.getComponent().getClassName());
        // Returns the controller rather than the activity, so a test can later pause and destroy
        // the settings screen.
        return Robolectric.buildActivity(program_preference.class, started).setup();
    }

    /**
     * Finds the list position whose adapter item is the very Preference for key, compared by
     * reference, and clicks it. If no row matches, nothing is clicked.
     */
    static void tapPreference(program_preference settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(row(list, i), i, i);
                idle();
                return;
            }
        }
    }

    /**
     * Fills both password fields of the dialog and presses its positive button.
     */
    static void enterPassword(AlertDialog dialog, String pass, String verify) {
        ((EditText) dialog.findViewById(R.id.pass)).setText(pass);
        ((EditText) dialog.findViewById(R.id.pass_verify)).setText(verify);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void turningThePasswordOnAsksForItTwice() {
        program_preference settings = openSettings().get();
        tapPreference(settings, "check");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // A mismatch is reported first; length is checked against 4 to 8 characters only for a
        // matching pair.
        enterPassword(dialog, "1234", "1235");
        assertEquals("Пароль и подтверждение должны совпадать", ShadowToast.getTextOfLatestToast());
        enterPassword(dialog, "123", "123");
        assertEquals("Длина пароля должна быть от 4 до 8 символов", ShadowToast.getTextOfLatestToast());
        // Nine characters is one too many, so nothing is stored and the dialog stays open for
        // another try.
        enterPassword(dialog, "123456789", "123456789");
        assertEquals("", appPrefs().getString("PASS", ""));
        assertTrue(dialog.isShowing());

        // A valid pair is saved under PASS, closes the dialog and ticks the password check box.
        enterPassword(dialog, "4321", "4321");
        assertEquals("4321", appPrefs().getString("PASS", ""));
        assertFalse(dialog.isShowing());
        assertTrue(((CheckBoxPreference) settings.findPreference("check")).isChecked());
    }

    @Test
    public void leavingTheSettingsAppliesThem() {
        // The lock is set first so the test can see that leaving the settings clears it.
        NavtelecomBaseActivity.saveLock(true, context);
        ActivityController<program_preference> controller = openSettings();
        program_preference settings = controller.get();
        // Each tap toggles its check box, and both are expected to end false.
        tapPreference(settings, "sound");
        tapPreference(settings, "vibro");
        ((ListPreference) settings.findPreference("listSort")).setValue("2");

        // The chosen values are checked in Singleton only after the settings screen has been
        // paused, stopped and destroyed.
        controller.pause().stop().destroy();

        assertEquals(2, (int) Singleton.sort);
        assertFalse(Singleton.sound);
        assertFalse(Singleton.vibro);
        assertFalse(NavtelecomBaseActivity.getLock(context));
    }

    @Test
    public void leavingTheAppLocksItAndTheNextStartAsksForThePassword() {
        // With the password switch on, stopping the launcher must set the lock.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("check", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.pause().stop();
        assertTrue(NavtelecomBaseActivity.getLock(context));
        // Coming back to the foreground then starts check_password.
        controller.restart().start().resume();

        Intent started = nextStarted(controller.get());
        assertEquals(check_password.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Puts the app in the locked state with password 4321 and opens the lock screen straight away.
     */
    check_password lockScreen() {
        program_preference.savePass("4321", context);
        NavtelecomBaseActivity.saveLock(true, context);
        return Robolectric.setupActivity(check_password.class);
    }

    /**
     * Enters pass in the field and presses OK.
     */
    static void type(check_password screen, String pass) {
        ((EditText) find(screen, R.id.pass_check)).setText(pass);
        ((Button) find(screen, R.id.ok_pass)).performClick();
    }

    @Test
    public void rightPasswordUnlocksAndBackDoesNothing() {
        check_password screen = lockScreen();
        // Back is ignored: the lock screen does not finish.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        type(screen, "4321");
        assertTrue(screen.isFinishing());
        assertFalse(NavtelecomBaseActivity.getLock(context));
    }

    @Test
    public void thirdWrongPasswordBlocksForADay() {
        check_password screen = lockScreen();
        type(screen, "1111");
        // The first wrong entry reports two attempts left, and the third blocks the app for a day.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("осталось 2 попыток"));
        type(screen, "1111");
        type(screen, "1111");
        assertEquals("Приложение заблокировано на 1 день!", ShadowToast.getTextOfLatestToast());
        assertTrue(check_password.getBlock(context));

        type(screen, "4321");
        // While blocked, even the right password is refused and the time left is shown. The
        // pattern accepts 23 or 24 hours, so the check does not depend on how the remaining time
        // is rounded.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Осталось 2[34] ч\\. \\d+ мин\\. до разблокировки приложения!"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void blockThatHasRunOutIsCleared() {
        check_password screen = lockScreen();
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, so the stored time is two days before now.
        String twoDaysAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        appPrefs().edit().putBoolean("BLOCK", true).putString("BLOCKTIME", twoDaysAgo).commit();

        // A block whose day has passed is cleared, and the right password then unlocks.
        type(screen, "4321");
        assertFalse(check_password.getBlock(context));
        assertTrue(screen.isFinishing());
    }
}
