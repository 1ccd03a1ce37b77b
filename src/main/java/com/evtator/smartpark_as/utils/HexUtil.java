/*
 * Converts between byte arrays and lowercase hex text, and reads a byte as unsigned.
 */
package com.evtator.smartpark_as.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String formatHexString(byte[] data) {
        if (data == null || data.length < 1)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking after the shift strips sign extension, so byte -1 gives 15 twice and becomes
            // "ff".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.trim().isEmpty()) {
            return null;
        }
        hexString = hexString.trim().toUpperCase();
        // Pairs are parsed from the start, so an odd last digit is dropped; a non-hex pair throws
        // NumberFormatException.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return d;
    }

    public static int byte2int(byte b) {
        return b & 0xFF;
    }
}
