/*
 * Horizontal row of three equal-width buttons for picking a door mode. A tap passes that button's
 * mode number to the listener, and setBtnStatus marks the mode currently in force.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The door's mode switch: three buttons, status 2 (常开), 3 (常闭) and 4 (正常, manual open
 * allowed). The selected one is marked; a tap reports its status to the listener.
 */
public class DoorStatusView extends LinearLayout {
    public interface StatusBtnClickListener {
        void onBtnClickListener(int type);
    }

    private static final int[] STATUS = {2, 3, 4};
    private static final String[] LABELS = {"常开", "常闭", "正常"};
    private final Button[] buttons = new Button[STATUS.length];
    /**
     * Null until set, and taps before then do nothing.
     */
    private StatusBtnClickListener listener;

    public DoorStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STATUS.length; i++) {
            // Copied into a final local so that each click handler keeps its own button's status.
            final int status = STATUS[i];
            buttons[i] = new Button(context);
            buttons[i].setText(LABELS[i]);
            buttons[i].setOnClickListener(v -> {
                if (listener != null) listener.onBtnClickListener(status);
            });
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setStatusBtnClickListener(StatusBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The current mode's button is selected and disabled, so tapping it cannot resend the mode
     * already in force. A status outside 2..4 leaves every button unselected and enabled.
     */
    public void setBtnStatus(int status) {
        for (int i = 0; i < STATUS.length; i++) {
            buttons[i].setSelected(STATUS[i] == status);
            buttons[i].setEnabled(STATUS[i] != status);
        }
    }
}
