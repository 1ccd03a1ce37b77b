package com.evtator.smartpark_as.installDevice.blueToothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * State the classic-Bluetooth install screens share: the device list adapter, the device
 * the user touched, and the cached list of remote-control names.
 */
public class BluetoothApplication {
    private static final BluetoothApplication instance = new BluetoothApplication();
    private AdapterManager adapterManager;
    private final TouchObject touchObject = new TouchObject();
    private List<String> mBrcRemoteList = new ArrayList<String>();

    public static BluetoothApplication getInstance() {
        return instance;
    }

    public AdapterManager getAdapterManager() {
        return adapterManager;
    }

    public void setAdapterManager(AdapterManager adapterManager) {
        this.adapterManager = adapterManager;
    }

    public TouchObject getTouchObject() {
        return touchObject;
    }

    public List<String> getmBrcRemoteList() {
        return mBrcRemoteList;
    }

    public void setmBrcRemoteList(List<String> list) {
        mBrcRemoteList = list;
    }
}
