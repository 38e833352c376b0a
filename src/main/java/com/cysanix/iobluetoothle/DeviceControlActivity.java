/*
 * Controls one BLE relay module with four outputs. It loads each output's name and pulse value,
 * plus the module password, from a local database keyed by MAC address, then binds
 * BluetoothLeService and speaks a text command protocol over the HM10 serial characteristic.
 * Broadcasts from the service carry the screen through connect, service discovery and a ":PWD"
 * password check. After that comes a ":GDO" poll that cycles outputs 1 to 4 and colours each
 * button by its reported state. Button taps and the options fragment's DataInterface callbacks
 * only queue commands; writeCharacteristic is called after discovery, after a password retry and
 * after every received reply.
 */
package com.cysanix.iobluetoothle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlActivity extends Activity
									implements OptionsFragment.DataInterface{

	/**
	 * Intent extra keys the launcher must supply: the name becomes the action bar title and an
	 * OptionsFragment argument, and the address is both the database key and the connect target.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	private final static String TAG = DeviceControlActivity.class.getSimpleName();
	
	private String mDeviceName;
	private String mDeviceAddress;
	
	/**
	 * Cached copies of the module row, with suffix n matching button rN and output n; onCreate and
	 * saveUpdatedModule refresh them, and each pulse string is appended to that output's
	 * ":DOA"/":DOI" command.
	 */
	private String mR1Name, mR2Name, mR3Name, mR4Name;
	private String mR1Pulse, mR2Pulse, mR3Pulse, mR4Pulse;
	private String mPassword;
	
	private BluetoothLeService mBluetoothLeService;
	
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = 
			new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	
	private BluetoothGattService mHM10GettService;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private BluetoothGattCharacteristic mHM10GattChar;
	
	private boolean mConnected = false;
	
	/**
	 * One entry per output, at index output number minus 1: 1 when the last ":GDO" reply for it
	 * was "ACTIVE\r", otherwise 0; all start at 0, so taps before the first poll reply send
	 * ":DOA".
	 */
	private int states[] = new int[4];
	
	private boolean showing_prefs = false;
	/**
	 * Set when a ":PWD" reply is not "OK\r"; a later "OK\r" then pushes the retried password into
	 * the options fragment and saves it.
	 */
	private boolean need_pw_update = false;
	private boolean is_hm10 = false;
	
	public static final String FRAG_TAG = "fragment_tag";
	
	private DatabaseHandler db_handle;
	
	private DBModule db_mod;
	
	/**
	 * Toggles an output by its cached state: for example, output 2 inactive with pulse "5" gives
	 * ":DOA,2,5\r", and active gives ":DOI,2,5\r". states is not changed here; the button colour
	 * only follows the next ":GDO" reply for that output.
	 */
	public void button_click(View v){
		switch(v.getId()){
		case R.id.button_r1:
			if(states[0] == 1)
				mBluetoothLeService.appendCommandToList(":DOI,1,"+mR1Pulse+"\r");
			else
				mBluetoothLeService.appendCommandToList(":DOA,1,"+mR1Pulse+"\r");
			break;
		
		case R.id.button_r2:
			if(states[1] == 1)
				mBluetoothLeService.appendCommandToList(":DOI,2,"+mR2Pulse+"\r");
			else
				mBluetoothLeService.appendCommandToList(":DOA,2,"+mR2Pulse+"\r");
			break;
			
		case R.id.button_r3:
			if(states[2] == 1)
				mBluetoothLeService.appendCommandToList(":DOI,3,"+mR3Pulse+"\r");
			else
				mBluetoothLeService.appendCommandToList(":DOA,3,"+mR3Pulse+"\r");
			break;
			
		case R.id.button_r4:
			if(states[3] == 1)
				mBluetoothLeService.appendCommandToList(":DOI,4,"+mR4Pulse+"\r");
			else
				mBluetoothLeService.appendCommandToList(":DOA,4,"+mR4Pulse+"\r");
			break;
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_control_layout);
		
		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		
		db_handle = new DatabaseHandler(this);
		// When no row exists for this MAC, a row holding only the MAC is inserted and read back by
		// its returned id, so the other fields come from what the database stored.
		db_mod = db_handle.findModuleByMAC(mDeviceAddress);
		
		if(db_mod == null){
			db_mod = new DBModule();
			db_mod.set_mac(mDeviceAddress);
			
			int id = db_handle.addModule(db_mod);
			
			db_mod = db_handle.findModuleByID(id);
		}
		
		// The handler is closed straight away; saveUpdatedModule and updateHardwareData each open
		// a fresh one.
		db_handle.close();
		
		mR1Name = db_mod.get_name(1);
		mR2Name = db_mod.get_name(2);
		mR3Name = db_mod.get_name(3);
		mR4Name = db_mod.get_name(4);
		
		mR1Pulse = db_mod.get_pulse(1);
		mR2Pulse = db_mod.get_pulse(2);
		mR3Pulse = db_mod.get_pulse(3);
		mR4Pulse = db_mod.get_pulse(4);
		
		mPassword = db_mod.get_password();
		
		setButtonText();
		
		getActionBar().setTitle(mDeviceName);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// Binding is asynchronous; mBluetoothLeService stays null and the first connect waits for
		// onServiceConnected.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		
		// The buttons start visible and the options panel hidden but raised to the front, so
		// fading it in covers the buttons.
		findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.options_container).setVisibility(View.GONE);
		findViewById(R.id.options_container).bringToFront();
		
		OptionsFragment frag = OptionsFragment.newInstance(mDeviceName, mPassword, 
						mR1Name, mR2Name, mR3Name, mR4Name,
						  mR1Pulse, mR2Pulse, mR3Pulse, mR4Pulse);
			
			FragmentManager fm = getFragmentManager();
			
			// FRAG_TAG is how the save action and the password-accepted path find this fragment
			// again.
			fm.beginTransaction().replace(R.id.options_container, frag, FRAG_TAG).commit();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		
		// On the first resume the service is not bound yet and this is skipped; on later resumes
		// it reconnects.
		if(mBluetoothLeService != null){
			final boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d(TAG, "Connect request result="+result);
		}
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// The receiver is registered only between resume and pause, so broadcasts arriving while
		// paused are not handled.
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.gatt_services, menu);

		// Menu items are adjusted only while connected; invalidateOptionsMenu in the receiver and
		// the options handlers rebuilds this on every state change.
		if(mConnected){
			if(showing_prefs){
				menu.findItem(R.id.menu_options).setVisible(true);
				menu.findItem(R.id.menu_options).setTitle("save");
				menu.findItem(R.id.menu_cancel).setVisible(true);
			} else {
				menu.findItem(R.id.menu_options).setVisible(true);
				menu.findItem(R.id.menu_options).setTitle("options");
				menu.findItem(R.id.menu_cancel).setVisible(false);
			}
		}
		
		return true;
	}
	
	public void setButtonText(){
		Button r1Button = findViewById(R.id.button_r1);
		r1Button.setText(mR1Name);
		Button r2Button = findViewById(R.id.button_r2);
		r2Button.setText(mR2Name);
		Button r3Button = findViewById(R.id.button_r3);
		r3Button.setText(mR3Name);
		Button r4Button = findViewById(R.id.button_r4);
		r4Button.setText(mR4Name);
	}
	
	/**
	 * Accepts positions 1 to 4 and does nothing for any other value; the MULTIPLY filter with
	 * white leaves the background colour unchanged.
	 */
	public void setButtonColours(int position){
		int color_on = getResources().getColor(R.color.button_on);
		int color_off = Color.WHITE;
		
		Button button;
		
		switch(position){
		case 1:
			button = findViewById(R.id.button_r1);
			break;
			
		case 2:
			button = findViewById(R.id.button_r2);
			break;
			
		case 3:
			button = findViewById(R.id.button_r3);
			break;
			
		case 4:
			button = findViewById(R.id.button_r4);
			break;
			
		default:
			button = null;
			break;
		}
		
		
		if(button != null){
			if(states[position-1] == 1)
				
				button.getBackground().setColorFilter(color_on, PorterDuff.Mode.MULTIPLY);
			else
				button.getBackground().setColorFilter(color_off, PorterDuff.Mode.MULTIPLY);
		}
		
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
			
		// First press fades the panel in and turns the item into "save"; second press reads the
		// fragment's input through createDBModuleFromInput and fades it out.
		case R.id.menu_options:
			if(!showing_prefs){
				Log.v(TAG, "Options menu should show");
				showing_prefs = true;
				item.setTitle(R.string.save);
							
				// Alpha goes to 0 before the panel becomes visible, so it cannot flash at full
				// opacity.
				findViewById(R.id.options_container).setAlpha(0f);
				
				findViewById(R.id.options_container).setVisibility(View.VISIBLE);
			
				
					findViewById(R.id.options_container).bringToFront();
				
			
				  
					// ViewPropertyAnimator keeps its listener between animations, so clearing it
					// stops the earlier fade-out listener from hiding the panel when this fade-in
					// ends.
					findViewById(R.id.options_container)
						.animate().alpha(1f)
						.setDuration(150)
						.setListener(null);
					
					invalidateOptionsMenu();
				
				
			} else {
				Log.v(TAG, "Options menu should hide");
				showing_prefs = false;
				
				OptionsFragment frag = (OptionsFragment) getFragmentManager().findFragmentByTag(FRAG_TAG);
				frag.createDBModuleFromInput();
				
				findViewById(R.id.options_container).setAlpha(1f);
				
				findViewById(R.id.options_container).bringToFront();
						
					findViewById(R.id.options_container).animate().alpha(0f)
						.setDuration(150)
						.setListener(new AnimatorListenerAdapter(){
							@Override
							public void onAnimationEnd(Animator animation){
								// The panel becomes GONE only after the fade finishes, so it stays
								// visible while it fades.
								findViewById(R.id.options_container).setVisibility(View.GONE);
							}
							});
				
					invalidateOptionsMenu();
				
			}	
			break;
			
		// Same fade-out as saving, but the fragment's input is never read, so edits are dropped.
		case R.id.menu_cancel:
			showing_prefs = false;
	
			findViewById(R.id.options_container).setAlpha(1f);
			
			findViewById(R.id.options_container).bringToFront();
			
				
				findViewById(R.id.options_container).animate().alpha(0f)
					.setDuration(150)
					.setListener(new AnimatorListenerAdapter(){
						@Override
						public void onAnimationEnd(Animator animation){
							findViewById(R.id.options_container).setVisibility(View.GONE);
						}
					});
				
				invalidateOptionsMenu();
			break;		
		
		default:
			return super.onOptionsItemSelected(item);
		
		}
		
		return true;
	}
	
	/**
	 * Searches the discovered services for the HM10 service and serial characteristic. On a match
	 * it enables notifications and queues and writes the password first. If nothing matches, it
	 * disconnects, closes and shows an alert that finishes the activity. A null list returns early
	 * and leaves is_hm10 unchanged.
	 */
	private void getHM10GattServices(List<BluetoothGattService> gattServices){
		if(gattServices == null) return;
		
		is_hm10 = false;
		
		for(BluetoothGattService gattService : gattServices){
			String uuid = gattService.getUuid().toString();
			
			mHM10GettService = gattService;
			if(HM10GattAttributes.isHM10Service(uuid)){
				List<BluetoothGattCharacteristic> gattCharacteristics = 
						gattService.getCharacteristics();
				
				for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
					String c_uuid = gattCharacteristic.getUuid().toString();
					
					if(HM10GattAttributes.isHM10SerialCharacteristic(c_uuid)){
						mHM10GattChar = gattCharacteristic;
						
						mBluetoothLeService.setCharacteristicNotification(mHM10GattChar, true);
					
						// The password is the first command sent; its ":PWD" reply is what starts
						// the output poll.
						mBluetoothLeService.appendCommandToList(":PWD,"+mPassword+"\r");
						mBluetoothLeService.writeCharacteristic(mHM10GattChar);
					
						is_hm10 = true;
					}
				}
			}
		}
		// Checked only after the full scan, so one matching characteristic anywhere is enough.
		if(!is_hm10){
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
			
			showNonModuleAllert();
		}
	}
	
	
	private static IntentFilter makeGattUpdateIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}
	
	
	
	//Code to manage service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is cast to LocalBinder, so the service runs in this process and is called
			// directly.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if(!mBluetoothLeService.initialize()){
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish(); 			}
			// First connection attempt; onResume handles reconnects after that.
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.v("Something", "Disconnecct?");
			mBluetoothLeService = null;
		}
		
	};
	
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();
			
			if(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)){
				mConnected = true;
				Log.v(TAG, "Connected");
				invalidateOptionsMenu();
			} else if(BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)){
				Log.v(TAG, "Gatt diconnected");
				mConnected = false;
				invalidateOptionsMenu();
			} else if(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)){
				getHM10GattServices(mBluetoothLeService.getSupportedGattServices());
				Log.v(TAG, "Services discovered");
			} else if(BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)){
				
				// data is the reply payload, such as "ACTIVE\r" or "OK\r"; data_pieces[0] names
				// the command being answered and selects the case below.
				final String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
				final String[] data_pieces = intent.getStringArrayExtra(BluetoothLeService.DATA_COMMAND);
							
				switch(data_pieces[0]){
				case ":GDO":
					int index;
					// Expects the output number followed by "\r", for example "3\r" gives index 2;
					// anything else gives -1, which matches no case below, so nothing is recorded
					// or queued.
					switch(data_pieces[1]){
					case "1\r":
						index = 0;
						break;
					case "2\r":
						index = 1;
						break;
					case "3\r":
						index = 2;
						break;
					case "4\r":
						index = 3;
						break;
					default:
						index = -1;
						break;
					}
					
					// Each case records the state, recolours that button and queues the next
					// output, wrapping from 4 back to 1, so polling continues for as long as
					// replies arrive. Example: "ACTIVE\r" for output 3 sets states[2] to 1, tints
					// button 3 and queues ":GDO,4\r".
					switch(index){
					case 0:
						if(data.equals("ACTIVE\r")){
							states[0] = 1;
						} else{
							states[0] = 0;							
						}
						setButtonColours(1);
						mBluetoothLeService.appendCommandToList(":GDO,2\r");
						break;
					case 1:
						if(data.equals("ACTIVE\r")){
							states[1] = 1;
						} else{
							states[1] = 0;							
						}
						setButtonColours(2);
						mBluetoothLeService.appendCommandToList(":GDO,3\r");
						break;
					case 2:
						if(data.equals("ACTIVE\r")){
							states[2] = 1;
						} else{
							states[2] = 0;							
						}
						setButtonColours(3);
						mBluetoothLeService.appendCommandToList(":GDO,4\r");
						break;
					case 3:
						if(data.equals("ACTIVE\r")){
							states[3] = 1;
						} else{
							states[3] = 0;							
						}
						setButtonColours(4);
						mBluetoothLeService.appendCommandToList(":GDO,1\r");
					}
					break;
					
				
				case ":PWD":
					Log.v(TAG, "Password confirm received");
					if(data.equals("OK\r")){
						Log.v(TAG, "OK was received");
						// After a rejected password, the accepted retry is pushed into the
						// fragment and saved, so the database holds the working password.
						if(need_pw_update){
							OptionsFragment frag = (OptionsFragment) getFragmentManager().findFragmentByTag(FRAG_TAG);
							frag.setPassAfterWrongun(mPassword);
							frag.createDBModuleFromInput();
						}
						// Password accepted: polling starts at output 1.
						mBluetoothLeService.appendCommandToList(":GDO,1\r");
					} else{
						Log.v(TAG, "Password reject");
						need_pw_update = true;
						showPasswordAllert();
					}
					
					break;
					
				// ":DOI" and ":DOA" replies are ignored here; the new output state shows up on the
				// next poll of that output.
				case ":DOI":
					break;
					
				case ":DOA":
					break;
					
				case ":SPIN":
					Log.v("Something", "Pin set!");
					break;
					
				case ":SNAME":
					if(data.equals("OK\r")){
						Log.v("Something", "Name should be updated");
						// Once the name is accepted, ":UPDATE\r" is queued; its reply is handled
						// in the ":UPDATE\r" case.
						mBluetoothLeService.appendCommandToList(":UPDATE\r");
					}else{
						Log.v("Something", "Name could not be updated");
					}
					
					break;
					
				// Unlike the other labels, this one includes the trailing carriage return, so
				// data_pieces[0] must be exactly ":UPDATE\r".
				case ":UPDATE\r":
					Log.v("Something", "Update should happen now");
					
					// The connection is dropped while the module applies the new name, and the
					// alert's OK button finishes the activity.
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
					showUpdateAllert();
					break;	

				default:
				
					// Any unrecognised reply restarts the poll at output 1.
					mBluetoothLeService.appendCommandToList(":GDO,1\r");
					break;
				
				}
				
				// Runs after every reply, including ignored ones and the -1 index case, writing
				// through the characteristic found during discovery.
				mBluetoothLeService.writeCharacteristic(mHM10GattChar);
				
			}
		}
	};

	@Override
	public void saveUpdatedModule(DBModule mod) {
		
		Log.v(TAG, "SaveUpdatedModule");
		
		db_handle = new DatabaseHandler(this);
		db_mod = db_handle.findModuleByMAC(mDeviceAddress);
		
		if(db_mod == null){
			db_mod = new DBModule();
			db_mod.set_mac(mDeviceAddress);
			
			int id = db_handle.addModule(db_mod);
			
			db_mod = db_handle.findModuleByID(id);
		}
		
		db_mod.set_password(mod.get_password());
		db_mod.set_name(mod.get_name(1), 1);
		db_mod.set_name(mod.get_name(2), 2);
		db_mod.set_name(mod.get_name(3), 3);
		db_mod.set_name(mod.get_name(4), 4);
		
		db_mod.set_pulse(mod.get_pulse(1), 1);
		db_mod.set_pulse(mod.get_pulse(2), 2);
		db_mod.set_pulse(mod.get_pulse(3), 3);
		db_mod.set_pulse(mod.get_pulse(4), 4);
		
		db_handle.updateModule(db_mod);
		
		db_handle.close();
		
		mR1Name = db_mod.get_name(1);
		mR2Name = db_mod.get_name(2);
		mR3Name = db_mod.get_name(3);
		mR4Name = db_mod.get_name(4);
		
		mR1Pulse = db_mod.get_pulse(1);
		mR2Pulse = db_mod.get_pulse(2);
		mR3Pulse = db_mod.get_pulse(3);
		mR4Pulse = db_mod.get_pulse(4);
		
		mPassword = db_mod.get_password();
		
		setButtonText();
		
		
	}

	@Override
	public void updateHardwareData(boolean pw, boolean na, String name) {
		if(pw){
			db_handle = new DatabaseHandler(this);
			db_mod = db_handle.findModuleByMAC(mDeviceAddress);
			db_handle.close();
			
			String pw_com = ":SPIN,"+db_mod.get_password()+"\r";
			
			mBluetoothLeService.appendCommandToList(pw_com);
		}
		if(na){
			mDeviceName = name;
			
			String na_com = ":SNAME,"+mDeviceName+"\r";
			
			mBluetoothLeService.appendCommandToList(na_com);
		}
	}
	
	
	/**
	 * Not cancelable. Retry stores the typed text in mPassword, then queues and writes ":PWD" at
	 * once; Cancel finishes the activity.
	 */
	void showPasswordAllert (){
		
		LayoutInflater li = LayoutInflater.from(this);
		
		View promp_view = li.inflate(R.layout.password_prompt, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setView(promp_view);
		
		final EditText text = promp_view.findViewById(R.id.prompt_edit_text);
		text.requestFocus();
		
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
					mPassword = text.getText().toString();		
					
					mBluetoothLeService.appendCommandToList(":PWD,"+mPassword+"\r");
					mBluetoothLeService.writeCharacteristic(mHM10GattChar);
					dialog.cancel();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					finish();
				}
			})
			.setTitle("Password Error!")
			.setMessage("Please enter password.");
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// Opens the soft keyboard together with the dialog, since the prompt needs typed input.
		alertDialog.getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		alertDialog.show();
	}
	
	/**
	 * Shown after the ":UPDATE\r" reply, with the connection already closed; OK finishes the
	 * activity.
	 */
	void showUpdateAllert(){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					finish();
				}
			})
			
			.setTitle("Update")
			.setMessage(
					"It takes a few moments to update the modules name. The red "
					+"power LED will flash while this update takes place. Once the "
					+"power LED stops flashing and is lit the update is done and you will be "
					+"able to connect to your module again.");
		
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		alertDialog.show();
	}
	
	/**
	 * Shown when discovery found no HM10 serial characteristic, with the connection already
	 * closed; OK finishes the activity.
	 */
	void showNonModuleAllert () {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

 
			alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, close
						// current  activity
						dialog.cancel();
						finish();
					}
				})
				.setTitle("Error")
				.setMessage("The module that you connected to is not a valid module.");
       
             AlertDialog alertDialog = alertDialogBuilder.create();
	 
				alertDialog.show();
			
	}
}
