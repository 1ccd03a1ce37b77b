/*
 * Provides one settings row that inflates setting_item into itself, with a name, an optional
 * subtitle, an info value, an optional image, a bottom line, a "new" dot and a trailing icon. The
 * info value has two views, an EditText and a read-only TextView, and mInfoEditable decides which
 * one is visible. Getters, hints, input type and margin act on the visible view; setInfo, colour
 * and max width act on both. Rows start read-only.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartpark_as.R;

public class SettingItem extends RelativeLayout {

    private TextView mTvName = null;
    private float mMaxHeight = 500;
    private EditText mTvInfo = null;
    private TextView mInfoText = null;
    private TextView mSubDetailText = null;
    private ImageView infoImg;
    /**
     * Chooses which info view is shown and which one getInfo, setInfoHint, setInfoEditInputNum and
     * setInfoRightMargin use.
     */
    private boolean mInfoEditable = true;
    private ImageView mInfoIcon = null;
    private int screenW =0;
    /**
     * Returns the EditText even while the row is read-only and the field is hidden.
     */
    public EditText getEditInfo() {
        return mTvInfo;
    }
    public TextView getmSubDetailText() {
        return mSubDetailText;
    }

    public SettingItem(Context context) {
        super(context);
        initView(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this. Inflating with this as the root adds the layout's views to the
     * row, and setInfoEditable(false) makes rows start read-only.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_item, this);
        infoImg = (ImageView)findViewById(R.id.info_img);
        mTvName = (TextView) findViewById(R.id.name);
        mTvInfo = (EditText) findViewById(R.id.info);
        mInfoText = (TextView)findViewById(R.id.infoText);
        mInfoIcon = (ImageView)findViewById(R.id.infoicon);
        mSubDetailText = (TextView) findViewById(R.id.subDetail);
        setInfoEditable(false);
    }
    /**
     * Sets the image as a background and makes it visible.
     */
    public void setInfoImg(Integer resource) {
        infoImg.setBackgroundResource(resource);
        infoImg.setVisibility(View.VISIBLE);
    }


    public void setName(String name) {
        mTvName.setText(name);
        return;
    }

    public void setName(Spanned ss) {
        mTvName.setText(ss);
        return;
    }

    /**
     * String.valueOf turns the CharSequence text, including styled Spanned text, into a plain
     * String.
     */
    public String getName() {
        if (null != mTvName) {
            return String.valueOf(mTvName.getText());
        } else {
            return null;
        }
    }

    public void setName(int resid) {
        mTvName.setText(getContext().getResources().getString(resid));
        return;
    }

    /**
     * Null or empty text hides the subtitle; other text shows it.
     */
    public void setmSubDetailText(String text) {
        if(TextUtils.isEmpty(text)){
            mSubDetailText.setVisibility(View.GONE);
        }else{
            mSubDetailText.setText(text);
            mSubDetailText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes both info views so the value stays the same after switching edit mode.
     */
    public void setInfo(String info) {
        mTvInfo.setText(info);
        mInfoText.setText(info);
        return;
    }

    public void setInfoEditable(boolean editable) {
        mInfoEditable = editable;

        if (mInfoEditable) {
            mTvInfo.setVisibility(View.VISIBLE);
            mInfoText.setVisibility(View.GONE);
        } else {
            mTvInfo.setVisibility(View.GONE);
            mInfoText.setVisibility(View.VISIBLE);
        }
    }

    public void setInfoColor(int color) {
        mTvInfo.setTextColor(color);
        mInfoText.setTextColor(color);
    }

    /**
     * Reads only the visible view. Example: after setInfo("A") and the user typing "B" in edit
     * mode, this returns "B". Switching back to read-only makes it return "A".
     */
    public String getInfo() {
        if (mInfoEditable) {
            return mTvInfo.getText().toString();
        } else {
            return mInfoText.getText().toString();
        }
    }

    /**
     * In read-only mode this sets the TextView's actual text, which replaces any value from
     * setInfo.
     */
    public void setInfoHint(String info) {
        if (mInfoEditable) {
            mTvInfo.setHint(info);
        } else {
            mInfoText.setText(info);
        }
    }

    /**
     * Has no effect on a read-only row, and it is not reapplied if the row is made editable later.
     */
    public void setInfoEditInputNum() {
        if (mInfoEditable) {
            mTvInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Changes only the view that is visible now, so call it after setInfoEditable; nothing happens
     * if that view has no layout params.
     */
    public void setInfoRightMargin(int margin){
        RelativeLayout.LayoutParams paramInfo = null;
        if (mInfoEditable) {
            paramInfo = (RelativeLayout.LayoutParams)mTvInfo.getLayoutParams();
            if(null!=paramInfo){
                paramInfo.setMarginEnd(margin);
                mTvInfo.setLayoutParams(paramInfo);
            }
        }else{
            paramInfo = (RelativeLayout.LayoutParams)mInfoText.getLayoutParams();
            if(null!=paramInfo){
                paramInfo.setMarginEnd(margin);
                mInfoText.setLayoutParams(paramInfo);
            }
        }
    }

    public void setInfoMaxWidth(int width){
        mTvInfo.setMaxWidth(width);
        mInfoText.setMaxWidth(width);
    }

    public void hideBottomLine() {
        View view = findViewById(R.id.bottom_line);
        view.setVisibility(GONE);
    }

    /**
     * INVISIBLE hides the dot but keeps its space, so the row layout does not shift.
     */
    public void showNewMark(boolean isShow) {
        if (isShow) {
            findViewById(R.id.dot_iv).setVisibility(VISIBLE);
        }
        else {
            findViewById(R.id.dot_iv).setVisibility(INVISIBLE);
        }
    }

    /**
     * Like showNewMark, the icon is made INVISIBLE rather than GONE, so its space stays.
     */
    public void setMoreClicked(boolean isShow){
         if(isShow) {
             mInfoIcon.setVisibility(VISIBLE);
         }
         else {
            mInfoIcon .setVisibility(INVISIBLE);
         }

    }

}
