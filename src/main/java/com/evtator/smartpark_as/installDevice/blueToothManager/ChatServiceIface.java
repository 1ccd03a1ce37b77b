/*
 * Declares what a Bluetooth chat service offers: setup with a Context and a Handler, scanning,
 * connecting to an address, writing bytes, reporting the connected address, stopping and sending
 * key codes. It also holds the intent action names, the bundle keys and the integer message codes
 * 1 to 10.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.content.Context;
import android.os.Handler;

public interface ChatServiceIface {
	
    /*
     * 发送消息给 BluetoothService的action
     */
	String ACTION_TO_BT_SERVICE = "tobtService.action";
    /*
	 * 接收从BluetoothService 返回的消息
	 */
	String ACTION_FROM_BT_SERVICE = "frombtService.action";

	String DEVICE_ADDRESS = "device_name";

	String BUNDLE_WHAT = "data_what";
	String BUNDLE_DATA = "data_bundle";

	/*
	 * 传递给Activity的状态
	 */
	int MESSAGE_STATE_CHANGE = 1;
	int MESSAGE_READ = 2;
	int MESSAGE_WRITE = 3;
	int MESSAGE_DEVICE_CONNECT_OK = 4;
	int MESSAGE_DEVICE_CONNECT_FAIL = 5;
	int MESSAGE_DEVICE_CONNECT_LOST = 6;
	int MESSAGE_DEVICE_RETRY = 7;
	int MESSAGE_DEVICE_CONNECTTING = 8;
	int MESSAGE_DEVICE_SCAN_OK = 9;
    int MESSAGE_DEVICE_SCAN_FINISH = 10;


	void init(Context ctx, Handler h);

    void scan();

	void connectRemoteAddress(String addr);
	
	void write(byte[] out);

	String getConnectedAddress();


	void stop();
	
	int send_keys(int key_code);
}
