/* Stand-in for the FastBle library (com.clj.fastble, not served by any registry): the members this app calls, written over android.bluetooth. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
