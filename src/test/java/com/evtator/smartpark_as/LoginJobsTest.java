package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.stubserver.StubServer;
import com.mob.pushsdk.MobPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App start, SMS-code login, the hidden server switch, refusal at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;
    private UserInfoData data;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        data = new UserInfoData(RuntimeEnvironment.getApplication());
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Intent next(LoginActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksPrivacyThenAutoLoginOpensHome() throws Exception {
        LoginActivity activity = start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertFalse(data.getAgreePrivacy());
        privacy.findViewById(R.id.btn_confirm).performClick();
        assertTrue(data.getAgreePrivacy());
        assertNull(next(activity));

        data.setUserInfoPhoneData("13800138000");
        data.setUserInfoPasswordData("p13800138000");
        LoginActivity second = start();
        TestServer.await(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
        assertTrue(MemoryUserInfo.token.startsWith("tk"));
        assertEquals("1001", MemoryUserInfo.userid);
        // the log file, which the app uploads, names the login request but not its password
        java.lang.reflect.Field dir = com.evtator.smartpark_as.utils.MyLog.class.getDeclaredField("MYLOG_PATH_SDCARD_DIR");
        dir.setAccessible(true);
        String log = new String(java.nio.file.Files.readAllBytes(new java.io.File((String) dir.get(null),
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "Log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("/login/auth.htm"));
        assertFalse(log.contains("p13800138000"));
    }

    @Test
    public void smsLoginLandsOnHome() throws Exception {
        data.setAgreePrivacy(true);
        LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.inputPhoneEditText)).setText("13800138000");
        activity.findViewById(R.id.get_vertify_num_text).performClick();
        TestServer.await(() -> server.smsCodes.containsKey("13800138000"));
        TestServer.await(() -> !activity.findViewById(R.id.get_vertify_num_text).isEnabled());
        ((EditText) activity.findViewById(R.id.verifyEditText)).setText(server.smsCodes.get("13800138000"));
        activity.findViewById(R.id.confirmBtn).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("p13800138000", data.getUserInfoPasswordData());
        assertEquals(0, data.getLoginType());
        assertTrue(data.getAutoLogin());
    }

    @Test
    public void loginRefusesWrongCodeMalformedPhoneAndDeactivatedAccount() throws Exception {
        data.setAgreePrivacy(true);
        LoginActivity activity = start();
        EditText phone = activity.findViewById(R.id.inputPhoneEditText);
        EditText code = activity.findViewById(R.id.verifyEditText);
        phone.setText("1380013800");
        code.setText("123456");
        activity.findViewById(R.id.confirmBtn).performClick();
        assertEquals("电话号码格式错误！", ShadowToast.getTextOfLatestToast());

        phone.setText("13800138000");
        activity.findViewById(R.id.confirmBtn).performClick();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(activity));

        data.addUnUseInfo("13800138000");
        activity.findViewById(R.id.confirmBtn).performClick();
        assertEquals("该账号已被注销！", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void hiddenSwitchCyclesServerEnvironment() {
        data.setAgreePrivacy(true);
        LoginActivity activity = start();
        View switchView = activity.findViewById(R.id.switch_platform);
        activity.findViewById(R.id.welcomeText).performLongClick();
        assertEquals(View.VISIBLE, switchView.getVisibility());
        switchView.performClick();
        assertEquals(1, HttpUtil.hostType);
        assertEquals("切换到：测试环境:http://localhost:18080", ShadowToast.getTextOfLatestToast());
        switchView.performClick();
        switchView.performClick();
        assertEquals(0, data.getServerHostType());
        assertEquals("切换到：正式环境:http://127.0.0.1:18080", ShadowToast.getTextOfLatestToast());
    }
}
