/*
 * Passes Bluetooth service events on to every registered BleServiceObserver through one
 * process-wide instance. Each observer is registered at most once, compared with equals. Each
 * dispatch method calls the matching callback on every observer in registration order and passes
 * its argument unchanged. Callers reach the instance only through getInstance, and nothing here
 * filters events by device.
 */
package com.evtator.smartpark_as.bleDevConnect;

import com.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.List;

public class BleServiceObserverManager {
    /**
     * Registration order is dispatch order, and no entry appears twice because addObserver checks
     * first.
     */
    private List<BleServiceObserver> bleServiceObservers = new ArrayList<>();

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and only once, under the JVM's class-initialization locking.
     */
    public static BleServiceObserverManager getInstance() {
        return ObserverManagerHolder.sObserverManager;
    }

    /**
     * Every observer receives the same array reference, so a change one observer makes is seen by
     * the observers after it.
     */
    public void receiveData(byte[] data) {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.receiveData(data);
        }
    }

    public void addObserver(BleServiceObserver bleServiceObserver) {
        // indexOf uses equals, so an observer that is already registered returns at once and never
        // receives events twice. The log runs only for new observers and shows index -1 and the
        // size before the add.
        int ret = bleServiceObservers.indexOf(bleServiceObserver);
        if (ret >= 0) return;
        BleLog.d("bleServiceObservers addObserver " + ret + "size  " + bleServiceObservers.size());
        bleServiceObservers.add(bleServiceObserver);
    }

    public void deleteObserver(BleServiceObserver bleServiceObserver) {
        // Removing an observer that was never added does nothing and logs nothing.
        int index = bleServiceObservers.indexOf(bleServiceObserver);
        if (index >= 0) {
            BleLog.d("bleServiceObservers deleteObserver  " + index + "size  " + bleServiceObservers.size());
            bleServiceObservers.remove(bleServiceObserver);
        }
    }

    public void onPermissioned(boolean isPermissions) {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onPermissioned(isPermissions);
        }
    }

    public void notifyObserverNotifySuccess() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onNotifySuccess();
        }
    }

    public void onStartConnect() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onStartConnect();
        }
    }

    public void onConnectFail() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onConnectFail();
        }
    }

    public void onConnectSuccess() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onConnectSuccess();
        }
    }

    public void onDisConnected() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onDisConnected();
        }
    }

    /**
     * The same MAC goes to every observer, so an observer that cares about one device must check
     * it.
     */
    public void onWriteOk(String mac) {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onWriteOk(mac);
        }
    }

    public void onWriteFail() {
        for (int i = 0; i < bleServiceObservers.size(); i++) {
            BleServiceObserver bleObserver = bleServiceObservers.get(i);
            bleObserver.onWriteFail();
        }
    }

    private static class ObserverManagerHolder {
        private final static BleServiceObserverManager sObserverManager = new BleServiceObserverManager();
    }
}
