/*
 * Maps known GATT service and characteristic UUID strings to readable names, and tests whether a
 * UUID string is the HM-10 service or its serial characteristic. The static block fills the map
 * once, when the class loads, from the public UUID constants, so lookup and the two tests compare
 * against the same strings.
 */
package com.cysanix.iobluetoothle;

import java.util.HashMap;

public class HM10GattAttributes {
    /**
     * Keys are the full UUID strings exactly as written, lowercase with dashes, so matching is
     * case-sensitive and an uppercase UUID is not found.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();

    public static String HM_10_SERVICE_ID = "0000ffe0-0000-1000-8000-00805f9b34fb";

    public static String HM_10_SERIAL_CHARACTER = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static String GENERIC_ACCESS = "00001800-0000-1000-8000-00805f9b34fb";

        public static String NAME_CHARACTER = "00002a00-0000-1000-8000-00805f9b34fb";

        public static String APPEARENCE_CHARACTER = "00002a01-0000-1000-8000-00805f9b34fb";

        public static String PRIV_CHARACTER = "00002a02-0000-1000-8000-00805f9b34fb";

        public static String RECON_ADD_CHARACTER = "00002a03-0000-1000-8000-00805f9b34fb";

        public static String PREF_CON_CHARACTER = "00002a04-0000-1000-8000-00805f9b34fb";

    public static String GENERIC_ATTRIBUTE = "00001801-0000-1000-8000-00805f9b34fb";

        public static String SERVICE_CHANGED_CHARACTER = "00002a05-0000-1000-8000-00805f9b34fb";

    static {
        // There are three services
        attributes.put(HM_10_SERVICE_ID, "The solitary HM-10 service");
        attributes.put(GENERIC_ACCESS, "Generic Access Service");
        attributes.put(GENERIC_ATTRIBUTE, "Generic Attributes Service");

        // And a single characteristic belonging to the HM10 service
        attributes.put(HM_10_SERIAL_CHARACTER, "Serial port characteristic");

        // The 5 characteristics belonging to the Generic Access service
        attributes.put(NAME_CHARACTER, "Name Characteristic");
        attributes.put(APPEARENCE_CHARACTER, "Appearance Characteristic");
        attributes.put(PRIV_CHARACTER, "Privacy Characteristic");
        attributes.put(RECON_ADD_CHARACTER, "Reconnection Address Characteristic");
        attributes.put(PREF_CON_CHARACTER, "Preferred connection Characteristic");

        // The single characteristic belonging to the Generic Attribute service
        attributes.put(SERVICE_CHANGED_CHARACTER, "Service Changed Characteristic");

    }

    /**
     * Returns the registered name, or defaultName when the map has no entry; e.g.
     * lookup(HM_10_SERIAL_CHARACTER, "Unknown") gives "Serial port characteristic", while any
     * unregistered uuid, null included, gives "Unknown".
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null?defaultName:name;
    }

    /**
     * uuid must be non-null because equals is called on it; the comparison is exact and
     * case-sensitive, as in isHM10SerialCharacteristic.
     */
    public static boolean isHM10Service(String uuid) {
        return uuid.equals(HM_10_SERVICE_ID);
    }

    public static boolean isHM10SerialCharacteristic(String uuid) {
        return uuid.equals(HM_10_SERIAL_CHARACTER);
    }
}
