/*
 * Settings row that inflates a layout holding a name label and an image switch button, and keeps
 * the on/off state in mIsOn. Each constructor inflates the layout first, so the view fields are
 * set before any other method runs. setSwitchState stores the state and swaps the button image.
 * Clicks do nothing until setDefaultSwitchClickListener or setOnSwitchClickListener installs a
 * listener.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartpark_as.R;

public class SwitchSettingItem extends RelativeLayout {
    private TextView mTvName = null;
    private ImageButton mSwitchBtn = null;
    /**
     * Starts false, but no image is set until setSwitchState is first called, so the button at
     * first shows whatever image the layout gives it.
     */
    private boolean mIsOn = false;

    public SwitchSettingItem(Context context) {
        super(context);
        initView(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean getSwitchState(){
        return mIsOn;
    }

    /**
     * Toggles on each click. For example, a click while off calls setSwitchState(true), which
     * shows switch_on.
     */
    public void setDefaultSwitchClickListener() {
        setOnSwitchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchState(!getSwitchState());
            }
        });
    }

    /**
     * Replaces any earlier listener, including the default toggle. A custom listener must call
     * setSwitchState itself if the state should change.
     */
    public void setOnSwitchClickListener(OnClickListener listener) {
        mSwitchBtn.setOnClickListener(listener);
    }

    /**
     * Needs the inflated layout to contain a view with id bottom_line.
     */
    public void hideBottomLine() {
        findViewById(R.id.bottom_line).setVisibility(GONE);
    }

    /**
     * left becomes the label's start margin and right becomes the button's end margin, in pixels;
     * start and end follow the layout direction. setLayoutParams is called again so the new
     * margins trigger a relayout.
     */
    public void updateLeftAndRightSpace(int left, int right) {
        LayoutParams lp = (LayoutParams) ((LayoutParams) mTvName.getLayoutParams());
        if (lp != null) {
            lp.setMarginStart(left);
            mTvName.setLayoutParams(lp);
        }

        lp = (LayoutParams) ((LayoutParams) mSwitchBtn.getLayoutParams());
        if (lp != null) {
            lp.setMarginEnd(right);
            mSwitchBtn.setLayoutParams(lp);
        }
    }

    /**
     * Inflates with this view as the parent, so the layout's views are attached under this row
     * before the lookups by id.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.switch_setting_item, this);

        mTvName = findViewById(R.id.name);
        mSwitchBtn = findViewById(R.id.switchBtn);
    }

    public void updateName(String name) {
        mTvName.setText(name);
    }

    public void setSwitchState(boolean on){
        mIsOn = on;
        if (mIsOn) {
            mSwitchBtn.setImageResource(R.mipmap.switch_on);
        } else {
            mSwitchBtn.setImageResource(R.mipmap.switch_off);
        }
    }
}
