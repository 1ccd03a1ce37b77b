/*
 * Waits for Bluetooth discovery to end, then sends SCAN_FINISH to the Handler given at
 * construction. Found-device broadcasts are ignored, and other actions are only logged.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * 扫描外置蓝牙广播接收器
 */
public class ScanBluetoothReceiverInternal extends BroadcastReceiver {

	/**
	 * Same value as ChatServiceIface.MESSAGE_DEVICE_SCAN_FINISH. SCAN_FINISH_TIMEROUT is never
	 * sent by this receiver.
	 */
	public static final int SCAN_FINISH = 10;
	public static final int SCAN_FINISH_TIMEROUT = 11;
	private Activity mActivity;
	private Handler mHander;

	private String Tag = "ScanBluetoothReceiverInternal";

	public ScanBluetoothReceiverInternal(Activity activity, Handler handler) {
		mActivity = activity;
		mHander = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) // 扫描到新设备的广播不做处理
		{
		} else if (intent.getAction().equals(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// 接收到扫描完成的广播
			Log.i(Tag, "other action:" + intent.getAction());

			// Sends an empty message, so the receiving Handler gets only the what code.
			mHander.sendEmptyMessage(SCAN_FINISH);

		} else {
			// 其它广播
			Log.i(Tag, "other action:" + intent.getAction());
		}
	}
}
