/*
 * Represents a network device through the BluetoothDeviceNew type; the getters return the public
 * name and address fields, and the bond state is always 0.
 */
package com.evtator.smartpark_as.installDevice.netUtils;

import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothDeviceNew;

/**
 * 转换成自定义的设备类， 1. Bluetooth设备。 2. Wifi设备。
 */
public class NetServerDevice extends BluetoothDeviceNew{
	public String address;
	public String name;
	
	@Override
	public String getName() {	
		return name;
	}
	
	
	@Override
	public String getAddress() {
		return address;
	}


	@Override
	public int getBondState() {
		return 0;
	}

}
