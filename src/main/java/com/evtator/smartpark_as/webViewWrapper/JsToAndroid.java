package com.evtator.smartpark_as.webViewWrapper;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object H5 pages reach (as "android_native" / "android_pay"): postMessage(action, data, type)
 * hands the three strings to the callback on the main thread; the shorter forms leave the rest null.
 */
public class JsToAndroid {
    public interface ControllCallBack {
        void callback(String action, String data, String type);
    }

    private final ControllCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsToAndroid(ControllCallBack callBack) {
        this.callBack = callBack;
    }

    @JavascriptInterface
    public void postMessage(final String action, final String data, final String type) {
        if (action == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.callback(action, data, type);
            }
        });
    }

    @JavascriptInterface
    public void postMessage(String action, String data) {
        postMessage(action, data, null);
    }

    @JavascriptInterface
    public void postMessage(String action) {
        postMessage(action, null, null);
    }
}
