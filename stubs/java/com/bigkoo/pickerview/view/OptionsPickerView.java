/* Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): a dialog with up to three linked option wheels that reports the picked indexes. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Indexes from setSelectOptions take effect only at the next show(), unlike the library, which
 * moves its wheels at once; the dialog is rebuilt from platform NumberPickers on each show, and
 * picking a higher wheel puts the lower ones back to their first item.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final String title;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private int o1, o2, o3;
    private AlertDialog dialog;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        o1 = option1;
        o2 = option2;
        o3 = option3;
    }

    private static String text(Object o) {
        return o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
    }

    private void fill(int i, List<?> items, int selected) {
        NumberPicker wheel = wheels[i];
        wheel.setDisplayedValues(null);
        if (items == null || items.isEmpty()) items = Collections.singletonList("");
        String[] texts = new String[items.size()];
        for (int k = 0; k < texts.length; k++) texts[k] = text(items.get(k));
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private List<?> level2() {
        return options2 == null || o1 >= options2.size() ? null : options2.get(o1);
    }

    private List<?> level3() {
        return options3 == null || o1 >= options3.size() || o2 >= options3.get(o1).size() ? null : options3.get(o1).get(o2);
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            layout.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(0, options1, o1);
        fill(1, level2(), o2);
        fill(2, level3(), o3);
        wheels[0].setOnValueChangedListener((p, old, v) -> {
            o1 = v;
            o2 = o3 = 0;
            fill(1, level2(), 0);
            fill(2, level3(), 0);
        });
        wheels[1].setOnValueChangedListener((p, old, v) -> {
            o2 = v;
            o3 = 0;
            fill(2, level3(), 0);
        });
        wheels[2].setOnValueChangedListener((p, old, v) -> o3 = v);
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> listener.onOptionsSelect(o1, o2, o3, layout))
                .create();
        dialog.show();
    }
}
