/*
 * Shows a dialog with the user agreement page in a WebView and reports accept or decline through
 * CallBack. onCreateView makes the window title-less and transparent and blocks outside-tap and
 * Back dismissal. It then wires the two buttons to onClick. Neither button dismisses the dialog
 * here, so the callback owner decides what follows.
 */
package com.evtator.smartpark_as.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;

/**
 * 用户使用协议确认对话框
 */
public class UserUseControlDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private WebView webView;
    private TextView confirm, cancle;
    private CallBack callBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Together with onKey swallowing Back and the outside-touch setting above, the user can
        // only leave through the two buttons.
        dialog.setOnKeyListener(this);
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.user_use_control_dialog, null, false);
        webView = view.findViewById(R.id.webView);
        confirm = view.findViewById(R.id.confirm);
        cancle = view.findViewById(R.id.cancle);
        confirm.setOnClickListener(this);
        cancle.setOnClickListener(this);

        //加载用户协议webView
        String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType);
        // The page address is the H5 host for the current HttpUtil.hostType with the agreement
        // path appended.
        webView.loadUrl(url+"/puli/PuliUserAgreement.html");
        return view;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm:
                // With no callback set, both buttons do nothing.
                if (callBack != null){
                    callBack.userChoose(true);
                }
                break;
            case R.id.cancle:
                if (callBack != null){
                    callBack.userChoose(false);
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every Back key event so it never cancels the dialog, while other
        // keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public interface CallBack{
        void userChoose(boolean isConfirm);
    }
}
