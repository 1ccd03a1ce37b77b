/*
 * Mutable public-field record of one nearby scanned terminal: address, signal strength,
 * identifier, version strings, payload, tick counter, OTA flag and the FastBle device.
 */
package com.evtator.smartpark_as.bleDevConnect;

import com.clj.fastble.data.BleDevice;

public class BleNearDevice {
    public String mac;
    public String terminalID;
    public String terminalVerison;
    public String terminalOldVerison;
    public String terminalStackVerison;
    public int rssi;
    public int terminalPayLoad;
    public int tickCount;
    public BleDevice bleDevice;
    public boolean  isOTA;
}
