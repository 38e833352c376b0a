/*
 * Robolectric tests of the control screen against a simulated relay module. Each test opens the
 * screen through the launcher with Phone and lets the main looper run. It then checks the commands
 * the module received, the stored record and the screen. They cover the login and poll sequence,
 * foreign devices, a wrong password and its retry, and relay taps that reach the module and show
 * on the buttons.
 */
package com.cysanix.iobluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import com.cysanix.iobluetoothle.stubs.Phone;
import com.cysanix.iobluetoothle.stubs.RelayModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private static final String MAC = "00:15:83:00:4B:10";

    /**
     * Taps the first list entry, then runs 500 ms of main looper so connection, discovery, login
     * and the first poll answers all arrive.
     */
    private DeviceControlActivity open(RelayModule module) {
        DeviceControlActivity control = Phone.tap(Phone.startLauncher(module).get(), 0).get();
        Phone.run(500);
        return control;
    }

    private String buttonText(DeviceControlActivity control, int relay) {
        // Relays are numbered 1 to 4, so relay 3 is RELAY_BUTTONS[2].
        return ((Button) control.findViewById(Phone.RELAY_BUTTONS[relay - 1])).getText().toString();
    }

    @Test
    public void aNewModuleGetsARecordWithTheDefaults() {
        DeviceControlActivity control = open(new RelayModule("Relays", MAC, "password"));

        // A module seen for the first time gets a record with password "password", names "Relay n"
        // and pulse "0".
        DBModule stored = new DatabaseHandler(control).findModuleByMAC(MAC);
        assertEquals("password", stored.get_password());
        assertEquals("Relay 3", stored.get_name(3));
        assertEquals("0", stored.get_pulse(3));
        assertEquals("Relay 3", buttonText(control, 3));
        assertEquals("Relays", control.getActionBar().getTitle());
    }

    @Test
    public void aStoredModuleShowsItsRelayNames() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        DBModule mod = new DBModule();
        mod.set_mac(MAC);
        mod.set_name("Pump", 1);
        mod.set_name("Gate", 4);
        // The record is stored before the screen opens so that the screen reads it; relay 2 has no
        // name set and keeps its default.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addModule(mod);

        DeviceControlActivity control = open(module);

        assertEquals("Pump", buttonText(control, 1));
        assertEquals("Relay 2", buttonText(control, 2));
        assertEquals("Gate", buttonText(control, 4));
    }

    @Test
    public void anHm10ModuleGetsNotificationsOnAndThePasswordAndTheMenuShows() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        DeviceControlActivity control = open(module);

        assertTrue(module.notificationsOn());
        // The login with the stored password is the first command written.
        assertEquals(":PWD,password\r", module.received.get(0));
        Menu menu = Phone.optionsMenu(control);
        assertTrue(menu.findItem(R.id.menu_options).isVisible());
        // The cancel item is only shown while the options panel is open.
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
    }

    @Test
    public void aForeignDeviceIsDroppedWithAnAlertWhoseOkClosesTheScreen() {
        // A foreign device offers only the generic services, without FFE0.
        RelayModule device = RelayModule.foreign("Speaker", MAC);
        DeviceControlActivity control = open(device);

        assertFalse(device.connected());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The module that you connected to is not a valid module.", shadowOf(alert).getMessage());
        Phone.press(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(control.isFinishing());
    }

    @Test
    public void theRightPasswordStartsTheRelayPoll() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        open(module);

        // The order is 0 login, 1 to 4 polls of relays 1 to 4, and 5 relay 1 again, so the poll
        // cycles through all four relays.
        assertEquals(":GDO,1\r", module.received.get(1));
        assertTrue(module.received.contains(":GDO,4\r"));
        assertEquals(":GDO,1\r", module.received.get(5));
    }

    @Test
    public void aWrongPasswordPromptsAndRetryLogsInAndStoresThePassword() {
        RelayModule module = new RelayModule("Relays", MAC, "1234");
        DeviceControlActivity control = open(module);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password Error!", shadowOf(prompt).getTitle());
        // No poll is sent while the login has failed.
        assertFalse(module.received.contains(":GDO,1\r"));

        ((EditText) prompt.findViewById(R.id.prompt_edit_text)).setText("1234");
        Phone.press(prompt, AlertDialog.BUTTON_POSITIVE);

        assertEquals(":PWD,1234\r", module.received.get(1));
        assertTrue(module.received.contains(":GDO,1\r"));
        assertEquals("1234", new DatabaseHandler(control).findModuleByMAC(MAC).get_password());
    }

    @Test
    public void cancelAtThePasswordPromptClosesTheScreen() {
        DeviceControlActivity control = open(new RelayModule("Relays", MAC, "1234"));

        Phone.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(control.isFinishing());
    }

    @Test
    public void aRelayOnAtTheModuleTintsItsButton() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        // relays[2] is relay 3, which is shown on button_r3.
        module.relays[2] = true;
        DeviceControlActivity control = open(module);

        assertTrue(Phone.lit(control.findViewById(R.id.button_r3)));
        assertFalse(Phone.lit(control.findViewById(R.id.button_r1)));
    }

    @Test
    public void tappingARelaySwitchesItAtTheModuleAndThePollShowsIt() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        DeviceControlActivity control = open(module);
        Button relay1 = control.findViewById(R.id.button_r1);

        relay1.performClick();
        Phone.run(500);
        // The trailing 0 is relay 1's default pulse, so the relay stays on until it is switched
        // off with DOI.
        assertTrue(module.received.contains(":DOA,1,0\r"));
        assertTrue(module.relays[0]);
        assertTrue(Phone.lit(relay1));

        relay1.performClick();
        Phone.run(500);
        assertTrue(module.received.contains(":DOI,1,0\r"));
        assertFalse(module.relays[0]);
        assertFalse(Phone.lit(relay1));
    }
}
