/*
 * Builds the command list for the currently selected device. Each row is a single button that
 * either texts a short command to the device's phone number or opens a monitoring web page in a
 * browser. The constructor reads the device type from the shared Singleton to fix the row count,
 * and getView reads the same type again to choose which command sits at each position. Both
 * therefore depend on Singleton.current staying the same device while the adapter lives. A click
 * goes through showToast, then SendSMS, and only a successful SendSMS leads to SaveOutputEvent
 * logging the command in the local database.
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
import android.widget.Toast;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;

public class RequestAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context _context;
	navtelecom_db db;
    /**
     * Shared holder whose current device supplies the type, the phone number and the id used by
     * every row and click.
     */
    Singleton singleton;
    /**
     * Number of rows, fixed once in the constructor; it must equal the highest case of the
     * matching switch in getView plus one.
     */
    Integer count_rows;

	public RequestAdapter(Context context )
	{
		_context = context;
        //запрашиваем инстанс singleton'a
        singleton = Singleton.getInstance(_context);


		inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // Layout Inflater

        //определяем количество пунктов в зависимости от типа устройства
        count_rows = 4;
        //для типов 2 и 4 добавляется пункт "Температура"
        if ((singleton.current.dev_type.id == 2) || (singleton.current.dev_type.id == 4)) {
            // Example: a device of type 4 gets 5 rows, positions 0 to 4, and getView then uses its
            // second switch, with temperature at position 1; any other type keeps 4 rows.
            count_rows++;
        }


        // One database helper is kept per adapter; SaveOutputEvent opens and closes it around each
        // write instead of holding it open.
        db = new navtelecom_db(context);


	}

	public int getCount() {
        return count_rows;
	}

	/**
	 * Returns the boxed position itself because rows carry no data object; a row's meaning comes
	 * only from its position and the device type.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row from command_one_button and does not reuse convertView,
        // so each row gets its own button and listener.
        View vi = inflater.inflate(R.layout.command_one_button, parent, false);


        // Types other than 2 and 4 use the four-row layout: status, balance, version, web page;
        // types 2 and 4 take the else branch with temperature inserted.
        if ((singleton.current.dev_type.id != 2) && (singleton.current.dev_type.id != 4))
        {
            switch (position){

                case 0:
                {
                    //статус
                    vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    Button status_button = (Button)vi.findViewById(R.id.one_button);
                    status_button.setText("Состояние");
                    status_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос состояния";
                            String sms = "A";
                            // The raw command text is toasted before sending; SendSMS then shows
                            // its own longer toast on success or an error toast on failure.
                            showToast(sms);
                            // The event is logged only when SendSMS returns true, meaning
                            // sendTextMessage did not throw; delivery to the device is not
                            // confirmed here.
                            if (SendSMS(sms)){
                                //добавляем запись об отправленной команде
                                SaveOutputEvent(215);

                            }
                        }
                    });

                    break;
                }

                case 1:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button balans_button = (Button)vi.findViewById(R.id.one_button);
                    balans_button.setText("Баланс");
                    balans_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос баланса";
                            String sms = "B";
                            showToast(sms);

                            if (SendSMS(sms)){
                                SaveOutputEvent(217);
                            }

                        }
                    });
                    break;
                }

                case 2:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button version_button = (Button)vi.findViewById(R.id.one_button);

                    version_button.setText("Версия устройства");
                    version_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос версии";
                            String sms = "V";
                            showToast(sms);
                            if (SendSMS(sms)){
                                SaveOutputEvent(218);
                            }
                        }
                    });
                    break;
                }

                case 3:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button showcyb_button = (Button)vi.findViewById(R.id.one_button);
                    showcyb_button.setText("Показать в Cybermonitor");
                    showcyb_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Opens the monitoring page through ACTION_VIEW; startActivity throws
                            // ActivityNotFoundException if no installed app handles the URL.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.cybermonitor.ru"));
                            _context.startActivity(browserIntent);
                        }
                    });

                    break;
                }



            }
        }
        else
        {
            // Five-row layout for types 2 and 4: positions 2 to 4 hold the same balance, version
            // and web-page actions as positions 1 to 3 of the four-row layout, shifted down by the
            // temperature row.
            switch (position){

                case 0:
                {
                    //статус
                    vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    Button status_button = (Button)vi.findViewById(R.id.one_button);
                    status_button.setText("Состояние");
                    status_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос состояния";
                            String sms = "A";
                            showToast(sms);
                            if (SendSMS(sms)){
                                //добавляем запись об отправленной команде
                                SaveOutputEvent(215);

                            }
                        }
                    });

                    break;
                }

                case 1:
                {
                    //температура
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button temper_button = (Button)vi.findViewById(R.id.one_button);
                    temper_button.setText("Температура");
                    temper_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос температуры";
                            String sms = "AT";
                            showToast(sms);
                            // Temperature uses the two-letter command and its own event code, 216;
                            // otherwise it follows the same toast, send and log sequence as the
                            // other rows.
                            if (SendSMS(sms)){
                                //добавляем запись об отправленной команде
                                SaveOutputEvent(216);

                            }
                        }
                    });

                    break;
                }

                case 2:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button balans_button = (Button)vi.findViewById(R.id.one_button);
                    balans_button.setText("Баланс");
                    balans_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос баланса";
                            String sms = "B";
                            showToast(sms);

                            if (SendSMS(sms)){
                                SaveOutputEvent(217);
                            }

                        }
                    });
                    break;
                }

                case 3:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button version_button = (Button)vi.findViewById(R.id.one_button);

                    version_button.setText("Версия устройства");
                    version_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Код "Запрос версии";
                            String sms = "V";
                            showToast(sms);
                            if (SendSMS(sms)){
                                SaveOutputEvent(218);
                            }
                        }
                    });
                    break;
                }

                case 4:
                {
                    if(vi == null){
                        vi = inflater.inflate(R.layout.command_one_button, parent, false);
                    }
                    Button showcyb_button = (Button)vi.findViewById(R.id.one_button);
                    showcyb_button.setText("Показать в Cybermonitor");
                    showcyb_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.cybermonitor.ru"));
                            _context.startActivity(browserIntent);
                        }
                    });

                    break;
                }





            }
        }

        // For a position outside both switches no case matches, and the row inflated at the top is
        // returned untouched, with no listener attached.
        return vi;
	}
    public void showToast(String sms){
        Toast.makeText(_context.getApplicationContext(), sms, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true once sendTextMessage returns without throwing; any exception, such as a
     * SecurityException when SMS permission is missing, is caught, shown as an error toast and
     * turned into false.
     */
    public boolean SendSMS(String sms){
        boolean status = false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The stored number gets a "+" prefix. No sent or delivery PendingIntents are passed,
            // so the outcome of the actual transmission is never reported back.
            smsManager.sendTextMessage("+"+singleton.current.number, null, sms, null, null);
            Toast.makeText(_context.getApplicationContext(), "Отправлено сообщение: "+sms+". Ожидаем ответ!", Toast.LENGTH_LONG).show();
            status = true;
        } catch (Exception e) {
            ShowMessage("Ошибка отправки смс сообщения!");
            e.printStackTrace();
        }

        return status;
    }

    public void ShowMessage(String msg){
        Toast.makeText(_context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }



    //запись события
    public void SaveOutputEvent(Integer code_event){
        // Opens the database, writes one Message and closes it again, so each logged command is
        // its own open-write-close cycle.
        db.open();
        //добавляем событие в бд
        Message new_message = new Message(code_event, navtelecom_db.dictionary_output.get(code_event), singleton.current.id);
        new_message.name = navtelecom_db.dictionary_output.get(code_event);
        db.addEvent(new_message);

        //закрываем бд
        db.close();
    }

}
