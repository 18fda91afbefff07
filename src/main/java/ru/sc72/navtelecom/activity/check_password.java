/*
 * Gates the app behind a stored password: the user cannot leave this activity with Back until they
 * type the password kept under "PASS" in the preferences file named by the app_name string. Each
 * wrong entry lowers a per-instance counter, and when it reaches zero saveBlock stores a "BLOCK"
 * flag and a "BLOCKTIME" timestamp and calls MainActivity.saveLock(true). While the flag is set,
 * isBlockTime adds one day to that timestamp to decide whether input is refused, and getBlockTime
 * turns the same deadline into an hours-and-minutes message. A correct entry calls
 * MainActivity.saveLock(false) and finishes the activity.
 */
package ru.sc72.navtelecom.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.sc72.navtelecom.R;

public class check_password extends SherlockActivity
{
	EditText passwd;
	Button accept;
	/**
	 * Wrong guesses left in this activity instance; it starts at 3 each time the activity is
	 * created and is not stored, so only the BLOCK flag and BLOCKTIME survive a restart.
	 */
	Integer attemps = 3;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        //установка темы
		setTheme(R.style.Theme_AndroidDevelopers);
    	// setTheme comes before super.onCreate and setContentView so that the layout is inflated
    	// with that theme.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.check_password);
    	
    	// Init must run after setContentView, because it looks up its views by id in this layout.
    	Init();
    }
	
	public void Init()
    {
    	//find via id
		passwd = (EditText)findViewById(R.id.pass_check);
		accept = (Button)findViewById(R.id.ok_pass);
		// The handler has two branches: when a block is recorded it first checks whether the
		// one-day window has passed, and otherwise it goes straight to validation.
		accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	//если блокировка включена
            	if (getBlock(check_password.this) == true)
            	{
            		//если время блокировки ещё не истекло
            		if(isBlockTime(check_password.this) == true)
            			Toast.makeText(
            					getApplicationContext(),
            					getBlockTime(check_password.this),
            					Toast.LENGTH_LONG
            					).show();
            		else
            		{
            			//сбрасываем значение блокировки
            			saveBlock(false,check_password.this);
            			// Once the window has passed, the flag is cleared and the entry is
            			// validated the same way as in the unblocked branch: length 4 to 8, then
            			// equality with the stored password.
            			if(	passwd.getText().length()>=4 && passwd.getText().length()<=8)
    		            {
            				if(passwd.getText().toString().equals(getPass(check_password.this)))
            				{
            					MainActivity.saveLock(false, check_password.this);
            					finish();
            				}
            				else
            				{
            					// Example: starting at 3, the first two wrong entries leave 2 and
            					// 1 and only show a warning, and the third brings the counter to 0
            					// and records the block.
            					attemps--;
            					if(attemps>0)
            						Toast.makeText(
            								getApplicationContext(),
            								"Неправильный пароль! У вас осталось "+attemps.toString()+" попыток! После этого приложение заблокируется на день!",
            								Toast.LENGTH_SHORT
            								).show();
            					else	
            					{
            						// saveBlock(true) stores the current time as BLOCKTIME, which
            						// isBlockTime and getBlockTime later read.
            						saveBlock(true,check_password.this);
            						Toast.makeText(
                							getApplicationContext(),
                							"Приложение заблокировано на 1 день!",
                							Toast.LENGTH_SHORT
                							).show();
            					}
            					
            				}
    		            }
    		            else Toast.makeText(
    		            		getApplicationContext(),
    		            		"Длина пароля должна быть от 4 до 8 символов",
    		            		Toast.LENGTH_SHORT
    		            		).show();
            		}
            	}
            	//иначе
            	else
            	{
        		    // An entry that is empty or too long is rejected before the comparison and
        		    // does not use up an attempt.
        		    if(	passwd.getText().length()>=4 && passwd.getText().length()<=8)
        		    {
        		    	if(passwd.getText().toString().equals(getPass(check_password.this)))
        				{
        					// On a match the lock is released through MainActivity.saveLock(false)
        					// and finish() closes the activity, the only exit this class allows.
        					MainActivity.saveLock(false, check_password.this);
        					finish();
        				}
        				else
        				{
        					attemps--;
        					if(attemps>0)
        						Toast.makeText(
        								getApplicationContext(),
        								"Неправильный пароль! У вас осталось "+attemps.toString()+" попыток! После этого приложение заблокируется на день!",
        								Toast.LENGTH_LONG
        								).show();
        					else	
        					{
        						saveBlock(true,check_password.this);
        						Toast.makeText(
            							getApplicationContext(),
            							"Приложение заблокировано на 1 день!",
            							Toast.LENGTH_LONG
            							).show();
        					}
        					
        				}
                       
        		    }
        		    else Toast.makeText(
                            getApplicationContext(),
                            "Длина пароля должна быть от 4 до 8 символов",
                            Toast.LENGTH_LONG
                            ).show();
            	}
            }
        });
		// Requests the soft keyboard for the password field; SHOW_IMPLICIT is a request the system
		// may ignore.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		//показываем клавиатуру
		imm.showSoftInput(passwd, InputMethodManager.SHOW_IMPLICIT);
    }
	
	/**
	 * Overridden without calling super, so the Back key does nothing and the activity can only be
	 * left through a correct password.
	 */
	@Override
	public void onBackPressed()
	{ 
		//запрещаем пользователю выйти без всавления пароля
	}
	
	/**
	 * Writes the block state. A true value also records the current time under BLOCKTIME and calls
	 * MainActivity.saveLock(true), while a false value only clears BLOCK and leaves the old
	 * BLOCKTIME in place.
	 */
	public static void saveBlock(boolean value,Context _context)
    {
        if(value==true)
        {
        	SharedPreferences sPref;
            //инициилизация переменной
            sPref = _context.getSharedPreferences(
            _context.getString(R.string.app_name),
            Context.MODE_PRIVATE);
            //режим редактирования
            SharedPreferences.Editor ed = sPref.edit();
            //добавляем значение
            ed.putBoolean("BLOCK", value);
            // The 'Z' is a quoted literal, so the string holds device-local time; getBlockTime and
            // isBlockTime parse it with the same pattern, which keeps writing and reading
            // consistent.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            //получаем системное время
            Date date = Calendar.getInstance().getTime();
            //конвертируем в строку
            String time = dateformat.format(date);
            //записываем в BLOCKTIME время блокировки
            ed.putString("BLOCKTIME", time);
            //подтверждение режима редактирования
            ed.commit();
            MainActivity.saveLock(true, _context);
        }
        else
        {
        	SharedPreferences sPref;
            //инициилизация переменной с хранимыми данными
            sPref = _context.getSharedPreferences(
            _context.getString(R.string.app_name),
            Context.MODE_PRIVATE);
            //режим редактирования
            SharedPreferences.Editor ed = sPref.edit();
            //добавляем значение блокировки
            ed.putBoolean("BLOCK", value);
            //подтверждение режима редактирования
            ed.commit();
        }
    }
	
	/**
	 * Static so other classes can query it; returns false when BLOCK was never written.
	 */
	public static boolean getBlock(Context _context)
    {
        //инициилизация переменной с хранимыми данными
        SharedPreferences sPref = _context.getSharedPreferences(
                _context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        
        //вытаскиваем данные
        Boolean lock = sPref.getBoolean("BLOCK", false);
        //возвращаем
        return lock.booleanValue();
    }
	
	/**
	 * Builds the countdown text shown while blocked: the deadline is BLOCKTIME plus one calendar
	 * day, and the gap to now is split into whole hours and leftover minutes. Example: 5,400,000
	 * ms remaining gives hour = 1 and minutes = 90 - 60 = 30, so the text reads "1 ч. 30 мин.".
	 */
	public String getBlockTime(Context _context)
    {
        //инициилизация переменной с хранимыми данными
        SharedPreferences sPref = _context.getSharedPreferences(
                _context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        //вытаскиваем данные
        String time = sPref.getString("BLOCKTIME","");
        //формат времени
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date;
        try {
        	//попытаемся рассчитать дату
			date = dateformat.parse(time);
		} catch (ParseException e) {
			// When the timestamp is missing or cannot be parsed, date stays null and the Calendar
			// below keeps the current time instead of a deadline.
			date = null;
			e.printStackTrace();
		}
        //экземпляр класса Calendar
        Calendar c = Calendar.getInstance();
        
        if(date!=null)
        {
        	//устанавливаем в него сохранённое время блокировки
        	c.setTime(date);
        	//прибавим к нему 24 часа (24 часа это смещение)
        	c.add(Calendar.DAY_OF_YEAR, 1);
        //теперб у нас хранится что-то типа date+смещение
        }
        //получим теперешнее время
        Calendar now = Calendar.getInstance();
        //вычитание в часах
        long hour = (c.getTimeInMillis()- now.getTimeInMillis()) / (60 * 60 * 1000);
        //вычитание в минутах
        long minutes = (c.getTimeInMillis()- now.getTimeInMillis()) / (60 * 1000)-(hour*60);
        //формируем сообщение
        String message = "Осталось " + hour +" ч. "+ minutes + " мин. до разблокировки приложения!";
        //возвращаем его
        return message;
    }
	
	/**
	 * Returns true while the current time is not yet past BLOCKTIME plus one day; the click
	 * handler consults it only when BLOCK is set.
	 */
	public boolean isBlockTime(Context _context)
    {
        //инициилизация переменной с хранимыми данными
        SharedPreferences sPref = _context.getSharedPreferences(
                _context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        //вытаскиваем данные
        String time = sPref.getString("BLOCKTIME","");
        //формат времени
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date;
        try {
        	//попытаемся рассчитать дату
			date = dateformat.parse(time);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}
        //экземпляр класса Calendar
        Calendar c = Calendar.getInstance();
        
        if(date!=null)
        {
        	//устанавливаем в него сохранённое время блокировки
        	c.setTime(date);
        	//прибавим к нему 24 часа (24 часа это смещение)
        	c.add(Calendar.DAY_OF_YEAR, 1);
        //теперб у нас хранится что-то типа date+смещение
        }
        
        //получим теперешнее время
        Calendar now = Calendar.getInstance();
        //сравним теперешнее время с временем окончания блокировки
        if(c.getTime().before(now.getTime()))
        	return false;
        else return true;
    }
	
	/**
	 * Reads the password that program_preference.savePass writes under the same key and file, or
	 * the empty string when none is stored.
	 */
	public String getPass(Context _context)
    {
        //инициилизация переменной с хранимыми данными
        SharedPreferences sPref = _context.getSharedPreferences(
                _context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        
        //вытаскиваем данные
        String pass = sPref.getString("PASS", "");
        //возвращаем
        return pass;
    }

}
