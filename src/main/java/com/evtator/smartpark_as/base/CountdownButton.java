/*
 * Implements a button that, when clicked, disables itself and counts down once a second, showing
 * the remaining seconds plus a suffix. At the end it re-enables and restores its original label. A
 * java.util.Timer ticks on a background thread and only posts a message to the Handler, so text
 * and enabled-state changes happen on the thread that created the handler. length holds the
 * milliseconds left, and initLength is the value every reset restores.
 */
package com.evtator.smartpark_as.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownButton extends AppCompatButton implements View.OnClickListener {
    /**
     * Remaining time in milliseconds, counted down by 1000 per tick and reset to initLength when
     * the countdown ends or stop is called.
     */
    private long length = 1000 * 120;
    private long initLength = 1000 * 120;

    private String beforeText = "获取验证码";
    private String afterText = "秒";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the current seconds before subtracting. Example: length 3000 shows "3秒", "2秒"
            // and "1秒" on successive ticks. On the next tick it sets "0秒" and drops to -1000,
            // which triggers the reset in the same message, so zero is never drawn.
            CountdownButton.this.setText(length / 1000 + afterText);
            length -= 1000;

            if (length < 0) {
                CountdownButton.this.setEnabled(true);
                CountdownButton.this.setText(beforeText);
                clearTimer();
                length = initLength;
            }
        }
    };

    private View.OnClickListener onClickListener;
    private Timer timer;
    private TimerTask timerTask;

    public CountdownButton(Context context) {
        super(context);
        initView();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化按钮UI
     */
    private void initView() {
        // Text set in the layout, if any, becomes the idle label in place of the built-in default.
        if (!TextUtils.isEmpty(this.getText())) {
            beforeText = this.getText().toString().trim();
        }
        this.setText(beforeText);
        // The button listens to itself. Outside code should use setOnCountButtonClickListener,
        // because calling setOnClickListener again would replace the countdown trigger.
        this.setOnClickListener(this);
    }

    private void initTimer() {
        // A fresh Timer and task are built on each start, because a cancelled Timer cannot be
        // scheduled again.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Sets both the current and the reset value in milliseconds, so the next countdown starts from
     * it.
     */
    public void setLength(long length) {
        this.initLength = length;
        this.length = length;
    }

    public void setBeforeText(String beforeText) {
        this.beforeText = beforeText;
    }

    public void setAfterText(String afterText) {
        this.afterText = afterText;
    }

    public void setOnCountButtonClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // The countdown starts before the outside listener runs, so the listener sees the button
        // already disabled.
        start();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void start() {
        initTimer();
        this.setText(length / 1000 + afterText);
        this.setEnabled(false);
        // Zero delay makes the first tick fire at once, then one tick per second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Ends the countdown early and restores the idle state exactly as a natural finish does.
     */
    public void stop() {
        this.setText(beforeText);
        this.setEnabled(true);
        clearTimer();
        length = initLength;
    }

    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the view leaves the window so ticks stop posting to a detached
        // button.
        clearTimer();
    }
}
