package com.evtator.smartpark_as.bleDoor;

import android.bluetooth.le.AdvertiseData;

import com.evtator.smartpark_as.utils.Md5Util;
import com.evtator.smartpark_as.utils.HexUtil;

import java.util.UUID;

/**
 * iBeacon advertising payloads for the BLE door. The plain iBeacon frame comes from the
 * install module's BleUtil; the two door requests put their data in its UUID field.
 */
public class BleUtil extends com.evtator.smartpark_as.installDevice.terminalRegister.BleUtil {
    /** UUID field of "tell me your mac": all 0xFF */
    private static final UUID REQUEST_MAC = new UUID(-1L, -1L);

    public static AdvertiseData createIBeaconAdvertiseDataForRequestMac() {
        return createIBeaconAdvertiseData(REQUEST_MAC, (short) 0, (short) 0, (byte) -59);
    }

    /** UUID field = MD5(mac tail + key); major/minor = the three mac tail bytes (hex) */
    public static AdvertiseData createIBeaconAdvertiseDataForEncryptMac(String macTail, String secretCode) {
        byte[] md5 = HexUtil.hexStringToBytes(Md5Util.getMd5(macTail + secretCode));
        long high = 0, low = 0;
        for (int i = 0; i < 8; i++) {
            high = (high << 8) | (md5[i] & 0xFF);
            low = (low << 8) | (md5[i + 8] & 0xFF);
        }
        byte[] tail = HexUtil.hexStringToBytes(macTail);
        short major = tail != null && tail.length >= 2 ? (short) (((tail[0] & 0xFF) << 8) | (tail[1] & 0xFF)) : 0;
        short minor = tail != null && tail.length >= 3 ? (short) (tail[2] & 0xFF) : 0;
        return createIBeaconAdvertiseData(new UUID(high, low), major, minor, (byte) -59);
    }

    /** minutes since 1970-01-01 UTC, as 8 hex digits (4 bytes, high byte first) */
    public static String getCurMinute() {
        return String.format("%08x", (int) (System.currentTimeMillis() / 60000));
    }
}
