/*
 * Adds in-app payment to a web view page. The page calls the bridge registered as "android_pay",
 * and "payFunction" actions reach onPayJS while "goback" closes the activity. A WeChat payment
 * sends a PayReq through the WeChat SDK, and its outcome arrives later as a package-local
 * broadcast from WXPayEntryActivity. An Alipay payment runs PayTask.payV2 on a worker thread and
 * posts the result map to MyHandler on the main thread. Both paths end in showPayResult, which
 * hides the progress dialog and calls the page's gotoPaySuccess or gotoPayFail function.
 */
package com.evtator.smartpark_as.webViewWrapper;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.evtator.smartpark_as.wxapi.WXEntryActivity;
import com.evtator.smartpark_as.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebViewActivity extends CommonWebViewActivity{
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver wxReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册服务端微信支付完成后的本地广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WXPayEntryActivity.PAY_BY_WX_FINISHED_ACTION);
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if((intent.getAction()).equals(WXPayEntryActivity.PAY_BY_WX_FINISHED_ACTION)){
                    // The Integer.MIN_VALUE default matches none of the three codes. A broadcast
                    // without the extra, or with any other code, therefore leads to no
                    // showPayResult call.
                    int errcode = intent.getIntExtra(WXPayEntryActivity.WX_FINISH_ERRCODE_INT_EXTRA, Integer.MIN_VALUE);
                    if(errcode == WXPayEntryActivity.WX_PAY_ERRORCODE_SUCCESS){
                        showPayResult(1,"支付成功");
                    }else if(errcode == WXPayEntryActivity.WX_PAY_ERRORCODE_ERROR){
                        String errmsg = intent.getStringExtra(WXPayEntryActivity.WX_FINISH_ERRMSG_STRING_EXTRA);
                        showPayResult(0, errmsg);
                    }else if(errcode == WXPayEntryActivity.WX_PAY_ERRORCODE_CANCEL){
                        showPayResult(0, "用户取消");
                    }
                }
            }
        };
        // The overload that takes a flag exists from API 33. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering to this receiver, and WXPayEntryActivity sets this package on its
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxReceiver);
        // Drops any queued Alipay result, so that no result reaches the page of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        wxReceiver = null;
    }

    @Override
    protected void subClassInit(){
        Log.d("paylog", "subClassInit");
        // The callback receives the action, a function name and a JSON data string from page
        // script. For "goback" the activity only finishes.
        webView.addJavascriptInterface(new JsToAndroid(new JsToAndroid.ControllCallBack() {
            @Override
            public void callback(String action, String funcname, String funcdata) {
                switch (action) {
                    case "payFunction":
                        onPayJS(funcname, funcdata);
                        break;
                    case "goback":
                        finish();
                }
            }
        }), "android_pay");
    }


    /**
     * Posts to the UI thread because the WebView is touched there. It passes no data and ignores
     * whatever the page returns.
     */
    public void sendToJs(final String funcname){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AndroidToJs.sendToJs(webView, funcname, null, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String data) {//js返回的参数
                    }
                });
            }
        });
    }

    /**
     * Only result == 1 counts as success; every other value makes the page call gotoPayFail.
     */
    public void showPayResult(int result,String txt){

        hidePayDialog();
        if(result == 1){
            sendToJs("gotoPaySuccess");
        }else {
            sendToJs("gotoPayFail");
        }
    }

    /**
     * Stays null while no dialog exists. hidePayDialog resets it, so the next showPayDialog builds
     * a new dialog.
     */
    private ProgressDialog mPayDialog = null;
    private static final int SDK_PAY_FLAG = 1;
    public  static final String ALI_APPID = "YOUR_ALIPAY_APP_ID";
    IWXAPI msgApi;
    public String mOrderInfo = null;
    /**
     * Created during field initialisation on the thread that constructs the activity, so messages
     * sent from the Alipay worker thread are handled on that thread's looper.
     */
    private Handler mHandler = new MyHandler(this);

    private void showPayDialog(){

        // If a dialog object already exists, it is reused and shown again.
        if(mPayDialog==null){
            mPayDialog = ProgressDialog.show(PayWebViewActivity.this, "", "...正在支付中...");
            // Not cancelable, so Back does not dismiss the dialog. The key listener turns Back
            // into a failed result instead, and it consumes every key event by returning true.
            mPayDialog.setCancelable(false);
            mPayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        showPayResult(0, "未完成");
                    }

                    return true;
                }
            });
            mPayDialog.show();
        }

        mPayDialog.show();
    }

    /**
     * Clears the reference only when the dialog is currently showing.
     */
    public void hidePayDialog(){
        if(mPayDialog!=null && mPayDialog.isShowing()){
            mPayDialog.dismiss();
            mPayDialog = null;
        }
    }
    /**
     * Expects dataObj to hold a "WXPay" object with the keys partnerid, prepayid, package,
     * noncestr, timestamp and sign. optString turns a missing key into an empty string. No result
     * is returned here.
     */
    public void getWxPayFromSDK(JSONObject dataObj) {
        msgApi = WXAPIFactory.createWXAPI(PayWebViewActivity.this, WXEntryActivity.APP_ID);
        msgApi.registerApp(WXEntryActivity.APP_ID);

        // Returns before showing the dialog, so in this case the page gets no success or fail
        // callback.
        if (!msgApi.isWXAppInstalled() || !msgApi.isWXAppSupportAPI()) {
            showMessageDialog("未安装微信或微信版本过低!");
            return;
        }

        showPayDialog();
        PayReq req = new PayReq();
        req.appId = WXEntryActivity.APP_ID;
        req.partnerId = dataObj.optJSONObject("WXPay").optString("partnerid");
        req.prepayId = dataObj.optJSONObject("WXPay").optString("prepayid");
        req.packageValue = dataObj.optJSONObject("WXPay").optString("package");
        req.nonceStr = dataObj.optJSONObject("WXPay").optString("noncestr");
        req.timeStamp = dataObj.optJSONObject("WXPay").optString("timestamp");
        req.sign = dataObj.optJSONObject("WXPay").optString("sign");

        // Hands the request to WeChat. The outcome comes back through WXPayEntryActivity.onResp
        // and the receiver registered in onCreate.
        msgApi.sendReq(req);
    }
    /**
     * funcname picks the provider, and any other name is ignored. If funcdata is not valid JSON,
     * the JSONException is caught, no dialog is shown and nothing is sent back to the page.
     */
    public void onPayJS(String funcname, String funcdata){
        Log.d("paylog","onPayJS "+funcname+",funcdata:"+funcdata);
        if(funcname.equals("requestWeixinPay")){
            try {
                JSONObject dataObj = new JSONObject(funcdata);
                getWxPayFromSDK(dataObj);
            } catch (JSONException e) {}
        }else if(funcname.equals("requestAliPay")){
            try {
                JSONObject dataObj = new JSONObject(funcdata);
                // Stores the order string in a field, because the worker thread started by
                // startPayAlia reads it from there.
                mOrderInfo = dataObj.optJSONObject("alipay").optString("orderInfo");
                startPayAlia();
            } catch (JSONException e) {}

        }
    }

    /**
     * payV2 blocks, so it runs on a new thread after the dialog is shown on the calling thread.
     */
    public void startPayAlia(){
        showPayDialog();
        MyRunnable mRunnable = new MyRunnable(this);
        new Thread(mRunnable).start();
    }

    /**
     * Holds the activity through a weak reference for PayTask. As an inner class it reads
     * mOrderInfo and mHandler from the enclosing instance.
     */
    public class MyRunnable implements Runnable {
        private WeakReference<PayWebViewActivity> mActivityPref;

        public MyRunnable(PayWebViewActivity mContext) {
            mActivityPref = new WeakReference<>(mContext);
        }
        @Override
        public void run() {
            if(mActivityPref.get()!=null){
                PayTask alipay = new PayTask(mActivityPref.get());
                Log.d("paylog","mOrderInfo:"+mOrderInfo);
                // Blocks this worker thread until the Alipay flow returns its result map.
                Map<String, String> result = alipay.payV2(mOrderInfo, true);
                Log.d("paylog","result:"+result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Queues the map for MyHandler, whose looper is the one that created the
                // activity's handler.
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 这里为避免持有外部的Activity引用，内部Handler类修饰符应为 static
     * 否则会报 This Handler class should be static or leaks might occur 的警告
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PayWebViewActivity> mActivtyPref;
        public MyHandler(PayWebViewActivity activity) {
            mActivtyPref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without any
            // callback to the page.
            PayWebViewActivity activity = mActivtyPref.get();
            super.handleMessage(msg);

            if(activity!=null){
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        Log.d("paylog","resultInfo:"+resultInfo+"，resultStatus:"+resultStatus);
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            activity.showPayResult(1, "支付成功");
                        } else {
                            // On failure the memo text from the result is passed along as the
                            // message.
                            activity.showPayResult(0, payResult.getMemo());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }
}
