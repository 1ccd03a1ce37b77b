/*
 * Acts on an opened push message by its numeric type. Types 2 and 4 open InstallMainActivity with
 * the install device type set to "PL2112", type 3 opens the error log page in a web view, and any
 * other type does nothing. toPushActivity stores its context in a static field that both private
 * helpers read, so they can run only through it.
 */
package com.evtator.smartpark_as.massage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.InstallMainActivity;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;

public class MessageUtil {
    private static Context mContext;
    public static void toPushActivity(Context context, MobPushMsgInfo info){
        mContext = context;
        if (info.type > 1) {
            if (info.type == 2) {
                installChargeDevice("PL2112");
            }
            else if (info.type == 3) {
                jumpToChargeErrorLogActivity();
            }
            else if(info.type == 4) {
                installChargeDevice("PL2112");
            }
        }
    }
    private static void jumpToChargeErrorLogActivity() {
        String token = MemoryUserInfo.token;
        String userid = MemoryUserInfo.userid;
        String user = NetWorkManager.getAesUserInfo();

        StringBuilder urlBuilder = new StringBuilder();
        // The host depends on the current HttpUtil.hostType; the token, the user id and the user
        // string from NetWorkManager are appended as query parameters.
        String urlHead = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/ErrorLog/ErrorLog?";
        urlBuilder.append(urlHead);
        urlBuilder.append("&t="+token);
        urlBuilder.append("&s=ErrorLog");
        urlBuilder.append("&u="+userid);
        urlBuilder.append("&user="+user);
        Log.d("devlog","H5 请求地址：" + urlHead);
        Intent intent = new Intent(mContext, BaseUseWebViewActivity.class);
        // The URL and display options travel as string-keyed extras, so the receiving activity
        // must read the same keys.
        intent.putExtra("CommonWebViewActivity.URL", urlBuilder.toString());
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        mContext.startActivity(intent);
    }
    private static void installChargeDevice(String chargeType){
        LogHelper.d("installChargeDevice " + chargeType);
        // Settings are written through the application context. The device type is saved before
        // the activity starts, so it is already stored when the install screens open.
        UserInfoData infoData = new UserInfoData(mContext.getApplicationContext());
        infoData.setInstallDeviceType(chargeType);
        // the install screens read the role; a push may arrive before the home screen ever set one
        if (infoData.getInstallRole() == null) {
            infoData.setInstallRole("Installer");
        }
        Intent intent = new Intent(mContext, InstallMainActivity.class);
        mContext.startActivity(intent);
    }
}
