/*
 * Relays WeChat SDK responses that arrive in this activity's intent. onCreate and onNewIntent both
 * pass the intent to IWXAPI.handleIntent, which calls onResp. onResp turns the result into a
 * USER_LOGIN broadcast limited to this app's package, and then finishes the activity.
 */
package com.evtator.smartpark_as.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(USER_LOGIN);
        intent.setPackage(getPackageName());
        // Codes other than the three listed still produce a broadcast, but it carries no
        // error_code extra.
        switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                intent.putExtra("error_code", 1);
                // The cast assumes that a successful response is a SendAuth.Resp. Its code travels
                // in the "wechar_code" extra next to error_code 1.
                String code = ((SendAuth.Resp)resp).code;
                intent.putExtra("wechar_code", code);
                Log.e("-----", "code received");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                intent.putExtra("error_code", -1);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Cancel passes the SDK's own constant, while a denied request uses a fixed -1.
                intent.putExtra("error_code", BaseResp.ErrCode.ERR_USER_CANCEL);
                break;
        }
        this.sendBroadcast(intent);
        finish();
    }
}
