package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evtator.smartpark_as.Event.BindChangeEvent;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change nickname, change phone, bind the store's WeChat wallet, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StubServer server;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.login("13800138000");
    }

    @Test
    public void changeNicknameReachesServer() throws Exception {
        ChangeUserNameActivity activity = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit)).setText("李四");
        activity.findViewById(R.id.commit).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("李四", user.get("realName").getAsString());
        assertEquals("李四", MemoryUserInfo.user_name_alise);
    }

    @Test
    public void changePhoneThenSilentRelogin() throws Exception {
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputPhoneEditText)).setText("13900139000");
        activity.findViewById(R.id.get_vertify_num_text).performClick();
        TestServer.await(() -> server.smsCodes.containsKey("13900139000"));
        ((EditText) activity.findViewById(R.id.ed_verify_code)).setText(server.smsCodes.get("13900139000"));
        activity.findViewById(R.id.confirmBtn).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("13900139000", user.get("phoneNumber").getAsString());
        assertEquals("13900139000", new UserInfoData(activity).getUserInfoPhoneData());
    }

    @Test
    public void changePhoneRefusesMalformedPhoneAndWrongCode() throws Exception {
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputPhoneEditText)).setText("1390013");
        activity.findViewById(R.id.get_vertify_num_text).performClick();
        assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.smsCodes.isEmpty());

        ((EditText) activity.findViewById(R.id.inputPhoneEditText)).setText("13900139000");
        ((EditText) activity.findViewById(R.id.ed_verify_code)).setText("000000");
        activity.findViewById(R.id.confirmBtn).performClick();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("13800138000", user.get("phoneNumber").getAsString());
    }

    private BindChangeEvent event;

    @Subscribe
    public void onEvent(BindChangeEvent e) {
        event = e;
    }

    @Test
    public void bindWechatWalletWithSmsCode() throws Exception {
        EventBus.getDefault().register(this);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindWechatWallet.class)
                    .putExtra(BindWechatWallet.WECHAT_CODE, "wxcode").putExtra(BindWechatWallet.MERCHANT_ID, "M001");
            BindWechatWallet activity = Robolectric.buildActivity(BindWechatWallet.class, intent).setup().get();
            activity.findViewById(R.id.tv_getphone_sms).performClick();
            TestServer.await(() -> server.smsCodes.containsKey("13800138000"));
            ((EditText) activity.findViewById(R.id.ed_input_number)).setText("999999".equals(server.smsCodes.get("13800138000")) ? "111111" : "999999");
            activity.findViewById(R.id.tv_confirm).performClick();
            TestServer.await(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(event);

            ((EditText) activity.findViewById(R.id.ed_input_number)).setText(server.smsCodes.get("13800138000"));
            activity.findViewById(R.id.tv_confirm).performClick();
            TestServer.await(activity::isFinishing);
            assertEquals("微信用户wxcode", server.data().getAsJsonArray("merchants").get(0).getAsJsonObject().get("wechatNickname").getAsString());
            assertEquals("M001", event.getMerchantId());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
