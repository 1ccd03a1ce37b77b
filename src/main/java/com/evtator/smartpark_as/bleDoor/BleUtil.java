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

    /** UUID field = MD5(phone + secretCode); major/minor = the phone's last 8 digits */
    public static AdvertiseData createIBeaconAdvertiseDataForEncryptMac(String phone, String secretCode) {
        byte[] md5 = HexUtil.hexStringToBytes(Md5Util.getMd5(phone + secretCode));
        long high = 0, low = 0;
        for (int i = 0; i < 8; i++) {
            high = (high << 8) | (md5[i] & 0xFF);
            low = (low << 8) | (md5[i + 8] & 0xFF);
        }
        String digits = phone.length() >= 8 ? phone.substring(phone.length() - 8) : phone;
        int tail = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        return createIBeaconAdvertiseData(new UUID(high, low), (short) (tail >> 16), (short) tail, (byte) -59);
    }

    /** minutes since 1970-01-01 UTC, as 8 hex digits (4 bytes, high byte first) */
    public static String getCurMinute() {
        return String.format("%08x", (int) (System.currentTimeMillis() / 60000));
    }
}
