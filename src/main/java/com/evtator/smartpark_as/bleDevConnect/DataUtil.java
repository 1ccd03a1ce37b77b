/*
 * Byte helpers for the device link: a table-driven CRC-8 checksum, signed and unsigned byte
 * conversion, and a comparison of the tails of two MAC addresses.
 */
package com.evtator.smartpark_as.bleDevConnect;

public class DataUtil {
    // CRC-8, polynomial x^8+x^2+x+1 (0x07), initial value 0
    private static final byte[] CRC8_TABLE = new byte[256];

    static {
        // Each entry is the CRC of the single byte i: eight shifts, XOR with 0x07 whenever bit 7
        // was set, and the byte cast drops bits shifted past bit 7. Example: i=1 reaches 0x80
        // after seven shifts, then 0x100^0x07 stores 0x07.
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) : (crc << 1);
            }
            CRC8_TABLE[i] = (byte) crc;
        }
    }

    public static byte CRC_Table(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // The & 0xFF turns the signed byte into an index in 0..255. An empty array gives 0.
            crc = CRC8_TABLE[(crc ^ b) & 0xFF] & 0xFF;
        }
        return (byte) crc;
    }

    public static int byteToInt(byte b) {
        // Example: byte -1 becomes 255.
        return b & 0xFF;
    }

    public static byte intToByte(int x) {
        return (byte) x;
    }

    /** True when the last three bytes of the two MAC addresses are the same (any separators, any case). */
    public static boolean checkMatchMacLst3Bytes(String mac1, String mac2) {
        if (mac1 == null || mac2 == null)
            return false;
        String a = mac1.replace(":", "").replace("-", "").toUpperCase();
        String b = mac2.replace(":", "").replace("-", "").toUpperCase();
        if (a.length() < 6 || b.length() < 6)
            return false;
        return a.substring(a.length() - 6).equals(b.substring(b.length() - 6));
    }
}
