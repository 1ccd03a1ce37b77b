/*
 * Base activity that puts a custom title bar on install screens and offers helpers for toasts and
 * short-lived message dialogs. onCreate asks the window for a custom title, and a subclass then
 * calls initTitleBar to load the title layout, set the text and wire the back button to finish
 * with a slide animation. Every title setter looks its view up by id and does nothing when the
 * view is absent, for example before initTitleBar has loaded the layout. Back-button changes are
 * mirrored into the inherited mBackListener field.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;

public class CustomTitleActivity extends InstallBaseActivity {
    public boolean mBusyState = false;

    /**
     * Last dialog shown by showMessageDialog; each call replaces it.
     */
    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so subclasses must call
        // super.onCreate before setting their content.
        setTheme(R.style.create_title_bar);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    public void initTitleBar(int titleId) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.create_install_titlebar);
        setTitleText(titleId);
        setDefaultBackListener();
    }

    public void initTitleBar(String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.create_install_titlebar);
        setTitleText(title);
        setDefaultBackListener();
    }

    //显示信息对话框
    public void showMessageDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("\n"+msg+"\n");
        dialog.setCancelable(true);

        // A final local is kept so the delayed task closes this dialog even if a later call has
        // replaced mAlertDialog.
        final AlertDialog shownDialog = dialog.create();
        mAlertDialog = shownDialog;
        mAlertDialog.show();

        // The Handler binds to the calling thread's looper, so call this on the UI thread; the
        // dialog closes after 2000 ms unless the user cancels it first.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                shownDialog.dismiss();
            }
        }, 2000);
    }

    private void setDefaultBackListener() {
        setTitleBackBtnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Called right after finish so the slide animations replace the default exit
                // transition.
                overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
            }
        });
    }

    /**
     * 显示Toast消息
     * @param msg int
     **/
    @Override
    protected void reportToast(int msg) {
        // Resolves the string resource and delegates to the String overload; an id that is not a
        // string resource throws Resources.NotFoundException.
        reportToast(getResources().getString(msg));
    }

    /**
     * 显示Toast消息
     * @param msg String
     **/
    @Override
    public void reportToast(String msg) {
        Toast.makeText(CustomTitleActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置标题
     * @param titleId int
     **/
    public void setTitleText(int titleId) {
        TextView t = (TextView) findViewById(R.id.title);
        if(t!=null){
            t.setText(titleId);
            t.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题
     * @param titleText String
     **/
    public void setTitleText(String titleText) {
        TextView t = (TextView) findViewById(R.id.title);
        if(t!=null){
            t.setText(titleText);
            t.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题背景
     * @param bg Drawable
     **/
    public void setTitleBackground(Drawable bg) {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        if(titleBar!=null){
            titleBar.setBackground(bg);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题的左按钮的点击监听
     * @param listener OnClickListener
     **/
    public void setTitleBackBtnClickListener(View.OnClickListener listener) {
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        if(backBtn!=null){
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(listener);
            // The listener is stored only when the button exists, so mBackListener stays in step
            // with what is on screen.
            mBackListener = listener;
        }
    }

    /**
     * 设置标题左按钮隐藏
     **/
    public void setTitleBackBtnHide() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        if(backBtn!=null){
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not
            // shift.
            backBtn.setVisibility(View.INVISIBLE);
            mBackListener = null;
        }
    }

    /**
     * 设置标题右按钮的点击监听
     * @param caption  按钮文字
     * @param listener OnClickListener
     **/

    public void setTitleFuncBtnClickListener(String caption, View.OnClickListener listener) {
        TextView funcBtn = (TextView) findViewById(R.id.func_button);
        if(funcBtn!=null){
            funcBtn.setText(caption);
            funcBtn.setVisibility(View.VISIBLE);
            funcBtn.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题下一步按钮的点击监听（显示图标，没有文字）
     * @param resId 图标资源ID
     * @param listener OnClickListener
     **/
    public void setTitleNextImageBtnClickListener(int resId, boolean isEnable, View.OnClickListener listener) {
        // Drives the icon-only next button (next_step), which is separate from the text button
        // handled by the methods below.
        ImageButton nextBtn = (ImageButton) findViewById(R.id.next_step);
        if(nextBtn!=null){
            nextBtn.setImageResource(resId);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(isEnable);
            nextBtn.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题下一步按钮的点击监听
     * @param caption 按钮文字
     * @param listener OnClickListener
     **/
    public void setTitleNextBtnClickListener(String caption, boolean isEnable, View.OnClickListener listener) {
        Button nextBtn = (Button) findViewById(R.id.next_step_tv);
        if(nextBtn!=null){
            nextBtn.setText(caption);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(isEnable);
            // The colours are ARGB: 0xffffffff is opaque white, and 0x66666666 is grey at alpha
            // 0x66, about 40%, so a disabled button looks faded.
            if(isEnable){
                nextBtn.setTextColor(0xffffffff);
            }else{
                nextBtn.setTextColor(0x66666666);
            }
            nextBtn.setOnClickListener(listener);
        }
    }

    /**
     * Same job with the parameters in a different order, but the text colour is left unchanged, so
     * it keeps whatever an earlier call set.
     */
    public void setTitleNextBtnClickListener(String caption, View.OnClickListener listener, boolean isEnable) {
        Button nextBtn = (Button) findViewById(R.id.next_step_tv);
        if(nextBtn!=null){
            nextBtn.setText(caption);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setOnClickListener(listener);
            nextBtn.setEnabled(isEnable);
        }
    }

    /**
     * 设置标题下一步按钮隐藏
     **/
    public void setTitleNextBtnHide() {
        // Only the text next button is hidden here; the icon button from
        // setTitleNextImageBtnClickListener is left as it is.
        Button nextBtn = (Button) findViewById(R.id.next_step_tv);
        if(nextBtn!=null){
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置标题下一步按钮显示
     **/
    public void setTitleNextBtnShow() {
        Button nextBtn = (Button) findViewById(R.id.next_step_tv);
        if(nextBtn!=null){
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

}
