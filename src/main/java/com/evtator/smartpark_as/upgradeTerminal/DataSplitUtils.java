package com.evtator.smartpark_as.upgradeTerminal;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The firmware image cut into blocks of packLen bytes (the last one shorter), taken one by one:
 * unlike the raw data transfer's split, no header packet and no sequence numbers, since the
 * terminal writes the blocks straight after the size header.
 */
public class DataSplitUtils {
    private final Queue<byte[]> packs = new LinkedList<>();
    private int total;

    public void splitWrite(byte[] data, int packLen) {
        packs.clear();
        for (int off = 0; off < data.length; off += packLen) {
            packs.add(Arrays.copyOfRange(data, off, Math.min(data.length, off + packLen)));
        }
        total = packs.size();
    }

    public int getTotalPackCount() {
        return total;
    }

    public int getRetainPackCount() {
        return packs.size();
    }

    /** the next block, null once all are taken */
    public byte[] getPackData() {
        return packs.poll();
    }
}
