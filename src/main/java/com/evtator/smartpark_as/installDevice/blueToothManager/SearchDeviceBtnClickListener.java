/*
 * Starts a Bluetooth device search when its view is clicked. The click clears the device list,
 * lets a BluetoothSettingsActivity re-add connected and bonded devices, then checks the adapter
 * and location permissions before discovery begins. If discovery is already running,
 * beginDiscovery cancels it and waits for message 10, or message 11 after 300 ms, on mHander;
 * finishDiscover then starts a new discovery. Both receivers and the adapter are shared fields,
 * and cancelSearch releases all of them. The location settings screen reports back through
 * onBlePermissionOpenResult with request code 2.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtator.smartpark_as.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceBtnClickListener  implements View.OnClickListener {
	
	private Activity mActivity = null;
	private AdapterManager mAdapterManager = null;
	
	/**
	 * Collects search results. It is registered while a search runs and cleared by cancelSearch.
	 */
	private ScanBluetoothReceiver mScanBluetoothReceiver = null;
	/**
	 * Registered only while waiting for an earlier discovery to end. It is built with mHander, so
	 * it can post messages to this class.
	 */
	private ScanBluetoothReceiverInternal mScanBluetoothReceiverInternal = null;
	
	private ProgressBar mProgressBar;
	
	private ProgressDialog mProgressDialog;
	
	private BluetoothChatService mChatService;
	/**
	 * Set lazily by onClick. beginDiscovery and finishDiscover use it without a null check, so
	 * onClick must run before either of them.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private String Tag = "SearchDeviceBtnClickListener";
	
	private Activity mContext;
	private AlertDialog mAlertDialog;
	/**
	 * Number of permissions asked for in the last checkPermissions call. For example, it is 1 when
	 * coarse location is granted but fine is not, and 0 when both are granted.
	 */
	private int mPermissionCount = 0;
	/**
	 * Copied into each new ScanBluetoothReceiver when it is created.
	 */
	public  boolean isControlDeviceType = true;
	/**
	 * 
	 * @param context	Context
	 * @param proBar	ProgressBar
	 */
	public SearchDeviceBtnClickListener(Activity context, ProgressBar proBar) {
		mActivity = context;
		mAdapterManager = BluetoothApplication.getInstance().getAdapterManager();
		mProgressBar = proBar;
		mContext = context;
	}

	/**
	 * Asks the user to turn the adapter on if it is off. Only the location permissions still
	 * missing are requested; if none are missing, it goes straight to onPermissionGrantedAll.
	 */
	public void checkPermissions() {
		//检查定位权限,检测设备是否启动蓝牙
		BluetoothAdapter mBluetoothAdapterLocal = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapterLocal.isEnabled()) {
			// the screen begins discovery once the user has switched Bluetooth on (REQUEST_ENABLE)
			mContext.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BluetoothSettingsActivity.REQUEST_ENABLE);
		}
		String[] permissions = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION };
		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext, permission)) {
				onPermissionGranted(permission);
			} else {
				permissionList.add(permission);
			}
		}

		if (!permissionList.isEmpty()) {
			String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
			mPermissionCount = permissionList.size();
			// Request code 3 marks this permission request. Discovery does not start from here; it
			// waits until the grant is handled elsewhere.
			ActivityCompat.requestPermissions(mContext, deniedPermissions, 3);
		} else {
			onPermissionGrantedAll();
			mPermissionCount = 0;
		}
	}

	public int getRequestPermissionCount(){
		return mPermissionCount;
	}



	/**
	 * Below Android 6.0 the GPS check is skipped. Otherwise a dialog that cannot be dismissed
	 * offers two choices: close the activity, or open location settings with request code 2.
	 */
	public void onPermissionGrantedAll() {
		//设置GPS权限
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkGPSIsOpen()){
			Log.e(Tag,"onPermissionGranted ...");
			onPermissioned();
		}else{
			new AlertDialog.Builder(mContext).setTitle(R.string.notifyTitle).setMessage(R.string.gpsNotifyMsg)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mContext.finish();
						}
					}).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							mContext.startActivityForResult(intent,2);
						}
					}).setCancelable(false).show();
		}
	}
	
	private void onPermissionGranted(String permission) {
		if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			Log.e(Tag,"ACCESS_COARSE_LOCATION ...");
		} else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
			Log.e(Tag,"ACCESS_FINE_LOCATION ...");
		}
	}

	/**
	 * Returns true only for request code 2, after it has either warned the user or started
	 * discovery. Any other request code returns false, so the caller can handle it.
	 */
	public boolean onBlePermissionOpenResult(int requestCode, int resultCode, Intent data) {
		Log.e(Tag,"onBlePermissionOpenResult " + requestCode + "result " + resultCode);
		if (2 == requestCode) {
			if(!checkGPSIsOpen()){
				Toast.makeText(mContext,mContext.getString(R.string.gpsNotifyMsg),Toast.LENGTH_LONG).show();
			}else{
				onPermissioned();
			}
			return true;
		}
		return false;
	}

	// GPS状态检测，当前始终视为已开启
	private boolean checkGPSIsOpen() {
		return true;
	}


	private void onPermissioned(){
		Log.e(Tag,"onPermissioned");
		beginDiscovery();
	}


	@Override
	public void onClick(View v) {
		// The list is emptied first, so the devices added next appear before any scan results.
		mAdapterManager.clearDevice(); //这一步清除deviceslist
		mAdapterManager.updateDeviceAdapter();

        //原来的connected设备和原来配对的设备加入到deviceslist
		if (mActivity instanceof BluetoothSettingsActivity) {//必须是原来的connected 在前面显示
			((BluetoothSettingsActivity)mActivity).addConnectedDevice();
            ((BluetoothSettingsActivity)mActivity).findBonedDevice();
		}
		// The default adapter is fetched once and then reused on later clicks.
		if(mBluetoothAdapter == null)
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		checkPermissions();
	}

	
	/**
	 * Runs from mHander once the earlier discovery has ended or the 300 ms wait has passed. It
	 * sets up the same receiver as the fresh-start branch of beginDiscovery.
	 */
	private void finishDiscover() {
		if (mProgressBar == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("搜索设备中...");
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		IntentFilter intentFilter = new IntentFilter();
		// 用BroadcastReceiver来取得搜索结果
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		
		// The wait is over: the waiting receiver goes, so a later end of discovery starts no other one.
		if (mActivity != null && mScanBluetoothReceiverInternal != null)
		{
			mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
			mScanBluetoothReceiverInternal = null;
		}

		// The receiver is reused, and registered only when it is created: it stays registered
		// until cancelSearch clears it. isControlDeviceType is copied only when the receiver is
		// created, so a later change to the field takes effect only after cancelSearch.
		if (mScanBluetoothReceiver == null)
		{
			mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,
				mAdapterManager, mProgressBar);
			mScanBluetoothReceiver.isControlDeviceType = isControlDeviceType;
			mActivity.registerReceiver(mScanBluetoothReceiver, intentFilter);
		}
		
		mBluetoothAdapter.startDiscovery();
		
	}
	

	public void beginDiscovery() {
		Log.e(Tag, "beginDiscovery " + mBluetoothAdapter.getState());
		// A running discovery is not restarted directly. It is cancelled, and the restart is
		// delayed until the finish broadcast arrives or the timeout fires.
		if (mBluetoothAdapter.isDiscovering()) {
			Log.e(Tag, "mBluetoothAdapter.isDiscovering");
			// 先取消正在进行的搜索，等待搜索结束（或超时）后重新开始
			cancelSearch();
			
			// ACTION_FOUND is left out, so no results are collected while waiting.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			if (mScanBluetoothReceiverInternal == null)
			{
				mScanBluetoothReceiverInternal = new ScanBluetoothReceiverInternal(mActivity,mHander);
				mActivity.registerReceiver(mScanBluetoothReceiverInternal, intentFilter);
			}
			
			Log.e(Tag, "sendEmptyMessageDelayed ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT");
			// Fallback in case no finish message arrives. If message 10 arrives first, it removes
			// this pending 11, so finishDiscover runs only once.
			mHander.sendEmptyMessageDelayed(11,300);
			
		} else {
			Log.e(Tag, "mBluetoothAdapter beging startDiscover");
			if (mProgressBar == null) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage("搜索设备中...");
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			IntentFilter intentFilter = new IntentFilter();
			// 用BroadcastReceiver来取得搜索结果
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
			
			// Drops a waiting receiver left over from an interrupted restart, so it cannot trigger
			// finishDiscover later.
			if (mActivity != null && mScanBluetoothReceiverInternal != null)
			{
				mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
				mScanBluetoothReceiverInternal = null;
			}
				
			if (mScanBluetoothReceiver == null)
			{
				mScanBluetoothReceiver = new ScanBluetoothReceiver(mActivity,
					mAdapterManager, mProgressBar);
				mScanBluetoothReceiver.isControlDeviceType = isControlDeviceType;
				// registered once: a receiver kept from an earlier search is still registered
				mActivity.registerReceiver(mScanBluetoothReceiver, intentFilter);
			}
			
			mBluetoothAdapter.startDiscovery();
			
		}
	}
	

	/**
	 * Each receiver field is set to null after it is unregistered, so a second call does not
	 * unregister the same receiver again.
	 */
	public void cancelSearch() {
		if (mActivity != null && mScanBluetoothReceiver != null)
		{
			mActivity.unregisterReceiver(mScanBluetoothReceiver);
			mScanBluetoothReceiver = null;
		}
		
		if (mActivity != null && mScanBluetoothReceiverInternal != null)
		{
			mActivity.unregisterReceiver(mScanBluetoothReceiverInternal);
			mScanBluetoothReceiverInternal = null;
		}

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}
	/**
	 * Only codes 10 and 11 lead to a restart. Any other code is just logged.
	 */
	private Handler mHander = new Handler() {
		// handleMessage()在创建其所在的线程中运行
		@Override
		public void handleMessage(Message msg) {
			Log.e(Tag,"mHander " + msg.what);
			switch (msg.what) {
			case 10: // 搜索结束
				// Cancels the pending timeout, so one wait does not restart discovery twice.
				mHander.removeMessages(11);
				Log.e(Tag, "ScanBluetoothReceiverInternal.SCAN_FINISH");
				finishDiscover();
				break;
			case 11: // 等待搜索结束超时
				Log.e(Tag, "ScanBluetoothReceiverInternal.SCAN_FINISH_TIMEROUT");
				finishDiscover();
				break;
				
			default:
				Log.e(Tag, "ScanBluetoothReceiverInternal default");
			
			}

			
		}
	};
}
