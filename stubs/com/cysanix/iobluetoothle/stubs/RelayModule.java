/*
 * Stand-in for an HM-10 relay module (a device), under Robolectric. It advertises its name and MAC;
 * on connection it offers the generic services and, unless built as a foreign device, the HM-10
 * service FFE0 with its serial characteristic FFE1 (write, notify). Each command written to FFE1 is
 * answered a little later, on the main looper, with a notification computed from its own state:
 * password, name and four relays.
 */
package com.cysanix.iobluetoothle.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

public class RelayModule {

    static final long ANSWER_DELAY_MS = 20;

    public String name;
    public String password;
    public final String address;
    public final boolean[] relays = new boolean[4];
    /** Every command written to FFE1, in order. */
    public final List<String> received = new ArrayList<>();

    private final boolean hm10;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt link;

    public RelayModule(String name, String address, String password) {
        this(name, address, password, true);
    }

    /** A device in range without the HM-10 service. */
    public static RelayModule foreign(String name, String address) {
        return new RelayModule(name, address, null, false);
    }

    private RelayModule(String name, String address, String password, boolean hm10) {
        this.name = name;
        this.address = address;
        this.password = password;
        this.hm10 = hm10;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public ScanResult advertisement() {
        // Every advertisement carries a fixed RSSI of -60, no scan record and a timestamp of 0,
        // whereas a real scan result carries the measured signal strength and the advertised data.
        return new ScanResult(device, null, -60, 0);
    }

    public boolean connected() {
        return link != null && phone().isConnected();
    }

    /** Whether the app asked the phone for FFE1's notifications on the current link. */
    public boolean notificationsOn() {
        for (BluetoothGattCharacteristic c : phone().notifying) {
            if (c.getUuid().equals(uuid(0xffe1))) return true;
        }
        return false;
    }

    private ShadowPhoneGatt phone() {
        return Shadow.extract(link);
    }

    private void accept(BluetoothGatt gatt) {
        link = gatt;
        ShadowPhoneGatt phone = phone();
        phone.addDiscoverableService(service(0x1800, 0x2a00, BluetoothGattCharacteristic.PROPERTY_READ));
        phone.addDiscoverableService(service(0x1801, 0x2a05, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        if (hm10) {
            BluetoothGattService serial = service(0xffe0, 0xffe1, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            phone.addDiscoverableService(serial);
            phone.allowCharacteristicNotification(serial.getCharacteristics().get(0));
        }
        BluetoothGattCallback app = phone.getGattCallback();
        phone.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String command = new String(c.getValue());
                received.add(command);
                byte[] answer = answer(command).getBytes();
                handler.postDelayed(() -> {
                    if (phone.isConnected() && phone.notifying.contains(c)) {
                        c.setValue(answer);
                        app.onCharacteristicChanged(g, c, answer);
                    }
                }, ANSWER_DELAY_MS);
            }
        });
        handler.post(() -> phone.notifyConnection(address));
    }

    private String answer(String command) {
        String[] p = command.replace("\r", "").split(",");
        try {
            switch (p[0]) {
                case ":PWD":
                    return p[1].equals(password) ? "OK\r" : "ERROR\r";
                case ":GDO":
                    return relays[Integer.parseInt(p[1]) - 1] ? "ACTIVE\r" : "INACTIVE\r";
                case ":DOA":
                case ":DOI":
                    int n = Integer.parseInt(p[1]) - 1;
                    boolean on = p[0].equals(":DOA");
                    int pulse = Integer.parseInt(p[2]);
                    relays[n] = on;
                    if (pulse > 0) handler.postDelayed(() -> relays[n] = !on, pulse * 1000L);
                    return "OK\r";
                case ":SPIN":
                    password = p[1];
                    return "OK\r";
                case ":SNAME":
                    name = p[1];
                    return "OK\r";
                case ":UPDATE":
                    handler.postDelayed(this::restart, 2 * ANSWER_DELAY_MS);
                    return "OK\r";
                default:
                    return "ERROR\r";
            }
        } catch (RuntimeException e) {
            return "ERROR\r";
        }
    }

    /** Takes on the stored name and drops the link, as the module does on :UPDATE. */
    private void restart() {
        shadowOf(device).setName(name);
        phone().notifyDisconnection(address);
    }

    private static BluetoothGattService service(int service, int characteristic, int properties) {
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid(characteristic), properties, 0));
        return s;
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }
}
