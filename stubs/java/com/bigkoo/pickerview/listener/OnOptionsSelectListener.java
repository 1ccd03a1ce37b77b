/* Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): a dialog with up to three linked option wheels that reports the picked indexes. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
