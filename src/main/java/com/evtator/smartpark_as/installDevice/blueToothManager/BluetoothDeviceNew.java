/*
 * Wraps a platform BluetoothDevice with a signal strength and a TouchObject; name and address fall
 * back to null, and bond state to 0, when no device is set.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceNew
{
    /**
     * Holds -101 until a caller stores a measured value; getRSSI returns it unchanged.
     */
    public int rssi = -101;
    public BluetoothDevice mDevice;
    public TouchObject mTObj;

    public BluetoothDeviceNew()
    {

    }

    public String getName()
    {
        if (mDevice != null)
        {
            return mDevice.getName();
        }
        return null;
    }

    public int getBondState()
    {
        if (mDevice != null)
        {
            return mDevice.getBondState();
        }
        return 0;
    }

    public String getAddress()
    {
        if (mDevice != null)
        {
            return mDevice.getAddress();
        }
        return null;
    }

    public int getRSSI()
    {
        return this.rssi;
    }
}
