/*
 * Builds the rows of a command list for the device held in `Singleton.current`. Each row carries
 * one or two buttons that either send a short SMS command to the device's number or place a phone
 * call to it. The device type decides the row count and what sits at each position: ids 3 and 4
 * get an extra mode row at position 1 and relay rows at positions 2 to 5, while other types get
 * relay rows at positions 1 and 2. An SMS button shows a toast, then calls `SendSMS`, and only
 * when that returns true does `SaveOutputEvent` store a `Message` with the button's event code in
 * `navtelecom_db`. Relay row captions come from `getAliasName`, which searches the singleton's
 * current alias list.
 */
package ru.sc72.navtelecom.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;

public class CommandAdapter extends BaseAdapter {
    /**
     * Row count reported to the list, fixed in the constructor; positions that no `switch` case
     * handles fall through `getView` unchanged.
     */
    Integer count_rows;
    Context _context;
    LayoutInflater inflater;
    Singleton singleton;
    navtelecom_db db;
    /**
     * Reads `singleton.current` once, so `count_rows` keeps the device type and output count seen
     * at construction even if the current device changes later.
     */
    public CommandAdapter(Context context){
        this._context = context;
        singleton = Singleton.getInstance(context);
        this.inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One row per output plus three fixed rows; for a non-3/4 type with `output_count` 2 this
        // gives 5, matching positions 0 to 4 (mode, relay 1, relay 2, reset, call).
        count_rows = singleton.current.dev_type.output_count + 3;
        // Types 3 and 4 add the extra mode row at position 1, so with `output_count` 4 the result
        // is 4 + 3 + 1 = 8, covering positions 0 to 7.
        if(singleton.current.dev_type.id == 3 || singleton.current.dev_type.id == 4 ) count_rows++;
        db = new navtelecom_db(context);
    }



    @Override
    public int getCount() {
        return count_rows;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not any data object; rows are identified only by
        // their index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Falls back to the passed-in view, which is returned as-is when the position matches no
        // case.
        View v = view;

        // Types 3 and 4 share one position map (mode, extra mode, four relays, reset, call); every
        // other type uses the shorter map in the `else` branch.
        if(singleton.current.dev_type.id == 3 || singleton.current.dev_type.id == 4){
            switch (position){
                case 0:
                    // Mode row: left and right buttons send "GY" and "GN", logged as events 201
                    // and 202.
                    v = inflater.inflate(R.layout.command_two_button,parent,false);
                    Button enable = (Button) v.findViewById(R.id.button_left);
                    Button disable = (Button) v.findViewById(R.id.button_right);
                    enable.setText("Охрана");
                    disable.setText("Наблюдение");
                    enable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("GY");
                            // The event is stored only when `SendSMS` returned true, meaning
                            // `sendTextMessage` did not throw.
                            if(SendSMS("GY"))
                                SaveOutputEvent(201);
                        }
                    });

                    disable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("GN");
                            if(SendSMS("GN"))
                                SaveOutputEvent(202);
                        }
                    });
                    break;
                case 1:
                    // Position 1 differs by type: type 3 shows a single "G2" button (event 203),
                    // type 4 shows two buttons for "G2" and "G3".
                    if(singleton.current.dev_type.id == 3){
                        v = inflater.inflate(R.layout.command_one_button,parent,false);
                        Button enable_add = (Button) v.findViewById(R.id.one_button);
                        enable_add.setText("Дополнительный");
                        enable_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast("G2");
                                if(SendSMS("G2"))
                                    SaveOutputEvent(203);
                            }
                        });
                    }
                    else if(singleton.current.dev_type.id == 4){
                        // Type 4 pairs "G2" (event 203) with "G3" (event 204) in one two-button
                        // row.
                        v = inflater.inflate(R.layout.command_two_button,parent,false);
                        Button enable1 = (Button) v.findViewById(R.id.button_left);
                        Button disable1 = (Button) v.findViewById(R.id.button_right);
                        enable1.setText("Доп.1");
                        disable1.setText("Доп.2");
                        enable1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showToast("G2");
                                if(SendSMS("G2"))
                                    SaveOutputEvent(203);
                            }
                        });

                        disable1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast("G3");
                                if(SendSMS("G3"))
                                    SaveOutputEvent(204);
                            }
                        });
                    }
                    break;
                case 2:
                    // Relay rows at positions 2 to 5 in this branch use alias index and SMS prefix
                    // equal to position minus 1, so position 2 is relay 1 ("1Y"/"1N", events
                    // 205/206).
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name = (TextView) v.findViewById(R.id.rele_text);
                    // Caption is the relay's alias name, or an empty string when no type-2 alias
                    // has this index.
                    rele_name.setText(getAliasName(1));
                    Button enable2 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable2 = (Button) v.findViewById(R.id.right_rele_button);
                    enable2.setText("Включить");
                    disable2.setText("Выключить");
                    enable2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("1Y");
                            if(SendSMS("1Y"))
                                SaveOutputEvent(205);
                        }
                    });
                    disable2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("1N");
                            if(SendSMS("1N"))
                                SaveOutputEvent(206);
                        }
                    });
                    ImageView iamge = (ImageView) v.findViewById(R.id.hideimageView);
                    // The relay layout's extra image is hidden on this row.
                    iamge.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    // Relay 2: "2Y"/"2N", events 207/208.
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name1 = (TextView) v.findViewById(R.id.rele_text);
                    rele_name1.setText(getAliasName(2));
                    Button enable21 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable21 = (Button) v.findViewById(R.id.right_rele_button);
                    enable21.setText("Включить");
                    disable21.setText("Выключить");
                    enable21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("2Y");
                            if(SendSMS("2Y"))
                                SaveOutputEvent(207);
                        }
                    });
                    disable21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("2N");
                            if(SendSMS("2N"))
                                SaveOutputEvent(208);
                        }
                    });
                    ImageView iamge2 = (ImageView) v.findViewById(R.id.hideimageView);
                    iamge2.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // Relay 3: "3Y"/"3N", events 209/210.
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name2 = (TextView) v.findViewById(R.id.rele_text);
                    rele_name2.setText(getAliasName(3));
                    Button enable23 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable23 = (Button) v.findViewById(R.id.right_rele_button);
                    enable23.setText("Включить");
                    disable23.setText("Выключить");
                    enable23.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("3Y");
                            if(SendSMS("3Y"))
                                SaveOutputEvent(209);
                        }
                    });
                    disable23.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("3N");
                            if(SendSMS("3N"))
                                SaveOutputEvent(210);
                        }
                    });
                    ImageView iamge3 = (ImageView) v.findViewById(R.id.hideimageView);
                    iamge3.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    // Relay 4: "4Y"/"4N", events 211/212.
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name3 = (TextView) v.findViewById(R.id.rele_text);
                    rele_name3.setText(getAliasName(4));
                    Button enable24 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable24 = (Button) v.findViewById(R.id.right_rele_button);
                    enable24.setText("Включить");
                    disable24.setText("Выключить");
                    enable24.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("4Y");
                            if(SendSMS("4Y"))
                                SaveOutputEvent(211);
                        }
                    });
                    disable24.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("4N");
                            if(SendSMS("4N"))
                                SaveOutputEvent(212);
                        }
                    });
                    break;
                case 6:
                    v = inflater.inflate(R.layout.command_one_button,parent,false);
                    Button reset_button = (Button) v.findViewById(R.id.one_button);
                    // The toast shows the button caption while the SMS sent is "RESET"; success is
                    // logged as event 213.
                    reset_button.setText("Сброс устройства");
                    reset_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("Сброс устройства");
                            if(SendSMS("RESET"))
                                SaveOutputEvent(213);
                        }
                    });
                    break;
                case 7:
                    // Call row: no SMS is involved, so this is the only row whose event is logged
                    // without a send result.
                    v = inflater.inflate(R.layout.command_one_button,parent,false);
                    Button call_button = (Button) v.findViewById(R.id.one_button);
                    call_button.setText("Позвонить");
                    call_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Event 214 is written before the call is attempted, so it is stored
                            // even if starting the call activity fails.
                            SaveOutputEvent(214);
                            // The stored number has no leading plus, so one is added here as it is
                            // in `SendSMS`.
                            String url = "tel:"+"+"+singleton.current.number;
                            // `ACTION_CALL` dials directly, without the dialer confirmation, which
                            // on Android needs the `CALL_PHONE` permission at runtime.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(url));
                            // Started from the adapter's context, the one passed to the
                            // constructor.
                            _context.startActivity(intent);
                        }
                    });
                    break;

            }
        }
        else {
            // Other device types: mode at 0, relays 1 and 2 at positions 1 and 2, reset at 3, call
            // at 4.
            switch (position){
                case 0:
                    // Same mode row and event codes (201/202) as the type 3/4 branch.
                    v = inflater.inflate(R.layout.command_two_button,parent,false);
                    Button enable = (Button) v.findViewById(R.id.button_left);
                    Button disable = (Button) v.findViewById(R.id.button_right);
                    enable.setText("Охрана");
                    disable.setText("Наблюдение");
                    enable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("GY");
                            if(SendSMS("GY"))
                                SaveOutputEvent(201);
                        }
                    });

                    disable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("GN");
                            if(SendSMS("GN"))
                                SaveOutputEvent(202);
                        }
                    });
                    break;
                case 1:
                    // In this branch the alias index and SMS prefix equal the position itself:
                    // position 1 is relay 1.
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name = (TextView) v.findViewById(R.id.rele_text);
                    rele_name.setText(getAliasName(1));
                    Button enable2 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable2 = (Button) v.findViewById(R.id.right_rele_button);
                    enable2.setText("Включить");
                    disable2.setText("Выключить");
                    enable2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("1Y");
                            if(SendSMS("1Y"))
                                SaveOutputEvent(205);
                        }
                    });
                    disable2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("1N");
                            if(SendSMS("1N"))
                                SaveOutputEvent(206);
                        }
                    });
                    ImageView iamge = (ImageView) v.findViewById(R.id.hideimageView);
                    iamge.setVisibility(View.INVISIBLE);

                    break;
                case 2:
                    // Relay 2 keeps the same "2Y"/"2N" commands and events 207/208 as in the other
                    // branch.
                    v = inflater.inflate(R.layout.rele_button,parent,false);
                    TextView rele_name1 = (TextView) v.findViewById(R.id.rele_text);
                    rele_name1.setText(getAliasName(2));
                    Button enable21 = (Button) v.findViewById(R.id.lef_rele_button);
                    Button disable21 = (Button) v.findViewById(R.id.right_rele_button);
                    enable21.setText("Включить");
                    disable21.setText("Выключить");
                    enable21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("2Y");
                            if(SendSMS("2Y"))
                                SaveOutputEvent(207);
                        }
                    });
                    disable21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("2N");
                            if(SendSMS("2N"))
                                SaveOutputEvent(208);
                        }
                    });

                    break;
                case 3:
                    // Reset row, identical in behaviour to position 6 of the type 3/4 branch.
                    v = inflater.inflate(R.layout.command_one_button,parent,false);
                    Button reset_button = (Button) v.findViewById(R.id.one_button);
                    reset_button.setText("Сброс устройства");
                    reset_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("Сброс устройства");
                            if(SendSMS("RESET"))
                                SaveOutputEvent(213);
                        }
                    });
                    break;
                case 4:
                    // Call row, identical in behaviour to position 7 of the type 3/4 branch.
                    v = inflater.inflate(R.layout.command_one_button,parent,false);
                    Button call_button = (Button) v.findViewById(R.id.one_button);
                    call_button.setText("Позвонить");
                    call_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SaveOutputEvent(214);
                            String url = "tel:"+"+"+singleton.current.number;
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(url));
                            _context.startActivity(intent);
                        }
                    });
                    break;

            }
        }
        return v;
    }
    /**
     * Scans every alias of the current device for a type-2 entry with the given index. With
     * several matches the last one wins, and with none the empty string is returned.
     */
    public String getAliasName(Integer id){
        String result = "";
        for (alias temp : singleton.current_alliases){
            // `id_alias == id` compares against a boxed `Integer` parameter.
            if(temp.type == 2 && temp.id_alias == id)
                result = temp.name;
        }
        return  result;
    }
    public void showToast(String text){
        // Uses the application context so the toast does not depend on the adapter's own context.
        Toast.makeText(_context.getApplicationContext(),  text, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns true once `sendTextMessage` returns without throwing; any exception is caught,
     * reported with a toast and turned into false, so callers only need the boolean.
     */
    public boolean SendSMS(String sms){
        boolean result = false;
        try {

            SmsManager smsManager = SmsManager.getDefault();
            // Both pending intents are null, so no sent or delivery callback arrives, and true
            // means only that the message was handed to the SMS manager, not that it was
            // delivered.
            smsManager.sendTextMessage("+"+singleton.current.number, null, sms, null, null);
            Toast.makeText(_context.getApplicationContext(), "Отправлено сообщение: " + sms + ". Ожидаем ответ!", Toast.LENGTH_LONG).show();
            result = true;
        } catch (Exception e){
            // Shown in place of the success toast; the stack trace goes to standard error.
            ShowMessage("Ошибка отправки смс сообщения!");
            e.printStackTrace();
        }
        return result;
    }

    public void ShowMessage(String msg){
        Toast.makeText(_context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Writes one output event for the current device. The database is opened and closed around
     * each single insert, so no connection stays open between clicks.
     */
    public void SaveOutputEvent(Integer code_event){
        db.open();
        // Built from the event code, its text looked up in the static `dictionary_output` table,
        // and the current device's id.
        Message new_message = new Message(code_event,navtelecom_db.dictionary_output.get(code_event), singleton.current.id);
        // Sets `name` directly as well, because `LogAdapter` displays `name` for each entry.
        new_message.name = navtelecom_db.dictionary_output.get(code_event);
        db.addEvent(new_message);
        db.close();
    }
}
