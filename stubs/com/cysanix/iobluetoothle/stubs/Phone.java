/*
 * Stand-in for the phone (the host's part), under Robolectric: Bluetooth on, location permission
 * granted as a user would, the modules in range, the app's own BluetoothLeService created and bound
 * as Android would (Robolectric's real bound services), screens started and closed as Android would.
 * Its test, start, is the README's start: it picks the module in range and prints what the screens
 * show.
 */
package com.cysanix.iobluetoothle.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListAdapter;

import com.cysanix.iobluetoothle.DeviceControlActivity;
import com.cysanix.iobluetoothle.DeviceScanActivity;
import com.cysanix.iobluetoothle.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static final int[] RELAY_BUTTONS = {R.id.button_r1, R.id.button_r2, R.id.button_r3, R.id.button_r4};

    /** Switches Bluetooth on, puts the modules in range and starts the launcher. */
    public static ActivityController<DeviceScanActivity> startLauncher(RelayModule... inRange) {
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (RelayModule module : inRange) {
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(module.advertisement());
        }
        return Robolectric.buildActivity(DeviceScanActivity.class).setup();
    }

    /** Taps entry n of the launcher's list and opens the screen that it starts. */
    public static ActivityController<DeviceControlActivity> tap(DeviceScanActivity launcher, int n) {
        shadowOf(launcher.getListView()).performItemClick(n);
        return Robolectric.buildActivity(DeviceControlActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Runs the main looper for a bounded time: the relay poll never ends. */
    public static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Presses a dialog's button as a user would; the dialog hands the click on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        run(100);
    }

    /** Destroys the screen once it has finished, as Android does. */
    public static void closeIfFinished(ActivityController<? extends Activity> screen) {
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
    }

    /** The options menu as the window asks the screen for it when it draws the action bar. */
    public static Menu optionsMenu(Activity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Whether the button shows its relay on: tinted with button_on. */
    public static boolean lit(Button button) {
        Drawable background = button.getBackground();
        if (background instanceof LayerDrawable) {
            background = ((LayerDrawable) background).getDrawable(0);
        }
        ColorFilter filter = background.getColorFilter();
        int on = button.getContext().getColor(R.color.button_on);
        return filter instanceof PorterDuffColorFilter && ((PorterDuffColorFilter) filter).getColor() == on;
    }

    @Test
    public void start() {
        RelayModule module = new RelayModule("Relays", "00:15:83:00:4B:10", "password");
        module.relays[1] = true;
        DeviceScanActivity launcher = startLauncher(module).get();
        ListAdapter list = launcher.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("launcher: " + list.getItem(i).toString().replace("\n", "  "));
        }
        DeviceControlActivity control = tap(launcher, 0).get();
        run(2000);
        System.out.println("control screen: " + control.getActionBar().getTitle());
        for (int id : RELAY_BUTTONS) {
            Button button = control.findViewById(id);
            System.out.println("  [" + button.getText() + "] " + (lit(button) ? "on" : "off"));
        }
    }
}
