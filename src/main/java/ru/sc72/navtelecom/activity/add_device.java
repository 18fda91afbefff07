/*
 * Form for adding a device: the user picks a type from a dialog and enters a name and a phone
 * number. Valid input is stored through navtelecom_db, and the activity finishes with RESULT_OK.
 * Device types are loaded once in Init, and the standard set is seeded first if the table is
 * empty. Both pickers choose newDeviceType by position in typearray, which relies on prepraredata
 * listing the names in the same order.
 */
package ru.sc72.navtelecom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.models.device_type;

public class add_device extends SherlockActivity {
	Context _context;
	navtelecom_db db;
	Button type_device;
	Button add_device;
	EditText device_name;
	EditText device_number;
	
	/**
	 * Holds only the button-list dialog; showDeviceDialog uses its own local dialog.
	 */
	AlertDialog dialog;
	String[] devices;
	Integer[] device_id;
	ArrayList<device_type> typearray;
	device_type newDeviceType;
	device newDevice;
	/**
	 * Last position tapped in the single-choice dialog, kept so the dialog reopens with that type
	 * checked. It is null until the dialog is first opened, and then 0.
	 */
	Integer select;
	
	private ActionBar mActionBar;
    private TextView mTitleTextView;
    private TextView mTitleTypeTextView;
    private View mCustomView;
    private LayoutInflater mInflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        _context=this;
        InitCustomActionBar();
        Init();
    }
    
    public void Init()
    {
    	type_device = (Button)findViewById(R.id.type_device);
    	device_name = (EditText)findViewById(R.id.device_name);
    	device_number = (EditText)findViewById(R.id.device_number);
    	add_device = (Button)findViewById(R.id.add_device_button);
    	
    	db = new navtelecom_db(_context);
    	db.open();
    	typearray = db.getDeviceTypes();
    	// An empty type table is seeded with the standard types and read again, so the pickers
    	// always have entries.
    	if (typearray.size() == 0)
    	{
    		db.addStandartDeviceTypes();
    		typearray = db.getDeviceTypes();
    	}
    	ArrayList<String> data = db.getTypeNames();
    	db.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		type_device.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v)
			{
				// API level 10 gets a list of buttons instead of a single-choice dialog
				if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() == android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					showLewaDialog();
				}
				else{
					showDeviceDialog();
				}	
			}
		});
		
		add_device.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v)
			{
				// Checks run in order (type, then name, then number). The first check that fails
				// shows a toast, and nothing is saved.
				if (newDeviceType != null)
				{
					if (device_name.getText().length()>0)
					{
						if (device_number.getText().length()!=0)
						{
							newDevice = new device();
							newDevice.id = 0;
							newDevice.name = device_name.getText().toString();
							newDevice.number = device_number.getText().toString();
							newDevice.dev_type = newDeviceType;
							newDevice.add_mode=1;
							db.open();
							db.addDevice(newDevice);
							db.close();
							// An empty result intent with RESULT_OK tells the caller that a device
							// was added.
							Intent ret = new Intent();
							setResult(RESULT_OK, ret);
							finish();
						}
						else{
							Toast.makeText(getApplicationContext(), "Телефон не может быть пустым!", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(getApplicationContext(), "Введите название устройства(псевдоним)!", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "Не выбран тип устройства!", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    /**
     * The header shows the application name, because no device exists yet.
     */
    public void InitCustomActionBar()
    {
        mActionBar = getSupportActionBar();
        mActionBar.setLogo(R.drawable.logo);
        mActionBar.setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        mCustomView = mInflater.inflate(R.layout.main_device_action_bar, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.nameDeviceActionBar);
        mTitleTextView.setText(getResources().getString(R.string.app_name));
        mTitleTypeTextView = (TextView) mCustomView.findViewById(R.id.typeDeviceActionBar);
        mTitleTypeTextView.setText("NAVTELECOM");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
    /**
     * Builds one 50dp button per type, each tagged with its index into typearray. Tapping the
     * third button (tag 2) closes the dialog and selects typearray.get(2).
     */
    public void showLewaDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.empty_dialog_lay,null);
        adb.setTitle("Добавить устройство");
        String[] array = prepraredata();
        
        for (int i=0;i<array.length;i++)
        {
        	Button new_button = new Button(_context);
        	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.FILL_PARENT, 
		            getPixels(50));
            llp.setMargins(5, 5, 5, 5);
            new_button.setLayoutParams(llp);
            // The same container is looked up on every pass, and each new button is appended below
            // the previous one.
            LinearLayout lay = (LinearLayout)view.findViewById(R.id.empty);
            lay.addView(new_button);
        	new_button.setText(array[i]);
        	new_button.setTag(i);
        	new_button.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (dialog != null)
					{
						dialog.dismiss();
					}
					Integer index = (Integer)v.getTag();
					type_device.setText(typearray.get(index).name);
					newDeviceType = typearray.get(index);
				}
            });
        }   
        adb.setView(view);
        dialog = adb.create();
        dialog.show();
    }
    
    
    public void showDeviceDialog() {
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
    	adb.setTitle("Добавить устройство");
    	String[] array = prepraredata();
    	// Defaults to the first type, so the list opens with item 0 checked.
    	if (select == null)
    	{
    		select = 0;
    	}
    	adb.setSingleChoiceItems(array, select, myClickListener);
    	adb.setPositiveButton("Ok", myClickListener);
    	AlertDialog dialog = adb.create();
    	dialog.show();
	}
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Tapping a list item only records its position. The Ok button applies it. Pressing Ok
          // without tapping anything picks type 0, because showDeviceDialog has already set select
          // to 0.
          if (which == AlertDialog.BUTTON_POSITIVE) {
        	  if (select == null)
        	  {
        		  select = 0;
        	  }
        	  	type_device.setText(typearray.get(select).name);
		        newDeviceType = typearray.get(select);
			}
          else{
          select = which;
          // device_id was filled by prepraredata, at the same index as the tapped name.
          Log.d("dialog","which = "+device_id[which]);
          }
        }
    };
   
    /**
     * Rebuilds the devices and device_id arrays in parallel with typearray, so one index refers to
     * the same type in all three.
     */
    public String[]prepraredata()
    {
    	devices = new String[typearray.size()];
    	device_id = new Integer[typearray.size()];
    	for (int i=0;i<typearray.size();i++)
    	{
    		devices[i] = typearray.get(i).name;
    		device_id[i] = typearray.get(i).id;
    	}
    	return devices;
    }
    
    private int getPixels(int dipValue)
    {
    	Resources r = getResources();
    	// Converts dp to pixels using the screen density, then truncates. For example, 50dp at
    	// density 2.0 gives 100 px.
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, r.getDisplayMetrics());
    	return px;
    }
}
