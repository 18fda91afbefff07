/*
 * Checks navtelecom_db directly through an open connection. It covers seeding device types, the
 * aliases a new device gets, deletion of a device's aliases and events, and event dating, order
 * and read counts. A fresh database object is opened before each test and closed after it, and
 * devices come from the inherited addDevice.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;
import ru.sc72.navtelecom.models.alias;

/** The rules the device database holds for every job. */
public class NavtelecomDbTest extends AppTest {

    navtelecom_db db;

    @Before
    public void openDb() {
        db = new navtelecom_db(context);
        db.open();
    }

    @After
    public void closeDb() {
        db.close();
    }

    /**
     * Builds an event whose full text is "text", with the given type, name and device.
     */
    static Message event(int type, String name, int id_device) {
        Message message = new Message(type, "text", id_device);
        message.name = name;
        return message;
    }

    @Test
    public void typesAreSeededOnceAndAliasesMadePerTypeAndGrouped() {
        db.addStandartDeviceTypes();
        // Seeding twice must still leave four types.
        db.addStandartDeviceTypes();
        assertEquals(4, db.getDeviceTypes().size());
        // Index 3 of getTypeNames is the fourth type, the one the device below uses.
        assertEquals("Объект с датчиками температуры", db.getTypeNames().get(3));

        int id = addDevice("Склад", "79001112233", 4);
        ArrayList<alias> aliases = db.getDeviceAliases(id);
        // A type 4 device gets 16 aliases: 8 of alias type 1 and 4 each of types 2 and 3.
        assertEquals(16, aliases.size());
        int[] counts = new int[4];
        int lastType = 0;
        int lastId = 0;
        for (alias a : aliases) {
            // Aliases must come grouped by ascending alias type, and within a type each id must be
            // one more than the previous one.
            assertTrue(a.type > lastType || (a.type == lastType && a.id_alias == lastId + 1));
            if (a.type != lastType) lastId = 0;
            lastType = a.type;
            lastId = a.id_alias;
            counts[a.type]++;
        }
        assertEquals(8, counts[1]);
        assertEquals(4, counts[2]);
        assertEquals(4, counts[3]);
        // A new device starts with type_indicator -1.
        assertEquals(-1, (int) loadDevice(id).type_indicator);
    }

    @Test
    public void deletingADeviceRemovesItsAliasesAndEvents() {
        int id = addDevice("Гараж", "79001112233", 1);
        int other = addDevice("Дача", "79004445566", 1);
        db.addEvent(event(215, "A", id));
        db.addEvent(event(215, "A", other));

        db.deleteDevice(id);

        // getDeviceById returns null for the deleted id.
        assertEquals(null, db.getDeviceById(id));
        assertEquals(0, db.getDeviceAliases(id).size());
        assertEquals(0, db.getEvents(id).size());
        // The other device keeps its six aliases and its one event.
        assertEquals(6, db.getDeviceAliases(other).size());
        assertEquals(1, db.getEvents(other).size());
    }

    @Test
    public void eventsAreDatedNewestFirstAndCountedUntilRead() {
        int id = addDevice("Гараж", "79001112233", 1);
        db.addEvent(event(215, "first", id));
        db.addEvent(event(217, "second", id));

        ArrayList<Message> events = db.getEvents(id);
        // The second event added comes first.
        assertEquals("second", events.get(0).name);
        // Dates are stored as "yyyy-MM-dd HH:mm:ss" and carry today's date.
        assertTrue(events.get(0).date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(events.get(0).date.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(2, (int) db.getUnreadEventsCount(id));

        // Marking the older event read drops the unread count from 2 to 1, and that event stays at
        // list position 1.
        db.setReadMessage(events.get(1).id);
        assertEquals(1, (int) db.getUnreadEventsCount(id));
        assertEquals(1, (int) db.getEvents(id).get(1).read);
    }
}
