/*
 * Lists nearby Bluetooth devices for the chosen install type and moves the registration flow to a
 * location page once the user picks one. onCreate reads the install type from the shared
 * RegisterTools singleton and sets the list's filter code. For the beacon models it also starts
 * phone-side BLE advertising and a BLE scan. onItemClick stores the picked device's MAC back into
 * RegisterTools, and for type 1801 the model variant too, then opens LocationActivityFor1701 or
 * LocationActivityFor1909. Advertising is stopped when a tap leaves the screen and again in
 * onDestroy, which also stops the scan if one was started.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothDeviceNew;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothSettingsActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909;
import com.evtator.smartpark_as.bleDoor.BleBroadcastManager;

public class BlueToothListActivity extends BluetoothSettingsActivity {
	
	private final String TAG = "BlueToothListActivity";
	private Context mContext;
	/**
	 * Set only once a scanner was obtained; a null value tells onDestroy there is no scan to stop.
	 */
	private BluetoothLeScanner mLeScanner;
	/**
	 * Keeps the same callback object passed to startScan, because stopScan must be given that
	 * instance to end the scan.
	 */
	private ScanCallback mScanCallback;
	
	@Override		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		Log.i(TAG, "------------------onCreate!!!!");
		
		mScanBtn.setVisibility(View.INVISIBLE);
		
		// Each install type maps to one filter code, e.g. type 7 (1909) sets 10. Types 0, 6 and 13
		// match no branch here and leave filterType as it was.
		int installAppType = RegisterTools.getInstance().getInstallAppType();
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_1701){
			mAdapterManager.filterType = 2;
		}else if(installAppType==RegisterTools.INSTALL_APP_TYPE_1703){
			mAdapterManager.filterType = 3;
		}else if(installAppType==RegisterTools.INSTALL_APP_TYPE_1801){
			mAdapterManager.filterType = 4;
		} else if(installAppType==RegisterTools.INSTALL_APP_TYPE_2001){
			mAdapterManager.filterType = 14;
		}else if(installAppType==RegisterTools.INSTALL_APP_TYPE_1909){
			mAdapterManager.filterType = 10;
		}else if(installAppType==RegisterTools.INSTALL_APP_TYPE_1910){
			mAdapterManager.filterType = 7;
			// Only the 1910 and 1912 types call setControllType(false).
			setControllType(false);
		}else if(installAppType==RegisterTools.INSTALL_APP_TYPE_1912){
			mAdapterManager.filterType = 8;
			setControllType(false);
		}
		// These separate ifs test constants distinct from those in the chain above, so at most one
		// filterType assignment runs for any type.
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_2116){
			mAdapterManager.filterType = 11;
		}
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_1907_B){
			mAdapterManager.filterType = 13;
		}
		if(installAppType== RegisterTools.INSTALL_APP_TYPE_1911_B){
			mAdapterManager.filterType = 12;
		}
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_2007_C){
			mAdapterManager.filterType = 15;
		}


		//这些机型需要手机发出信标广播
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_1911_B
				||installAppType==RegisterTools.INSTALL_APP_TYPE_1907_B
				||installAppType==RegisterTools.INSTALL_APP_TYPE_1909
				||installAppType==RegisterTools.INSTALL_APP_TYPE_2007_C
				||installAppType==RegisterTools.INSTALL_APP_TYPE_1907_3
				||installAppType==RegisterTools.INSTALL_APP_TYPE_PL2112){
			start19073Broadcast();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopAdvertising is called every time, while the scan is stopped only when a scanner was
		// stored and the adapter is still on.
		stopS1907_3Broadcast();
		if (mLeScanner != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			mLeScanner.stopScan(mScanCallback);
		}
	}

	/**
	 * Runs in three steps. It sets up advertising through the BleBroadcastManager singleton, then
	 * runs adapter checks that may finish the activity or prompt to enable Bluetooth, and then
	 * starts a BLE scan.
	 */
	void start19073Broadcast(){
		BleBroadcastManager.getInstance().setContext(this);
		BleBroadcastManager.getInstance().init(this, 999);
		BleBroadcastManager.getInstance().setMajor(1);
		BleBroadcastManager.getInstance().setMinor(1);
		BleBroadcastManager.getInstance().setTxPower(59);
		BleBroadcastManager.getInstance().startAdvertising("04ff0187-5000-0000-0000-000000000000");

		BluetoothAdapter mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();

		// 检查设备上是否支持蓝牙
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 为了确保设备上蓝牙能使用, 如果当前蓝牙设备没启用,弹出对话框向用户要求授予权限来启用
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// startActivityForResult returns at once, so the scan setup below runs before the user
			// answers the prompt.
			startActivityForResult(enableBtIntent, 1);
		}

		BluetoothLeScanner bluetoothLeScanner= mBluetoothAdapter.getBluetoothLeScanner();
		// The scanner is null while Bluetooth is off, and then no scan is started.
		if (bluetoothLeScanner == null) {
			return;
		}
		mLeScanner = bluetoothLeScanner;
		// Each scan result is only logged with its name and address; nothing here stores it.
		bluetoothLeScanner.startScan(mScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);

				Log.i(TAG, "~~~~~  " +result.getDevice().getName() +": "+result.getDevice().getAddress());
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);

			}
		});
	}

	void stopS1907_3Broadcast(){
		BleBroadcastManager.getInstance().stopAdvertising();
	}
	
	@Override	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// mTouchObject and mAdapterManager come from BluetoothSettingsActivity; the adapter item
		// at the tapped position is cast to BluetoothDeviceNew.
		mTouchObject.clickDeviceItemId = position;
		mTouchObject.bluetoothDevice = (BluetoothDeviceNew) (mAdapterManager.getDeviceListAdapter()).getItem(position);
		
		Log.i(TAG, mTouchObject.bluetoothDevice.getName() +  mTouchObject.bluetoothDevice + " position=" + position);
		
		BluetoothDevice mDevice = mTouchObject.bluetoothDevice.mDevice;
		RegisterTools mTools = RegisterTools.getInstance();
		// The picked MAC is kept in the shared RegisterTools so it outlives this activity, which
		// finishes below.
		mTools.setTerminalBtMac(mDevice.getAddress());	
		
		Log.e("调试打印","mac:"+mDevice.getAddress());
		
		int installAppType = mTools.getInstallAppType();
		//S1801按设备名区分S1801与S1801P
		if(installAppType==RegisterTools.INSTALL_APP_TYPE_1801){		
			String deviceName = mDevice.getName();
			// The prefix is matched in either first-letter case. A name such as S1801P-01 gives
			// S1801P, while S1801-01 or any other name gives S1801.
			if(deviceName.startsWith("s1801P") || deviceName.startsWith("S1801P"))
			{
				mTools.setTerminalType("S1801P");
			}else{
				mTools.setTerminalType("S1801");
			}
		}
		
		// the 1701 page serves types 3, 4, 5 and 11, as AutoScanDeviceActivity.gotoInstallActivity routes them
		boolean page1701 = installAppType == RegisterTools.INSTALL_APP_TYPE_1910 || installAppType == RegisterTools.INSTALL_APP_TYPE_1801
				|| installAppType == RegisterTools.INSTALL_APP_TYPE_1912 || installAppType == RegisterTools.INSTALL_APP_TYPE_2001;
		// For example, type 4 (1801) opens LocationActivityFor1701, while type 7 (1909) opens
		// LocationActivityFor1909, as does any type not in the four listed.
		Intent intent = new Intent(this, page1701 ? LocationActivityFor1701.class : LocationActivityFor1909.class);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		// Advertising stops as the user leaves, and finish then also leads to onDestroy's cleanup.
		stopS1907_3Broadcast();
		finish();
	}
	
	/**
	 * Shows a dialog with only a title, whose single button closes this activity.
	 */
	void showAlertDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
}
