package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity;
import com.evtator.smartpark_as.installDevice.InstallMainActivity;
import com.evtator.smartpark_as.installDevice.commomPage.SettingItem;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalDetailActivity;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Native install home (role tabs, work orders, "+"), the installed-terminal list, its detail. */
@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
    private UserInfoData data;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("13800138000");
        data = new UserInfoData(RuntimeEnvironment.getApplication());
        data.setInstallDeviceType("PL2112");
    }

    private InstallMainActivity open(String role) throws Exception {
        data.setInstallRole(role);
        InstallMainActivity activity = Robolectric.buildActivity(InstallMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_terminal);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void rolesDecideTheTabsAndOrdersPageFollowsTheRole() throws Exception {
        InstallMainActivity installer = open("Installer");
        assertEquals(View.GONE, installer.findViewById(R.id.ll_setting).getVisibility());
        assertEquals(View.VISIBLE, installer.findViewById(R.id.ll_setting1).getVisibility());
        installer.findViewById(R.id.ll_setting1).performClick();
        TestServer.settle();
        WebView orders = installer.findViewById(R.id.webView);
        assertTrue(shadowOf(orders).getLastLoadedUrl().contains("/pages/repairOrder/repairOrder?"));

        InstallMainActivity both = open("BothRole");
        assertEquals(View.VISIBLE, both.findViewById(R.id.ll_setting).getVisibility());
        both.findViewById(R.id.ll_setting).performClick();
        TestServer.settle();
        assertTrue(shadowOf((WebView) both.findViewById(R.id.webView)).getLastLoadedUrl().contains("/pages/repairOrderManage/repairOrderManage?"));
    }

    @Test
    public void listFiltersAndOpensDetail() throws Exception {
        InstallMainActivity activity = open("Installer");
        ListView list = activity.findViewById(R.id.lv_terminal);
        assertEquals(2, list.getAdapter().getCount());
        TextView fault = activity.findViewById(R.id.tv_offline);
        assertEquals("故障", fault.getText().toString());
        fault.performClick();
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("故障", ((TextView) row.findViewById(R.id.tv_terminal_linestate)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TerminalDetailActivity.class.getName(), detail.getComponent().getClassName());
        TerminalListdatasBean bean = detail.getParcelableExtra("detail");
        assertEquals("A4:C1:38:00:00:02", bean.areastr);
        assertEquals("list", data.getIntoTerminalDetailType());

        org.robolectric.android.controller.ActivityController<TerminalDetailActivity> page = Robolectric.buildActivity(TerminalDetailActivity.class, detail).setup();
        TerminalDetailActivity screen = page.get();
        assertEquals("A4:C1:38:00:00:02", ((SettingItem) screen.findViewById(R.id.bsgroup)).getEditInfo().getText().toString());

        // removal of a terminal out of range, and the page left while it searches: its 15 s wait ends with it
        Throwable[] uncaught = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            screen.findViewById(R.id.next_step_tv).performClick();
            page.pause().stop().destroy();
            Thread.sleep(16000);
            TestServer.settle();
            assertEquals(null, uncaught[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void plusOpensTheScanOnceCameraLocationAndGpsAreOn() throws Exception {
        InstallMainActivity activity = open("Installer");
        activity.findViewById(R.id.next_step).performClick();
        assertEquals("装维程序需要开启定位权限和摄像头权限，请确认权限开启后重试！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // granting them in the system's request opens the scan at once
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(AutoScanDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.next_step).performClick();
        assertEquals(AutoScanDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
