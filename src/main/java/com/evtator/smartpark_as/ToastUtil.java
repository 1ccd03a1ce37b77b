/*
 * Shows toasts through one shared static Toast. When the same text is asked for again within a
 * short window, the existing toast is reused instead of queueing a new one.
 */
package com.evtator.smartpark_as;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;
    public static String Tag = ToastUtil.class.getSimpleName();

    /**
     * Text of the current toast, used to spot a repeat. It is cleared only by the handler's
     * delayed message, and that message is scheduled only on the repeat path.
     */
    private static String toastText;
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                Log.d(Tag,"clear toastText");
                toastText = null;
            }
        }
    };

    public static void ShowMsg(Context context,String text,int time){
        ShowMsg(context, text,time,0);
    }

    public static void ShowMsg(Context context,String text,int time,int gravity){
        if(mToast == null){
            mToast = Toast.makeText(context,text,time);
            if(gravity != 0)
                mToast.setGravity(gravity,0,0);
            toastText = text;
        }else{
            if(gravity != 0)
                mToast.setGravity(gravity,0,0);
            // Repeat within the window: the same toast is shown again and the 500 ms timer that
            // clears toastText restarts. For example, "A" then "A" reuses the toast, and a third
            // "A" 600 ms later creates a fresh one.
            if(!TextUtils.isEmpty(toastText) && text.equals(toastText)){
                mToast.setText(text);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0,500);
            }else{
                mToast = Toast.makeText(context,text,time);
                toastText = text;
            }
        }
        mToast.show();
    }
}
