/*
 * A settings row that shows a name and an on/off image button. Every constructor inflates the
 * layout into this view and caches the text and button, so the other methods can be called right
 * after construction. The on state lives in mIsOn, and the button image only follows it when
 * setSwitchState is called.
 */
package com.evtator.smartpark_as.groupmanager;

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

	public boolean getSwitchState() {
		return mIsOn;
	}
	
	/**
	 * Toggles the stored state on each tap; because a view keeps a single click listener, a later
	 * setOnSwitchClickListener call replaces this toggle.
	 */
	public void setDefaultSwitchClickListener() {
		setOnSwitchClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSwitchState(!getSwitchState());
			}
		});
	}
	
	public void setOnSwitchClickListener(View.OnClickListener listener) {
		mSwitchBtn.setOnClickListener(listener);
	}
	
	public void hideBottomLine() {
		this.findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}
	
	/**
	 * Margins are start and end, so they follow layout direction; the params must be set back for
	 * the change to be laid out.
	 */
	public void updateLeftAndRightSpace(int left, int right) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTvName.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMarginStart(left);
            mTvName.setLayoutParams(layoutParams);
        }
        layoutParams = (RelativeLayout.LayoutParams)mSwitchBtn.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMarginEnd(right);
            mSwitchBtn.setLayoutParams(layoutParams);
        }
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.switch_setting_item, this);
		mTvName = (TextView) findViewById(R.id.name);
		mSwitchBtn = (ImageButton) findViewById(R.id.switchBtn);
	}

	public void updateName(String name) {
		mTvName.setText(name);
	}

	/**
	 * Until the first call, mIsOn is false but the button shows whatever image the layout gives
	 * it.
	 */
	public void setSwitchState(boolean isOn) {
		mIsOn = isOn;
		if (mIsOn) {
			mSwitchBtn.setImageResource(R.mipmap.switch_on);
		} else {
			mSwitchBtn.setImageResource(R.mipmap.switch_off);
		}
	}
}
