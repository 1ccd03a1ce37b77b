/*
 * Runs the Bluetooth door-opening screen. It registers with the scanning manager and the door
 * manager, then reacts to each scanned device by matching the last 8 MAC characters against the
 * downloaded whitelist and the managed-device list. For whitelisted doors, signal strength picks
 * between a "come closer" animation and an open command: a broadcast open, or a connection-based
 * open when broadcast is not allowed. Managed devices instead show a lock panel with mode buttons.
 * A main-looper Handler drives timed UI resets, and curShowStatus keeps animations from
 * restarting; onResume and onPause switch the scan mode and listener on and off.
 */
package com.evtator.smartpark_as.bleDoor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtator.smartpark_as.BaseActivity;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.IBleDoorManagerListener;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.rawDataTransfer.DataTransferManager;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.MyLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BleDoorMainActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other request code are
     * passed on to the BLE manager.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    private String Tag = "MainActivity";

    private ImageView doorImage, menuIcon, settingIcon;

    private ConstraintLayout constraintLayout, lock_view_container;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter adapter;
    private ConstraintSet mConstraintSet1, mConstraintSet2, mConstraintReset;


    private ImageView open_door_btn, sync_status_btn;
    private DoorStatusView door_status_view;
    private TextView doorName;
    /**
     * Message ids handled by mHandler: reset the door image, check Bluetooth and GPS, hide the
     * lock panel, and allow the near toast again.
     */
    private static final int MESSAGE_RETURNTO_NORMAL = 1;
    private static final int MESSAGE_CHECK_GPS_BLE = 2;
    private static final int MESSAGE_SHOW_LOCK_VIEWTIMEROUT = 3;
    private static final int MESSAGE_RESET_NEAR_TOAST = 4;

    /**
     * Display states for the door image; showNearAniUI runs only from INIT, while the OPEN and ERR
     * states ignore repeats until a delayed reset returns to INIT.
     */
    private static final int STATUS_SHOW_INIT= 1;
    private static final int STATUS_SHOW_NEAR= 2;
    private static final int STATUS_SHOW_OPEN= 3;
    private static final int STATUS_SHOW_ERR= 4;
    private int curShowStatus = STATUS_SHOW_INIT;
    /**
     * Set when the "move closer" toast is shown and cleared 5 s later by MESSAGE_RESET_NEAR_TOAST,
     * so that toast appears at most once per 5 s.
     */
    private boolean isShowNearToast = false;

    /**
     * RSSI thresholds in dBm. With one device in range, -60 is above -70 and below -50, so it
     * gives the near animation, while -48 is at or above -50, so it opens. With more than one
     * device the limit becomes OpenRssi0 (-47), so -48 only shows the near animation.
     */
    public static int NearRssi = -70;
    public static int OpenRssi = -50;

    public static int OpenRssi0 = -47;//距离更近的处距离
    /**
     * onFindNoItem only reacts when rssi is from -45 up to but not including 0, so denial feedback
     * appears only for unknown devices held very close.
     */
    public static int CheckInvalidRssi = -45;

    private TextView versionTextView;
    /**
     * Backs the RecyclerView adapter. When the whitelist root exists, its first entry is a type-2
     * header; updateRssi replaces it with a re-sorted copy.
     */
    List<com.evtator.smartpark_as.bleDoor.WhiteListDataBean> dataBeanList  = new ArrayList<>();

    boolean isDouble = false;

    /**
     * findManageNode is the result of the latest checkInWhiteList; manageModeListData is the
     * managed device currently shown in the lock panel.
     */
    ManageModeListData manageModeListData,findManageNode;
    /**
     * Target for sendMode, sendOpen and sendQueryMode; it is set only when a managed device is
     * found, and until then those calls do nothing.
     */
    BleNearDevice bleNearDevice;

    /**
     * Recomputed on every checkInWhiteList; when false, an in-range whitelisted door is opened
     * through a connection instead of a broadcast.
     */
    boolean supportBroadcastOpen = true;//是否支持广播开门

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initBleManager runs before initViews so that the whitelist download and listeners are
        // registered before the list is first filled from BleDoorManager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bledoor_main);
        setStatusBarColor("#FFFFFF");
        initBleManager();
        initViews();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns null if the package is not found; initViews then leaves the version text unchanged.
     */
    public String getVersionName(Context context){
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Sets the static contexts both managers use, restores a saved phone number into
     * HttpUtil.loginPhone when it is non-empty, registers both listeners and starts the whitelist
     * download. The download's completion arrives via bleDoorManagerListener.getWhiteList.
     */
    void initBleManager(){
        EvtatorBleManager.mContext = getApplicationContext();

        UserInfoData userInfoData = new UserInfoData(EvtatorBleManager.mContext);
        String userInfoPhoneData= userInfoData.getUserInfoPhoneData();
        if(userInfoPhoneData!=null&&!userInfoPhoneData.isEmpty()){
            HttpUtil.loginPhone = userInfoPhoneData;
        }

        EvtatorBleManager.getInstance().initBleConnectService(getApplication());
        EvtatorBleManager.getInstance().startBleScanConfig(this);
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        BleDoorManager.mContext = getApplicationContext();
        BleDoorManager.getInstance().setBleDoorManagerListener(bleDoorManagerListener);
        BleDoorManager.getInstance().getDoorWhiteList();//下载白名单
    }

    /**
     * Returns false when no location service is available; otherwise it reports whether the GPS
     * provider is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) this .getSystemService(android.content.Context.LOCATION_SERVICE ) ;
        if (locationManager == null)
            return false ;
        return locationManager.isProviderEnabled(android.location.LocationManager. GPS_PROVIDER) ;
    }
    /**
     * Scanning is started only when both Bluetooth and the GPS provider are on; mHandler runs this
     * check 500 ms after each resume.
     */
    boolean checkBleAndGPS(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter() ;
        if (!adapter.isEnabled()){
            return false;
        }
        if(!checkGPSIsOpen())
            return false;
        return true;
    }

    void initViews(){
        doorImage = findViewById(R.id.doorImage);
        doorName = findViewById(R.id.doorName);
        menuIcon = findViewById(R.id.menuIcon);
        settingIcon = findViewById(R.id.settingIcon);
        menuIcon.setOnClickListener(listener);
        settingIcon.setOnClickListener(listener);

        lock_view_container = findViewById(R.id.lockViewLayout);
        open_door_btn = findViewById(R.id.open_door_btn_lock);
        open_door_btn.setOnClickListener(listener);
        sync_status_btn = findViewById(R.id.sync_door_btn_lock);
        sync_status_btn.setOnClickListener(listener);
        door_status_view = findViewById(R.id.door_status_view);
        door_status_view.setVisibility(View.INVISIBLE);
        // Type 4 enables the open button and any other type disables it; the chosen mode is sent
        // to the device and the view is updated at once, without waiting for a reply.
        door_status_view.setStatusBtnClickListener(new DoorStatusView.StatusBtnClickListener() {
            @Override
            public void onBtnClickListener(int type) {
                if(type == 4){
                    open_door_btn.setClickable(true);
                    open_door_btn.setImageResource(R.mipmap.open_door);
                }else {
                    open_door_btn.setClickable(false);
                    open_door_btn.setImageResource(R.mipmap.un_open_door);
                }
                sendMode(type);
                door_status_view.setBtnStatus(type);
            }
        });
        // The lock panel stays hidden until showLockView is called for a managed device.
        lock_view_container.setVisibility(View.INVISIBLE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_white_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerViewAdapter(this,dataBeanList);
        mRecyclerView.setAdapter(adapter);
        versionTextView = (TextView)findViewById(R.id.versionNo);
        String version = getVersionName(getApplicationContext());
        if(version != null){
            versionTextView.setText(version);
        }


        // mConstraintSet1 records the current layout and mConstraintSet2 the alternate layout;
        // showWhiteListView switches between them to show or hide the whitelist.
        mConstraintSet1 = new ConstraintSet();
        mConstraintSet2 = new ConstraintSet();

        constraintLayout = findViewById(R.id.root_layout);
        mConstraintSet1.clone(constraintLayout);
        mConstraintSet2.clone(this, R.layout.activity_bledoor_main2);

        updataWhitelistData();
    }

    /**
     * Converts a button status to a device mode: 2→1, 3→2, 4→0, and any other value →-1. This is
     * the inverse of the mapping in refreshModeSet; for example, button 3 sends mode 2.
     */
    private void sendMode(int btnStatus){
        int newMode = -1;
        if(btnStatus == 2){
            newMode = 1;
        }else if(btnStatus == 3){
            newMode = 2;
        }else if(btnStatus == 4){
            newMode = 0;
        }
        if(bleNearDevice!=null) {
            EvtatorBleManager.getInstance().connectForCmd(bleNearDevice.bleDevice, EvtatorBleManager.EvtatorCmdSend.MODE, newMode);
        }
    }
    /**
     * Sends OPEN to the stored managed device with -1 as the argument.
     */
    private void sendOpen(){
        if(bleNearDevice!=null) {
            EvtatorBleManager.getInstance().connectForCmd(bleNearDevice.bleDevice, EvtatorBleManager.EvtatorCmdSend.OPEN, -1);
        }
    }
    /**
     * Asks the managed device for its current mode.
     */
    private void sendQueryMode(){
        if(bleNearDevice!=null) {
            EvtatorBleManager.getInstance().connectForCmd(bleNearDevice.bleDevice, EvtatorBleManager.EvtatorCmdSend.QueryMode, -1);
        }
    }
    /**
     * Starts scanning 300 ms after storage permission is confirmed, on a Handler bound to the
     * calling thread.
     */
    private void onExternalStoragePermissioned(){
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          EvtatorBleManager.getInstance().startBleScanConfig(BleDoorMainActivity.this);
                                      }
                                  },
                300);
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onExternalStoragePermissioned();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    /**
     * The menu icon closes the screen, the setting icon toggles the whitelist panel, and the two
     * lock-panel buttons send open and query-mode commands.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.menuIcon:
                    Log.d(Tag,"settingIcon");
                    onBackPressed();
                    break;
                case R.id.settingIcon:
                    Log.d(Tag,"menu");
                    showWhiteListView();
                    break;
                case R.id.open_door_btn_lock:
                    Log.d(Tag,"open_btn");
                    sendOpen();
                    break;
                case R.id.sync_door_btn_lock:
                    Log.d(Tag,"sync_door_btn_lock");
                    sendQueryMode();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Earlier pending checks are removed first, so repeated resumes queue only one
        // Bluetooth/GPS check.
        mHandler.removeMessages(MESSAGE_CHECK_GPS_BLE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_GPS_BLE,500);
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        // OPENDOOR mode applies only while the screen is in front; onPause sets IDLE and removes
        // the listener.
        EvtatorBleManager.getInstance().setScanMode(EvtatorBleManager.ScanMode.OPENDOOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvtatorBleManager.getInstance().setScanMode(EvtatorBleManager.ScanMode.IDLE);
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // BLE stops on every onStop; scanning restarts through MESSAGE_CHECK_GPS_BLE on the next
        // resume.
        EvtatorBleManager.getInstance().stopBle();//stop ble
    }

    private void onGotoSetting(){
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
        EvtatorBleManager.getInstance().stopBle();
    }

    private void onReturnFromSetting(){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK may carry a new login phone, request 100 marks a return from
        // settings, and all other requests are passed to the BLE manager.
        if(requestCode == 101){
            if(resultCode == Activity.RESULT_OK){
                String phone = data.getStringExtra("phone");
                if(phone!=null && !phone.isEmpty()){
                    HttpUtil.loginPhone = phone;
                }
            }
        }else if(requestCode == 100) {
            Log.d(Tag,"setting back");
            onReturnFromSetting();
        }else{
            EvtatorBleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array means the request was interrupted, so no result is handled.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // Only the first grant result is checked, even though two storage permissions are
            // requested together.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onExternalStoragePermissioned();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else{
            EvtatorBleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Bound to the main looper so that delayed UI resets run on the UI thread whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_RETURNTO_NORMAL:
                    showNormalUI();
                    break;
                case MESSAGE_CHECK_GPS_BLE:
                    if(!checkBleAndGPS()){
                        // Asks the user to turn on Bluetooth and location instead of scanning.
                        Toast.makeText(getApplicationContext(),"请打开蓝牙和定位功能!",Toast.LENGTH_LONG).show();
                    }else{
                        EvtatorBleManager.getInstance().startBleScanConfig(BleDoorMainActivity.this);
                    }
                    break;
                case MESSAGE_SHOW_LOCK_VIEWTIMEROUT:
                    lock_view_container.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_RESET_NEAR_TOAST:
                    isShowNearToast = false;
            }
        }
    };

    /**
     * Strings must be the same length and at least 10 characters long; only the last 8 characters
     * are compared, case-sensitively. For example, "AA:BB:CC:11:22:33" and "00:00:00:11:22:33"
     * match because both end in "11:22:33".
     */
    public boolean checkMatchMacLst3Bytes(String macWhite, String macFind){
        if(macWhite==null||macFind==null)
            return false;
        if(macWhite.length()!=macFind.length())
            return false;
        if(macWhite.length()<10)
            return false;
        String lst3BWhite =macWhite.substring(macWhite.length()-8,macWhite.length());
        String lst3BFind =macFind.substring(macFind.length()-8,macFind.length());
        if(lst3BWhite.equals(lst3BFind)){
            return true;
        }
        return false;
    }
    /**
     * Shared result of checkInWhiteList, read by scanNearDevice straight after the call.
     */
    WhitelistDataBeanData findWhiteList  = null;
    /**
     * The first matching filtered whitelist entry wins. Terminal ids starting with S1911B, or an
     * ifbroadcast of "0", turn off broadcast opening. The managed list is then searched, and only
     * matching entries whose terminal id starts with S1911B count; such an entry takes the
     * whitelist install place as its doorName. If the managed list or its data is null,
     * findManageNode stays null.
     */
    private void checkInWhiteList(String macs){
        findWhiteList  = null;
        findManageNode  = null;
        ManageModeListRootClass manageDoorList = BleDoorManager.getInstance().manageDoorList;
        WhitelistDataBeanData[] filterdatas= BleDoorManager.getInstance().getFilterWhitelistDataBeans();

        supportBroadcastOpen = true;
        Log.d(Tag,"checkInWhiteList mac="+macs+", filterWhitelistDataBeans="+filterdatas);
        if(filterdatas!= null){
            for(WhitelistDataBeanData node:filterdatas){
                if(checkMatchMacLst3Bytes(node.getMac(),macs)){
                    findWhiteList = node;
                    break;
                }
            }
        }
        if(findWhiteList!=null){
            if(findWhiteList.getTerminalId()!=null && findWhiteList.getTerminalId().startsWith("S1911B")){
                supportBroadcastOpen = false;
            }
            if("0".equals(findWhiteList.getIfbroadcast())){
                supportBroadcastOpen = false;
            }
        }
        if(manageDoorList==null) return;
        ManageModeListData datas[] = manageDoorList.getDatas();
        if(datas == null) return;
        for(ManageModeListData node:datas){
            if(checkMatchMacLst3Bytes(node.getMac(),macs)){
                if(node.getTerminalId()!=null && node.getTerminalId().startsWith("S1911B")){
                    //查找到管理设备
                    findManageNode = node;
                    if(findWhiteList!=null){
                        findManageNode.doorName = findWhiteList.getInstallPlace();
                    }
                    return;
                }
            }
        }
    }
    private void showToast(String str){
        Toast.makeText(this,str,Toast.LENGTH_LONG).show();
    }
    /**
     * A device at rssi -50 is below -45, so this returns at once. Within range, the "no door info"
     * toast appears only when the filtered whitelist is empty and no sound is playing, while the
     * limited image and the invalid sound are played every time.
     */
    private void onFindNoItem(BleNearDevice  BleNearDevice,int rssi){
        WhitelistDataBeanData[] filterdatas= BleDoorManager.getInstance().getFilterWhitelistDataBeans();
        if(rssi < CheckInvalidRssi || rssi >= 0) //限制弹框的信号强度
            return;
        if (filterdatas == null || filterdatas.length == 0) {
            if(!PlayerUtil.getInstance().isPlayingSound())
                showToast("未找到门禁信息！");
        }
        MyLog.d(Tag, "Not in WhiteList addNearDevice onLeScan macs :" + BleNearDevice.mac + " rssi: " + rssi);
        new Handler().post(new Runnable() {
            public void run() {
                showPowerLimitedUI();
            }
        });
        PlayerUtil.getInstance().mContext = EvtatorBleManager.mContext;
        PlayerUtil.getInstance().playInvalidSound(1.0f);
    }

    //显示不同的模式
    void refreshModeSet(){
        //刷新管理的数据
        if(manageModeListData != null) {
            int nMode = manageModeListData.getTermode();
            if(nMode == -1)
                return;
            int btnStatus = -1;

            if(nMode == 1){
                btnStatus = 2;
            }else if(nMode == 2){
                btnStatus = 3;
            }else if(nMode == 0){
                btnStatus = 4;
            }

            door_status_view.setVisibility(View.VISIBLE);
            // Once the mode is known, the status buttons replace the sync button.
            sync_status_btn.setVisibility(View.INVISIBLE);//隐藏刷新按钮

            if(door_status_view!=null)
                door_status_view.setBtnStatus(btnStatus);

            if(btnStatus == 4){
                open_door_btn.setClickable(true);
                open_door_btn.setImageResource(R.mipmap.open_door);
            }else {
                open_door_btn.setClickable(false);
                open_door_btn.setImageResource(R.mipmap.un_open_door);
            }
            String doorName = manageModeListData.doorName;
            this.doorName.setText(doorName);
        }
    }
    /**
     * Whitelist download completion is posted to a Handler so the list rebuild runs on that
     * handler's looper rather than inside the callback.
     */
    private IBleDoorManagerListener bleDoorManagerListener = new IBleDoorManagerListener() {
        @Override
        public void getWhiteList() {
            new Handler().post(new Runnable() {
                public void run() {
                    updataWhitelistData();
                }
            });

        }
    };
    /**
     * Each scan of a managed device restarts the 5 s hide timer, so the panel stays up while the
     * device keeps being seen. The status view stays hidden until refreshModeSet shows it.
     */
    void showLockView(){
        lock_view_container.setVisibility(View.VISIBLE);
        sync_status_btn.setVisibility(View.VISIBLE);
        door_status_view.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(MESSAGE_SHOW_LOCK_VIEWTIMEROUT);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_LOCK_VIEWTIMEROUT,5000);
    }
    private IBleManagerListener bleManagerListener = new IBleManagerListener(){

        @Override
        public void scanNearDevice(BleNearDevice BleNearDevice,String  macs, int rssi,int deviceTotal) {
            // The list signal refresh is queued 10 ms later for every scan result, including a
            // null device.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    updateRssi();
                }
            },10);

            // A stricter open threshold is used when more than one device is nearby, to avoid
            // opening the wrong door.
            int limitRssi = OpenRssi;
            if(deviceTotal>1){
                limitRssi = OpenRssi0;
            }

            if(BleNearDevice==null)
                return;
            // Writes findWhiteList, findManageNode and supportBroadcastOpen, which the branches
            // below read.
            checkInWhiteList(BleNearDevice.mac);
            if(findWhiteList == null && findManageNode==null){
                //不再白名单中。弹出禁止
                Log.d(Tag,"not in whitelist");
                onFindNoItem(BleNearDevice,rssi);
            }else{
                if(findManageNode!=null){
                    //是管理设备
                    final ManageModeListData foundManageNode = findManageNode;
                    new Handler().post(new Runnable() {
                        public void run() {
                            manageModeListData = foundManageNode;
                            if(BleNearDevice!=null)
                                bleNearDevice = BleNearDevice;
                            showLockView();
                            refreshModeSet();
                        }
                    });
                    return;
                }else{
                    if(findWhiteList!=null){
                        // The near band is exclusive at both ends: above NearRssi and below
                        // limitRssi.
                        if(rssi > NearRssi && rssi < limitRssi){
                            new Handler().post(new Runnable() {
                                public void run() {
                                    showNearAniUI(true);
                                }
                            });
                        }else if(rssi >= limitRssi && rssi < 0){
                            MyLog.d(Tag, "addNearDevice onLeScan macs :" + macs + " rssi: " + rssi+"limitRssi:"+limitRssi);
                            new Handler().post(new Runnable() {
                                public void run() {
                                    showDoorOpenAniUI(true);
                                }
                            });
                            if(supportBroadcastOpen){
                                //发送开门
                                if(findWhiteList!=null && findWhiteList.getInstallPlace()!=null){
                                    showToast(findWhiteList.getInstallPlace());
                                }
                                // The broadcast key name depends on the device type, and S2007C
                                // locks get their own key.
                                String key = "OPEN_KEY_DEFAULT";
                                if(DeviceUtils.getDeviceType(BleNearDevice.bleDevice) == UpgradeManager.LOCK_TYPE.S2007C){
                                    key = "OPEN_KEY_S2007C_";
                                }
                                BleDoorManager.getInstance().sendOpenDoor(macs,key);
                                // Data transfer to the same MAC starts 100 ms after the open
                                // broadcast.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        DataTransferManager.getInstance().startDataTransfer(macs);
                                    }
                                },100);

                            }else{
                                //回退到连接模式开门
                                EvtatorBleManager.getInstance().connectForCmd(BleNearDevice.bleDevice, EvtatorBleManager.EvtatorCmdSend.OPEN, 0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void bleAvail(boolean avail) {
            // Scanning follows adapter availability: OPENDOOR scanning when Bluetooth is
            // available, and a full stop otherwise.
            if(avail){
                EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.OPENDOOR);
            }else {
                EvtatorBleManager.getInstance().stopBle();
            }
        }
        @Override
        public void onRevData(String macs ,String value){
        }

        @Override
        public void onConnectFail(String macs ) {

        }

        @Override
        public void onConnectInfo(String state , String value, String evt ) {
            // On a "connected" event, the open payload built by BleDoorManager is sent; nothing is
            // sent when it is null.
            if(state.equals("connected")){
                //发送开门命令
                String netDat = BleDoorManager.getInstance().sendOpenCmd();
                if(netDat!=null){
                    EvtatorBleManager.getInstance().sendData("OPEN",netDat);
                }
            }
        }
    };
    /**
     * Clears any running animation and returns the state to INIT, which allows the next near
     * animation.
     */
    void showNormalUI(){
        doorImage.clearAnimation();
        doorImage.setImageResource(R.mipmap.doorimagenormal);
        curShowStatus = STATUS_SHOW_INIT;
    }

    void showNearToast(){
        if(isShowNearToast){
            //已经显示了
            return;
        }
        // The toast appears only while the BLE manager reports the app as being in the foreground.
        if(EvtatorBleManager.getInstance().isForground){
            Toast.makeText(this,"请靠近门锁!",Toast.LENGTH_SHORT).show();
            isShowNearToast = true;
            mHandler.sendEmptyMessageDelayed(MESSAGE_RESET_NEAR_TOAST,5000);
        }
    }

    /**
     * Ignored unless the state is INIT, so a running near animation, open state or error state is
     * not interrupted. The set's 1000 ms duration is applied to both child animations, and the
     * state returns to INIT when the animation ends; the normal image is restored 3 s later.
     */
    void showNearAniUI(boolean connect2Open){
        if(curShowStatus != STATUS_SHOW_INIT)
            return;
        showNearToast();

        doorImage.setAlpha(1f);
        doorImage.setImageResource(R.mipmap.key);
        RotateAnimation animation = getDoorImageRotateAni(true);
        AlphaAnimation alphaAnimation = getDoorImageAlpha(true);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation);
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                curShowStatus = STATUS_SHOW_INIT;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        doorImage.startAnimation(animationSet);
        curShowStatus = STATUS_SHOW_NEAR;
        mHandler.removeMessages(MESSAGE_RETURNTO_NORMAL);
        // 3秒后恢复普通界面
        mHandler.sendEmptyMessageDelayed(MESSAGE_RETURNTO_NORMAL,3000);
    }

    void AnimateSecondHalf(){

        AlphaAnimation alphaAnimation = getDoorImageAlpha(false);
        RotateAnimation animation = getDoorImageRotateAni(false);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                curShowStatus = STATUS_SHOW_INIT;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        doorImage.startAnimation(animationSet);
    }


    /**
     * The first form turns 0→360 degrees about the image centre in 1000 ms; the second form turns
     * 180→360 degrees in 500 ms. fillAfter keeps the end pose.
     */
    RotateAnimation getDoorImageRotateAni(boolean first){
        if(first) {
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//顺时针360度
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            animation.setFillAfter(true);
            return animation;
        }else {
            RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//顺时针180度
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(500);
            animation.setFillAfter(true);
            return animation;
        }
    }


    /**
     * The first form fades from 1.0 to 0.1 in 800 ms; the second form fades back from 0.1 to 1.0
     * in 500 ms.
     */
    AlphaAnimation getDoorImageAlpha(boolean first){
        if(first) {
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
            alpha.setDuration(800);
            alpha.setFillAfter(true);
            return alpha;
        }else{
            AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            return alpha;
        }
    }


    /**
     * Repeated scans in the open band while already OPEN are ignored. A separate Handler returns
     * the state to INIT after 3 s, and the image is reset by the 3 s message.
     */
    void showDoorOpenAniUI(boolean connect2Open){
        //开门ui

        if(STATUS_SHOW_OPEN == curShowStatus)
            return;
        doorImage.clearAnimation();
        curShowStatus = STATUS_SHOW_OPEN;
        doorImage.setImageResource(R.mipmap.opened);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                curShowStatus = STATUS_SHOW_INIT;
            }
        },3000);
        mHandler.removeMessages(MESSAGE_RETURNTO_NORMAL);
        // 3秒后恢复普通界面
        mHandler.sendEmptyMessageDelayed(MESSAGE_RETURNTO_NORMAL,3000);
    }

    /**
     * The ERR state clears after 1 s, so the denial can show again, while the normal image returns
     * only after 3 s.
     */
    void showPowerLimitedUI(){
        if(STATUS_SHOW_ERR == curShowStatus)
            return;
        curShowStatus = STATUS_SHOW_ERR;
        doorImage.setImageResource(R.mipmap.limited);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                curShowStatus = STATUS_SHOW_INIT;
            }
        },1000);
        mHandler.removeMessages(MESSAGE_RETURNTO_NORMAL);
        // 3秒后恢复普通界面
        mHandler.sendEmptyMessageDelayed(MESSAGE_RETURNTO_NORMAL,3000);
    }


    /**
     * Flipped on each setting-icon click to choose which constraint set is applied.
     */
    private boolean isWhitelistShow = false;
    void showWhiteListView(){
        isWhitelistShow = !isWhitelistShow;
        if(isWhitelistShow){
            // Animated transitions are only used on API 19 and above; when closing,
            // mConstraintSet1 is applied at any API level.
            if(Build.VERSION.SDK_INT>=19){
                TransitionManager.beginDelayedTransition( constraintLayout );
                mConstraintSet2.applyTo( constraintLayout );
            }
        }else{
            AutoTransition transition = null;
            if(Build.VERSION.SDK_INT>=19)
                transition = new AutoTransition();
            if(Build.VERSION.SDK_INT>=19)
                transition.setDuration( 500 );
            if(Build.VERSION.SDK_INT>=19)
                TransitionManager.beginDelayedTransition( constraintLayout, transition );
            mConstraintSet1.applyTo( constraintLayout );
        }
    }

    /**
     * Rebuilds the list from scratch: a type-2 header first, then the filtered whitelist sorted by
     * install place with a Chinese collator. Null places compare as equal. If the whitelist root
     * is null, the adapter is given an empty list.
     */
    void updataWhitelistData(){
        //刷新数据
        dataBeanList.clear();
        if(BleDoorManager.getInstance().getWhitelistDataBeanRootClass()!=null){
            WhiteListDataBean dataBean = new WhiteListDataBean();
            dataBean.type = 2;
            dataBeanList.add(dataBean);
            WhitelistDataBeanData[] dataBeanDatas = BleDoorManager.getInstance().getFilterWhitelistDataBeans();
            if(null != dataBeanDatas) {
                Arrays.sort(dataBeanDatas, new Comparator<WhitelistDataBeanData>() {
                    @Override
                    public int compare(WhitelistDataBeanData lhs, WhitelistDataBeanData rhs) {
                        String a = lhs.getInstallPlace();
                        String b = rhs.getInstallPlace();
                        if(a==null|| b==null)
                            return 0;
                        return ((Collator) Collator.getInstance(Locale.CHINA)).compare(a,b);
                    }
                });
                for(WhitelistDataBeanData dataList:dataBeanDatas){
                    WhiteListDataBean dataBean1 = new WhiteListDataBean(dataList);
                    dataBeanList.add(dataBean1);
                }
            }
        }
        adapter.setDataBeanList(dataBeanList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies each near device's rssi onto the list entry with the same MAC. An entry that had a
     * signal but is no longer seen is set to 127, which marks it as absent. The adapter is
     * refreshed only if something changed.
     */
    private void updateRssi(){
        List<BleNearDevice> nears = EvtatorBleManager.getInstance().getNearDevices();
        boolean refresh = false;
        for(WhiteListDataBean dataBean:dataBeanList){
            boolean findNear = false;
            for(BleNearDevice node:nears){
                if(dataBean != null && dataBean.mac != null && dataBean.mac.equals(node.mac)){
                    dataBean.rssi = node.rssi;
                    dataBean.updateTitle(dataBean.rssi);
                    refresh = true;
                    findNear = true;
                    break;
                }
            }
            // After an entry is set to 127 it is no longer negative, so later misses do not
            // trigger another refresh.
            if(!findNear&&dataBean.rssi<0){
                dataBean.rssi = 127;
                dataBean.updateTitle(dataBean.rssi);
                refresh = true;
            }
        }
        if(refresh){
            WhiteListDataBean[] listDataBeans = new WhiteListDataBean[dataBeanList.size()];
            dataBeanList.toArray(listDataBeans);
            //排序
            Arrays.sort(listDataBeans, new Comparator<WhiteListDataBean>() {
                @Override
                public int compare(WhiteListDataBean lhs, WhiteListDataBean rhs) {
                    String a = lhs.title;
                    String b = rhs.title;
                    if(a==null|| b==null)
                        return 0;
                    return ((Collator) Collator.getInstance(Locale.CHINA)).compare(a,b);
                }
            });
            Arrays.sort(listDataBeans, new Comparator<WhiteListDataBean>() {
                @Override
                public int compare(WhiteListDataBean lhs, WhiteListDataBean rhs) {
                    // An rssi of 127 counts as -500 and type-2 entries always come first. For
                    // example, readings of -80, 127 and -60 are ordered -60, -80, then the absent
                    // entry.
                    int  leftRssi = (lhs.rssi==127)?-500:lhs.rssi;
                    int  rightRssi = (rhs.rssi==127)?-500:rhs.rssi;
                    if(lhs.type == 2)
                        return -1;
                    if(rhs.type== 2)
                        return 1;
                    if(leftRssi > rightRssi) {
                        return -1;
                    }else if(leftRssi < rightRssi){
                        return 1;
                    }else {
                        return 0;
                    }
                }
            });
            // A new list replaces dataBeanList, and the adapter is pointed at it before being
            // notified.
            dataBeanList = new ArrayList<>(Arrays.asList(listDataBeans));
            adapter.setDataBeanList(dataBeanList);
            adapter.notifyDataSetChanged();
        }
    }
}
