/*
 * Holds the state of a tapped device entry; mConnectStatus takes one of the constants below,
 * starting at CONNECT_NO_PAIR.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

public class TouchObject {
	public int clickDeviceItemId;
	public BluetoothDeviceNew bluetoothDevice;
    public String mConnectDevice;
    public String mLstConnctedDevice;
	public int mConnectStatus = CONNECT_NO_PAIR;
	
	public static final int CONNECT_NO_PAIR = 0;
    public static final int CONNECT_PAIR = 1;
    public static final int CONNECT_ING = 2;	
	public static final int CONNECT_OK = 3;

}
