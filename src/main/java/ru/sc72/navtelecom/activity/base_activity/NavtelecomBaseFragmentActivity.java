/*
 * Fragment-capable base screen with the same theme setup, lock store and settings readers as the
 * plain base activity. It does no navigation tracking and never writes the lock itself. Its lock
 * helpers use the same store and LOCK key, so both base classes see one shared flag. It also
 * declares the SMS broadcast action and a receiver field for subclasses.
 */
package ru.sc72.navtelecom.activity.base_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.SMSReciver;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.device;

public class NavtelecomBaseFragmentActivity extends SherlockFragmentActivity {
    public ArrayList<device> devices;
    public navtelecom_db db;

    /**
     * Action string of the system broadcast for an incoming SMS; nothing here registers
     * smsRecicver for it.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public SMSReciver smsRecicver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only logged here; unlike the other base activity, it does not set the
        // lock.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("Test","Back button pressed!");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the same LOCK key in the same app-named store as NavtelecomBaseActivity.saveLock, so
     * a lock set by either class is read by both.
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
     * Returns false when LOCK has never been written.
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

    public Integer getSort(){
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Integer sort = 1;
        try {
            // A stored "3" gives 3, while an unparsable string leaves the default sort of 1.
            sort = Integer.parseInt(sPrefs.getString("listSort","1"));
        }catch (Exception ex){
            // unparsable value: keep the default sort
        }

        return sort;
    }

}
