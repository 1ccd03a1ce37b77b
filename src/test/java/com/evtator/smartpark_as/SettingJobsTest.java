/*
 * Checks that the settings screen shows, labels and routes its rows from the menus the server
 * returns for the logged-in account, and checks the About dialog. Each test starts a fresh server,
 * logs in, and puts a merchant into the static MemoryUserInfo before building SettingActivity. The
 * menu reply arrives on the main looper, so each test waits for a row to become visible before
 * asserting. The upgrade test edits the server's data before the activity is built, so that the
 * reply includes the extra entry.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtator.smartpark_as.beans.MerchantInfo;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.GroupActivity;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen driven by the permission menu, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so tests can edit its seeded data and count its uploads.
        server = TestServer.start();
        TestServer.login("13800138000");
        MerchantInfo store = new MerchantInfo();
        store.setMerchantId("M001");
        // The merchant id set here is read from static memory and shows up as "g=M001" in the
        // discount page URL.
        MemoryUserInfo.merchantInfo = store;
    }

    @Test
    public void rowsFollowThePermissionMenu() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View discount = activity.findViewById(R.id.cd_merchant_discount);
        // The discount row becomes visible only once the menu reply has been handled, so it serves
        // as the signal that the screen is ready.
        TestServer.await(() -> discount.getVisibility() == View.VISIBLE);
        // display type 1 or 3 shows a row; the dashboard (143, type 2) has none
        int[] shown = {R.id.cd_device_manage, R.id.cd_device_install, R.id.cd_people_manage, R.id.cd_fl_manage,
                R.id.cd_elec_orders, R.id.cd_device_update, R.id.cd_merchant_info, R.id.cd_pay_orders, R.id.cd_user_profit, R.id.cd_merchant_amountmanage};
        for (int id : shown) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cd_admin_profit).getVisibility());
        assertEquals("优惠管理", ((TextView) activity.findViewById(R.id.tv_c_13)).getText().toString());
        assertEquals("金额管理", ((TextView) activity.findViewById(R.id.tv_c_12)).getText().toString());

        discount.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseUseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("CommonWebViewActivity.URL").contains("/pages/discountList/discountList?&t=tk"));
        // The page name and the merchant id are both appended to the URL as query parameters.
        assertTrue(page.getStringExtra("CommonWebViewActivity.URL").contains("&s=discountList&g=M001"));

        activity.findViewById(R.id.cd_device_manage).performClick();
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), groups.getComponent().getClassName());
        // Device management opens the group list in charging mode.
        assertTrue(groups.getBooleanExtra("isCharge", false));
    }

    @Test
    public void parkUpgradeRowStartsTheTerminalScan() throws Exception {
        com.google.gson.JsonObject upgrade = new com.google.gson.JsonObject();
        upgrade.addProperty("code", 6);
        upgrade.addProperty("name", "设备升级");
        // Code 6 is added to the park menu before the activity is built, so the reply it fetches
        // includes the upgrade row.
        server.data().getAsJsonArray("parkMenu").add(upgrade);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = activity.findViewById(R.id.device_update);
        TestServer.await(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        // Clicking the row leads to a Bluetooth LE scan, seen here as a registered scan callback.
        TestServer.await(() -> !shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Clears the BLE manager singleton so its scan does not carry into later tests.
        TestServer.resetBle();
    }

    @Test
    public void aboutShowsVersionAndUploadsLogs() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Writes a log line so there is a log file for About to upload.
        com.evtator.smartpark_as.utils.MyLog.d("test", "settings about");
        activity.findViewById(R.id.about).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("当前APP版本: 2.3.1"));
        // Opening About also uploads the log files, and exactly one upload reaches the server.
        TestServer.await(() -> server.uploads.size() == 1);
    }
}
