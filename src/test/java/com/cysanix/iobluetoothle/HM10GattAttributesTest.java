/*
 * Plain JUnit checks of HM10GattAttributes. lookup must name the serial characteristic and return
 * the caller's fallback for other UUIDs, and each of the service and characteristic tests must
 * accept only its own full UUID.
 */
package com.cysanix.iobluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HM10GattAttributesTest {

    @Test
    public void lookupNamesKnownUuidsAndFallsBackForOthers() {
        assertEquals("Serial port characteristic",
                HM10GattAttributes.lookup("0000ffe1-0000-1000-8000-00805f9b34fb", "unknown"));
        assertEquals("unknown", HM10GattAttributes.lookup("0000ffe9-0000-1000-8000-00805f9b34fb", "unknown"));
    }

    @Test
    public void hm10ServiceAndCharacteristicAreTheirOwnUuidsOnly() {
        assertTrue(HM10GattAttributes.isHM10Service("0000ffe0-0000-1000-8000-00805f9b34fb"));
        // The characteristic's UUID FFE1 must not pass as the service.
        assertFalse(HM10GattAttributes.isHM10Service("0000ffe1-0000-1000-8000-00805f9b34fb"));
        assertTrue(HM10GattAttributes.isHM10SerialCharacteristic("0000ffe1-0000-1000-8000-00805f9b34fb"));
        assertFalse(HM10GattAttributes.isHM10SerialCharacteristic("00002a00-0000-1000-8000-00805f9b34fb"));
    }
}
