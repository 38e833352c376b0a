/*
 * Robolectric tests of the options panel on the control screen. Each test opens a module through
 * Phone and then drives the menu and the OptionsFragment's preferences directly. They check pulse
 * clamping and validation, the password and name commands sent on save, cancel and screen
 * recreation, the restart after a rename, and reconnecting after the screen is left.
 */
package com.cysanix.iobluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysanix.iobluetoothle.stubs.Phone;
import com.cysanix.iobluetoothle.stubs.RelayModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static final String MAC = "00:15:83:00:4B:10";

    /**
     * Kept so a test can tap the same module again after the control screen has closed.
     */
    private DeviceScanActivity launcher;
    /**
     * Controller used to pause, resume, recreate and destroy the control screen.
     */
    private ActivityController<DeviceControlActivity> screen;
    private DeviceControlActivity control;

    private void open(RelayModule module) {
        launcher = Phone.startLauncher(module).get();
        screen = Phone.tap(launcher, 0);
        control = screen.get();
        Phone.run(500);
    }

    /** The user leaves the screen and comes back; answers still on their way arrive while it is paused. */
    private void leaveAndReturn() {
        // The 100 ms pause is longer than the module's 20 ms answer delay, so answers queued
        // before the pause arrive while the screen is paused.
        screen.pause();
        Phone.run(100);
        screen.resume();
    }

    private OptionsFragment options() {
        // The options fragment is found by its tag FRAG_TAG.
        return (OptionsFragment) control.getFragmentManager().findFragmentByTag(DeviceControlActivity.FRAG_TAG);
    }

    /** What the preference's dialog does when the user types a value and presses OK. */
    private void edit(String key, String value) {
        ((EditTextPreference) options().findPreference(key)).setText(value);
    }

    private CharSequence summary(String key) {
        return options().findPreference(key).getSummary();
    }

    private void save() {
        // The same menu item that opens the panel saves it when it is already open.
        shadowOf(control).clickMenuItem(R.id.menu_options);
        Phone.run(500);
    }

    @Test
    public void optionsShowTheStoredValuesAndSaveStoresSendsThePasswordAndRelabels() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        open(module);
        // Pausing and resuming first checks that options still load and save after answers arrived
        // while paused.
        leaveAndReturn();

        shadowOf(control).clickMenuItem(R.id.menu_options);
        Phone.run(500);
        assertEquals(View.VISIBLE, control.findViewById(R.id.options_container).getVisibility());
        assertTrue(Phone.optionsMenu(control).findItem(R.id.menu_cancel).isVisible());
        assertEquals("Relay 1", summary("r1_name_preference"));
        assertEquals("password", summary("pass_pref"));

        edit("r1_name_preference", "Pump");
        edit("r1_pulse_preference", "300");
        edit("pass_pref", "4321");
        // A pulse of 300 is clamped to the maximum 255, with an alert telling the user so.
        assertEquals("255", summary("r1_pulse_preference"));
        assertEquals("Input value is too high, maximum pulse value is 255.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        save();

        DBModule stored = new DatabaseHandler(control).findModuleByMAC(MAC);
        assertEquals("Pump", stored.get_name(1));
        assertEquals("255", stored.get_pulse(1));
        assertEquals("4321", stored.get_password());
        assertEquals(View.GONE, control.findViewById(R.id.options_container).getVisibility());
        Button relay1 = control.findViewById(R.id.button_r1);
        assertEquals("Pump", relay1.getText().toString());
        assertTrue(module.received.contains(":SPIN,4321\r"));
        // The module name was not edited, so no rename is sent.
        assertFalse(module.received.stream().anyMatch(c -> c.startsWith(":SNAME")));

        relay1.performClick();
        Phone.run(500);
        // Relay 1's saved pulse of 255 goes out as the third field of the switch-on command.
        assertTrue(module.received.contains(":DOA,1,255\r"));

        screen.pause();
        Phone.run(100);
        screen.recreate();
        control = screen.get();
        // After recreation there is exactly one fragment, so the options fragment is not added a
        // second time.
        assertEquals(1, control.getFragmentManager().getFragments().size());
        assertEquals("Pump", summary("r1_name_preference"));
    }

    @Test
    public void aPulseThatIsNoNumberBecomesZeroWithAnAlertAndCancelSavesNothing() {
        open(new RelayModule("Relays", MAC, "password"));
        shadowOf(control).clickMenuItem(R.id.menu_options);

        edit("r2_name_preference", "Fan");
        edit("r2_pulse_preference", "abc");
        // A pulse that does not parse as a number is replaced by 0, with an alert.
        assertEquals("0", summary("r2_pulse_preference"));
        assertEquals("Input for pulse value should be a number.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(control).clickMenuItem(R.id.menu_cancel);
        Phone.run(500);
        assertEquals(View.GONE, control.findViewById(R.id.options_container).getVisibility());
        // Cancel closes the panel without storing the edited name.
        assertEquals("Relay 2", new DatabaseHandler(control).findModuleByMAC(MAC).get_name(2));
    }

    @Test
    public void afterAWrongPasswordRetryTheNextPasswordChangeIsSentToTheModule() {
        RelayModule module = new RelayModule("Relays", MAC, "1234");
        open(module);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.prompt_edit_text)).setText("1234");
        Phone.press(prompt, AlertDialog.BUTTON_POSITIVE);
        // Logging in with the retried password does not change the module's password.
        assertFalse(module.received.contains(":SPIN,1234\r"));
        int sent = module.received.size();
        leaveAndReturn();
        Phone.run(500);
        // After the return, the first command sent is the login with the password entered at the
        // retry.
        assertEquals(":PWD,1234\r", module.received.get(sent));

        shadowOf(control).clickMenuItem(R.id.menu_options);
        edit("pass_pref", "4321");
        save();

        assertTrue(module.received.contains(":SPIN,4321\r"));
        assertEquals("4321", module.password);
    }

    @Test
    public void renamingTheModuleUpdatesItAndTheUpdateAlertClosesTheScreen() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        open(module);
        shadowOf(control).clickMenuItem(R.id.menu_options);

        edit("name_pref", "Garage");
        save();

        assertTrue(module.received.contains(":SNAME,Garage\r"));
        assertTrue(module.received.contains(":UPDATE\r"));
        // The module drops the link a little after :UPDATE, as a module taking on its new name.
        assertFalse(module.connected());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(alert).getTitle());
        Phone.press(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(control.isFinishing());
        assertEquals("Garage", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).getName());
    }

    @Test
    public void leavingClosesTheConnectionAndTheModuleCanBeOpenedAgain() {
        RelayModule module = new RelayModule("Relays", MAC, "password");
        open(module);

        shadowOf(control).clickMenuItem(android.R.id.home);
        assertTrue(control.isFinishing());
        // The activity has finished but is not yet destroyed, so closeIfFinished destroys it as
        // Android would.
        Phone.closeIfFinished(screen);
        Phone.run(100);
        assertFalse(module.connected());

        int sent = module.received.size();
        // Tapping again opens a new control screen, which logs in and starts the poll on a new
        // link.
        Phone.tap(launcher, 0);
        Phone.run(500);
        assertTrue(module.connected());
        assertEquals(":PWD,password\r", module.received.get(sent));
        assertEquals(":GDO,1\r", module.received.get(sent + 1));
    }
}
