/*
 * Checks DatabaseHandler's round trip of module records: adding returns an id, and lookup works by
 * id and by MAC. Updating and deleting are checked too, along with the defaults given to fields
 * that were never set.
 */
package com.cysanix.iobluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Sets only the MAC and relay 1's name, so every other field must come back with its default.
     */
    private int add(String mac, String relay1) {
        DBModule mod = new DBModule();
        mod.set_mac(mac);
        mod.set_name(relay1, 1);
        return db.addModule(mod);
    }

    @Test
    public void addFindUpdateAndDeleteAModule() {
        int id = add("00:15:83:00:4B:10", "Pump");

        DBModule found = db.findModuleByMAC("00:15:83:00:4B:10");
        assertEquals(id, found.get_id());
        assertEquals("Pump", found.get_name(1));
        assertEquals("Relay 2", found.get_name(2));
        assertEquals("password", found.get_password());

        found.set_password("1234");
        found.set_pulse("5", 4);
        // The update is expected to report exactly one changed row.
        assertEquals(1, db.updateModule(found));
        DBModule byId = db.findModuleByID(id);
        assertEquals("1234", byId.get_password());
        assertEquals("5", byId.get_pulse(4));

        db.deleteModule(byId);
        assertNull(db.findModuleByID(id));
        assertNull(db.findModuleByMAC("00:15:83:00:4B:10"));
    }

    @Test
    public void findByMacMatchesPartOfTheAddressAndGivesTheFirstRecord() {
        add("00:15:83:00:4B:10", "first");
        add("00:15:83:00:4B:10", "second");
        add("00:15:83:00:77:20", "other");

        // Lowercase "4b:10" finds the uppercase stored address, so the match ignores case and
        // needs only part of the MAC; of the two identical MACs, the first added wins.
        assertEquals("first", db.findModuleByMAC("4b:10").get_name(1));
        assertEquals("other", db.findModuleByMAC("77:20").get_name(1));
        assertNull(db.findModuleByMAC("AA:BB"));
    }
}
