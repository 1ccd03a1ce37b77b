/* Stand-in for the FastBle library (com.clj.fastble, not served by any registry): the members this app calls, written over android.bluetooth. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
