/* Stand-in for the FastBle library (com.clj.fastble, not served by any registry): the members this app calls, written over android.bluetooth. */
package com.clj.fastble.scan;

public class BleScanner {
    private static final BleScanner instance = new BleScanner();

    public static BleScanner getInstance() {
        return instance;
    }
}
