/*
 * Launcher screen that scans with the LE scanner while it is in front and adds each newly seen
 * device as one list row. A tap stops the scan and starts DeviceControlActivity with the device's
 * name and address. If Bluetooth is off on resume, it asks the system to switch it on and closes
 * when the user declines.
 */
package com.cysanix.iobluetoothle;

import android.Manifest;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Launcher: scans for modules and lists each one found; a tap opens its control screen.
 */
public class DeviceScanActivity extends ListActivity {

	private static final int REQUEST_ENABLE_BT = 1;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept in step with mListAdapter: row i of the list is mDevices.get(i), which onListItemClick
	 * relies on.
	 */
	private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mListAdapter;

	private final ScanCallback mScanCallback = new ScanCallback(){
		@Override
		public void onScanResult(int callbackType, ScanResult result){
			BluetoothDevice device = result.getDevice();
			// BluetoothDevice equality compares addresses, so repeated advertisements from one
			// device add only one row.
			if(!mDevices.contains(device)){
				mDevices.add(device);
				// A device without a name shows as "null" followed by its address on the second
				// line.
				mListAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mListAdapter);

		// From API 23, scan results need location permission, so it is requested here; the answer
		// is not handled.
		if(Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The scan restarts on each resume and stops on each pause, so it only runs while the list
		// is visible.
		if(mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
		} else {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a declined request closes the screen; after consent the following onResume starts
		// the scan.
		if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED){
			finish();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		stopScan();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		BluetoothDevice device = mDevices.get(position);
		stopScan();
		Intent intent = new Intent(this, DeviceControlActivity.class);
		intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME, device.getName());
		intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
		startActivity(intent);
	}

	private void stopScan(){
		// The isEnabled guard is needed because getBluetoothLeScanner gives null while Bluetooth
		// is off.
		if(mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
		}
	}
}
