/*
 * Stand-in for the phone's Bluetooth stack (the host's part), under Robolectric: ShadowBluetoothGatt
 * as it is, except that it remembers which characteristics the app asked notifications for, since a
 * phone hands on only those.
 */
package com.cysanix.iobluetoothle.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowPhoneGatt extends ShadowBluetoothGatt {

    final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (enable) {
            notifying.add(characteristic);
        } else {
            notifying.remove(characteristic);
        }
        return super.setCharacteristicNotification(characteristic, enable);
    }
}
