package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Personal center and logout, avatar upload, WeChat answers, local deactivation. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterJobsTest {
    private StubServer server;
    private JsonObject user;
    private UserInfoData data;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.login("13800138000");
        user.addProperty("balance", 500);
        data = new UserInfoData(RuntimeEnvironment.getApplication());
    }

    private PersonCenterActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class)
                .putExtra("PersonCenterActivity.TOP_USER_TYPE", 1).putExtra("PersonCenterActivity.MERCHANT_ID", "M001");
        PersonCenterActivity activity = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
        TestServer.await(() -> "余额 5.0元".equals(((TextView) activity.findViewById(R.id.wallet_desc)).getText().toString()));
        return activity;
    }

    @Test
    public void profileShowsAccountAndLogoutReturnsToLogin() throws Exception {
        PersonCenterActivity activity = open();
        assertEquals("138****8000", ((TextView) activity.findViewById(R.id.phone_desc)).getText().toString());
        MobPush.addTags(new String[]{"13800138000"});
        activity.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MemoryUserInfo.token);
        assertTrue(data.getUserInfoPasswordData() == null || data.getUserInfoPasswordData().isEmpty());
        assertTrue(MobPush.getTags().isEmpty());
        // the phone of a store type 1 account can't be changed
        TestServer.login("13800138000");
        PersonCenterActivity again = open();
        again.findViewById(R.id.change_phone).performClick();
        assertEquals("该账号不允许修改手机号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarPickedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        PersonCenterActivity activity = open();
        activity.findViewById(R.id.user_photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        File photo = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestServer.await(() -> user.get("portraitUrl").getAsString().endsWith("/resource/f1"));
        assertEquals(1, server.uploads.size());
        assertTrue(server.uploads.get(0).contains("fileType=41"));
        assertTrue(MemoryUserInfo.user_photo_url.endsWith("/resource/f1"));
    }

    @Test
    public void wechatAnswersReachTheRightMessage() throws Exception {
        PersonCenterActivity activity = open();
        activity.sendBroadcast(new Intent("USER_LOGIN").setPackage(activity.getPackageName()).putExtra("error_code", -1));
        TestServer.settle();
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent("USER_LOGIN").setPackage(activity.getPackageName()).putExtra("error_code", 1).putExtra("wechar_code", "c1"));
        TestServer.settle();
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindWechatWallet.class.getName(), bind.getComponent().getClassName());
        assertEquals("c1", bind.getStringExtra(BindWechatWallet.WECHAT_CODE));
        assertEquals("M001", bind.getStringExtra(BindWechatWallet.MERCHANT_ID));
    }

    @Test
    public void deactivatedAccountIsRememberedAndLoggedOut() throws Exception {
        UnUseActivity activity = Robolectric.buildActivity(UnUseActivity.class).setup().get();
        activity.findViewById(R.id.unuse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(data.getUnUseInfo().contains("13800138000;"));
        assertEquals("", MemoryUserInfo.userid);
    }
}
