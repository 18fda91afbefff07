/*
 * Base screen that applies the app theme and locks the app when the user leaves it. Each in-app
 * navigation call (startActivity, startActivityForResult, back) sets the shared flag
 * Singleton.leaveCalled before the activity stops. onStop then writes LOCK=true only when no such
 * call came first, and always resets the flag. The back key also locks directly. Getters read the
 * lock flag from a private store named after the app, and user settings from the default
 * preferences.
 */
package ru.sc72.navtelecom.activity.base_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.device;

public class NavtelecomBaseActivity extends SherlockActivity{

    public ArrayList<device> devices;
    public navtelecom_db db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to every view the subclass inflates
        // afterwards.
        this.setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);
    }

    public void startActivity(Intent intent) {
        // Marks the coming onStop as navigation inside the app, so it does not lock.
        Singleton.leaveCalled = true;
        super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        Singleton.leaveCalled = true;
        super.startActivityForResult(intent, requestCode);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Set after the super call, which is still before this activity's onStop, so that stop is
        // not treated as leaving.
        Singleton.leaveCalled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the app without navigating inside it locks it
        if (!Singleton.leaveCalled){
            saveLock(true, this);
        }
        // Cleared on every stop, so a later stop locks unless a new navigation call sets the flag
        // again.
        Singleton.leaveCalled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back locks at once, whatever the leaveCalled flag says; onBackPressed then sets the
        // flag, so onStop does not write the lock a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveLock(true, this);
            Log.d("Test","Back button pressed!");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both branches store the given value under LOCK in the private store named by the app_name
     * string; commit writes synchronously before returning.
     */
    public static void saveLock(boolean value, Context _context){
        if (value){
            SharedPreferences sPref = _context.getSharedPreferences(_context.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putBoolean("LOCK",value);
            ed.commit();
        }else {
            SharedPreferences sPref = _context.getSharedPreferences(_context.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putBoolean("LOCK",value);
            ed.commit();
        }
    }

    /**
     * Returns false when LOCK has never been written, so a fresh install starts unlocked.
     */
    public static boolean getLock(Context _context){
        SharedPreferences sPref = _context.getSharedPreferences(_context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        Boolean lock = sPref.getBoolean("LOCK",false);
        return lock;
    }

    /**
     * Reads the "check" setting from the default preferences; it is false when unset.
     */
    public boolean getPass(){
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean pass = sPrefs.getBoolean("check",false);
        return pass;
    }

    public boolean getSound(){
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Sound and vibration default to on when the user has never changed them.
        Boolean sound = sPrefs.getBoolean("sound", true);
        return sound;
    }

    public boolean getVibro(){
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean vibro = sPrefs.getBoolean("vibro", true);
        return vibro;
    }

    public Integer getSort(){
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Integer sort = 1;
        try {
            // listSort is stored as a string, so "2" gives 2, while a value such as "abc" throws
            // and leaves the default 1.
            sort = Integer.parseInt(sPrefs.getString("listSort","1"));
        }catch (Exception ex){
            // unparsable value: keep the default sort
        }

        return sort;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
