/* Stand-in for the FastBle library (com.clj.fastble, not served by any registry): the members this app calls, written over android.bluetooth. */
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one GATT link per MAC address in a map, each link its own BluetoothGattCallback, and posts
 * every GATT callback onto the main looper before it touches that map or the app's callbacks; scan
 * results are gathered per scan and handed over when the scan is cancelled.
 */
@SuppressLint("MissingPermission")
public class BleManager {
    private static final BleManager instance = new BleManager();
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig();
    /**
     * FastBle also times out notify, write and MTU requests with this value; here it only feeds
     * connect(), where it can lengthen the 10-second connect timeout but not shorten it.
     */
    private long operateTimeout = 5000;
    private int maxConnectCount = 7;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    private BluetoothAdapter adapter() {
        if (context == null) return BluetoothAdapter.getDefaultAdapter();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) adapter.enable();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        bleScanCallback = callback;
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRule.getServiceUuids() != null) {
            for (UUID uuid : scanRule.getServiceUuids())
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                BleScanCallback cb = bleScanCallback;
                if (cb == null) return;
                // every advertisement is told (the app follows a device's rssi); onScanning only once a device
                boolean known = false;
                for (BleDevice d : scanResults) {
                    if (d.getMac().equals(device.getMac())) known = true;
                }
                if (!known) scanResults.add(device);
                cb.onLeScan(device);
                // the app may have stopped the scan from onLeScan
                if (!known && bleScanCallback == cb) cb.onScanning(device);
            }

            @Override
            public void onScanFailed(int errorCode) {
                BleScanCallback cb = bleScanCallback;
                scanCallback = null;
                if (cb != null) cb.onScanFailed(errorCode);
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        callback.onScanStarted(true);
        if (scanRule.getScanTimeOut() > 0) main.postDelayed(this::cancelScan, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        main.removeCallbacksAndMessages(scanResults);
        if (scanCallback == null) return;
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        scanCallback = null;
        BleScanCallback cb = bleScanCallback;
        bleScanCallback = null;
        if (cb != null) cb.onScanFinished(new ArrayList<>(scanResults));
    }

    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        // A full link map makes the new connect fail here, whereas FastBle's LRU map disconnects
        // its eldest device to make room; failures at this point reach only the onConnectFail
        // overload without a device.
        if (device == null || device.getDevice() == null || links.size() >= maxConnectCount) {
            callback.onConnectFail(new BleException(BleException.ERROR_CODE_OTHER, "cannot connect"));
            return null;
        }
        Link link = new Link(device, callback);
        links.put(device.getMac(), link);
        link.gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), link);
        if (link.gatt == null) {
            links.remove(device.getMac());
            callback.onConnectFail(new BleException(BleException.ERROR_CODE_GATT, "connectGatt failed"));
            return null;
        }
        main.postDelayed(link.timeout, Math.max(operateTimeout, 10000));
        return link.gatt;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        return link == null ? null : link.gatt;
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        // There is no 23 to 512 range check on mtu as in FastBle; the platform's requestMtu
        // decides.
        if (link == null || !link.connected) {
            callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected"));
            return;
        }
        link.mtuCallback = callback;
        if (!link.gatt.requestMtu(mtu)) {
            link.mtuCallback = null;
            callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT, "requestMtu failed"));
        }
    }

    private BluetoothGattCharacteristic characteristic(Link link, String service, String chr) {
        if (link == null || link.gatt == null) return null;
        BluetoothGattService s = link.gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(chr));
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic c = characteristic(link, uuidService, uuidNotify);
        if (c == null || !link.gatt.setCharacteristicNotification(c, true)) {
            main.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found")));
            return;
        }
        BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(d);
        }
        // Success is posted without waiting for the descriptor write to finish, unlike FastBle,
        // which reports it from onDescriptorWrite.
        link.notifyCallbacks.put(c.getUuid(), callback);
        // callbacks come on the main thread, whatever thread asked
        main.post(callback::onNotifySuccess);
    }

    public boolean stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic c = characteristic(link, uuidService, uuidNotify);
        if (c == null) return false;
        link.notifyCallbacks.remove(c.getUuid());
        // Only the local notification flag is cleared; no descriptor write turns notifications off
        // on the device, as FastBle does.
        return link.gatt.setCharacteristicNotification(c, false);
    }

    /** Writes data, cut into splitSize pieces when split is set, one piece after the other. */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, boolean split, int splitSize,
                      BleWriteCallback callback, boolean noResponse, long intervalMs) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic c = characteristic(link, uuidService, uuidWrite);
        if (c == null || data == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found"));
            return;
        }
        List<byte[]> pieces = new ArrayList<>();
        int size = split && splitSize > 0 ? splitSize : Math.max(data.length, 1);
        for (int i = 0; i < data.length; i += size) {
            byte[] piece = new byte[Math.min(size, data.length - i)];
            System.arraycopy(data, i, piece, 0, piece.length);
            pieces.add(piece);
        }
        c.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writePiece(link, c, pieces, 0, callback, intervalMs);
    }

    private void writePiece(Link link, BluetoothGattCharacteristic c, List<byte[]> pieces, int index,
                            BleWriteCallback callback, long intervalMs) {
        byte[] piece = pieces.get(index);
        c.setValue(piece);
        if (!link.gatt.writeCharacteristic(c)) {
            main.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write failed")));
            return;
        }
        // onWriteSuccess here means the write was queued, and the next piece follows after
        // intervalMs alone; FastBle reports from onCharacteristicWrite and can wait for it before
        // sending the next piece.
        main.post(() -> callback.onWriteSuccess(index + 1, pieces.size(), piece));
        if (index + 1 < pieces.size())
            main.postDelayed(() -> writePiece(link, c, pieces, index + 1, callback, intervalMs), Math.max(intervalMs, 0));
    }

    public void disconnect(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link == null) return;
        link.active = true;
        link.gatt.disconnect();
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            link.active = true;
            link.gatt.disconnect();
        }
    }

    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected, active;
        BleMtuChangedCallback mtuCallback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!connected) fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void fail(BleException e) {
            links.remove(device.getMac());
            main.removeCallbacks(timeout);
            if (gatt != null) gatt.close();
            // Both overloads fire for one failure; FastBle's callback has only the one taking the
            // device.
            callback.onConnectFail(device, e);
            callback.onConnectFail(e);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!gatt.discoverServices()) fail(new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        links.remove(device.getMac());
                        gatt.close();
                        callback.onDisConnected(active, device, gatt, status);
                    } else {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "discover status " + status));
                    return;
                }
                connected = true;
                main.removeCallbacks(timeout);
                callback.onConnectSuccess(device, gatt, status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> {
                BleMtuChangedCallback cb = mtuCallback;
                mtuCallback = null;
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onMtuChanged(mtu);
                else cb.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT, "mtu status " + status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            main.post(() -> {
                BleNotifyCallback cb = notifyCallbacks.get(c.getUuid());
                if (cb != null) cb.onCharacteristicChanged(value);
            });
        }
    }
}
