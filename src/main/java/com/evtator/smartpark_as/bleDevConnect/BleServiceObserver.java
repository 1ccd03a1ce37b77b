/*
 * Callback contract for permission, connection, write, notify and incoming-data events, delivered
 * through BleServiceObserverManager.
 */
package com.evtator.smartpark_as.bleDevConnect;

public interface BleServiceObserver {
    void onPermissioned(boolean isPermissions);

    void onConnectSuccess();

    void onStartConnect();

    void onConnectFail();

    void onDisConnected();

    void receiveData(byte[] data);

    void onWriteFail();

    void onWriteOk(String macAddress);

    void onNotifySuccess();
}
