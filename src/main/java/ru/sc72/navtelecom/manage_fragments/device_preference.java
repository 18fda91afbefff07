/*
 * Builds an editable settings screen for the device currently held in the Singleton. It shows name
 * and phone fields, then one input row per alias, with a header inserted whenever the alias type
 * changes. EditWatcher sets the static edit flag when the user changes text. savePreference
 * validates the fields, writes the device and its aliases to the database, reloads both into the
 * Singleton, clears the flag and asks ManageActivity to update its title. showSaveDialog offers
 * that same save while changes are pending, and Init relies on the fields that onActivityCreated
 * sets up first.
 */
package ru.sc72.navtelecom.manage_fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.activity.ManageActivity;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.intefface.TitleInterface;
import ru.sc72.navtelecom.models.alias;
import ru.sc72.navtelecom.models.device;

public class device_preference extends SherlockFragment{
    navtelecom_db db;
    LinearLayout main;
	Button save;
	EditText name;
	EditText number;
    ArrayList<View> aliases_views;
    ArrayList<alias> aliases;
    AlertDialog.Builder adb;
    Singleton singleton;
    Context _context;
	EditWatcher textWatcher;
    LayoutInflater inflater;
    ProgressDialog pd;
    TitleInterface delegate;
    /**
     * Shared by all instances: EditWatcher sets it, while Init, a successful save and the dialog's
     * cancel button clear it.
     */
    public static boolean edit = false;
    public static String old_path = "";
    public static boolean isMain = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.device_preference, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init reads every field assigned here, so these assignments must stay before the Init
        // call.
        _context = getActivity();
        adb = new AlertDialog.Builder(_context);
        db = new navtelecom_db(_context);
        singleton = Singleton.getInstance(_context);
        main = (LinearLayout)getView().findViewById(R.id.mainpreferencelayout);
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Init();
    }

    public void Init(){

        name = (EditText) getView().findViewById(R.id.device_name_preference);
        // singleton.current must already hold the device being edited; its name and number seed
        // the two fields.
        name.setText(singleton.current.name);

        name.addTextChangedListener(new EditWatcher(name));

        number = (EditText)getView().findViewById(R.id.device_number_preference);
        textWatcher = new EditWatcher(number);
        number.removeTextChangedListener(textWatcher);
        number.setText(singleton.current.number);
        // The watcher is attached only after setText, so filling in the stored number does not
        // mark the screen as edited.
        number.addTextChangedListener(textWatcher);
        aliases_views = new ArrayList<View>();
        // A header is added only when an alias's type differs from the previous one, so aliases
        // must arrive grouped by type. For example, types 1,1,2,1 give headers before the first 1,
        // before the 2 and again before the last 1.
        Integer number_title = 0;
        // Cells get sequential ids starting at 1, and each value field gets id*10, so the third
        // cell is 3 and its field is 30; savePreference relies on this to find each field again.
        Integer id = 1;
         for(alias tmp_alias:  singleton.current_alliases){
            if(number_title != tmp_alias.type){
                number_title = tmp_alias.type;
                // Types other than 1, 2 or 3 get no header, but their row is still added below.
                switch (number_title){
                    case 1:
                        View title_input_layout = getTitleLayout("ПСЕВДОНИМЫ ВХОДОВ", getActivity());
                        main.addView(title_input_layout);
                        break;
                    case 2:
                        View title_output_layout = getTitleLayout("ПСЕВДОНИМЫ ВЫХОДОВ", getActivity());
                        main.addView(title_output_layout);
                        break;
                    case 3:
                        View title_thermo_layout = getTitleLayout("ТЕМПЕРАТУРА", getActivity());
                        main.addView(title_thermo_layout);
                        break;
                }
            }
            View tmp_view = getTextView(tmp_alias.type, tmp_alias.id_alias, tmp_alias.name, getActivity(), id);
             id++;
             aliases_views.add(tmp_view);
            main.addView(tmp_view);
        }
        View save = getSaveView(getActivity());
        main.addView(save);
        // The screen starts with no pending changes after it has been filled in.
        edit = false;
    }

    /**
     * The cell's tag stores the alias type and the value field's tag stores the alias number;
     * savePreference reads both back to rebuild each alias.
     */
    public View getTextView(Integer type, Integer tag_number, String name , Context _context, Integer id){
        View cell = inflater.inflate(R.layout.device_preference_cell, null, false);
        cell.setId(id);
        cell.setTag(type);
        TextView textView = (TextView) cell.findViewById(R.id.device_preference_title);
        EditText valueView = (EditText) cell.findViewById(R.id.device_preference_value);
        switch (type){
            case 1:
                textView.setText("Вход " +tag_number.toString());
                break;
            case 2:
                textView.setText("Выход " + tag_number.toString());
                break;
            case 3:
                textView.setText("T"+tag_number.toString());
                break;

        }
        valueView.setId(id*10);
        valueView.setTag(tag_number);
        valueView.setText(name);
        valueView.addTextChangedListener(new EditWatcher(valueView));
        return cell;
    }

    public View getTitleLayout(String title, Context _context){
        View title_input_layout = inflater.inflate(R.layout.title_layout, null, false);
        TextView input = (TextView) title_input_layout.findViewById(R.id.title_preferences);
        input.setText(title);
        return title_input_layout;
    }

    public View getSaveView(Context _context){
        // Inflating against main without attaching gives the button main's layout params; the
        // caller adds it to the layout.
        View save = inflater.inflate(R.layout.button_save_layout, main, false);
        Button save_button = (Button) save.findViewById(R.id.button_preference_save);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreference();
            }
        });
        return save;
    }

    /**
     * Name is checked before number, and each empty field shows its own toast. The device keeps
     * id, dev_type and add_mode from the current record, and only name and number come from the
     * inputs. Exceptions inside the try are caught without any message.
     */
    public void savePreference(){
        try{
            if(name.getText().length() > 0){
                if(number.getText().length() > 0){
                    device newDevice = new device();
                    newDevice.id = singleton.current.id;
                    newDevice.name = name.getText().toString();
                    newDevice.number = number.getText().toString();
                    newDevice.dev_type = singleton.current.dev_type;
                    newDevice.add_mode = singleton.current.add_mode;

                    db.open();
                    db.updateDevice(newDevice);

                    for (View tmp: aliases_views){
                        alias tmp_alias = new alias();
                        tmp_alias.id_device = singleton.current.id;
                        tmp_alias.type = (Integer) tmp.getTag();
                        // The value field is found by the id*10 rule set in getTextView.
                        EditText new_value = (EditText) tmp.findViewById(tmp.getId()*10);
                        tmp_alias.id_alias = (Integer) new_value.getTag();
                        tmp_alias.name = new_value.getText().toString();
                        db.updateAlias(tmp_alias);
                    }

                    // The device and aliases are read back from the database so the Singleton
                    // matches what was stored.
                    singleton.current = db.getDeviceById(singleton.current.id);
                    singleton.current_alliases = db.getDeviceAliases(singleton.current.id);
                    db.close();
                    edit = false;
                    // The cast requires this fragment to be hosted by ManageActivity.
                    ManageActivity mg = (ManageActivity)getSherlockActivity();
                    mg.newTitle();
                    notifyUser("Сохранено");
                }else notifyUser("Телефон не может быть пустым!");
            }else notifyUser("Название устройства(псевдоним) не может быть пустым!");
        }catch (Exception e){}
    }

    public void notifyUser(String message){
        Toast.makeText(_context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick. Ok runs the
     * normal save path, and Cancel clears the flag without saving.
     */
    public void showSaveDialog(){
        adb = new AlertDialog.Builder(_context);
        adb.setCancelable(false);
        adb.setTitle("Настройки не были сохранены");
        adb.setMessage("Сохранить изменения?");
        adb.setPositiveButton("Ок", new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                savePreference();
            }
        });
        adb.setNegativeButton("Отмена", new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                edit = false;
            }
        });
        adb.create().show();

    }

    class EditWatcher implements TextWatcher
    {
        private EditText mEditText;

        public EditWatcher(EditText e)
        {
            mEditText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted. The flag is set only when those
            // characters are not the whole text and the field is not empty. Typing one letter into
            // "abc" gives count 1 and length 4, so the flag is set. setText("xyz") gives count 3
            // and length 3, and clearing the field gives length 0, so neither sets it.
            if(count!=mEditText.getText().length() && mEditText.getText().length() != 0){
                edit = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    }


}
