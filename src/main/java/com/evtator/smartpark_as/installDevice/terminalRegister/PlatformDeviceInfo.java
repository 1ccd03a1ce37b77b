/*
 * Plain field holder for a device's ids and MAC addresses; RegisterTools.clear drops its
 * reference.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

public class PlatformDeviceInfo {
    public int groupId;
    public String lanMac;
    public String terminalId;
    public String btMac;
    public String termodName;
    public String wifiMac;
}
