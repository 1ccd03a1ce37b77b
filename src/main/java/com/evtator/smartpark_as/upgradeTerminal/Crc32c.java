/*
 * Computes CRC-32C over chunks: the lookup table is built once when the class loads, each update
 * folds more bytes into the running register, and getValue reads the result without ending the
 * run.
 */
package com.evtator.smartpark_as.upgradeTerminal;

/**
 * CRC-32C (Castagnoli, reflected polynomial 0x82F63B78), the checksum of a firmware image.
 */
public class Crc32c {
    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x82F63B78 : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    private int crc = 0xFFFFFFFF;

    public void update(byte[] data, int off, int len) {
        int c = crc;
        for (int i = off; i < off + len; i++) {
            c = (c >>> 8) ^ TABLE[(c ^ data[i]) & 0xFF];
        }
        crc = c;
    }

    public long getValue() {
        // Final inversion, masked to an unsigned long.
        return (~crc) & 0xFFFFFFFFL;
    }
}
