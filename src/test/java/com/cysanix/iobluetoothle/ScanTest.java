/*
 * Robolectric tests of the launcher. A module in range must appear as one row "name\naddress", and
 * a tap must start the control screen with the name and address as extras. With Bluetooth off, the
 * launcher must ask the system to switch it on.
 */
package com.cysanix.iobluetoothle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cysanix.iobluetoothle.stubs.Phone;
import com.cysanix.iobluetoothle.stubs.RelayModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void listsTheModuleInRangeAndATapOpensItsControlScreen() {
        RelayModule module = new RelayModule("Relays", "00:15:83:00:4B:10", "password");
        DeviceScanActivity launcher = Phone.startLauncher(module).get();

        assertEquals(1, launcher.getListAdapter().getCount());
        // The row joins the advertised name and the MAC with a newline.
        assertEquals("Relays\n00:15:83:00:4B:10", launcher.getListAdapter().getItem(0));

        shadowOf(launcher.getListView()).performItemClick(0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Relays", started.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME));
        assertEquals("00:15:83:00:4B:10", started.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void bluetoothOffAsksTheSystemToSwitchItOn() {
        // Bluetooth is switched off before the launcher is built, so its onResume takes the branch
        // that requests enabling.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceScanActivity launcher = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
    }
}
