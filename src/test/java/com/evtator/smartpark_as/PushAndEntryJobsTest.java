/*
 * Drives a tapped push message from delivery through login to the screen it opens, and checks the
 * WeChat callback activities and the debug page under Robolectric. The tap helper walks one
 * message through the launcher, LoginActivity and MainActivity, using the stored account from
 * setUp and the local server's login reply. The first test calls it twice, and each call shares
 * the same application, preferences and push tags.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.InstallMainActivity;
import com.evtator.smartpark_as.massage.NotificationHelper;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.smartpark_as.wxapi.WXEntryActivity;
import com.evtator.smartpark_as.wxapi.WXPayEntryActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** Push (tag, tapped messages), the WeChat callback entries, the debug page. */
@RunWith(RobolectricTestRunner.class)
public class PushAndEntryJobsTest {
    private Application app;
    private UserInfoData data;

    /**
     * Each test gets a fresh server and a stored account with privacy agreed. LoginActivity can
     * then go on to the home screen without input, which tap depends on.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        data = new UserInfoData(app);
        data.setAgreePrivacy(true);
        data.setUserInfoPhoneData("13800138000");
        data.setUserInfoPasswordData("p13800138000");
    }

    /** a tapped message of this type, carried from the launcher through login to the screen it opens */
    private Intent tap(int type) throws Exception {
        // Initialises the helper and MobPush before delivery, so the delivered message reaches the
        // app's handler.
        NotificationHelper.helper.init(app);
        NotificationHelper.helper.initMobPush();
        HashMap<String, String> extras = new HashMap<>();
        // The type picks the target screen. The test below checks type 3 opening the error-log
        // page and type 2 opening the install screen.
        extras.put("type", "" + type);
        extras.put("buzId", "7");
        MobPush.deliver(app, new MobPushNotifyMessage("m1", "提醒", "设备告警", extras), true);
        // The tap first opens LoginActivity, carrying the message on the intent.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Login needs the server reply before it starts the home screen, so this waits for the
        // started intent instead of reading it at once.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // MainActivity is built from the home intent so it can act on the carried message. Its
        // next started activity is the screen the message asks for.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTagsThePhoneAndTappedMessagesOpenTheirScreens() throws Exception {
        Intent errorLog = tap(3);
        assertEquals(BaseUseWebViewActivity.class.getName(), errorLog.getComponent().getClassName());
        // The page URL carries the token the login stored, shown here as "t=tk".
        assertTrue(errorLog.getStringExtra("CommonWebViewActivity.URL").contains("/pages/ErrorLog/ErrorLog?&t=tk"));
        // Tagging the phone runs on a reply nothing on screen waits for, so the looper is run a
        // while before the tags are read.
        TestServer.settle();
        assertEquals("[13800138000]", MobPush.getTags().toString());

        Intent install = tap(2);
        assertEquals(InstallMainActivity.class.getName(), install.getComponent().getClassName());
        // Opening the install screen from a type-2 message also stores device type PL2112 and role
        // Installer in the preferences.
        assertEquals("PL2112", data.getInstallDeviceType());
        assertEquals("Installer", data.getInstallRole());
        // Starting InstallMainActivity with that intent checks that it sets up without throwing.
        Robolectric.buildActivity(InstallMainActivity.class, install).setup();
    }

    @Test
    public void wechatEntriesBroadcastTheAnswers() {
        // Both entry activities are built, then fed responses directly.
        WXEntryActivity auth = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        auth.onResp(resp);
        // Earlier broadcasts may be present, so only the last one is checked.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent login = sent.get(sent.size() - 1);
        assertEquals("USER_LOGIN", login.getAction());
        // An ERR_OK auth answer is broadcast with error_code 1, and the auth code goes under the
        // key "wechar_code" as the app spells it.
        assertEquals(1, login.getIntExtra("error_code", 0));
        assertEquals("wx-code", login.getStringExtra("wechar_code"));

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        BaseResp payResp = new BaseResp() {
            // getType is overridden so the response reads as a WeChat pay answer, which is what
            // WXPayEntryActivity branches on.
            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        };
        payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        pay.onResp(payResp);
        Intent paid = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WXPayEntryActivity.PAY_BY_WX_FINISHED_ACTION, paid.getAction());
        // A user-cancel code becomes the finished-pay broadcast carrying the cancel message text.
        assertEquals("取消支付", paid.getStringExtra(WXPayEntryActivity.WX_FINISH_ERRMSG_STRING_EXTRA));
    }

    @Test
    public void debugPageOpensTheTestPageOfThisMachine() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The test button opens the charge web page on host type 0's test address.
        activity.findViewById(R.id.test).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/h5/test111/smartCharge/index.html", page.getStringExtra("CommonWebViewActivity.URL"));
    }
}
