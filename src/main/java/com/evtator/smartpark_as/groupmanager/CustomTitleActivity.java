/*
 * Base activity for screens with a custom title bar. initTitleBar loads the create_titlebar layout
 * into the window title, sets its text and gives it a back button that finishes with a slide
 * animation. The title setters look their views up by id and do nothing when a view is absent. Two
 * dialog helpers are included: an input dialog that hands the edited text to an
 * InputDialogListener, and a message dialog that closes itself after two seconds.
 */
package com.evtator.smartpark_as.groupmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.smartpark_as.BaseActivity;
import com.evtator.smartpark_as.R;

/**
 * 自定义标题的activity基类，使用此功能的activity都可继承此activity.
 */
public class CustomTitleActivity extends BaseActivity {

    public boolean mBusyState = false;
    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.create_title_bar);
    }

    @Override
    public void initTitleBar(int resId) {
        // Places the create_titlebar layout in the window's custom title area. The title, back and
        // next views used by the setters below come from that layout, so it has to be in place
        // before they are called.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.create_titlebar);
        setTitleText(resId);
        setDefaultBackListener();
    }

    @Override
    public void initTitleBar(String text) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.create_titlebar);
        setTitleText(text);
        setDefaultBackListener();
    }

    /**
     * Pre-fills the field with oldData and applies the given input type. Only the confirm button
     * calls the listener, with the current text. Cancel just closes the dialog, so the listener
     * must be non-null only for the confirm path.
     */
    public void showInputDialog(String oldData, int inputType, final InputDialogListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_modify_data, null);
        final EditText edit = (EditText) layout.findViewById(R.id.edit);
        edit.setInputType(inputType);
        edit.setText(oldData);
        builder.setView(layout);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                confirmListener.confirm(edit.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

	@Override
    public void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The surrounding newlines pad the message above and below inside the dialog.
        builder.setMessage("\n" + msg + "\n");
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // Captures this particular dialog so the delayed task closes it 2000 ms after its own
        // show. A later call reassigns mAlertDialog, and the task still closes this dialog rather
        // than the newer one.
        final AlertDialog shownDialog = mAlertDialog;
        new Handler().postDelayed(new Runnable() {
        	public void run() {
        		shownDialog.dismiss();
        	}
        }, 2000);
    }

    /**
     * Tapping back closes the screen and plays the slide-in-left / slide-out-right transition
     * instead of the default one.
     */
    private void setDefaultBackListener(){
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.slide_in_left,R.animator.slide_out_right);
            }
        });
    }

    /**
     * 设置标题的文字
     * @param resId  文字resid
     */
    @Override
    public void setTitleText(int resId) {
        // A null lookup means the current layout has no title view, and the call is then silently
        // skipped.
        TextView mTilte = (TextView) findViewById(R.id.title);
        if(mTilte!=null){
            mTilte.setText(resId);
            mTilte.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置标题的文字
     * @param str  文字string
     */
    @Override
    public void setTitleText(String str) {
        TextView mTilte = (TextView) findViewById(R.id.title);
        if(mTilte!=null){
            mTilte.setText(str);
            mTilte.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置标题的背景
     * @param drawable  标题背景
     */
    @Override
    public void setTitleBackground(Drawable drawable){
        LinearLayout title_layout = (LinearLayout)findViewById(R.id.titlebar);
        if(title_layout!=null){
            title_layout.setBackground(drawable);
            title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题的回退按钮的事件响应函数
     * @param mBackListener  按钮的事件响应函数
     */
    public void setTitleBackBtnClickListener(View.OnClickListener mBackListener) {
        ImageView mBackBtn = (ImageView) findViewById(R.id.back_img);
        if(mBackBtn!=null){
            mBackBtn.setVisibility(View.VISIBLE);
            mBackBtn.setOnClickListener(mBackListener);
            // The listener is recorded in mBackListener only when the button exists.
            this.mBackListener = mBackListener;
        }
    }

    public void setTitleBackBtnHide(){
        ImageView mBackBtn = (ImageView) findViewById(R.id.back_img);
        if(mBackBtn!=null){
            // INVISIBLE keeps the button's space in the title bar. Clearing mBackListener keeps it
            // consistent with the hidden button.
            mBackBtn.setVisibility(View.INVISIBLE);
            this.mBackListener = null;
        }
    }

    public void setTitleFuncBtnClickListener(String str, View.OnClickListener mFuncListener) {
    }

    @Override
    public void setTitleNextBtnClickListener(String str, View.OnClickListener mFuncListener, boolean isStr){
    }

    /**
     * 下一条文字按钮的事件响应
     * @param mNextBtnListener  按钮的事件响应函数
     */
    @Override
    public void setTitleNextBtnClickListener(String text, View.OnClickListener mNextBtnListener) {
    	// Sets the text, shows the view and attaches the listener in one step. Nothing happens if
    	// the layout has no next_text view.
    	TextView mView = (TextView) findViewById(R.id.next_text);
    	if(mView!=null){
    		mView.setText(text);
    		mView.setVisibility(View.VISIBLE);
    		mView.setOnClickListener(mNextBtnListener);
    	}
    }

    /**
     * 下一条图标按钮的事件响应
     * @param id  图标资源id
     * @param mNextBtnListener  按钮的事件响应函数
     */
    @Override
    public void setTitleNextImageBtnClickListener(int id, View.OnClickListener mNextBtnListener){
        ImageView mBtn = (ImageView) findViewById(R.id.next_img);
        if(mBtn!=null){
            mBtn.setImageResource(id);
            mBtn.setVisibility(View.VISIBLE);
            mBtn.setOnClickListener(mNextBtnListener);
        }
    }

    public void setTitleNextBtnShow(){
    }

    public void setTitleNextBtnHide(){
    }

    /**
     * Callback for showInputDialog, given the edited text when the user confirms.
     */
    public interface InputDialogListener {
    	void confirm(String newData);
    }
}
