/* Stand-in for the FastBle library (com.clj.fastble, not served by any registry): the members this app calls, written over android.bluetooth. */
package com.clj.fastble.utils;

import android.util.Log;

public class BleLog {
    public static boolean isPrint = true;

    public static void d(String msg) {
        if (isPrint && msg != null) Log.d("FastBle", msg);
    }

    public static void e(String msg) {
        if (isPrint && msg != null) Log.e("FastBle", msg);
    }
}
