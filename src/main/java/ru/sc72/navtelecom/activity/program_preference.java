/*
 * Settings screen, loaded from the program_preference resource, that also manages the app
 * password. Ticking the "check" box opens a dialog whose OK button stores a matching password of 4
 * to 8 characters through savePass under the "PASS" key that check_password reads. Unticking the
 * box stores an empty string, and Cancel unticks it again. When the activity is destroyed, the
 * sort choice and the vibration and sound flags are copied into static fields of Singleton, and
 * MainActivity.saveLock(false) is called.
 */
package ru.sc72.navtelecom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;

public class program_preference extends PreferenceActivity
{
	CheckBoxPreference mCheckBoxPref;
	PreferenceCategory br;
	CheckBoxPreference vibro;
	CheckBoxPreference sound;
	Preference rel1;
	Preference rel2;
	Preference rel3;
	Preference rel4;
	ListPreference lp;
	public Context mActivity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	    {
		  super.onCreate(savedInstanceState);
		  // Загружает настройки из xml-ресурса
	      addPreferencesFromResource(R.layout.program_preference);
		  vibro = (CheckBoxPreference)findPreference("vibro");
		  sound = (CheckBoxPreference)findPreference("sound");
		  //когда состояние изменяется
		  mCheckBoxPref = (CheckBoxPreference) findPreference("check");
		  
		  // The listener runs before the new value is applied, so isChecked still holds the old
		  // state: unchecked means the user is turning protection on and needs the dialog.
		  // Returning true lets the change through in both cases.
		  mCheckBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	  	  {
				@Override
				public boolean onPreferenceChange(Preference preference, final Object o)
				{
				  if(!mCheckBoxPref.isChecked())
					  showDialog(1);
				  else
					  savePass("",program_preference.this);
				    return true;
				}
			});
		  lp = (ListPreference)findPreference("listSort");
		  // Accepts every choice; the value is read only in onDestroy.
		  lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	  	  {
			@Override
			public boolean onPreferenceChange(Preference preference, final Object o)
			{
			    return true;
			}
		  });
	   }
	
	@Override
	public void onDestroy()
	{
		// Integer.parseInt throws NumberFormatException when the stored list value is not a
		// decimal integer, so the listSort entry values must be numeric.
		String s = lp.getValue();
		Singleton.sort = Integer.parseInt(s);
		Singleton.vibro = vibro.isChecked();
		Singleton.sound = sound.isChecked();
		Log.d("NAVTELECOM",s);
		MainActivity.saveLock(false,program_preference.this);
		
		super.onDestroy();
	}
	
	/**
	 * Static so both the checkbox listener and the dialog can use it; commit writes synchronously,
	 * so check_password.getPass sees the new value at once.
	 */
	public static void savePass(String value, Context _context)
    {
        	SharedPreferences sPref;
            //инициилизация переменной
            sPref = _context.getSharedPreferences(
            _context.getString(R.string.app_name),
            Context.MODE_PRIVATE);
            //режим редактирования
            SharedPreferences.Editor ed = sPref.edit();
            //добавляем значение
            ed.putString("PASS", value);
            //подтверждение режима редактирования
            ed.commit();
    }
	 
    /**
     * An inner class, so it can call the activity's getApplicationContext. It checks the watched
     * field after every edit and shows a toast on each keystroke while the entry is longer than 8
     * characters.
     */
    class PasswordWatcher implements TextWatcher
	 {
	
	  private EditText mEditText;
	
	  public PasswordWatcher(EditText e) {
	  mEditText = e;
	 }
	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	  @Override
	  public void onTextChanged(CharSequence s, int start, int before, int count) {}
	  @Override
	  public void afterTextChanged(Editable s)
	  {
	   // The warning fires once the entry is longer than 8 characters.
	   if(mEditText.getText().length()>8)
		   Toast.makeText(
					getApplicationContext(),
					"Длина пароля должна быть от 4 до 8 символов",
					Toast.LENGTH_SHORT
					).show();
	  }
	 }
    
    /**
     * The id is not examined, so every showDialog call builds this password dialog.
     * setCancelable(false) stops Back from dismissing it, which leaves only OK or Cancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
      //первое всплывающее окно
	  final AlertDialog.Builder adb = new AlertDialog.Builder(this);
	  //не отменяемое
	  adb.setCancelable(false);
	  //заголовок
	  adb.setTitle("Введите пароль и подтверждение");
	  //инициализация View
	  LayoutInflater li = (LayoutInflater)
	  getSystemService(LAYOUT_INFLATER_SERVICE);
	  //формируем разметку
	  View v = li.inflate(R.layout.pass_dialog, null);
	  //получить указатели
	  final EditText pass = (EditText) v.findViewById(R.id.pass);
	  final EditText pass_verify = (EditText) v.findViewById(R.id.pass_verify);
	  //добавить слушателя
	  pass.addTextChangedListener(new PasswordWatcher(pass));
	  pass_verify.addTextChangedListener(new PasswordWatcher(pass_verify));
	  //устанавливаем разметку в элемент диалогового окна
	  adb.setView(v);
	  //кнопка подтверждения
	  adb.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialogInterface, int i) {
	  //обработчик назначается в onShow, чтобы диалог не закрывался сам
	  }
	  });
	  //кнопка отмены
	  adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialogInterface, int i) {
		// Cancel unticks the box that the change listener already let become checked; setChecked
		// does not call the change listener, so savePass is not run here.
		mCheckBoxPref.setChecked(false);
	  }
	  });
	  //создание диалогового окна
	  final AlertDialog result = adb.create();
	  
	  result.setOnShowListener(new DialogInterface.OnShowListener() 
	  {
	
	  @Override
	  public void onShow(DialogInterface dialog)
	   {
	   // The positive button exists only once the dialog is shown, so its click listener is
	   // replaced here. The new listener dismisses the dialog only on success, so it stays open
	   // after a mismatch or a wrong length.
	   Button b = result.getButton(AlertDialog.BUTTON_POSITIVE);
	   b.setOnClickListener(new View.OnClickListener() 
	    {
		    @Override
		    public void onClick(View view)
		    {
		    	// Equality is checked first, then length. Example: "abc" typed twice passes the
		    	// match but fails the 4-to-8 test, while "abcd" and "abce" fail the match.
		    	if(pass.getText().toString().equals(pass_verify.getText().toString()))
		    	{
		            if(	pass.getText().length()>=4 && pass.getText().length()<=8)
		            {
		            	savePass(pass.getText().toString(),program_preference.this); 
		            	result.dismiss();
		            	Toast.makeText(
								getApplicationContext(),
								"Внимание! Установлен пароль на приложение!",
								Toast.LENGTH_LONG
								).show();
		            }
		            else Toast.makeText(
	                        getApplicationContext(),
	                        "Длина пароля должна быть от 4 до 8 символов",
	                        Toast.LENGTH_LONG
	                        ).show();
		    	}
		    	else Toast.makeText(
		                getApplicationContext(),
		                "Пароль и подтверждение должны совпадать",
		                Toast.LENGTH_SHORT
		                ).show();
		    }
	    });
	   }
	  });
	  return result;
	 }
}
