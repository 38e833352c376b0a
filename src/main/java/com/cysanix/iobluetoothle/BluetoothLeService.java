/*
 * Bound service that owns one GATT client link and turns its callbacks into broadcasts. A screen
 * binds through LocalBinder, then calls initialize to fetch the adapter, then connect. The
 * connection callback broadcasts ACTION_GATT_CONNECTED and starts service discovery, and a
 * successful discovery is broadcast as ACTION_GATT_SERVICES_DISCOVERED. Commands are queued with
 * appendCommandToList, and each writeCharacteristic call sends only the head of the queue. Every
 * notification is broadcast with its text in EXTRA_DATA and the last sent command, split at
 * commas, in DATA_COMMAND, so receivers can tell which request an answer belongs to. Unbinding
 * closes the link.
 */
package com.cysanix.iobluetoothle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the GATT connection to one module. Commands wait in a first-in, first-out list and go out
 * one at a time through writeCharacteristic; the last one sent is handed on with each answer.
 */
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();

	public final static String ACTION_GATT_CONNECTED = "com.cysanix.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.cysanix.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.cysanix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.cysanix.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.cysanix.bluetooth.le.EXTRA_DATA";
	public final static String DATA_COMMAND = "com.cysanix.bluetooth.le.DATA_COMMAND";

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until connect creates it and again after close; every method here that uses it checks
	 * for null first.
	 */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Commands waiting to be written, oldest first; appendCommandToList adds at the end and only
	 * writeCharacteristic removes, one per call.
	 */
	private final LinkedList<String> mCommands = new LinkedList<String>();
	/**
	 * Starts empty so that a notification arriving before any write still yields a one-element
	 * array from split rather than failing on null.
	 */
	private String mLastCommand = "";

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback(){
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){
			if(newState == BluetoothProfile.STATE_CONNECTED){
				Log.i(TAG, "Connected to GATT server.");
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts as soon as the link is up, so clients need no separate call;
				// its outcome arrives in onServicesDiscovered.
				gatt.discoverServices();
			} else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				Log.i(TAG, "Disconnected from GATT server.");
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status){
			// A failed discovery is only logged, so clients waiting for
			// ACTION_GATT_SERVICES_DISCOVERED hear nothing.
			if(status == BluetoothGatt.GATT_SUCCESS){
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, new String(characteristic.getValue()));
			// Pairs the answer with the command written last: after ":GDO,1\r" the extra is
			// {":GDO", "1\r"}, and the carriage return stays on the last part.
			intent.putExtra(DATA_COMMAND, mLastCommand.split(","));
			sendBroadcast(intent);
		}
	};

	public class LocalBinder extends Binder {
		/**
		 * Lets a client in the same process reach this service instance directly after binding.
		 */
		BluetoothLeService getService(){
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent){
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent){
		// The link is released when the last client unbinds, so a later connect starts from a
		// fresh connectGatt.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize(){
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if(manager != null){
			mBluetoothAdapter = manager.getAdapter();
		}
		// Returns false when the system gives no BluetoothManager or no adapter; connect refuses
		// to work until this returned true.
		return mBluetoothAdapter != null;
	}

	public boolean connect(final String address){
		if(mBluetoothAdapter == null || address == null){
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// With a link already made, the address argument is ignored and the existing link
		// reconnects to its own device; another device needs close first.
		if(mBluetoothGatt != null){
			return mBluetoothGatt.connect();
		}
		// autoConnect false makes a direct attempt; true only means the attempt started, and the
		// outcome comes through mGattCallback.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect(){
		if(mBluetoothGatt != null){
			// Keeps the BluetoothGatt object so connect can reuse it; close is what releases it.
			mBluetoothGatt.disconnect();
		}
	}

	public void close(){
		if(mBluetoothGatt != null){
			mBluetoothGatt.close();
			// Clearing the field lets the next connect build a new link instead of reusing the
			// closed one.
			mBluetoothGatt = null;
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled){
		if(mBluetoothGatt != null){
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices(){
		// Null when there is no link; otherwise the services found so far by discovery.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public void appendCommandToList(String command){
		// There is no check for duplicates, so the same command queued twice is sent twice.
		mCommands.add(command);
	}

	/**
	 * Sends the oldest waiting command, if any, as the characteristic's value.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic){
		// With no link, no characteristic or an empty queue nothing is sent, and mLastCommand
		// keeps its previous value.
		if(mBluetoothGatt == null || characteristic == null || mCommands.isEmpty()) return;

		// The command leaves the queue before the write is issued, so it counts as the last
		// command whatever the write's result.
		mLastCommand = mCommands.removeFirst();
		characteristic.setValue(mLastCommand);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
