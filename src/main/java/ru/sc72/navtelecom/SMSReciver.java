/*
 * Handles incoming SMS broadcasts and passes messages from registered devices to the parser. The
 * parts of an SMS are joined into one body. The sender number, with its first character removed,
 * is checked against the device list in the database. If it matches, the receiver may vibrate,
 * then hands the body and that device's id to the shared SMSParser, and may then build an
 * AudioPlayer for "ring.mp3". Two preferences, "vibro" and "sound", control the vibration and
 * sound steps, and both default to on. The existNumber and getId lookups each reload the devices
 * field from the database.
 */
package ru.sc72.navtelecom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.parsers.SMSParser;

public class SMSReciver extends BroadcastReceiver
{
    Context _context;

    SMSParser parser;
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String StartParser = "android.permission.RECEIVE_BOOT_COMPLETED";

    /**
     * Holds the list loaded by the most recent existNumber or getId call. Each call replaces it.
     */
    public ArrayList<device> devices;
    AudioPlayer audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the SMS_RECEIVED action is handled. Any other broadcast reaching this receiver does
        // nothing.
        if (intent.getAction().equals(SMS_RECEIVED))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // The PDUs are the parts of one SMS: their bodies are joined and parsed once, with
                // the sender of the first part.
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                String body = "";
                for (int i = 0; i < pdus.length; i++)
                {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    body += messages[i].getMessageBody();
                }
                // An empty PDU array leaves the body empty, and no device lookup, vibration or
                // parsing follows.
                if (messages.length > 0)
                {
                    SmsMessage message = messages[0];
                    // The same helper goes to both lookups and to the parser. Each lookup opens
                    // and closes it itself.
                    navtelecom_db db = new navtelecom_db(context);
                	// Only messages from known devices are handled; the leading character of the sender is dropped
                	if(existNumber(message.getDisplayOriginatingAddress().substring(1), db))
                	{
                	    // Vibrates for 500 ms when "vibro" is true or has never been saved.
                	    if (getVibro(context)) {
                	        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                			 v.vibrate(500);
                	    }
                		parser=SMSParser.getInstance(context);
    	                // getId reloads the device list a second time and returns 0 if the number
    	                // is not found.
    	                parser.parseMessage(body, getId(message.getDisplayOriginatingAddress().substring(1),db),db);
    	                if (getSound(context)) {
    	                    try {
                                // Blocks the receiver's thread for 200 ms before the sound step.
                                // An interruption is only printed and the step still runs.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            audio = new AudioPlayer ("ring.mp3",context);

    	                }
                	}
                }
            }
        }
    }

	/**
	 * Compares the number with each stored device number as an exact string. For example, a sender
	 * "+79001234567" reaches here as "79001234567". An exception ends the search and keeps
	 * whatever was found so far, which is false if opening or reading the database failed.
	 */
	public boolean existNumber(String number, navtelecom_db db){

		boolean result=false;

		try{

	        db.open();
	        devices = db.getDevices();
	        db.close();

	          for (device device : devices) {

	        	  if(device.number.equals(number))
	        		  result=true;
	          }
		}
		catch(Exception ex){}

		return result;
	}

	/**
	 * The loop runs over the whole list, so when two devices share a number, the id of the last
	 * match is returned. Returns 0 if nothing matches or an exception comes first.
	 */
	public Integer getId(String number, navtelecom_db db){

		Integer result=0;

		try{

	        db.open();
	        devices = db.getDevices();
	        db.close();

	          for (device device : devices) {

	        	  if(device.number.equals(number))
	        		  result=device.id;
	          }
		}
		catch(Exception ex){}

		return result;
	}


	/**
	 * getSound and getVibro read the app's default shared preferences and return true when the key
	 * is absent.
	 */
	public boolean getSound(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean("sound",true);
    }

    public boolean getVibro(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean("vibro",true);
    }

}
