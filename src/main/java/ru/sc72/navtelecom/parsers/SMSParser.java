/*
 * Turns device SMS text into stored events. parseMessage splits the text into lines and reads a
 * numeric code from the first line. For codes 100, 101, 104, 106, 110 and 111 it builds a Message,
 * writes it through the given database object, and reloads Singleton's current device. For 110 and
 * 111, the second line is looked up in one of two code-to-description tables, or decoded by
 * getTMEventName when it contains "TM_". The fifth line sets the device indicator, and codes in
 * the warnings list raise the device warning flag. The tables are static and the constructor
 * refills them, so all instances share the last set built.
 */
package ru.sc72.navtelecom.parsers;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.intefface.NotifiInterface;
import ru.sc72.navtelecom.models.Message.Message;

public class SMSParser {
    /**
     * Shared by all instances; the constructor and getInstance both assign it. ShowMessage and the
     * Singleton lookups in parseMessage depend on it being non-null.
     */
    static Context _context;
    /**
     * Replaced on every parseMessage call by the database passed in, so it always refers to the
     * last one used.
     */
    static navtelecom_db db;
    /**
     * Volatile so the double-checked null test in getInstance never sees a half-built instance
     * from another thread.
     */
    private static volatile SMSParser instance;
    /**
     * Notified with 1 after every parse that gets through the switch without an exception, even
     * for codes the switch does not handle.
     */
    public static NotifiInterface activity_delegate;
    /**
     * Notified only for codes 110 and 111, with that code as the argument, after the database has
     * been closed.
     */
    public static NotifiInterface event_delegate;
    /**
     * Maps the second-line event key of a code 110 message to its display name. Unlike the 111
     * table, it has the WRN and BREAK entries and commands for outputs 3 and 4.
     */
    public static Dictionary<String,String> dictionary_input110;
    public static Dictionary<String,String> dictionary_input111;
    /**
     * Device id from the most recent parseMessage call.
     */
    Integer id_device;
    /**
     * Exact event keys that cause the device warning flag to be set; filled once per instance by
     * addWarnings.
     */
    ArrayList<String> warnings;

    /**
     * Lazily creates one shared parser. The lock is taken on Singleton.class, and the second null
     * check inside it stops two threads that both passed the first check from each building an
     * instance. Later calls ignore ctx.
     */
    public static SMSParser getInstance(Context ctx)
    {
        if (instance == null) {
            synchronized (Singleton.class) {
                if (instance == null) {
                    instance = new SMSParser(ctx);
                    _context = ctx;
                }
            }
        }
        return instance;
    }

    /**
     * Public, so code can call it directly as well as through getInstance. Every call rebuilds
     * both static tables and replaces the shared context.
     */
    public SMSParser(Context ctx)
    {
        _context = ctx;
        addDictionary();
        addWarnings();
    }

    /**
     * Each Hashtable must exist before its fill method runs, because the static fill methods call
     * put on the static field directly and would throw a NullPointerException on null.
     */
    public void addDictionary()
    {
        dictionary_input110 = new Hashtable<>();
        addInputDictionary110();

        dictionary_input111 = new Hashtable<>();
        addInputDictionary111();
    }

    /**
     * Static but relies on dictionary_input110 already holding a table. It covers eight loops with
     * WRN, Y, SH, BREAK and NORM states, four outputs, and two extra guard modes.
     */
    public static void addInputDictionary110(){
        dictionary_input110.put("R_A","Текущее состояние");
        dictionary_input110.put("C_G_N","Переход в режим 'наблюдение'");
        dictionary_input110.put("C_G_Y","Переход в режим 'охрана'");
        dictionary_input110.put("C_G_2","Переход в дополнительный режим охраны 1");
        dictionary_input110.put("C_G_3","Переход в дополнительный режим охраны 2");
        dictionary_input110.put("C_O1_Y","Включение выхода 1 по команде");
        dictionary_input110.put("C_O1_N","Выключение выхода 1 по команде");
        dictionary_input110.put("C_O2_Y","Включение выхода 2 по команде");
        dictionary_input110.put("C_O2_N","Выключение выхода 2 по команде");
        dictionary_input110.put("C_O3_Y","Включение выхода 3 по команде");
        dictionary_input110.put("C_O3_N","Выключение выхода 3 по команде");
        dictionary_input110.put("C_O4_Y","Включение выхода 4 по команде");
        dictionary_input110.put("C_O4_N","Выключение выхода 4 по команде");
        dictionary_input110.put("START","Старт устройства");
        dictionary_input110.put("LSTS_G_Y","Постановка на охрану");
        dictionary_input110.put("LSTS_G_N","Снятие с охраны по линии статуса");
        dictionary_input110.put("LSTS_G_2","Постановка в дополнительный режим охраны 1");
        dictionary_input110.put("LSTS_G_3","Постановка в дополнительный режим охраны 2");
        dictionary_input110.put("I1_WRN","Шлейф 1 в состоянии внимание");
        dictionary_input110.put("I1_Y","Шлейф 1 сработал");
        dictionary_input110.put("I1_SH","Шлейф 1 замкнут");
        dictionary_input110.put("I1_BREAK","Шлейф 1 оборван");
        dictionary_input110.put("I1_NORM","Шлейф 1 восстановлен");
        dictionary_input110.put("I2_WRN","Шлейф 2 в состоянии внимание");
        dictionary_input110.put("I2_Y","Шлейф 2 сработал");
        dictionary_input110.put("I2_SH","Шлейф 2 замкнут");
        dictionary_input110.put("I2_BREAK","Шлейф 2 оборван");
        dictionary_input110.put("I2_NORM","Шлейф 2 восстановлен");
        dictionary_input110.put("I3_WRN","Шлейф 3 в состоянии внимание");
        dictionary_input110.put("I3_Y","Шлейф 3 сработал");
        dictionary_input110.put("I3_SH","Шлейф 3 замкнут");
        dictionary_input110.put("I3_BREAK","Шлейф 3 оборван");
        dictionary_input110.put("I3_NORM","Шлейф 3 восстановлен");
        dictionary_input110.put("I4_WRN","Шлейф 4 в состоянии внимание");
        dictionary_input110.put("I4_Y","Шлейф 4 сработал");
        dictionary_input110.put("I4_SH","Шлейф 4 замкнут");
        dictionary_input110.put("I4_BREAK","Шлейф 4 оборван");
        dictionary_input110.put("I4_NORM","Шлейф 4 восстановлен");
        dictionary_input110.put("I5_WRN","Шлейф 5 в состоянии внимание");
        dictionary_input110.put("I5_Y","Шлейф 5 сработал");
        dictionary_input110.put("I5_SH","Шлейф 5 замкнут");
        dictionary_input110.put("I5_BREAK","Шлейф 5 оборван");
        dictionary_input110.put("I5_NORM","Шлейф 5 восстановлен");
        dictionary_input110.put("I6_WRN","Шлейф 6 в состоянии внимание");
        dictionary_input110.put("I6_Y","Шлейф 6 сработал");
        dictionary_input110.put("I6_SH","Шлейф 6 замкнут");
        dictionary_input110.put("I6_BREAK","Шлейф 6 оборван");
        dictionary_input110.put("I6_NORM","Шлейф 6 восстановлен");
        dictionary_input110.put("I7_WRN","Шлейф 7 в состоянии внимание");
        dictionary_input110.put("I7_Y","Шлейф 7 сработал");
        dictionary_input110.put("I7_SH","Шлейф 7 замкнут");
        dictionary_input110.put("I7_BREAK","Шлейф 7 оборван");
        dictionary_input110.put("I7_NORM","Шлейф 7 восстановлен");
        dictionary_input110.put("I8_WRN","Шлейф 8 в состоянии внимание");
        dictionary_input110.put("I8_Y","Шлейф 8 сработал");
        dictionary_input110.put("I8_SH","Шлейф 8 замкнут");
        dictionary_input110.put("I8_BREAK","Шлейф 8 оборван");
        dictionary_input110.put("I8_NORM","Шлейф 8 восстановлен");
        // Supply voltage and temperature keys come in pairs: a DOWN or UP alarm, and a NORM key
        // that reports recovery.
        dictionary_input110.put("AG_DOWN","Напряжение основного источника ниже порога");
        dictionary_input110.put("AG_NORM","Напряжение основного источника в норме");
        dictionary_input110.put("AR_DOWN","Напряжение на резервном аккумуляторе ниже порога");
        dictionary_input110.put("AR_NORM","Напряжение на резервном аккумуляторе в норме");
        dictionary_input110.put("T1_DOWN","Температура 1 датчика ниже порога");
        dictionary_input110.put("T1_UP","Температура 1 датчика превысила порог");
        dictionary_input110.put("T1_NORM","Температура 1 датчика в норме");
        dictionary_input110.put("T2_DOWN","Температура 2 датчика ниже порога");
        dictionary_input110.put("T2_UP","Температура 2 датчика превысила порог");
        dictionary_input110.put("T2_NORM","Температура 2 датчика в норме");
        dictionary_input110.put("T3_DOWN","Температура 3 датчика ниже порога");
        dictionary_input110.put("T3_UP","Температура 3 датчика превысила порог");
        dictionary_input110.put("T3_NORM","Температура 3 датчика в норме");
        dictionary_input110.put("T4_DOWN","Температура 4 датчика ниже порога");
        dictionary_input110.put("T4_UP","Температура 4 датчика превысила порог");
        dictionary_input110.put("T4_NORM","Температура 4 датчика в норме");
        dictionary_input110.put("TMR_SMS","Сигнал жизни");
        dictionary_input110.put("UPSET_NOT","Изменены настройки");
        dictionary_input110.put("UPFRM_NOT","Смена прошивки");
        dictionary_input110.put("SH1_Y","Сработал датчик слабого удара SH1");
        dictionary_input110.put("SH2_Y","Сработал датчик cильного удара SH2");
        dictionary_input110.put("SH3_Y","Сработал датчик перемещения удара SH3");
        dictionary_input110.put("SH4_Y","Сработал датчик наклона SH4");
    }

    /**
     * Smaller table for code 111. It has no WRN or BREAK keys, has only two outputs, and gives the
     * _2 mode a service-mode name. A key missing here makes Hashtable.get return null, so the
     * stored name is null.
     */
    public static void addInputDictionary111(){
        dictionary_input111.put("R_A","Текущее состояние");
        dictionary_input111.put("C_G_N","Переход в режим 'наблюдение'");
        dictionary_input111.put("C_G_Y","Переход в режим 'охрана'");
        dictionary_input111.put("C_G_2","Переход в 'сервисный режим'");
        dictionary_input111.put("C_O1_Y","Включение выхода 1 по команде");
        dictionary_input111.put("C_O1_N","Выключение выхода 1 по команде");
        dictionary_input111.put("C_O2_Y","Включение выхода 2 по команде");
        dictionary_input111.put("C_O2_N","Выключение выхода 2 по команде");
        dictionary_input111.put("START","Старт устройства");
        dictionary_input111.put("LSTS_G_Y","Постановка на охрану");
        dictionary_input111.put("LSTS_G_N","Снятие с охраны по линии статуса");
        dictionary_input111.put("LSTS_G_2","Постановка на охрану (сервисный режим)");
        dictionary_input111.put("I1_Y","Вход 1 активирован");
        dictionary_input111.put("I1_SH","Вход 1 замкнут");
        dictionary_input111.put("I1_NORM","Вход 1 восстановлен");
        dictionary_input111.put("I2_Y","Вход 2 активирован");
        dictionary_input111.put("I2_SH","Вход 2 замкнут");
        dictionary_input111.put("I2_NORM","Вход 2 восстановлен");
        dictionary_input111.put("I3_Y","Вход 3 активирован");
        dictionary_input111.put("I3_SH","Вход 3 замкнут");
        dictionary_input111.put("I3_NORM","Вход 3 восстановлен");
        dictionary_input111.put("I4_Y","Вход 4 активирован");
        dictionary_input111.put("I4_SH","Вход 4 замкнут");
        dictionary_input111.put("I4_NORM","Вход 4 восстановлен");
        dictionary_input111.put("I5_Y","Вход 5 активирован");
        dictionary_input111.put("I5_SH","Вход 5 замкнут");
        dictionary_input111.put("I5_NORM","Вход 5 восстановлен");
        dictionary_input111.put("I6_Y","Вход 6 активирован");
        dictionary_input111.put("I6_SH","Вход 6 замкнут");
        dictionary_input111.put("I6_NORM","Вход 6 восстановлен");
        dictionary_input111.put("I7_Y","Вход 7 активирован");
        dictionary_input111.put("I7_SH","Вход 7 замкнут");
        dictionary_input111.put("I7_NORM","Вход 7 восстановлен");
        dictionary_input111.put("I8_Y","Вход 8 активирован");
        dictionary_input111.put("I8_SH","Вход 8 замкнут");
        dictionary_input111.put("I8_NORM","Вход 8 восстановлен");
        dictionary_input111.put("AR_DOWN","Напряжение на резервном аккумуляторе ниже порога");
        dictionary_input111.put("AR_NORM","Напряжение на резервном аккумуляторе в норме");
        dictionary_input111.put("AG_DOWN","Напряжение основного источника ниже порога");
        dictionary_input111.put("AG_NORM","Напряжение основного источника в норме");
        dictionary_input111.put("T1_DOWN","Температура 1 датчика ниже порога");
        dictionary_input111.put("T1_UP","Температура 1 датчика превысила порог");
        dictionary_input111.put("T1_NORM","Температура 1 датчика в норме");
        dictionary_input111.put("T2_DOWN","Температура 2 датчика ниже порога");
        dictionary_input111.put("T2_UP","Температура 2 датчика превысила порог");
        dictionary_input111.put("T2_NORM","Температура 2 датчика в норме");
        dictionary_input111.put("T3_DOWN","Температура 3 датчика ниже порога");
        dictionary_input111.put("T3_UP","Температура 3 датчика превысила порог");
        dictionary_input111.put("T3_NORM","Температура 3 датчика в норме");
        dictionary_input111.put("T4_DOWN","Температура 4 датчика ниже порога");
        dictionary_input111.put("T4_UP","Температура 4 датчика превысила порог");
        dictionary_input111.put("T4_NORM","Температура 4 датчика в норме");
        dictionary_input111.put("TMR_SMS","'Сигнал жизни'");
        dictionary_input111.put("UPSET_NOT","Изменены настройки");
        dictionary_input111.put("UPFRM_NOT","Смена прошивки");
        dictionary_input111.put("SH1_Y","Сработал датчик слабого удара SH1");
        dictionary_input111.put("SH2_Y","Сработал датчик cильного удара SH2");
        dictionary_input111.put("SH3_Y","Сработал датчик перемещения удара SH3");
        dictionary_input111.put("SH4_Y","Сработал датчик наклона SH4");
    }

    /**
     * Lists alarm keys only. NORM keys are absent, so parseMessage can set the warning flag but
     * never clears it. The WRN and BREAK keys exist only in the 110 table, but isWarning checks
     * them for both codes.
     */
    public void addWarnings()
    {
        warnings = new ArrayList<>();
        warnings.add("I1_WRN");
        warnings.add("I2_WRN");
        warnings.add("I3_WRN");
        warnings.add("I4_WRN");
        warnings.add("I5_WRN");
        warnings.add("I6_WRN");
        warnings.add("I7_WRN");
        warnings.add("I8_WRN");
        warnings.add("I1_Y");
        warnings.add("I2_Y");
        warnings.add("I3_Y");
        warnings.add("I4_Y");
        warnings.add("I5_Y");
        warnings.add("I6_Y");
        warnings.add("I7_Y");
        warnings.add("I8_Y");
        warnings.add("I1_SH");
        warnings.add("I2_SH");
        warnings.add("I3_SH");
        warnings.add("I4_SH");
        warnings.add("I5_SH");
        warnings.add("I6_SH");
        warnings.add("I7_SH");
        warnings.add("I8_SH");
        warnings.add("I1_BREAK");
        warnings.add("I2_BREAK");
        warnings.add("I3_BREAK");
        warnings.add("I4_BREAK");
        warnings.add("I5_BREAK");
        warnings.add("I6_BREAK");
        warnings.add("I7_BREAK");
        warnings.add("I8_BREAK");

        // The voltage and temperature alarms count as warnings; their NORM recovery keys do not.
        warnings.add("AG_DOWN");
        warnings.add("AR_DOWN");
        warnings.add("T1_DOWN");
        warnings.add("T1_UP");
        warnings.add("T2_DOWN");
        warnings.add("T2_UP");
        warnings.add("T3_DOWN");
        warnings.add("T3_UP");
        warnings.add("T4_DOWN");
        warnings.add("T4_UP");
    }

    /**
     * Expects at least one line, and at least five lines for codes 110 and 111. Any shorter
     * message, or a non-numeric code, throws. The catch below turns that into a toast, skips the
     * rest of the processing, and leaves activity_delegate un-notified.
     */
    public void parseMessage(String message, Integer id_device, navtelecom_db create_db)
    {
        try {
            db = create_db;
            this.id_device = id_device;
            // Splits first on LF. If that gives fewer than two pieces, it retries on CR, so
            // messages that use bare CR line breaks still split into lines.
            String[] messagePeaces = message.split("\\n");
            if(messagePeaces.length<2)
            {
                messagePeaces = message.split("\\r");
            }
            // substring(2) skips the first two characters. For example, a first line "ab110" gives
            // code 110, while "ab11x" throws NumberFormatException.
            String messageCode = messagePeaces[0];
            // Shows the raw code line as a toast before parsing, so it appears even when the parse
            // then fails.
            ShowMessage(messageCode);
            Integer code = Integer.parseInt(messageCode.substring(2));
            Message newmessage = new Message();
            newmessage.type = code; newmessage.full_text=message;newmessage.id_device=id_device;
            // Only a placeholder; the 110 and 111 branches overwrite it before use.
            Integer newmode = -1;
            // Codes not listed fall through without storing anything.
            switch (code){
                // Codes 100, 101, 104 and 106 differ only in the fixed name. Each opens the
                // database, stores the event, reloads the current device, and closes again.
                case 100:
                    newmessage.name = "Версия устройства";
                    db.open();
                    db.addEvent(newmessage);
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    break;
                case 101:
                    newmessage.name = "Баланс";
                    db.open();
                    db.addEvent(newmessage);
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    break;
                case 104:
                    newmessage.name = "Температура";
                    db.open();
                    db.addEvent(newmessage);
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    break;
                case 106:
                    newmessage.name = "Перезагрузка";
                    db.open();
                    db.addEvent(newmessage);
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    break;
                case 110:
                    // Line two holds the event key and line five holds the mode. The mode also has
                    // its first two characters skipped, so "xx3" gives mode 3.
                    String name = messagePeaces[1];
                    // A key containing "TM_" anywhere goes to the key-event decoder instead of the
                    // table.
                    if(name.contains("TM_")){
                        newmessage.name = getTMEventName(name);
                    }
                    else {
                        newmessage.name = dictionary_input110.get(name);
                    }
                    newmode = Integer.parseInt(messagePeaces[4].substring(2));
                    db.open();
                    db.addEvent(newmessage);
                    db.updateDeviceIndicator(id_device,newmode);
                    // Only sets the flag to 1. A NORM event for the same input does not reset it
                    // here.
                    if(isWarning(messagePeaces[1])){
                        db.updateDeviceWarning(id_device,1);
                    }
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    if(event_delegate!=null){event_delegate.newEvent(110);}
                    break;
                case 111:
                    // Same steps as code 110, using the 111 table.
                    if(messagePeaces[1].contains("TM_")){
                        newmessage.name = getTMEventName(messagePeaces[1]);
                    }
                    else {
                        newmessage.name = dictionary_input111.get(messagePeaces[1]);
                    }
                    newmode = Integer.parseInt(messagePeaces[4].substring(2));
                    db.open();
                    db.addEvent(newmessage);
                    db.updateDeviceIndicator(id_device,newmode);
                    if(isWarning(messagePeaces[1])){
                        db.updateDeviceWarning(id_device,1);
                    }
                    Singleton.getInstance(_context).current = db.getDeviceById(id_device);
                    db.close();
                    if(event_delegate!=null){event_delegate.newEvent(111);}
                    break;
            }
            // Runs after any handled or unhandled code, but not after an exception.
            if(activity_delegate !=null){
                activity_delegate.newEvent(1);
            }
        }
        catch (Exception ex)
        {
            // The exception text becomes the toast text.
            ShowMessage(ex.getMessage());
        }
    }

    /**
     * Toast is built from the application context of the shared context. As with any Toast, it
     * needs a thread that has a Looper.
     */
    public void ShowMessage(String msg)
    {
        Toast.makeText(_context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Linear, case-sensitive exact match. A key with trailing whitespace, or a "\r" left over from
     * splitting, does not match.
     */
    public boolean isWarning(String checkstring)
    {
        for (String warning:warnings) {
            if(warning.equals(checkstring))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on "_". "TM_KEY_5" gives pieces TM, KEY, 5 and is named as a read of key 5.
     * "TM_12_G_Y" has four pieces ending in Y, which names arming by key 12, and an N ending names
     * disarming. The three checks are independent, so a later match overwrites an earlier one.
     */
    public  String getTMEventName(String TM)
    {
        String result = "";
        // A string with no "_" throws on peaces[1]. The empty catch swallows it and the result
        // stays "".
        try{
            String[] peaces = TM.split("_");
            if(peaces[1].equals("KEY")){
                result = "Считывание ключа с номером "+peaces[2];
            }
            // The length check of four guards the peaces[3] access, so three-part keys skip the
            // arm and disarm checks.
            if(peaces.length==4 && peaces[3].equals("Y")){
                result = "Постановка на охрану по ключу "+peaces[1];
            }
            if(peaces.length==4 && peaces[3].equals("N")){
                result = "Снятие с охраны по ключу "+peaces[1];
            }
        }
        catch (Exception ex)
        {
        }

        return result;
    }

}
