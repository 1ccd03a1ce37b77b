/*
 * Exercises the home screen against a stub server for one logged-in user whose balance is set
 * before the screen opens. home() builds MainActivity and waits until the menu grid has an adapter
 * and is visible; each test starts from it. One test accepts the usage agreement and checks the
 * merchant name, grid order, permission flags, error badge and balance. Another switches to a
 * paused store and sees one grid cell refused and another still opening a page. A third accepts
 * the WeChat wallet prompt and sees it not return on the next home screen. The last confirms
 * logout by BACK.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (agreement, stores, permission grid, error badge, wallet), WeChat wallet prompt, logout by BACK. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StubServer server;
    private UserInfoData data;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        JsonObject user = TestServer.login("13800138000");
        // The user's JSON is changed in place; a balance of 12345 is later shown as 123.45元, the
        // value divided by 100.
        user.addProperty("balance", 12345);
        // Reads back the agreement flag, per-store WeChat notice tag and stored phone that the
        // assertions check.
        data = new UserInfoData(RuntimeEnvironment.getApplication());
        // as the launcher's initPush does before it opens the home screen
        com.evtator.smartpark_as.massage.NotificationHelper.helper.init(RuntimeEnvironment.getApplication());
    }

    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid is filled asynchronously, so tests inspect it only once it is visible with an
        // adapter.
        TestServer.await(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void homeShowsStoreGridBadgeAndBalanceAfterAgreement() throws Exception {
        MainActivity activity = home();
        // The agreement is a support DialogFragment found by tag; confirming it must record
        // consent in UserInfoData.
        DialogFragment agreement = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UserUseControlDialog");
        agreement.getDialog().findViewById(R.id.confirm).performClick();
        assertTrue(data.isUserHasAgreeUserContorl());

        assertEquals("示例充电站", ((TextView) activity.findViewById(R.id.MerchantName)).getText().toString());
        GridView grid = activity.findViewById(R.id.gridview);
        // menu entries with display type 2 or 3, in code order
        assertEquals(8, grid.getAdapter().getCount());
        // Eight entries with strictly rising codes; last starts at 0, so every code must also be
        // positive.
        int last = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int code = ((com.evtator.smartpark_as.base.SettingChargeModel) grid.getAdapter().getItem(i)).getCode();
            assertTrue(code > last);
            last = code;
        }
        assertTrue(MemoryUserInfo.hasFeeAuth && MemoryUserInfo.hasDisconutAuth);
        assertTrue(MemoryUserInfo.isCharge);
        // The badge and balance arrive by later requests, so both are polled rather than read at
        // once.
        TestServer.await(() -> "3".equals(((TextView) activity.findViewById(R.id.error_log_number)).getText().toString()));
        TestServer.await(() -> "123.45元".equals(((TextView) activity.findViewById(R.id.amount)).getText().toString()));
    }

    @Test
    public void pausedStoreBlocksAllButThreeCodes() throws Exception {
        MainActivity activity = home();
        LinearLayout stores = activity.findViewById(R.id.bottom_names_container);
        // Two stores sit in the bottom bar; selecting the second, disabled one raises a toast and
        // the test then lets pending work settle.
        assertEquals(2, stores.getChildCount());
        stores.getChildAt(1).performClick();
        assertEquals("示例园区已停用", ShadowToast.getTextOfLatestToast());
        GridView grid = activity.findViewById(R.id.gridview);
        TestServer.settle();
        // the grid cell of code 104 (fee plans) is refused, 143 opens the dashboard (statistics: code 116)
        View fee = grid.getAdapter().getView(3, null, grid);
        fee.performClick();
        assertEquals("[示例园区]已暂停使用", ShadowToast.getTextOfLatestToast());
        // Cell 6 still starts an activity: a web page whose URL extra contains the statistics
        // path.
        View dashboard = grid.getAdapter().getView(6, null, grid);
        dashboard.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseUseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("CommonWebViewActivity.URL").contains("/h5/manager/pages/statistics/statistics?"));
    }

    @Test
    public void wechatWalletPromptShowsOncePerStore() throws Exception {
        MainActivity activity = home();
        // The wallet prompt is a framework DialogFragment, not a support one, so it is looked up
        // in the plain fragment manager.
        android.app.DialogFragment prompt = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("wechatBindDialog");
        assertNotNull(prompt);
        prompt.getDialog().findViewById(R.id.ensure).performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonCenterActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("M001", person.getStringExtra("PersonCenterActivity.MERCHANT_ID"));
        // Accepting sets the notice tag for store M001 to 1, after which a second home screen
        // shows no prompt.
        assertEquals(1, data.getUserBindWechatNoticeTag("M001"));

        MainActivity again = home();
        assertEquals(null, again.getFragmentManager().findFragmentByTag("wechatBindDialog"));
    }

    @Test
    public void backAsksThenLogsOut() throws Exception {
        MainActivity activity = home();
        // BACK is sent straight to onKeyDown; the confirmation is the latest dialog, an AppCompat
        // AlertDialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertTrue(activity.isFinishing());
        // After logout the in-memory user id is empty while the stored phone remains.
        assertEquals("", MemoryUserInfo.userid);
        assertEquals("13800138000", data.getUserInfoPhoneData());
    }
}
