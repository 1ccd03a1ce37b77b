/*
 * Static helpers that build BLE advertising settings and payloads, keeping no state.
 * createAdvSettings produces balanced-mode, high-power settings. createScanAdvertiseData packs
 * major, minor and TX power into service data under a given UUID. createIBeaconAdvertiseData lays
 * out a 23-byte manufacturer payload from a UUID, major, minor and power.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class BleUtil {

    private static final String TAG = "BeaconBroadcastManager";

    // setting
    public static AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis ) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        builder.setConnectable(connectable);
        builder.setTimeout(timeoutMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings mAdvertiseSettings = builder.build();
        if (mAdvertiseSettings == null) {
            Log.e(TAG, "mAdvertiseSettings == null");
        }
        return mAdvertiseSettings;
    }


    // 广播数据，通常包括主值、次值、TxPowe
    public static AdvertiseData createScanAdvertiseData(String uuid, short major, short minor,byte txpower){
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.setIncludeDeviceName(true );  

        //设置广播服务数据
        byte[] serviceData = new byte[5];
        ByteBuffer bb = ByteBuffer.wrap(serviceData);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putShort(major);
        bb.putShort(minor);
        bb.put(txpower);
        builder.addServiceData(ParcelUuid.fromString(uuid), serviceData);
        return builder.build();
    }


    // 广播数据，通常包括主值、次值、TxPowe
    public static AdvertiseData createIBeaconAdvertiseData(UUID proximityUuid, short major, short minor, byte txPower) {
        // The UUID becomes 32 lowercase hex digits split into single characters.
        String uuid[] =  proximityUuid.toString().replaceAll("-","").toLowerCase().split("");
        byte buffer[] = new byte[16];
        int i = 0;
        // split("") gives a leading "" only on old Java/Android versions
        for (int j = uuid[0].isEmpty() ? 1 : 0; j < uuid.length;){
            // Each pair of hex digits forms one byte, high nibble first: "a" and "f" give 0xaf,
            // and 32 digits fill all 16 bytes.
            byte value = (byte)(Integer.parseInt(uuid[j],16)<<4|Integer.parseInt(uuid[j+1],16));
            buffer[i] = value;
            j += 2;
            i++;
        }
        // Major and minor are written big-endian, so 0x0102 becomes 01 02.
        byte[] major1 = new byte[]{
                (byte) (major >> 8),
                (byte) (major & 255)
        };
        byte[] minor1 = new byte[]{
                (byte) (minor >> 8),
                (byte) (minor & 255)
        };
        byte[] power =new byte[]{
                txPower
        };
        // Layout: bytes 0-1 hold the fixed prefix, 2-17 the UUID, 18-19 major, 20-21 minor, and
        // byte 22 the power.
        byte[] advertisingBytes = new byte[23];
        System.arraycopy(new byte[]{0x02,0x15},0,advertisingBytes,0,2);
        System.arraycopy(buffer,0,advertisingBytes,2,16);
        System.arraycopy(major1,0,advertisingBytes,18,2);
        System.arraycopy(minor1,0,advertisingBytes,20,2);
        System.arraycopy(power,0,advertisingBytes,22,1);

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        // The payload is added as manufacturer data under id 76, and the device name is left out.
        builder.addManufacturerData(76,advertisingBytes);
        builder.setIncludeDeviceName(false);
        return builder.build();
    }


}
