/*
 * Wraps an SQLiteOpenHelper that builds four tables on first use: device types, devices, aliases
 * and events. open() creates the helper and the writable connection that every other method reads
 * and writes through. Devices point at a type by id and are read back through a LEFT JOIN, so a
 * device whose type row is gone comes back with a null dev_type. Adding a device also writes one
 * alias row per input, output and temperature sensor of its type. Deleting a device removes its
 * aliases and events before the device row.
 */
package ru.sc72.navtelecom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.models.device_type;

/**
 * The app's SQLite store: device types, devices, their aliases and their events. Callers open it
 * before use and close it afterwards.
 */
public class navtelecom_db {

    /**
     * Passed to SQLiteOpenHelper; onCreate runs only when no database file with this name exists
     * yet.
     */
    static final String DB_NAME = "navtelecom.db";
    static final int DB_VERSION = 1;

    /**
     * Names of the outgoing events that the command and request adapters store, by event code.
     */
    public static Dictionary<Integer,String> dictionary_output = new Hashtable<>();
    static {
        // Codes 201 to 218 follow one another: 201-204 set modes, 205-212 switch outputs 1-4 on
        // and off in pairs, and 213-218 are reset, call and requests.
        dictionary_output.put(201,"Команда: постановка на охрану (GY)");
        dictionary_output.put(202,"Команда: режим наблюдения (GN)");
        dictionary_output.put(203,"Команда: дополнительный режим 1 (G2)");
        dictionary_output.put(204,"Команда: дополнительный режим 2 (G3)");
        dictionary_output.put(205,"Команда: включение выхода 1");
        dictionary_output.put(206,"Команда: выключение выхода 1");
        dictionary_output.put(207,"Команда: включение выхода 2");
        dictionary_output.put(208,"Команда: выключение выхода 2");
        dictionary_output.put(209,"Команда: включение выхода 3");
        dictionary_output.put(210,"Команда: выключение выхода 3");
        dictionary_output.put(211,"Команда: включение выхода 4");
        dictionary_output.put(212,"Команда: выключение выхода 4");
        dictionary_output.put(213,"Команда: сброс устройства");
        dictionary_output.put(214,"Звонок на устройство");
        dictionary_output.put(215,"Запрос состояния (A)");
        dictionary_output.put(216,"Запрос температуры (AT)");
        dictionary_output.put(217,"Запрос баланса (B)");
        dictionary_output.put(218,"Запрос версии (V)");
    }

    /**
     * Mode indicator of a device that has not reported its mode yet; outside 0-3, so no mode icon
     * shows.
     */
    static final int UNKNOWN_MODE = -1;

    final Context _context;
    /**
     * helper and db stay null until open(); every query method uses db, so calling one before
     * open() throws NullPointerException.
     */
    DBHelper helper;
    SQLiteDatabase db;

    /**
     * Only keeps the context; no database work happens until open().
     */
    public navtelecom_db(Context context) {
        _context = context;
    }

    public void open() {
        // A new helper is made on each call, and the first getWritableDatabase on a device without
        // the file runs DBHelper.onCreate.
        helper = new DBHelper(_context);
        db = helper.getWritableDatabase();
    }

    public void close() {
        // A no-op when open() was never called; db still refers to the closed connection
        // afterwards.
        if (helper != null) helper.close();
    }

    /**
     * Stores the standard device types under fixed ids; the types already stored are kept.
     */
    public void addStandartDeviceTypes() {
        // Fixed ids with CONFLICT_IGNORE make repeated calls harmless, so AppTest calls this
        // before each device it adds and still gets one row per id.
        addDeviceType(1, "Автомобиль", 4, 2, 0);
        addDeviceType(2, "Автомобиль с датчиками температуры", 4, 2, 4);
        addDeviceType(3, "Объект", 8, 4, 0);
        addDeviceType(4, "Объект с датчиками температуры", 8, 4, 4);
    }

    void addDeviceType(int id, String name, int input_count, int output_count, int thermo_count) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("input_count", input_count);
        cv.put("output_count", output_count);
        cv.put("thermo_count", thermo_count);
        // On a duplicate id the stored row is left as it is, so changed names or counts here never
        // reach an existing database.
        db.insertWithOnConflict("device_types", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<device_type> getDeviceTypes() {
        ArrayList<device_type> result = new ArrayList<>();
        // Ordered by id, so with the four standard types list index i holds type id i+1; index 2
        // is id 3, "Объект".
        Cursor c = db.rawQuery("SELECT id, name, input_count, output_count, thermo_count FROM device_types ORDER BY id", null);
        while (c.moveToNext()) {
            result.add(readDeviceType(c, 0));
        }
        c.close();
        return result;
    }

    /**
     * first is the column where the type's five columns begin: 0 for the device_types query, 6 for
     * DEVICE_QUERY.
     */
    device_type readDeviceType(Cursor c, int first) {
        device_type type = new device_type();
        type.id = c.getInt(first);
        type.name = c.getString(first + 1);
        type.input_count = c.getInt(first + 2);
        type.output_count = c.getInt(first + 3);
        type.thermo_count = c.getInt(first + 4);
        return type;
    }

    /**
     * Same id order as getDeviceTypes, so a position picked in a list of these names is also the
     * position in that list.
     */
    public ArrayList<String> getTypeNames() {
        ArrayList<String> result = new ArrayList<>();
        for (device_type type : getDeviceTypes()) {
            result.add(type.name);
        }
        return result;
    }

    /**
     * Stores the device and an alias for each input (type 1), output (type 2) and temperature
     * sensor (type 3) of its type, numbered from 1.
     */
    public void addDevice(device newDevice) {
        ContentValues cv = new ContentValues();
        cv.put("name", newDevice.name);
        cv.put("number", newDevice.number);
        // dev_type must not be null; its id is stored in the type column that DEVICE_QUERY joins
        // on.
        cv.put("type", newDevice.dev_type.id);
        cv.put("add_mode", newDevice.add_mode);
        cv.put("warning", 0);
        // A new device starts with no warning and no known mode until an SMS updates them.
        cv.put("indicator", UNKNOWN_MODE);
        // The AUTOINCREMENT row id returned here links the alias rows to this device.
        long id = db.insert("devices", null, cv);
        device_type type = newDevice.dev_type;
        // Example: type 3 has 8 inputs, 4 outputs and 0 sensors, so 12 alias rows are written, the
        // count AddDeviceTest expects.
        addAliases(id, 1, type.input_count, "Вход ");
        addAliases(id, 2, type.output_count, "Выход ");
        addAliases(id, 3, type.thermo_count, "Датчик температуры ");
    }

    /**
     * A null or zero count writes nothing; otherwise numbers run 1 to count inclusive and the name
     * gets the number appended, as in "Вход 1".
     */
    void addAliases(long id_device, int type, Integer count, String name) {
        for (int i = 1; count != null && i <= count; i++) {
            ContentValues cv = new ContentValues();
            cv.put("id_device", id_device);
            cv.put("type", type);
            cv.put("id_alias", i);
            cv.put("name", name + i);
            db.insert("aliases", null, cv);
        }
    }

    /**
     * Columns 0-5 are the device and 6-10 its type, matching readDevice; the LEFT JOIN keeps
     * devices whose type row is missing, with NULL type columns.
     */
    static final String DEVICE_QUERY = "SELECT d.id, d.name, d.number, d.add_mode, d.warning, d.indicator,"
            + " t.id, t.name, t.input_count, t.output_count, t.thermo_count"
            + " FROM devices d LEFT JOIN device_types t ON t.id = d.type";

    /**
     * All devices, by name when Singleton.sort is 1 and in the order added otherwise.
     */
    public ArrayList<device> getDevices() {
        // Sort null or any value but 1 falls back to insertion order; d.id breaks ties between
        // equal names.
        String order = (Singleton.sort != null && Singleton.sort == 1) ? "d.name, d.id" : "d.id";
        ArrayList<device> result = new ArrayList<>();
        Cursor c = db.rawQuery(DEVICE_QUERY + " ORDER BY " + order, null);
        while (c.moveToNext()) {
            result.add(readDevice(c));
        }
        c.close();
        return result;
    }

    /**
     * Returns null when no device has the id.
     */
    public device getDeviceById(Integer id) {
        device result = null;
        Cursor c = db.rawQuery(DEVICE_QUERY + " WHERE d.id = ?",
                new String[]{String.valueOf(id)});
        if (c.moveToFirst()) {
            result = readDevice(c);
        }
        c.close();
        return result;
    }

    device readDevice(Cursor c) {
        device dev = new device();
        dev.id = c.getInt(0);
        dev.name = c.getString(1);
        dev.number = c.getString(2);
        dev.add_mode = c.getInt(3);
        dev.warning = c.getInt(4);
        // The stored indicator column is read into type_indicator.
        dev.type_indicator = c.getInt(5);
        // t.id is NULL only when the join found no type row, so the type is left null instead of
        // holding zeros.
        dev.dev_type = c.isNull(6) ? null : readDeviceType(c, 6);
        return dev;
    }

    public void updateDevice(device dev) {
        // Only name and number change; type, mode, warning and the alias rows stay as they were.
        ContentValues cv = new ContentValues();
        cv.put("name", dev.name);
        cv.put("number", dev.number);
        db.update("devices", cv, "id = ?", new String[]{String.valueOf(dev.id)});
    }

    public void deleteDevice(Integer id) {
        // Alias and event rows are matched on id_device and removed before the device row.
        String[] args = new String[]{String.valueOf(id)};
        db.delete("aliases", "id_device = ?", args);
        db.delete("events", "id_device = ?", args);
        db.delete("devices", "id = ?", args);
    }

    public void updateDeviceWarning(Integer id, int warning) {
        ContentValues cv = new ContentValues();
        cv.put("warning", warning);
        db.update("devices", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateDeviceIndicator(Integer id, Integer indicator) {
        ContentValues cv = new ContentValues();
        cv.put("indicator", indicator);
        db.update("devices", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The device's aliases, grouped by type and then ordered by their number.
     */
    public ArrayList<alias> getDeviceAliases(Integer id_device) {
        ArrayList<alias> result = new ArrayList<>();
        // Inputs (type 1) come first, then outputs (2), then sensors (3); for type 2 that is
        // positions 0-3 inputs, 4-5 outputs, 6-9 sensors.
        Cursor c = db.rawQuery("SELECT id_device, type, id_alias, name FROM aliases WHERE id_device = ? ORDER BY type, id_alias",
                new String[]{String.valueOf(id_device)});
        while (c.moveToNext()) {
            alias tmp = new alias();
            tmp.id_device = c.getInt(0);
            tmp.type = c.getInt(1);
            tmp.id_alias = c.getInt(2);
            tmp.name = c.getString(3);
            result.add(tmp);
        }
        c.close();
        return result;
    }

    public void updateAlias(alias tmp) {
        ContentValues cv = new ContentValues();
        cv.put("name", tmp.name);
        // Aliases have no key column, so a row is found by device, type and number together.
        db.update("aliases", cv, "id_device = ? AND type = ? AND id_alias = ?",
                new String[]{String.valueOf(tmp.id_device), String.valueOf(tmp.type), String.valueOf(tmp.id_alias)});
    }

    /**
     * Stores the event as unread, dated now in the form yyyy-MM-dd HH:mm:ss.
     */
    public void addEvent(Message message) {
        ContentValues cv = new ContentValues();
        cv.put("type", message.type);
        cv.put("name", message.name);
        cv.put("full_text", message.full_text);
        cv.put("id_device", message.id_device);
        // Formatted in the default time zone; this field order makes text order match time order.
        cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Counted by getUnreadEventsCount until setReadMessage sets it to 1.
        cv.put("read", 0);
        db.insert("events", null, cv);
    }

    /**
     * The device's events, newest first.
     */
    public ArrayList<Message> getEvents(Integer id_device) {
        ArrayList<Message> result = new ArrayList<>();
        // AUTOINCREMENT ids grow with each insert, so index 0 holds the last event stored;
        // DetailEventTest relies on this.
        Cursor c = db.rawQuery("SELECT id, name, date, type, full_text, id_device, read FROM events WHERE id_device = ? ORDER BY id DESC",
                new String[]{String.valueOf(id_device)});
        while (c.moveToNext()) {
            Message message = new Message();
            message.id = c.getInt(0);
            message.name = c.getString(1);
            message.date = c.getString(2);
            message.type = c.getInt(3);
            message.full_text = c.getString(4);
            message.id_device = c.getInt(5);
            message.read = c.getInt(6);
            result.add(message);
        }
        c.close();
        return result;
    }

    public Integer getUnreadEventsCount(Integer id_device) {
        // COUNT(*) always yields one row, so moveToFirst succeeds and the result is 0 for a device
        // with no unread events.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM events WHERE id_device = ? AND read = 0",
                new String[]{String.valueOf(id_device)});
        c.moveToFirst();
        Integer count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Takes an event id, not a device id.
     */
    public void setReadMessage(Integer id) {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        db.update("events", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * device_types ids are given by addDeviceType, while devices and events get AUTOINCREMENT
         * ids that SQLite does not reuse after a delete.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE device_types (id INTEGER PRIMARY KEY, name TEXT, input_count INTEGER, output_count INTEGER, thermo_count INTEGER)");
            db.execSQL("CREATE TABLE devices (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, type INTEGER, add_mode INTEGER, warning INTEGER, indicator INTEGER)");
            db.execSQL("CREATE TABLE aliases (id_device INTEGER, type INTEGER, id_alias INTEGER, name TEXT)");
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, full_text TEXT, id_device INTEGER, date TEXT, read INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
