/*
 * Covers site management in the charging group tree, with activities built by hand and intents and
 * results carried between them through Robolectric shadows. The first test adds a site under the
 * station through its action popup, fills the form and picks an area. It then walks through the
 * phone and fee validation and picks a maintainer from a staff list. After saving, it checks both
 * the node the stub server stored and the tree after reloading. The second test edits the existing
 * site. It checks that the fee plans, fee and contact phone load from the server. It then checks
 * that saving sends back plan ids, the fee times 100, and the contact and maintainer lists.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.smartpark_as.groupmanager.GroupActivity;
import com.evtator.smartpark_as.groupmanager.TerminalGroupAddNodeActivity;
import com.evtator.smartpark_as.groupmanager.contact.ContactPickActivity;
import com.evtator.smartpark_as.installDevice.commomPage.SettingItem;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sites: the tree, adding a site with its checked fields, picked area and maintainers, and the tree after saving. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login("13800138000");
    }

    /**
     * Writes into the edit box of the SettingItem row with the given id; a view of another type
     * fails the cast.
     */
    private static void fill(Activity a, int row, String text) {
        ((SettingItem) a.findViewById(row)).getEditInfo().setText(text);
    }

    @Test
    public void addSiteUnderTheStationAndSeeItInTheTree() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("isCharge", true);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, start).setup().get();
        ListView tree = groups.findViewById(R.id.group_list);
        // The tree loads asynchronously, so the test polls for an adapter with the station and its
        // one site.
        TestServer.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);

        // the station's action icon offers adding a site first
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.group_action_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout actions = pop.getContentView().findViewById(R.id.top_rl);
        assertEquals("添加充电站点", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        // No activity really starts: the intent is read back from the shadow and the child
        // activity is built from it, expecting parentNodeId 10 for the station.
        Intent add = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(10, add.getIntExtra("parentNodeId", -1));

        TerminalGroupAddNodeActivity site = Robolectric.buildActivity(TerminalGroupAddNodeActivity.class, add).setup().get();
        fill(site, R.id.group_name, "二号站");
        fill(site, R.id.group_street, "二号路");
        fill(site, R.id.PM_name, "赵工");
        fill(site, R.id.PM_phone, "12345");
        fill(site, R.id.PM_EV, "1.5");
        site.findViewById(R.id.group_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The area dialog is confirmed with its default choice; settle lets pending main-thread
        // work run before the chosen area is read back.
        TestServer.settle();
        assertEquals("广东省广州市天河区", ((SettingItem) site.findViewById(R.id.group_area)).getInfo());

        site.findViewById(R.id.next_text).performClick();
        // The first save is refused on the phone format; with a valid phone, a fee of 3 is then
        // refused because the allowed range is 0 to 2.
        assertEquals("负责人电话格式错误！", ShadowToast.getTextOfLatestToast());
        fill(site, R.id.PM_phone, "13700137000");
        fill(site, R.id.PM_EV, "3");
        site.findViewById(R.id.next_text).performClick();
        assertEquals("物业结算电价范围，0-2", ShadowToast.getTextOfLatestToast());
        fill(site, R.id.PM_EV, "1.5");
        // 1.5 passes the range, then 0.53 replaces it; the server later stores 53, that is 0.53
        // times 100.
        fill(site, R.id.PM_EV, "0.53");

        // maintainers picked from the merchant's staff
        site.findViewById(R.id.Choose_Contact).performClick();
        Intent pickIntent = shadowOf(site).getNextStartedActivityForResult().intent;
        ContactPickActivity pick = Robolectric.buildActivity(ContactPickActivity.class, pickIntent).setup().get();
        ListView staff = pick.findViewById(R.id.contact_list);
        TestServer.await(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 2);
        // Selects the first of two staff entries. Confirming sets the pick activity's result,
        // which is handed to the site activity by hand because there is no real activity stack.
        staff.performItemClick(staff.getAdapter().getView(0, null, staff), 0, 0);
        pick.findViewById(R.id.next_text).performClick();
        shadowOf(site).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        site.findViewById(R.id.next_text).performClick();
        // The third save passes validation, so the test waits for the activity to finish and then
        // reads its result.
        TestServer.await(site::isFinishing);
        assertTrue(shadowOf(site).getResultIntent().getBooleanExtra("refresh", false));
        // The new node is the second child of the first group, after the existing site;
        // maintainIds holds the picked staff id and electricFee holds 53.
        JsonObject added = server.data().getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("childrenList").get(1).getAsJsonObject();
        assertEquals("二号站", added.get("title").getAsString());
        assertEquals("2001", added.get("maintainIds").getAsString());
        assertEquals("53", added.get("electricFee").getAsString());

        // Passing the site's refresh result to the tree activity must lead to a reload with three
        // rows.
        shadowOf(groups).receiveResult(add, Activity.RESULT_OK, shadowOf(site).getResultIntent());
        TestServer.await(() -> tree.getAdapter().getCount() == 3);
    }

    @Test
    public void editingASiteSendsBackItsFeePlansAndContact() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("isCharge", true);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, start).setup().get();
        ListView tree = groups.findViewById(R.id.group_list);
        TestServer.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
        // Row 1 is the existing site, whose popup offers editing first.
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.group_action_more).performClick();
        LinearLayout actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.top_rl);
        assertEquals("修改信息", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        Intent edit = shadowOf(groups).getNextStartedActivityForResult().intent;
        TerminalGroupAddNodeActivity site = Robolectric.buildActivity(TerminalGroupAddNodeActivity.class, edit).setup().get();
        // the site's plans as the platform holds them
        TestServer.await(() -> "标准收费".equals(((SettingItem) site.findViewById(R.id.Set_Fee)).getInfo()));
        assertEquals("员工价", ((SettingItem) site.findViewById(R.id.WhiteList_Fee)).getInfo());
        assertEquals("周末八折", ((SettingItem) site.findViewById(R.id.Discount_Fee)).getInfo());
        assertEquals("0.80", ((SettingItem) site.findViewById(R.id.PM_EV)).getInfo());
        assertEquals("13500135000", ((SettingItem) site.findViewById(R.id.PM_phone)).getInfo());
        fill(site, R.id.PM_name, "钱工");
        site.findViewById(R.id.next_text).performClick();
        TestServer.await(site::isFinishing);
        // The edited site stays the first child. feeIdList is compared as a JSON array while the
        // other ids are strings, and the fee 0.80 comes back as 80.
        JsonObject saved = server.data().getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("childrenList").get(0).getAsJsonObject();
        assertEquals("[5]", saved.get("feeIdList").toString());
        assertEquals("7", saved.get("whiteFeeIds").getAsString());
        assertEquals("3", saved.get("discountId").getAsString());
        assertEquals("80", saved.get("electricFee").getAsString());
        assertEquals("钱工", saved.getAsJsonArray("contactsList").get(0).getAsJsonObject().get("contactsName").getAsString());
        // The contact name changed in the form, while the maintainer list keeps its loaded entry.
        assertEquals("王工", saved.getAsJsonArray("maintainList").get(0).getAsJsonObject().get("maintainName").getAsString());
    }
}
