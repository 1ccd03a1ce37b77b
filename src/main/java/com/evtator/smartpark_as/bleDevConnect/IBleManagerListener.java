/*
 * Callbacks for nearby-device scan results, connection info and failures by MAC, Bluetooth
 * availability, and received name/value data.
 */
package com.evtator.smartpark_as.bleDevConnect;

public interface IBleManagerListener {
    void scanNearDevice(BleNearDevice bleDevice, String mac,int second, int tickCount);

    /*
    @connectStatus 连接状态
    @terminalId    终端标识
    @mac           (String)终端Mac地址
    * */
    void onConnectInfo(String terminalId, String mac, String connectStatus);

    void onConnectFail(String mac);

    void bleAvail(boolean  on);

    void onRevData(String name, String value);

}
