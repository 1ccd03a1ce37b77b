/*
 * Opens the web container activities on a management page and drives the JavaScript bridge the way
 * a page would. The tests check the native effects: the token, started activities, results,
 * broadcasts and the JavaScript evaluated back into the page. Each test starts from a fresh server
 * and a real login, so MemoryUserInfo holds a token from the server. open builds the page intent,
 * js calls the registered bridge object and then runs the looper, and web reads the WebView's
 * shadow.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity;
import com.evtator.smartpark_as.installDevice.LineInstallParam;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.smartpark_as.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartpark_as.webViewWrapper.JsToAndroid;
import com.evtator.smartpark_as.webViewWrapper.PayWebViewActivity;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Management pages in the web container, the JavaScript bridge, wallet pay (WeChat/Alipay stand-ins answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * The page address on the local host, ending in the token parameter the app appends.
     */
    private static final String PAGE = "http://127.0.0.1:18080/h5/manager/pages/elecOrderListPage/elecOrderListPage?&t=tk";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("13800138000");
    }

    private <T extends CommonWebViewActivity> T open(Class<T> page) {
        // The same URL, type and no-cache extras go to every container, so the tests differ only
        // in the activity class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra(CommonWebViewActivity.URL, PAGE)
                .putExtra(CommonWebViewActivity.TYPE, "charge_manage").putExtra(CommonWebViewActivity.UseCache, false);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static void js(Activity activity, String bridge, String action, String data, String type) throws Exception {
        ((JsToAndroid) web(activity).getJavascriptInterface(bridge)).postMessage(action, data, type);
        // Bridge calls may post work to the main looper, so the looper is run before any check.
        TestServer.settle();
    }

    @Test
    public void pageUrlIsBuiltFromTheEnvironmentHostAndLoaded() {
        HttpUtil.hostType = 1;
        assertEquals("http://localhost:18080/h5/manager", GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType));
        assertEquals("http://127.0.0.1:18080/h5/other", GlobalHostUtils.getAppH5OtherHost(2));
        BaseUseWebViewActivity activity = open(BaseUseWebViewActivity.class);
        // The container loads the given URL unchanged and registers the android_native bridge.
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        assertNotNull(web(activity).getJavascriptInterface("android_native"));
    }

    @Test
    public void bridgeActionsDoWhatThePageAsks() throws Exception {
        BaseUseWebViewActivity activity = open(BaseUseWebViewActivity.class);
        js(activity, "android_native", "notifyNativeTokenChanged", "tk-new", null);
        // The page can replace the app's in-memory token.
        assertEquals("tk-new", MemoryUserInfo.token);

        js(activity, "android_native", "jumpToPersonCenterActivity", "M001", "1");
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonCenterActivity.class.getName(), person.getComponent().getClassName());
        // The type argument "1" arrives as the int extra 1.
        assertEquals(1, person.getIntExtra("PersonCenterActivity.TOP_USER_TYPE", 0));

        // The JSON is parsed into a LineInstallParam with groupId 9 and passed to the scan screen.
        // The install device type PL2112 is also stored in the preferences.
        js(activity, "android_native", "jumpToNativeInstall", "{\"lineId\":3,\"lineNumber\":2,\"groupId\":9,\"groupName\":\"一号站\"}", null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoScanDeviceActivity.class.getName(), install.getComponent().getClassName());
        LineInstallParam line = install.getParcelableExtra("lineParam");
        assertEquals(9, line.groupId);
        assertEquals("PL2112", new UserInfoData(activity).getInstallDeviceType());

        // the page lost its login: the app logs in again and hands the new token to the page
        js(activity, "android_native", "noAuthentication", null, null);
        // The new login finishes on the main looper, so the test waits until the page has been
        // handed script.
        TestServer.await(() -> web(activity).getLastEvaluatedJavascript() != null);
        // The token is passed as a JSON-quoted string argument to refreshToken.
        assertEquals("refreshToken(" + org.json.JSONObject.quote(MemoryUserInfo.token) + ")", web(activity).getLastEvaluatedJavascript());

        // a fee chosen on a page opened for a result ends it with the fee
        js(activity, "android_native", "setNormalFee", "{\"id\":5,\"isNativeFinish\":true}", null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The finishing fee result carries businessType 1.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("businessType", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feeFromALivePageIsBroadcastAndUnknownActionsAreIgnored() throws Exception {
        BaseUseWebViewActivity activity = open(BaseUseWebViewActivity.class);
        // An unknown action sends no broadcast, so the fee broadcast below is the first one, at
        // index 0.
        js(activity, "android_native", "noSuchAction", "x", null);
        js(activity, "android_native", "setWhiteFee", "{\"ids\":[1,2],\"isNativeFinish\":false}", null);
        Intent fee = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("FeeUpdateAction", fee.getAction());
        // setWhiteFee with isNativeFinish false keeps the page open and broadcasts FeeUpdateAction
        // with type 2.
        assertEquals(2, fee.getIntExtra("type", 0));
        js(activity, "android_native", "jumpToLoginActivity", null, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going to login also clears the stored password.
        assertEquals("", new UserInfoData(activity).getUserInfoPasswordData());
    }

    @Test
    public void walletPayAnswersUnpaidToThePage() throws Exception {
        PayWebViewActivity activity = open(PayWebViewActivity.class);
        // The Alipay request ends as unpaid, and the page is told by gotoPayFail().
        js(activity, "android_pay", "payFunction", "requestAliPay", "{\"alipay\":{\"orderInfo\":\"order=1\"}}");
        TestServer.await(() -> "gotoPayFail()".equals(web(activity).getLastEvaluatedJavascript()));

        // A WeChat pay request shows the dialog about WeChat missing or being too old.
        js(activity, "android_pay", "payFunction", "requestWeixinPay", "{\"WXPay\":{\"partnerid\":\"p\",\"prepayid\":\"x\"}}");
        assertEquals("\n未安装微信或微信版本过低!\n", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        // a WeChat pay answer broadcast by the entry activity reaches the page
        activity.sendBroadcast(new Intent(WXPayEntryActivity.PAY_BY_WX_FINISHED_ACTION).setPackage(activity.getPackageName())
                .putExtra(WXPayEntryActivity.WX_FINISH_ERRCODE_INT_EXTRA, WXPayEntryActivity.WX_PAY_ERRORCODE_SUCCESS));
        TestServer.settle();
        assertEquals("gotoPaySuccess()", web(activity).getLastEvaluatedJavascript());
    }
}
