/*
 * Keeps app-wide state in one lazily created object: the current device, the device list, the
 * aliases and the message. It also has static flags for sort order, sound, vibration and a log
 * tag. getInstance creates the object once, and the constructor stores the given context in the
 * static _context field.
 */
package ru.sc72.navtelecom;

import android.content.Context;

import java.util.ArrayList;

import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;
import ru.sc72.navtelecom.models.device;

public class Singleton {

    public device current;
    public static Context _context;

    public ArrayList<device> devices;

    public ArrayList<alias> current_alliases;

    public Message current_message;

    public static boolean leaveCalled = false;

    public static Integer sort = 1;
    public static Boolean sound = true;
    public static Boolean vibro = true;
    public static String TAG = "NAVTELECOM";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile Singleton instance = null;
    public Singleton(Context ctx) {
        super();
        _context = ctx;
    }
    /**
     * Only the first call creates the instance and stores its context. Later calls ignore the ctx
     * they pass.
     */
    public static Singleton getInstance(Context ctx) {
        if (instance == null) {
            synchronized (Singleton.class) {
                if (instance == null) {
                    _context = ctx;
                    instance = new Singleton(ctx);
                }
            }
        }
       return instance;
    }
}
