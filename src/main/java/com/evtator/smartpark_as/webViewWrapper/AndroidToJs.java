package com.evtator.smartpark_as.webViewWrapper;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Calls a page's JavaScript function with the non-null arguments (as JS strings) and hands
 * what it returns to the callback.
 */
public class AndroidToJs {
    public interface JsCallBack {
        void callBack(String result);
    }

    public static void sendToJs(WebView webView, String funcName, String arg1, String arg2, final JsCallBack callBack) {
        if (webView == null || funcName == null)
            return;
        StringBuilder script = new StringBuilder(funcName).append("(");
        if (arg1 != null) {
            script.append(JSONObject.quote(arg1));
        }
        if (arg2 != null) {
            script.append(arg1 != null ? "," : "").append(JSONObject.quote(arg2));
        }
        script.append(")");
        webView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callBack != null) callBack.callBack(value);
            }
        });
    }
}
