/*
 * Shows the details of one device event. It reads the selected device, message and alias list from
 * Singleton, fills a custom action bar with the device name, type, warning icon and lock icon,
 * then appends a header cell and a body chosen by the message type to a single vertical layout.
 * Init splits the message text into lines once, and buildContent picks fields out of that array by
 * fixed positions, turning mode strings and state letters into labels and icons through the small
 * lookup helpers. For one message type it also parses a coordinate pair into the latitude and
 * longitude fields, which the map dialog and its click listener later read to open a map either
 * in-app or in another installed application. Init must run before both the action bar and content
 * builders, since they rely on the fields it sets.
 */
package ru.sc72.navtelecom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;
import ru.sc72.navtelecom.models.device;

/**
 * The screen is built entirely in code on top of an empty layout, and savedInstanceState is only
 * passed to the superclass, so every recreation rebuilds from Singleton again.
 */
public class DetailEvent extends SherlockActivity {

    /**
     * Shared app state; current, current_message and current_alliases are read from it, and if the
     * device or message is null the build steps throw and onCreate closes the activity.
     */
    Singleton singleton;
    navtelecom_db db;
    device current;
    Message message;
    Context _context;
    LinearLayout main_layout;
    LayoutInflater inflater;
    /**
     * Text lines of the message; buildContent reads fields by fixed index, so an index past the
     * end throws and is caught inside that message type's block.
     */
    String[] values;
    /**
     * Set to true when splitting on newlines gave fewer than two pieces and the text was split on
     * carriage returns instead.
     */
    boolean is1115 = false;
    /**
     * Intermediate minute and second values for the latitude (1) and longitude (2), filled only
     * when the user picks the installed-apps option in the map dialog.
     */
    public Double gpsmin1;
    public Double gpssec1;
    public Double gpsmin2;
    public Double gpssec2;
    /**
     * Decimal degrees parsed for type 111 messages; they stay null until that branch parses them,
     * and the map button is added only after both are set.
     */
    public Double latitude;
    public Double longitude;


    /**
     * The theme is set before any view is inflated so the layout picks it up. Any exception from
     * the three build steps closes the activity, for example a header date shorter than 19
     * characters. Failures inside a single message-type body are caught in buildContent instead
     * and never reach this handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);

        singleton = Singleton.getInstance(this);

        main_layout = (LinearLayout) findViewById(R.id.empty_layout);
        main_layout.setBackgroundColor(Color.WHITE);

        // Init must come first: the action bar needs current, and the content needs inflater,
        // message and values, all of which only Init sets.
        try {
            Init();
            SetCustomActionBar();
            buildContent();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Copies the shared device and message into fields and splits the message text into lines. If
     * newlines give fewer than two pieces, the text is split on carriage returns instead, so
     * "a\rb\rc" yields three values rather than one. An empty text still yields a one-element
     * array, so any later index above zero throws.
     */
    public void Init(){
        _context = this;
        db = new navtelecom_db(this);
        current = singleton.current;
        message = singleton.current_message;
        inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        values = message.full_text.split("\\n");
        if(values.length < 2){
            values = message.full_text.split("\\r");
            is1115 = true;
        }
    }


    // For custom actionbar
    private ImageView warning_image;
    /**
     * Views of the inflated action bar layout; mCustomView must be set by SetCustomActionBar
     * before SetIndicators looks up its children.
     */
    private ImageView indicator_image;
    private ImageView separator_image;
    private LayoutInflater mInflater;
    private ActionBar mActionBar;
    private View mCustomView;
    private TextView mTitleTextView;
    private TextView mTitleTypeTextView;
    // end
    public void SetCustomActionBar() {
        // Hides the plain title and installs a custom view that shows the device name and type,
        // stretched to fill the bar, then sets its status icons.
        mActionBar = getSupportActionBar();
        mActionBar.setLogo(R.drawable.logo);
        mActionBar.setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        mCustomView = mInflater.inflate(R.layout.device_action_bar, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.nameDeviceActionBar);
        mTitleTextView.setText(current.name);
        mTitleTypeTextView = (TextView) mCustomView.findViewById(R.id.typeDeviceActionBar);
        mTitleTypeTextView.setText(current.dev_type.name);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        SetIndicators();
    }

    /**
     * The warning icon and its separator are shown together, only when current.warning is
     * non-zero. The lock icon follows type_indicator: 0 is unlocked, 1 is locked, 2 and 3 share
     * the locked-plus icon, and any other value hides the icon.
     */
    public void SetIndicators() {
        warning_image = (ImageView) mCustomView.findViewById(R.id.warning_icon_actionbar);
        indicator_image = (ImageView) mCustomView.findViewById(R.id.type_indicator_actionbar);
        separator_image = (ImageView)mCustomView.findViewById(R.id.separatorView_actionbar);

        // warning sign
        if (current.warning==0){
            warning_image.setVisibility(View.INVISIBLE);
            separator_image.setVisibility(View.INVISIBLE);
        }
        else{
            warning_image.setVisibility(View.VISIBLE);
            separator_image.setVisibility(View.VISIBLE);
        }

        //indicator
        indicator_image.setVisibility(View.VISIBLE);
        switch(current.type_indicator){
            case 0: indicator_image.setImageResource(R.drawable.icon_main_unlock); break;
            case 1: indicator_image.setImageResource(R.drawable.icon_main_lock); break;
            case 2: indicator_image.setImageResource(R.drawable.icon_main_lockplus); break;
            case 3: indicator_image.setImageResource(R.drawable.icon_main_lockplus); break;
            default: indicator_image.setVisibility(View.INVISIBLE); break;
        }
    }


    /**
     * Adds one header cell with the message name, date and time, then at most one body section
     * chosen by message.type: firmware details (100), balance text (101), temperature sensors
     * (104), a static reset notice (106), or a full state report (110 and 111), where 111 also
     * adds coordinates and two buttons. Any other type shows only the header. Each body sits in
     * its own try block, so a malformed message logs the error and leaves the header, plus any
     * rows already added, on screen.
     */
    public void buildContent(){
        View cell = inflater.inflate(R.layout.log_cell, main_layout, false);

        ImageView line = (ImageView) cell.findViewById(R.id.hideimageView);
        line.setVisibility(View.VISIBLE);
        line.setImageResource(R.drawable.hline_title);
        ImageView icon = (ImageView) cell.findViewById(R.id.type_image);
        // Types above 200 get the alternative up icon; other types keep the icon the layout
        // defines.
        if(message.type>200) icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_log_up));

        line.setVisibility(View.VISIBLE);
        line.setImageResource(R.drawable.hline_title);

        TextView event_title = (TextView) cell.findViewById(R.id.eventName);
        TextView event_date = (TextView) cell.findViewById(R.id.date_event);
        TextView event_time = (TextView) cell.findViewById(R.id.time_event);

        event_title.setText(message.name);
        // message.date is read as year-month-day followed by a time, at least 19 characters long.
        // Characters 8-9 give the day, 5-6 the month and 0-3 the year, shown as day.month.year. A
        // shorter date throws here, outside the per-type try blocks, so onCreate closes the
        // activity.
        event_date.setText(message.date.substring(8,10) + "." + message.date.substring(5,7) + "." + message.date.substring(0,4));
        // Takes characters 10 to 18: the separator after the day plus the eight-character hh:mm:ss
        // time, so the shown time keeps that leading character.
        event_time.setText(message.date.substring(10, 19));

        main_layout.addView(cell);

        switch(message.type){
            // Firmware fields come from values[1], [2], [4], [6] and [7]. The view is added only
            // after all five are set, so a text with fewer than eight lines shows no firmware
            // block at all.
            case 100:
                try{
                    View firmware = inflater.inflate(R.layout.firmware_layout, null);

                    TextView manufacturer = (TextView) firmware.findViewById(R.id.manufacture);
                    TextView model = (TextView) firmware.findViewById(R.id.model);
                    TextView number_version = (TextView) firmware.findViewById(R.id.version_number);
                    TextView date_version = (TextView) firmware.findViewById(R.id.version_date);
                    TextView localization = (TextView) firmware.findViewById(R.id.localization);

                    manufacturer.setText(values[1]);
                    model.setText(values[2]);
                    number_version.setText(values[4]);
                    date_version.setText(values[6]);
                    localization.setText(values[7]);

                    main_layout.addView(firmware);
                }catch(Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
            case 101:
                try{
                    View balans = inflater.inflate(R.layout.balans_layout, null);
                    TextView textView = (TextView) balans.findViewById(R.id.balans_text);
                    // Splits full_text again rather than using values, and falls back to spaces
                    // when there is no newline. A text such as "a b" shows "b"; a single-word text
                    // has no second piece, so the block is skipped.
                    String[] messagePeaces = message.full_text.split("\\n");
                    if (messagePeaces.length<2) messagePeaces = message.full_text.split(" ");
                    String text = messagePeaces[1];
                    textView.setText(text);
                    main_layout.addView(balans);
                }catch(Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
            case 104:
                try{
                    // Only device types with id 2 or 4 get a body for this message; for any other
                    // type nothing is added.
                    if(singleton.current.dev_type.id == 2 || singleton.current.dev_type.id ==4){
                        // Exactly four lines means there are no sensor readings. The label view is
                        // hidden and the whole text is shown after a fixed notice.
                        if(values.length == 4){
                            View balans = inflater.inflate(R.layout.balans_layout, null);
                            TextView textView = (TextView) balans.findViewById(R.id.balans_text);
                            TextView hide = (TextView) balans.findViewById(R.id.textView);
                            hide.setVisibility(View.GONE);
                            textView.setText("Температурные датчики не установлены! Полный текст сообщения:" + message.full_text);
                            main_layout.addView(balans);
                        }else {
                            View thermo = inflater.inflate(R.layout.thermo_layout, null);
                            TextView mode = (TextView) thermo.findViewById(R.id.mode);
                            TextView thermo1_name = (TextView) thermo.findViewById(R.id.thermo1_name);
                            TextView thermo2_name = (TextView) thermo.findViewById(R.id.thermo2_name);
                            TextView thermo3_name = (TextView) thermo.findViewById(R.id.thermo3_name);
                            TextView thermo4_name = (TextView) thermo.findViewById(R.id.thermo4_name);
                            TextView thermo1_value = (TextView) thermo.findViewById(R.id.thermo1_value);
                            TextView thermo2_value = (TextView) thermo.findViewById(R.id.thermo2_value);
                            TextView thermo3_value = (TextView) thermo.findViewById(R.id.thermo3_value);
                            TextView thermo4_value = (TextView) thermo.findViewById(R.id.thermo4_value);

                            // values[1] is the mode and values[2] to values[5] are the four sensor
                            // readings, each shown without its first four characters. Sensor names
                            // are the type-3 aliases with ids 1 to 4.
                            mode.setText(values[1]);
                            thermo1_name.setText(getAliasName(1, 3));
                            thermo2_name.setText(getAliasName(2, 3));
                            thermo3_name.setText(getAliasName(3, 3));
                            thermo4_name.setText(getAliasName(4, 3));

                            thermo1_value.setText(values[2].substring(4));
                            thermo2_value.setText(values[3].substring(4));
                            thermo3_value.setText(values[4].substring(4));
                            thermo4_value.setText(values[5].substring(4));

                            main_layout.addView(thermo);
                        }
                    }
                }catch(Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
            case 106:
                try{
                    // Static notice; this message type carries no fields to parse.
                    View reset = inflater.inflate(R.layout.reset_layout, null);
                    main_layout.addView(reset);
                }catch (Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
            case 110 :
                try {
                    // The first row is the guard mode from values[4]; for example "G:1" gives the
                    // armed label and the lock icon.
                    View main_state = inflater.inflate(R.layout.alias_m110_cell, null);

                    TextView alias_name = (TextView) main_state.findViewById(R.id.alias_name);
                    TextView stateName = (TextView) main_state.findViewById(R.id.nameState);
                    ImageView imageState = (ImageView) main_state.findViewById(R.id.imageState);

                    alias_name.setText("Режим охраны:");
                    stateName.setText(getModeName110(values[4]));
                    imageState.setImageDrawable(getModeDrawable(values[4]));

                    main_layout.addView(main_state);

                    // Adds one row per device input. The label is the type-1 alias with id i+1,
                    // and the state is character i of values[5] after its two-character prefix.
                    // The loop count comes from the device type, so a field with fewer state
                    // letters throws partway through and leaves the earlier rows on screen.
                    for (int i = 0; i < singleton.current.dev_type.input_count; i++) {
                        View input_state = inflater.inflate(R.layout.alias_m110_cell, null);

                        TextView input_alias_name = (TextView) input_state.findViewById(R.id.alias_name);
                        TextView input_stateName = (TextView) input_state.findViewById(R.id.nameState);
                        ImageView input_imageState = (ImageView) input_state.findViewById(R.id.imageState);

                        input_alias_name.setText(getAliasName(i + 1, 1));
                        input_stateName.setText(getInputState(values[5], singleton.current.dev_type.input_count, i + 1));
                        input_imageState.setImageDrawable(getInputDrawableState(values[5], singleton.current.dev_type.input_count, i + 1));
                        main_layout.addView(input_state);
                    }

                    // Outputs follow the same pattern with type-2 aliases and values[6], looping
                    // output_count times.
                    for (int i = 0; i < singleton.current.dev_type.output_count; i++) {
                        View output_state = inflater.inflate(R.layout.alias_m110_cell, null);

                        TextView ouput_alias_name = (TextView) output_state.findViewById(R.id.alias_name);
                        TextView ouput_stateName = (TextView) output_state.findViewById(R.id.nameState);
                        ImageView ouput_imageState = (ImageView) output_state.findViewById(R.id.imageState);

                        ouput_alias_name.setText(getAliasName(i + 1, 2));
                        ouput_stateName.setText(getOutputState(values[6], singleton.current.dev_type.input_count, i + 1));
                        ouput_imageState.setImageDrawable(getOutputDrawableState(values[6], singleton.current.dev_type.input_count, i + 1));
                        main_layout.addView(output_state);
                    }

                    // Three fixed rows follow. The temperature is values[8] without its first two
                    // characters. The main and backup battery voltages are the first and second
                    // space-separated parts of values[7] after its first three characters. temp is
                    // parsed before the switch on every pass, so a malformed values[7] stops even
                    // the temperature row.
                    for (int i = 0; i < 3; i++) {
                        View two_field = inflater.inflate(R.layout.two_textfield_cell, null);
                        TextView left_value;
                        TextView right_value;
                        String[] temp = values[7].substring(3).split(" ");
                        switch(i){
                            case 0:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Температура");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(values[8].substring(2));
                                break;
                            case 1:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Напряжение осн.акк.");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(temp[0]);
                                break;
                            case 2:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Напряжение рез.акк.");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(temp[1]);
                                break;
                        }

                        main_layout.addView(two_field);
                    }

                }catch(Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
            // Builds the same rows as type 110, except that modes "G:2" and "G:3" share one
            // service-mode label. It then parses coordinates and adds two buttons.
            case 111 :
                try {
                    View main_state = inflater.inflate(R.layout.alias_m110_cell, null);

                    TextView alias_name = (TextView) main_state.findViewById(R.id.alias_name);
                    TextView stateName = (TextView) main_state.findViewById(R.id.nameState);
                    ImageView imageState = (ImageView) main_state.findViewById(R.id.imageState);

                    alias_name.setText("Режим охраны:");
                    stateName.setText(getModeName111(values[4]));
                    imageState.setImageDrawable(getModeDrawable(values[4]));

                    main_layout.addView(main_state);

                    for (int i = 0; i < singleton.current.dev_type.input_count; i++) {
                        View input_state = inflater.inflate(R.layout.alias_m110_cell, null);

                        TextView input_alias_name = (TextView) input_state.findViewById(R.id.alias_name);
                        TextView input_stateName = (TextView) input_state.findViewById(R.id.nameState);
                        ImageView input_imageState = (ImageView) input_state.findViewById(R.id.imageState);

                        input_alias_name.setText(getAliasName(i + 1, 1));
                        input_stateName.setText(getInputState(values[5], singleton.current.dev_type.input_count, i + 1));
                        input_imageState.setImageDrawable(getInputDrawableState(values[5], singleton.current.dev_type.input_count, i + 1));
                        main_layout.addView(input_state);
                    }

                    for (int i = 0; i < singleton.current.dev_type.output_count; i++) {
                        View output_state = inflater.inflate(R.layout.alias_m110_cell, null);

                        TextView ouput_alias_name = (TextView) output_state.findViewById(R.id.alias_name);
                        TextView ouput_stateName = (TextView) output_state.findViewById(R.id.nameState);
                        ImageView ouput_imageState = (ImageView) output_state.findViewById(R.id.imageState);

                        ouput_alias_name.setText(getAliasName(i + 1, 2));
                        ouput_stateName.setText(getOutputState(values[6], singleton.current.dev_type.input_count, i + 1));
                        ouput_imageState.setImageDrawable(getOutputDrawableState(values[6], singleton.current.dev_type.input_count, i + 1));
                        main_layout.addView(output_state);
                    }

                    for (int i = 0; i < 3; i++) {
                        View two_field = inflater.inflate(R.layout.two_textfield_cell, null);
                        TextView left_value;
                        TextView right_value;
                        String[] temp = values[7].substring(3).split(" ");
                        switch(i){
                            case 0:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Температура");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(values[8].substring(2));
                                break;
                            case 1:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Напряжение осн.акк.");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(temp[0]);
                                break;
                            case 2:
                                left_value = (TextView) two_field.findViewById(R.id.left_value);
                                left_value.setText("Напряжение рез.акк.");
                                right_value = (TextView) two_field.findViewById(R.id.right_value);
                                right_value.setText(temp[1]);
                                break;
                        }

                        main_layout.addView(two_field);
                    }

                    // values[12] and values[13] hold degrees and decimal minutes. The leading
                    // character is dropped, the first space-separated part is whole degrees and
                    // the second part is minutes. Any first character followed by "57 30.0" gives
                    // 57 + 30.0 / 60 = 57.5. Taking the minutes from the unstripped text yields
                    // the same second part unless the first character is a space.
                    latitude = Double.parseDouble(values[12].substring(1).split(" ")[0])*1.0 + Double.parseDouble(values[12].split(" ")[1])/60;
                    longitude = Double.parseDouble(values[13].substring(1).split(" ")[0])*1.0 + Double.parseDouble(values[13].split(" ")[1])/60;
                    // This button opens a fixed web address in an external browser and does not
                    // pass the coordinates along.
                    View cybermonitor = inflater.inflate(R.layout.show_one_button, null);
                    Button cybermonitor_button = (Button) cybermonitor.findViewById(R.id.one_button);
                    cybermonitor_button.setText("Показать в Cybermonitor");
                    cybermonitor_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.cybermonitor.ru"));
                            startActivity(browserIntent);
                        }
                    });

                    main_layout.addView(cybermonitor);

                    // Added after the coordinates are parsed, so latitude and longitude are always
                    // set whenever this button can be pressed; a parse failure skips both buttons.
                    View map = inflater.inflate(R.layout.show_one_button, null);
                    Button map_button = (Button) map.findViewById(R.id.one_button);
                    map_button.setText("Показать на карте");
                    map_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           showDialog(1);
                        }
                    });

                    main_layout.addView(map);

                }catch(Exception ex){
                    Log.d(Singleton.TAG,ex.getMessage());
                }
                break;
        }
    }

    /**
     * Maps the mode field "G:0" to "G:3" to a label. Matching is exact, so any other text,
     * including extra spaces, gives the unknown label.
     */
    public String getModeName110(String input){
        return (input.equals("G:0"))?"Наблюдение":
                (input.equals("G:1"))?"Охрана":
                        (input.equals("G:2"))?"Доп. режим 1":
                                (input.equals("G:3"))?"Доп. режим 2":"Неизвестно";
    }

    /**
     * Works like getModeName110, except that "G:2" and "G:3" both map to the service-mode label.
     */
    public String getModeName111(String input){
        return (input.equals("G:0"))?"Наблюдение":
                (input.equals("G:1"))?"Охрана":
                        (input.equals("G:2"))?"Сервисный режим":
                                (input.equals("G:3"))?"Сервисный режим":"Неизвестно";
    }

    /**
     * The icons mirror SetIndicators: "G:0" is unlocked, "G:1" is locked, and "G:2" and "G:3" are
     * locked-plus. Unknown text falls back to the unlocked icon.
     */
    public Drawable getModeDrawable(String input){
        return (input.equals("G:0"))?getResources().getDrawable(R.drawable.icon_main_unlock):
                (input.equals("G:1"))?getResources().getDrawable(R.drawable.icon_main_lock):
                        (input.equals("G:2"))?getResources().getDrawable(R.drawable.icon_main_lockplus):
                                (input.equals("G:3"))?getResources().getDrawable(R.drawable.icon_main_lockplus):getResources().getDrawable(R.drawable.icon_main_unlock);
    }

    /**
     * Drops the two-character prefix and reads the state letter at position input_number, counting
     * from 1. If the letters after the prefix are "NYX", input 2 reads 'Y'. A number beyond the
     * available letters throws ArrayIndexOutOfBoundsException.
     */
    public String getInputState(String inputs_states, Integer count, Integer input_number){
        String states_string = inputs_states.substring(2);
        char[] states = states_string.toCharArray();

        return getStateName(Character.toString(states[input_number-1]));
    }

    /**
     * Does the same lookup as getInputState but returns the icon instead of the label.
     */
    public Drawable getInputDrawableState(String inputs_states, Integer count, Integer input_number){
        String states_string = inputs_states.substring(2);
        char[] states = states_string.toCharArray();

        return getStateDrawable(Character.toString(states[input_number-1]));
    }

    /**
     * Input letters: N is normal, Y triggered, X not used, L blocked by command, S shorted and B a
     * broken circuit. Anything else is unknown.
     */
    public String getStateName(String input){
        return (input.equals("N"))?"В норме":
                (input.equals("Y"))?"Сработал":
                        (input.equals("X"))?"Не используется":
                                (input.equals("L"))?"Заблокирован по команде":
                                        (input.equals("S"))?"Замкнут":
                                                (input.equals("B"))?"Обрыв":"Неизвестно";
    }

    /**
     * Uses the same letters as getStateName; an unknown letter gets the same icon as S.
     */
    public Drawable getStateDrawable(String input){
        return (input.equals("N"))?getResources().getDrawable(R.drawable.icon_event_norma):
                (input.equals("Y"))?getResources().getDrawable(R.drawable.icon_event_alert):
                        (input.equals("X"))?getResources().getDrawable(R.drawable.icon_event_of):
                                (input.equals("L"))?getResources().getDrawable(R.drawable.icon_event_block):
                                        (input.equals("S"))?getResources().getDrawable(R.drawable.icon_event_close):
                                                (input.equals("B"))?getResources().getDrawable(R.drawable.icon_event_open):getResources().getDrawable(R.drawable.icon_event_close);
    }

    /**
     * Output counterpart of getInputState: it reads the letter after the two-character prefix and
     * passes it through the output label table.
     */
    public String getOutputState(String inputs_states, Integer count, Integer input_number){
        String states_string = inputs_states.substring(2);
        char[] states = states_string.toCharArray();

        return getStateNameOutput(Character.toString(states[input_number-1]));
    }

    public Drawable getOutputDrawableState(String inputs_states, Integer count, Integer input_number){
        String states_string = inputs_states.substring(2);
        char[] states = states_string.toCharArray();

        return getStateDrawableOutput(Character.toString(states[input_number-1]));
    }

    /**
     * Output letters: N is off, Y on and X not used; anything else is unknown.
     */
    public String getStateNameOutput(String input){
        return (input.equals("N"))?"Выключен":
                (input.equals("Y"))?"Включен":
                        (input.equals("X"))?"Не используется":"Неизвестно";
    }

    /**
     * Unknown output letters fall back to the icon used for an input in state S.
     */
    public Drawable getStateDrawableOutput(String input){
        return (input.equals("N"))?getResources().getDrawable(R.drawable.icon_event_off):
                (input.equals("Y"))?getResources().getDrawable(R.drawable.icon_event_on):
                        (input.equals("X"))?getResources().getDrawable(R.drawable.icon_event_of):getResources().getDrawable(R.drawable.icon_event_close);
    }

    /**
     * Scans the shared alias list for an entry with a matching type and id. In this class type 1
     * is used for inputs, 2 for outputs and 3 for temperature sensors. If several entries match,
     * the last one wins; if none match, the result is an empty string and the row shows no name.
     */
    public String getAliasName(Integer id, Integer type_id){
        String result = "";
        for (alias temp : singleton.current_alliases){
            if (temp.type == type_id && temp.id_alias == id)
                result = temp.name;
        }
        return result;
    }

    // open street map
    Integer select;

    /**
     * Builds the map chooser for id 1 with two single-choice items, the first preselected, and
     * resets select to 0 to match. Managed dialogs call this only on the first showDialog(1) and
     * then reuse the dialog, so later openings keep the last choice in both the list and select.
     * Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder adb;
        switch (id) {
            case 1:
                adb = new AlertDialog.Builder(this);

                adb.setTitle("Выберите карту:");

                // Item clicks and the OK button both go to myClickListener, which tells them apart
                // by the which argument.
                adb.setSingleChoiceItems(new String[]{"Open Street Map", "Установленные приложения"}, 0, myClickListener);

                select = 0;

                adb.setPositiveButton("Ok", myClickListener);

                dialog = adb.create();
                break;
        }
        return dialog;
    }

    /**
     * An item click passes its index, 0 or 1, in which, and that index is stored in select. The
     * positive button passes Dialog.BUTTON_POSITIVE, a negative constant, which runs the chosen
     * map action instead.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ListView lv = ((AlertDialog) dialog).getListView();
            if (which == Dialog.BUTTON_POSITIVE) {
                Log.d("dialog", "pos = "+lv.getCheckedItemPosition());
                if (select==0){
                    // Option 0 builds a map address that uses the decimal coordinates as both
                    // marker and centre at zoom 14. It hands the address to MapActivity in the
                    // "url" extra, after turning any comma in the text into a dot.
                    String url = "http://www.openstreetmap.org//?mlat="+latitude.toString()+"&mlon="+longitude.toString()+"&zoom=14#map=14//"+latitude.toString()+"//"+longitude.toString();
                    url = url.replace(",",".");
                    Intent open_street = new Intent(_context, MapActivity.class);
                    open_street.putExtra("url", url);
                    startActivity(open_street);
                }else if(select==1){
                    String name = singleton.current.name;
                    // Option 1 converts decimal degrees to whole degrees, minutes and seconds by
                    // truncation. For example, 57.5 gives 57 degrees, 0.5 * 60 = 30 minutes and 0
                    // seconds. It then sends a geo: query at zoom 14 to whichever installed app
                    // handles it.
                    int lat_dd = latitude.intValue();
                    gpsmin1 = (latitude - lat_dd*1.0)*60;
                    int lat_mm = gpsmin1.intValue();
                    gpssec1 = (gpsmin1 - lat_mm*1.0)*60;
                    int lat_ss = gpssec1.intValue();
                    int lon_dd = longitude.intValue();
                    gpsmin2 = (longitude - lon_dd*1.0)*60;
                    int lon_mm = gpsmin2.intValue();
                    gpssec2 = (gpsmin2 - lon_mm*1.0)*60;
                    int lon_ss = gpssec2.intValue();
                    String Destination = "geo:0,0?q="+Integer.toString(lat_dd)+" "+Integer.toString(lat_mm)+" "+Integer.toString(lat_ss)+", "+Integer.toString(lon_dd)+" "+Integer.toString(lon_mm)+" "+Integer.toString(lon_ss)+"&z=14";
                    Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(Destination));
                    startActivity(intent);
                }
            }else {
                select = which;
            }
        }
    };
}
