/*
 * Runs the install section as one screen with a bottom tab bar, swapping fragments in the
 * fl_content container by hiding every existing one and then adding or showing the chosen one. The
 * stored install role ("BothRole", "Manager" or any other value) decides which tabs are visible
 * and what each tab index opens, and role flags are written to UserInfoData on the way. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, toggle the tab bar
 * and stop the shared BluetoothChatService when system dialogs close.
 */
package com.evtator.smartpark_as.installDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.commomPage.SettingFragment;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;

import java.util.List;

public class InstallMainActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_terminal, ll_bluetooth,ll_bluetooth1, linear_bottom, ll_setting;
    private ImageView iv_terminal,iv_bluetooth,iv_bluetooth1, iv_setting;
    private TextView tv_terminal,tv_bluetooth,tv_bluetooth1, tv_setting;
    /**
     * Log tag used by initFragment and the terminal click.
     */
    private static String TAG = "TerminalListActivity";

    /**
     * Created lazily by initFragment and afterwards only hidden or shown, so each fragment keeps
     * its state across tab switches; orderFragment serves the install page for both Installer and
     * BothRole.
     */
    private Fragment terminalFragment = null, orderFragment = null, settingFragment = null;

    private HomeKeyEventBroadCastReceiver homeKeyEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 无标题
        setContentView(R.layout.activity_install_main);

        linear_bottom = findViewById(R.id.install_bottom);
        homeKeyEventReceiver = new HomeKeyEventBroadCastReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses home, among other cases,
        // so this receiver stops Bluetooth when the app is left.
        registerReceiver(homeKeyEventReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Lets an ACTION_TABBAR_SHOW broadcast with a status extra hide or show the bottom bar;
        // the field is declared further down and unregistered in onDestroy.
        tabBarReceiver = new TabBarReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TABBAR_SHOW");
        registerReceiver(tabBarReceiver, filter);
        // Cleared so the first initFragment(0) call adds a new terminal fragment instead of trying
        // to show one.
        terminalFragment = null;
        settingFragment = null;
        orderFragment = null;

        // initView must run first because initEvent and restartBotton use the views it finds;
        // restartBotton then grays every tab, so the terminal tab is highlighted by hand
        // afterwards.
        initView();
        initEvent();
        initFragment(0);
        restartBotton();

        iv_terminal.setImageResource(R.drawable.ic_terminal_sel);
        tv_terminal.setTextColor(getResources().getColor(R.color.blue));
    }

    private void initEvent() {
        ll_terminal.setOnClickListener(this);
        ll_bluetooth.setOnClickListener(this);
        ll_bluetooth1.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
    }

    private void initView() {
        ll_terminal = (LinearLayout) findViewById(R.id.ll_terminal);
        // The exit tab is held in ll_bluetooth; clicking it ends in finish through initFragment.
        ll_bluetooth = (LinearLayout) findViewById(R.id.ll_exit);
        ll_bluetooth1 = (LinearLayout) findViewById(R.id.ll_setting1);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);

        iv_terminal = (ImageView) findViewById(R.id.iv_terminal);
        iv_bluetooth = (ImageView) findViewById(R.id.iv_bluetooth);
        iv_bluetooth1 = (ImageView) findViewById(R.id.iv_setting1);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);

        tv_terminal = (TextView) findViewById(R.id.tv_terminal);
        tv_bluetooth = (TextView) findViewById(R.id.tv_bluetooth);
        tv_bluetooth1 = (TextView) findViewById(R.id.tv_setting1);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        // Role decides tab visibility, ignoring case: BothRole shows both settings and the install
        // tab (ll_setting1), Manager shows only settings, and any other role shows only the
        // install tab; terminal and exit are not touched here.
        if(userInfoData.getInstallRole().equalsIgnoreCase("BothRole")){
            ll_setting.setVisibility(View.VISIBLE);
            ll_bluetooth1.setVisibility(View.VISIBLE);
        }else if(userInfoData.getInstallRole().equalsIgnoreCase("Manager")){
            ll_setting.setVisibility(View.VISIBLE);
            ll_bluetooth1.setVisibility(View.GONE);
        }else{
            ll_setting.setVisibility(View.GONE);
            ll_bluetooth1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置所有文本的选中状态
     */
    private void restartBotton() {
        // Puts every tab back to its unselected icon and gray text; each caller highlights the
        // chosen tab afterwards.
        iv_terminal.setImageResource(R.drawable.ic_terminal);
        iv_bluetooth.setImageResource(R.drawable.menu_exit);
        iv_bluetooth1.setImageResource(R.drawable.icon_install);
        iv_setting.setImageResource(R.drawable.ic_setting);

        tv_bluetooth.setTextColor(getResources().getColor(R.color.gray));
        tv_bluetooth1.setTextColor(getResources().getColor(R.color.gray));
        tv_terminal.setTextColor(getResources().getColor(R.color.gray));
        tv_setting.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Returns the first visible fragment in the fragment manager's list, skipping null entries, or
     * null when none is visible.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible()){
                return fragment;
            }
        }
        return null;
    }

    /**
     * Index meaning: 0 is the terminal list; 1 is settings for non-Installer roles (flag
     * orderManage) or the install page for Installer; 2 is the install page for BothRole (flag
     * orderInstall) or exit for other roles; 3 is exit. Existing fragments are hidden first so
     * only the chosen one shows after commit.
     */
    private void initFragment(int index) {
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (terminalFragment != null) {
            fragmentTransaction.hide(terminalFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
        if (orderFragment != null) {
            fragmentTransaction.hide(orderFragment);
        }
        Log.d(TAG, "initFragment index:" + index);
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        switch (index) {
            case 0:
                if (terminalFragment == null) {
                    terminalFragment = new MyTerminalListFragment();
                    // The registration source type is cleared only when the terminal fragment is
                    // first created, not on later returns to this tab.
                    RegisterTools.getInstance().setSourceType("");
                    fragmentTransaction.add(R.id.fl_content, terminalFragment);
                } else {
                    fragmentTransaction.show(terminalFragment);
                }
                break;
            case 1:
                // An Installer has no settings tab, so index 1 opens the install page in the
                // orderFragment slot without writing a role flag.
                if(userInfoData.getInstallRole().equalsIgnoreCase("Installer")){
                    if(orderFragment == null){
                        orderFragment = new SettingFragment();
                        fragmentTransaction.add(R.id.fl_content, orderFragment);
                    }
                    else {
                        fragmentTransaction.show(orderFragment);
                    }
                }else {
                    // Settings and install pages are both SettingFragment instances; this stored
                    // flag is what this method sets to tell them apart.
                    userInfoData.setInstallBothOfOneRole("orderManage");
                    if(settingFragment == null){
                        settingFragment = new SettingFragment();
                        fragmentTransaction.add(R.id.fl_content, settingFragment);
                    }
                    else {
                        fragmentTransaction.show(settingFragment);
                    }
                }
                break;
            case 2:
                if (userInfoData.getInstallRole().equalsIgnoreCase("BothRole")){
                    userInfoData.setInstallBothOfOneRole("orderInstall");
                    if(orderFragment == null){
                        orderFragment = new SettingFragment();
                        fragmentTransaction.add(R.id.fl_content, orderFragment);
                    }
                    else {
                        fragmentTransaction.show(orderFragment);
                    }
                }else {
                    // Exit for non-BothRole roles: clears the stored device type and finishes; the
                    // commit below still runs, having only hidden fragments.
                    userInfoData.setInstallDeviceType("");
                    finish();
                }

                break;

            case 3:
                userInfoData.setInstallDeviceType("");
                finish();
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered in onCreate and stops the shared Bluetooth service
        // when the screen is destroyed.
        unregisterReceiver(homeKeyEventReceiver);
        unregisterReceiver(tabBarReceiver);

        BluetoothChatService.getInstance().stop();
    }

    @Override
    public void onClick(View v) {
        // Grays all tabs first, then highlights the clicked one; the exit tab gets no highlight.
        restartBotton();
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        switch (v.getId()) {
            case R.id.ll_terminal:
                iv_terminal.setImageResource(R.drawable.ic_terminal_sel);
                Log.d(TAG, "terminal");
                tv_terminal.setTextColor(getResources().getColor(R.color.blue));
                initFragment(0);
                break;

            case R.id.ll_setting:
                iv_setting.setImageResource(R.drawable.ic_setting_sel);
                tv_setting.setTextColor(getResources().getColor(R.color.blue));
                initFragment(1);
                break;
            case R.id.ll_setting1:
                iv_bluetooth1.setImageResource(R.drawable.icon_install_sel);
                tv_bluetooth1.setTextColor(getResources().getColor(R.color.blue));
                // The install tab maps to index 2 for BothRole and index 1 otherwise; for example
                // an Installer click runs initFragment(1), which opens orderFragment.
                if (userInfoData.getInstallRole().equalsIgnoreCase("BothRole")){
                    initFragment(2);
                }
                else{
                    initFragment(1);
                }

                break;
            case R.id.ll_exit:
                // Exit is index 3 for BothRole and index 2 for other roles; for example a
                // Manager's exit click runs initFragment(2), whose non-BothRole branch clears the
                // device type and finishes.
                if (userInfoData.getInstallRole().equalsIgnoreCase("BothRole")){
                    initFragment(3);
                }
                else{
                    initFragment(2);
                }
                break;
            default:
                break;
        }
    }

    public void test() {
    }

    /**
     * Reads the status extra: hide sets the bottom bar GONE, show sets it VISIBLE, and any other
     * value leaves it unchanged.
     */
    public class TabBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("hide")) {
                Log.i("Hide", "onReceive: 获取到隐藏TaBar!");
                linear_bottom.setVisibility(View.GONE);
            }
            if (intent.getStringExtra("status").equals("show")) {
                Log.i("Show", "onReceive: 获取到显示TaBar!");
                linear_bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    private TabBarReceiver tabBarReceiver;

    /**
     * Stops BluetoothChatService on every close-system-dialogs broadcast without checking why the
     * dialogs were closed.
     */
    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("main activity", "home key event");
            BluetoothChatService.getInstance().stop();
        }
    }
}
