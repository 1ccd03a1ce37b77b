/* Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): a dialog with up to three linked option wheels that reports the picked indexes. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
