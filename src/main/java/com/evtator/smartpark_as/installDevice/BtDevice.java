/*
 * Pairs a Bluetooth device with an rssi value that starts at -500.
 */
package com.evtator.smartpark_as.installDevice;

import android.bluetooth.BluetoothDevice;

class BtDevice {
    public BluetoothDevice device;
    public int rssi = -500;
}
