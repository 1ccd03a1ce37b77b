/*
 * Handles Bluetooth discovery broadcasts. For each found device it builds a BluetoothDeviceNew
 * with a TouchObject status, passes it to AdapterManager as bonded or unbonded, and refreshes the
 * list. When discovery ends, it hides the progress bar or dismisses the progress dialog given to
 * the constructor. While isControlDeviceType is true, found devices that are neither classic nor
 * dual-mode are dropped. The connected address from BluetoothChatService decides between status 3
 * and 1 for bonded devices.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

public class ScanBluetoothReceiver extends BroadcastReceiver {
	public boolean isControlDeviceType = true; // 扫描时是否显示其它蓝牙设备，默认只显示遥控设备
	private Activity mActivity; // 进行广播接收绑定的Acitivity
	private AdapterManager mAdapterManager;

	private boolean isFirstSearch = true; // 是否是第一次搜索
	/**
	 * Typed as Object so either constructor's widget fits; onReceive checks the runtime type to
	 * hide or dismiss it.
	 */
	private Object mProgressDialog;

    public ScanBluetoothReceiver(Activity activity, AdapterManager adapterManager, ProgressDialog mProgressDialog) {
        mActivity = activity;
        mAdapterManager = adapterManager;
        this.mProgressDialog = mProgressDialog;
    }
    public ScanBluetoothReceiver(Activity activity, AdapterManager adapterManager, ProgressBar mProgressDialog) {
		mActivity = activity;
		mAdapterManager = adapterManager;
		this.mProgressDialog = mProgressDialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) // 接收到扫描到新设备的广播
		{
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			BluetoothDeviceNew bdn = new BluetoothDeviceNew();
			TouchObject touchObject = new TouchObject();
			touchObject.mConnectDevice = device.getAddress();
            Log.e("发现设备：", " name:"+device.getName()+"  type:"+device.getType());
            // The filter runs before the entry is filled in, so a dropped device never reaches the
            // adapter manager or triggers a refresh.
            if (isControlDeviceType == true && device != null) {
				if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC
						&& device.getType()!=BluetoothDevice.DEVICE_TYPE_DUAL) {
					return;
				}
			}
			bdn.mDevice = device;
			bdn.mTObj = touchObject;

			String ca = BluetoothChatService.getInstance()
					.getConnectedAddress();

			// A missing RSSI extra yields Short.MIN_VALUE, which is negative and so is still
			// copied. Only zero or positive readings leave bdn.rssi untouched.
			short rssi = intent.getShortExtra(
					BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
			if (rssi < 0)
				bdn.rssi = rssi;
			// Status codes: 3 means bonded and currently connected, 1 means bonded only, and 0
			// means not bonded. DeviceListAdapter shows the connected label only for 3.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				if (ca != null && ca.equals(device.getAddress())) {
					touchObject.mConnectStatus = 3;
				} else {
					touchObject.mConnectStatus = 1;
				}
				// 已配对设备
				mAdapterManager.addBonedDevice(bdn);
				Log.i("ScanBluetoothReceiver", "ACTION_FOUND PAIRED " + device.getName()+"addr: "+ device.getAddress());
			} else {
				// 未配对设备
				touchObject.mConnectStatus = 0;
				mAdapterManager.addDevice(bdn);
				Log.i("ScanBluetoothReceiver", "ACTION_FOUND NO PAIR " + device.getName()+"addr: "+ device.getAddress());
			}

			Log.i("ScanBluetoothReceiver", "ACTION_FOUND " + device.getName()+"rssi: "+ rssi);
			// 更新显示
			mAdapterManager.updateDeviceAdapter();
		} else if (intent.getAction().equals(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// 接收到扫描完成的广播
			Log.i("ScanBluetoothReceiver", "bluetooth discovery is over");

			if (mProgressDialog instanceof ProgressBar) {
				((ProgressBar) mProgressDialog)
						.setVisibility(View.INVISIBLE);
			} else if (mProgressDialog instanceof ProgressDialog) {
				((ProgressDialog) mProgressDialog).dismiss();
			}

			mAdapterManager.getDeviceList().size();
			if (isFirstSearch == true) {
				isFirstSearch = false;
			}
		} else {
			Log.i("ScanBluetoothReceiver", "other action:" + intent.getAction());
		}
	}
}
