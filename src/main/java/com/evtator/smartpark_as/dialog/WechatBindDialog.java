/*
 * Shows a prompt from the bind_wechar_dialog layout with cancel and ensure buttons and passes the
 * choice to CallBack as false or true. It extends the platform android.app.DialogFragment, not the
 * androidx one.
 */
package com.evtator.smartpark_as.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;

public class WechatBindDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private CallBack callBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not dismiss the dialog, but Back still cancels it because onKey consumes
        // nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.bind_wechar_dialog, null, false);
        final TextView cancle = view.findViewById(R.id.cancle);
        final TextView ensure = view.findViewById(R.id.ensure);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button only notifies the callback and does nothing when none is set;
                // dismissal is left to the caller.
                if (callBack != null){
                    callBack.userChoose(false);
                }
            }
        });

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null){
                    callBack.userChoose(true);
                }
            }
        });
        return view;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }



    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false for every key, so Back and all other keys get default dialog handling.
        return false;
    }

    public interface CallBack{
        void userChoose(boolean b);
    }
}
