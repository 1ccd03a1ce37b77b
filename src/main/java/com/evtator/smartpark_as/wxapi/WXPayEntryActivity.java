/*
 * Receives WeChat pay results through IWXAPI.handleIntent, both on creation and on later intents.
 * onResp then broadcasts PAY_BY_WX_FINISHED_ACTION, limited to this package, with the raw errCode
 * and sometimes a message. PayWebViewActivity's receiver compares that errCode with the
 * WX_PAY_ERRORCODE_* constants, so the constants must keep matching the SDK's ERR_OK, ERR_COMM and
 * ERR_USER_CANCEL values.
 */
package com.evtator.smartpark_as.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtator.smartpark_as.utils.MyLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static final String PAY_BY_WX_FINISHED_ACTION = "pay_by_wx_finished_action";
    public static final String WX_FINISH_ERRCODE_INT_EXTRA = "errcode_int_extra";
    public static final String WX_FINISH_ERRMSG_STRING_EXTRA = "errmsg_string_extra";

    /**
     * These three constants are the only codes the receiver acts on, so a new outcome needs a
     * value here and a branch there.
     */
    public static final int WX_PAY_ERRORCODE_SUCCESS = 0;
    public static final int WX_PAY_ERRORCODE_ERROR = -1;
    public static final int WX_PAY_ERRORCODE_CANCEL = -2;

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
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLog.d(TAG, "onPayFinish, errCode = " + resp.errCode+",errstr:"+resp.errStr);

        // Responses of other types send no broadcast and do not finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            //通过发送广播，通知主界面，结束界面
            Intent intent = new Intent();
            intent.setAction(PAY_BY_WX_FINISHED_ACTION);
            // Restricting delivery to this package matches the receiver, which is registered as
            // not exported.
            intent.setPackage(getPackageName());
            // The raw SDK code is sent for every outcome, including codes with no branch below.
            intent.putExtra(WX_FINISH_ERRCODE_INT_EXTRA, resp.errCode);
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                //成功，不做处理
            }else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
                // Only the general error code carries the SDK's error text, and success carries no
                // message at all.
                intent.putExtra(WX_FINISH_ERRMSG_STRING_EXTRA, resp.errStr);
            }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                //取消支付
                intent.putExtra(WX_FINISH_ERRMSG_STRING_EXTRA, "取消支付");
            }
            sendBroadcast(intent);

            // Finishes only after broadcasting, once the result has been handed to the waiting
            // page.
            finish();
        }
    }
}
