/*
 * Stands in for a BLE terminal inside Robolectric's Bluetooth shadows. The constructor registers a
 * named device on the default adapter, builds one primary GATT service and installs accept as the
 * device's connection interceptor. advertise hands a parsed scan record to every LE scan callback
 * present at that moment. When the app connects, accept exposes the service, wraps the app's GATT
 * callback and posts the connection notice to the main looper. Each write reaching the wrapper is
 * copied into written and passed to the responder, and a non-null answer returns to the app as a
 * notification through notifyApp. The gatt field is set only by a connection, so notifyApp needs
 * one to have happened.
 */
package com.evtator.smartpark_as;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * A BLE terminal played through Robolectric's Bluetooth shadows: it advertises, accepts the GATT
 * connection with one service whose characteristic is written to and notifies, and answers each
 * write with what the responder returns (null: no answer).
 */
public final class FakeTerminal {
    public final BluetoothDevice device;
    /**
     * Every value written, in arrival order, as copies taken inside the write callback.
     */
    public final List<byte[]> written = new ArrayList<>();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    /**
     * Defaults to answering nothing, so a terminal without respond only records writes.
     */
    private java.util.function.BiFunction<UUID, byte[], byte[]> responder = (u, w) -> null;
    /**
     * Null until the app connects; set by accept and read by notifyApp and gatt().
     */
    private BluetoothGatt gatt;

    public FakeTerminal(String mac, String name, UUID serviceUuid, UUID writeUuid, UUID notifyUuid, UUID... moreWrites) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shared default adapter is enabled before the device is taken from it by MAC.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic also carries PROPERTY_NOTIFY and a client characteristic
        // configuration descriptor. This lets it serve as the notify characteristic when both
        // UUIDs match.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        write.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        // With equal UUIDs, one characteristic does both jobs instead of a second one with the
        // same UUID being added.
        if (notifyUuid.equals(writeUuid)) {
            notify = write;
        } else {
            notify = new BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
        }
        // Extra write-only characteristics without descriptors, such as the HEAD and BODY
        // characteristics the firmware test passes.
        for (UUID more : moreWrites) {
            service.addCharacteristic(new BluetoothGattCharacteristic(more, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        // From here on, each GATT connection to this device passes through accept.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public void respond(Function<byte[], byte[]> responder) {
        // Adapts a data-only responder by ignoring the characteristic UUID.
        this.responder = (u, w) -> responder.apply(w);
    }

    /** answers by the characteristic written to */
    public void respond(java.util.function.BiFunction<UUID, byte[], byte[]> responder) {
        this.responder = responder;
    }

    /** one advertisement, handed to the running LE scans as the radio does */
    public void advertise(int rssi, byte[] scanRecord) throws Exception {
        // parseFromBytes is reached by reflection because it is hidden from the public SDK. The
        // record goes into a ScanResult with a zero timestamp.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) scanRecord);
        ScanResult result = new ScanResult(device, record, rssi, 0);
        for (android.bluetooth.le.ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        // The service is made discoverable and notifications on notify are allowed before the
        // app's callback is wrapped.
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        // Connection state, service discovery, MTU and notification events pass unchanged to the
        // app's callback; only writes are intercepted.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Cloned so that later setValue calls on the same characteristic cannot change the
                // recorded or answered bytes.
                byte[] data = c.getValue().clone();
                written.add(data);
                byte[] answer = responder.apply(c.getUuid(), data);
                if (answer != null) notifyApp(answer);
            }
        });
        // The connection notice is posted to the main looper, so it is delivered when that looper
        // next runs, not inside the interceptor call.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** a notification from the terminal */
    public void notifyApp(byte[] data) {
        // The value is set at once, but the callback runs later on the main looper with the gatt
        // captured now.
        notify.setValue(data);
        final BluetoothGatt g = gatt;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            BluetoothGattCallback cb = shadowOf(g).getGattCallback();
            cb.onCharacteristicChanged(g, notify);
        });
    }

    public BluetoothGatt gatt() {
        return gatt;
    }
}
