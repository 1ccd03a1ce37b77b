/*
 * Searches nearby Bluetooth devices for a terminal that can be installed, then hands the user to
 * the matching install, location or detail screen. The install device type in UserInfoData picks
 * one of two modes. In "normal" mode it fetches the allowed device menu from the server, runs
 * classic BluetoothAdapter discovery, and matches found device names against the AdapterManager
 * filter arrays of the allowed types. In any other mode it registers ScanDeviceReceiver and drives
 * a BLE scan through PL2112BleInstallProxy and EvtatorBleManager; a reported MAC triggers a server
 * lookup that opens TerminalDetailActivity, LocationActivityFor1701 or an error dialog. Results
 * pass to later screens through the RegisterTools singleton (install app type, terminal type,
 * MAC), while findDevice and the animation timer tie scanning to the UI.
 */
package com.evtator.smartpark_as.installDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.dialog.AndroidLoadingDialog;
import com.evtator.smartpark_as.installDevice.blueToothManager.AdapterManager;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalDetailActivity;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListBeanParser;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.terminalRegister.BleBluetoothListActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.BlueToothListActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.TerminalScannerActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.PL2112BleInstallProxy;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoScanDeviceActivity extends Activity {

    final String TAG = "AutoScanDeviceActivity";

    Button installBtn;
    Button scanBtn;
    ImageButton mCloseBtn;
    ImageButton mListBtn;
    TextView hintLabel;
    ImageView mPhoneImageview;
    ImageView mDeviceImageView;
    ImageView mAnimArrow1;
    ImageView mAnimArrow2;
    ImageView mAnimArrow3;
    TextView tipLabel;

    /**
     * The three arrow views animated by timerHandler; their array order is the order in which they
     * fill in on each tick.
     */
    ImageView[] animImages;
    LinearLayout animImagsLayout;
    /**
     * Shows the picture of the matched device type; findDevice and ScanDeviceReceiver set its
     * drawable before the scan stops.
     */
    ImageView findDeviceImageView;

    /**
     * Assigned in initBluetooth from the default adapter; startScan and stopScan dereference it,
     * so they rely on initBluetooth having run with a non-null adapter.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Classic device picked by findDevice(); null means no match yet. stopScanAnimation decides
     * between the prompt and the scan button on it, and gotoInstallActivity decides between a
     * location screen and a device list screen.
     */
    BluetoothDevice findDevice;

    //PL2112相关变量
    public final static String ACTION_SCAN_BLE_DEVICE = "ACTION_SCAN_BLE_DEVICE";
    /**
     * Created and registered only in non-normal mode in onCreate, which is why onDestroy
     * unregisters it only when it is non-null.
     */
    private ScanDeviceReceiver ScanReceiver;

    /**
     * Extra keys read by ScanDeviceReceiver from an ACTION_SCAN_BLE_DEVICE broadcast: the device
     * MAC, its group id and its name.
     */
    public static final String ACTION_EXTRA_SCAN_DEVICE = "scandevice";
    public static final String ACTION_EXTRA_SCAN_GROUPID = "groupId";
    public static final String ACTION_EXTRA_SCAN_DEVICE_NAME = "scandevicename";

    //是否拆机
    public static final String LINEP = "lineParam";
    /**
     * Read from the LINEP extra and null when the intent has none; every use checks for null
     * first. Its install flag selects the error cases in getTerminalDetail.
     */
    LineInstallParam lineInstallParam;

    /**
     * Non-null only in non-normal mode; each release path calls onFinishBle and then sets it to
     * null, so later close, dialog or destroy paths skip it.
     */
    private PL2112BleInstallProxy proxy;
    /**
     * Menu item id chosen in the popup menu; startInstall maps it to an install app type and a
     * terminal type.
     */
    int selectedInstallId = 0;
    /**
     * Stays empty until ScanDeviceReceiver stores a MAC; stopScanAnimation starts goto2112Install
     * only once this is non-empty.
     */
    String PL2112MacString = "";
    String PL2112DeviceName = "";
    /**
     * Default -1; only a positive group id from the broadcast turns a failed terminal lookup into
     * the error shown when the platform has no record.
     */
    int PL2112DeviceScanGroupId = -1;

    Context mContext;
    /**
     * Devices found since the last startScan or stopScan, both of which clear it; findDevice()
     * sorts it in place.
     */
    ArrayList<BtDevice> devices = new ArrayList<>();

    private AndroidLoadingDialog loadDialog;

    /**
     * Limits goto2112Install to one call per BLE scan: stopScanAnimation raises it to 1, and only
     * the delayed runnable in startScan sets it back to 0.
     */
    private int pushCount = 0;

    /**
     * Set to false just before finishing into another screen, so onDestroy leaves the BLE proxy
     * open for that screen; in every other case onDestroy releases it.
     */
    private boolean closeBleOnDestroy = true;

    /**
     * Orders BtDevice entries by descending rssi so the strongest signal comes first. For rssi -70
     * against -40, compare returns -40 - (-70) = 30, which puts the -40 device ahead.
     */
    public class SortComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            BtDevice user0 = (BtDevice) arg0;
            BtDevice user1 = (BtDevice) arg1;
            return user1.rssi - user0.rssi;
        }
    }

    /**
     * Receives BLE scan results. It stores the device name, group id and MAC, sets install app
     * type 13 with a terminal type taken from the name, shows the device picture, and calls
     * stopScan, which in this mode starts goto2112Install.
     */
    public class ScanDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ScanDebug", "AutoScanDeviceActivity 搜索到附近的设备，Mac地址为：" + intent.getStringExtra(ACTION_EXTRA_SCAN_DEVICE));

            destroyTimer();

            // App type 13 is the same value goto2112Install assigns to both PL2112 and PL2212.
            RegisterTools.getInstance().setInstallAppType(13);
            PL2112DeviceName = intent.getStringExtra(ACTION_EXTRA_SCAN_DEVICE_NAME);
            PL2112DeviceScanGroupId = intent.getIntExtra(ACTION_EXTRA_SCAN_GROUPID, -1);
            // Any name containing "PL2112" (case-sensitive) selects that type; every other name
            // falls back to PL2212.
            if(PL2112DeviceName.contains("PL2112")){
                RegisterTools.getInstance().setTerminalType("PL2112");
            }else{
                RegisterTools.getInstance().setTerminalType("PL2212");
            }

            // The MAC must be stored before stopScan, because stopScanAnimation checks its length
            // to decide whether to start goto2112Install.
            PL2112MacString = intent.getStringExtra(ACTION_EXTRA_SCAN_DEVICE);
            findDeviceImageView.setImageResource(R.drawable.device_1801);
            stopScan();
        }
    }

    /**
     * Server menu entries filled by getZWMenu; getShowMenuList filters them into ableList and
     * ableTerModeList.
     */
    ArrayList<enableZWMenuModel> enableDeviceList = new ArrayList<>();
    /**
     * Menu titles the user may install; findDevice() switches on these exact strings, so they must
     * equal the titles in its case labels.
     */
    ArrayList<String> ableList = new ArrayList<String>();
    /**
     * Menu item ids parallel to ableList: each append goes to both lists, so equal indexes
     * describe the same entry. The list button shows only these items.
     */
    ArrayList<Integer> ableTerModeList = new ArrayList<Integer>();

    //获取可安装的设备类型菜单
    void getZWMenu() {
        // GETs the menu list. On code 0 it parses every "datas" item into an enableZWMenuModel and
        // then rebuilds the visible menu. Any other code shows a failure toast, and a parse
        // exception is only logged, which leaves the lists as they were.
        String urlString = UrlUtils.getMenuListUrl();
        Log.i("AutoScanDeviceActivity", "urlString:" + urlString);

        // Cleared before the request, so an earlier fetch does not leave duplicate entries once
        // this response is parsed.
        enableDeviceList.clear();

        NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseStr = new String(responseBody);

                    JSONObject obj = new JSONObject(responseStr);

                    int code = obj.getInt("code");
                    if (code == 0) {//返回成功
                        JSONArray datalist = obj.getJSONArray("datas");

                        int dataNum = datalist.length();

                        for (int i = 0; i < dataNum; i++) {
                            JSONObject dataInfoObj = datalist.getJSONObject(i);

                            enableZWMenuModel dataInfo = new enableZWMenuModel();

                            dataInfo.setTerModeAlias(dataInfoObj.getString("terModeAlias"));
                            dataInfo.setTerModeName(dataInfoObj.getString("terModeName"));
                            // terMode and terMode1 are both filled from terModeName;
                            // getShowMenuList tests terMode1 for "CI" and compares terModeName
                            // against its titles.
                            dataInfo.setTerMode(dataInfoObj.getString("terModeName"));
                            dataInfo.setTerMode1(dataInfoObj.getString("terModeName"));

                            enableDeviceList.add(dataInfo);
                        }
                        // Runs only after the whole array has parsed; an exception part-way
                        // through skips it.
                        getShowMenuList();
                    }else{
                        Toast.makeText(getApplicationContext(),"获取数据失败!",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.i("自动扫描页面", "##### getVertifyNum JSONException = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogHelper.d("statusCode" + statusCode);
                Toast.makeText(getApplicationContext(),"数据获取失败!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds ableList and ableTerModeList from the server entries. An entry whose terMode1
     * contains "CI" (case-sensitive) becomes one shared 安装智慧屏 entry with id type_ci14t. Any other
     * entry is kept only when its terModeName exactly equals a title in allMenu. For example, two
     * CI entries plus "安装S1801" and an unlisted name give ["安装智慧屏", "安装S1801"].
     */
    void getShowMenuList() {
        ableList.clear();
        ableTerModeList.clear();

        String[] allMenu = new String[]{"安装智慧屏","安装S1801","安装S2001","安装S2116","安装S2007C",
                "安装S1907B","安装S1907-3","安装S1911B","安装S1909","安装S1910","安装S1912","安装S1703"};

        Integer[] allInstallType = new Integer[]{R.id.type_ci14t,R.id.type_1801,R.id.type_2001,R.id.type_2116,
                R.id.type_2007_C,R.id.type_1907_B,R.id.type_1907_3,R.id.type_1911_B,R.id.type_1909,R.id.type_1910,R.id.type_1912,
                R.id.type_1703};

        for(int i=0;i<enableDeviceList.size();i++){
            boolean containFlg = isArrayContains(allMenu,enableDeviceList.get(i).getTerModeName());

            // An entry whose terMode1 contains "CI" is handled in the first branch even when its
            // name also matches a title, so it never adds its own id.
            if(enableDeviceList.get(i).getTerMode1().contains("CI")||containFlg){
                //不重复添加安装智慧屏
                if(enableDeviceList.get(i).getTerMode1().contains("CI")){
                    boolean addFlag = false;
                    // Checks whether 安装智慧屏 is already listed (ignoring case), so later CI entries
                    // do not add it a second time.
                    for (int j=0;j<ableList.size();j++){
                        if(ableList.get(j).equalsIgnoreCase("安装智慧屏")){
                            addFlag = true;
                        }
                    }
                    if(addFlag == false){
                        ableList.add("安装智慧屏");
                        ableTerModeList.add(R.id.type_ci14t);
                    }
                }else{
                    ableList.add(enableDeviceList.get(i).getTerModeName());
                    ableTerModeList.add(enableDeviceList.get(i).getTerMode());
                }
            }
        }
     }

    /**
     * Linear, case-sensitive search. It returns false for a null or empty array, and also for a
     * null target, because equals(null) is false.
     */
    public static boolean isArrayContains(String[] str, String targetValue) {
        if(str == null || str.length ==0){
            return false;
        }

        for (int i=0 ;i < str.length; i++) {
            if (str[i].equals(targetValue)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            mContext = this;

            Intent intent = this.getIntent();
            // getParcelableExtra returns null when the extra is missing, which leaves
            // lineInstallParam null.
            lineInstallParam = (LineInstallParam) intent.getParcelableExtra(LINEP);
        //PL2112相关
        if (!(new UserInfoData(getApplication()).getInstallDeviceType()).equalsIgnoreCase("normal")){
            ScanReceiver = new ScanDeviceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_SCAN_BLE_DEVICE);
            registerReceiver(ScanReceiver, intentFilter);
            proxy = PL2112BleInstallProxy.getInstance(null, getApplicationContext(), getApplication());
            proxy.init();
            proxy.setParam(this, getApplicationContext(), getApplication());
            proxy.initScan(EvtatorBleManager.ScanMode.PL2112);
        }else{
            // Only normal mode fetches the menu. Until the response arrives ableList is empty, so
            // findDevice() matches nothing and the popup shows no items.
            getZWMenu();
        }

            // Views are bound after the mode setup; onResume runs later, so startScan finds them
            // already in place.
            initView();
    }

    /**
     * Cancels and drops repeatTimer if it is set; the close button, the notice dialog and
     * ScanDeviceReceiver all call it.
     */
    void destroyTimer(){
        if(repeatTimer != null){
            repeatTimer.purge();
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    /**
     * Animation timer and its task, recreated by each startScanAnimation and released by
     * stopScanAnimation.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Inflates the layout and wires four buttons: close, list (manual type choice), scan (restart)
     * and install (continue with the matched device).
     */
    void initView() {
        setContentView(R.layout.fragment_auto_scan_device);
        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing the proxy here and setting it to null keeps onDestroy from calling
                // onFinishBle a second time.
                finish();
                destroyTimer();
                if(proxy != null){
                    proxy.onFinishBle();
                    proxy = null;
                }
            }
        });

        hintLabel = findViewById(R.id.hint_label);
        hintLabel.setText("请开启手机蓝牙，\n并靠近要安装的设备");

        mListBtn = findViewById(R.id.list_btn);

        //PL2112相关
        if (!(new UserInfoData(getApplication()).getInstallDeviceType()).equalsIgnoreCase("normal")){
            mListBtn.setVisibility(View.GONE);
        }else{
            mListBtn.setVisibility(View.VISIBLE);
        }

        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops discovery before the popup appears. The visibility calls that follow
                // override whatever stopScanAnimation showed, leaving only the scan button.
                stopScan();
                installBtn.setVisibility(View.INVISIBLE);
                scanBtn.setVisibility(View.VISIBLE);
                findDeviceImageView.setVisibility(View.INVISIBLE);
                tipLabel.setVisibility(View.INVISIBLE);


                PopupMenu menu = new PopupMenu(mContext, view);
                menu.getMenuInflater()
                        .inflate(R.menu.install_type_menu, menu.getMenu());

                // Every id in allType must exist in install_type_menu. All of them are hidden
                // first and then the server-enabled ids are shown, so the popup lists only allowed
                // types.
                for(int i=0;i<allType.length;i++){
                    menu.getMenu().findItem(allType[i]).setVisible(false);
                }

                for(int i=0;i<ableTerModeList.size();i++){
                    menu.getMenu().findItem(ableTerModeList.get(i)).setVisible(true);
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Log.i(TAG, "onMenuItemClick");
                        // Clearing findDevice makes gotoInstallActivity take the device list
                        // branch rather than reuse an auto-matched device.
                        selectedInstallId = menuItem.getItemId();
                        findDevice = null;
                        startInstall();
                        return false;
                    }
                });

                menu.show();
            }
        });

        mPhoneImageview = findViewById(R.id.img_phone);
        mDeviceImageView = findViewById(R.id.img_basic_device);

        mAnimArrow1 = findViewById(R.id.anim_arrow1);
        mAnimArrow2 = findViewById(R.id.anim_arrow2);
        mAnimArrow3 = findViewById(R.id.anim_arrow3);
        animImages = new ImageView[]{mAnimArrow1, mAnimArrow2, mAnimArrow3};
        animImagsLayout = findViewById(R.id.anim_image_layout);
        tipLabel = findViewById(R.id.tip_label);

        findDeviceImageView = findViewById(R.id.img_find_device);

        scanBtn = findViewById(R.id.btn_scan);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        installBtn = findViewById(R.id.btn_install);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "install btn clicked");

                gotoInstallActivity();
            }
        });
    }

    /**
     * Resets the scan state and starts the arrow animation. Normal mode then starts classic
     * discovery. BLE mode disconnects the current BLE link and, 300 ms later, clears pushCount and
     * the proxy's bleStatus and currentDeviceMac before restarting the BLE scan.
     */
    void startScan() {
        devices.clear();
        findDevice = null;
        // This reset matters because the discovery receiver only tries to match once timerCount
        // exceeds 12.
        timerCount = 0;

        startScanAnimation();
        // Any discovery still running is cancelled before a new one is started.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        //PL2112相关
        if ((new UserInfoData(getApplication()).getInstallDeviceType()).equalsIgnoreCase("normal")) {
            mBluetoothAdapter.startDiscovery();
        }else{
            if (proxy != null) {
                EvtatorBleManager.getInstance().disconnect();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again inside the runnable because the close button or the notice
                        // dialog may have released the proxy during the 300 ms delay.
                        if (proxy != null) {
                            pushCount = 0;
                            proxy.bleStatus = false;
                            proxy.currentDeviceMac = "";
                            EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.PL2112);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Clears collected devices and the tick count, cancels classic discovery, then lets
     * stopScanAnimation decide between the BLE hand-off, the found-device prompt and the idle scan
     * button.
     */
    void stopScan() {
        devices.clear();
        timerCount = 0;
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        stopScanAnimation();
    }

    /**
     * A TimerTask runs on a background thread, so each tick only posts message 1 to timerHandler,
     * which changes the views on the main thread. The first tick fires after 400 ms and then one
     * every 500 ms, so tick 13 (timerCount 13, the first count above 12) arrives at 400 + 12 × 500
     * = 6400 ms.
     */
    void startScanAnimation() {
        scanBtn.setVisibility(View.VISIBLE);

        // Cancels any earlier timer so two animations never run at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 400, 500);

        installBtn.setVisibility(View.INVISIBLE);
        scanBtn.setVisibility(View.INVISIBLE);
        findDeviceImageView.setVisibility(View.INVISIBLE);
        tipLabel.setVisibility(View.INVISIBLE);

        animImagsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the animation timer only when both timer and task exist, then updates the UI according
     * to the mode.
     */
    void stopScanAnimation() {
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
                timer.purge();
                timer.cancel();

                timerTask = null;
                timer = null;
            }
        }

        //PL2112相关
        if (!(new UserInfoData(getApplication()).getInstallDeviceType()).equalsIgnoreCase("normal")){
            // Starts the server lookup once per BLE scan. A later stopScan, for example from
            // onPause, does nothing here until startScan's runnable resets pushCount.
            if(pushCount == 0&&PL2112MacString.length()>0) {
                pushCount++;
                goto2112Install();
            }
        }else{
            // With no match, all arrows are made visible again and their layout is hidden, so only
            // the scan button remains.
            if (findDevice == null) {
                for (int i = 0; i < animImages.length; i++) {
                    animImages[i].setVisibility(View.VISIBLE);
                }
                animImagsLayout.setVisibility(View.INVISIBLE);

                scanBtn.setVisibility(View.VISIBLE);
                installBtn.setVisibility(View.INVISIBLE);
                findDeviceImageView.setVisibility(View.INVISIBLE);
                tipLabel.setVisibility(View.INVISIBLE);

                return;
            }

            animImagsLayout.setVisibility(View.GONE);
            installBtn.setVisibility(View.VISIBLE);
            scanBtn.setVisibility(View.VISIBLE);
            findDeviceImageView.setVisibility(View.VISIBLE);
            tipLabel.setVisibility(View.VISIBLE);
            // Asks the user to confirm installing the matched device, naming the terminal type
            // that findDevice() stored in RegisterTools.
            tipLabel.setText("搜索到一个" + RegisterTools.getInstance().getTerminalType() + "设备（" + findDevice.getName() + "）,\n是否安装？");
        }
    }

    /**
     * Stores the scanned MAC as the terminal Bluetooth MAC and looks up the terminal on the server
     * by that MAC. With source type "order" it first narrows the terminal type using the order's
     * comma-separated type list; both branches end in the same lookup.
     */
    void goto2112Install(){

        RegisterTools registerTools = RegisterTools.getInstance();
        registerTools.setTerminalBtMac(PL2112MacString);//蓝牙终端的MAC地址
        Log.e("调试打印","mac:" + PL2112MacString);

        new UserInfoData(getApplication());
        if(registerTools.getSourceType().equalsIgnoreCase("order")){

            // Each listed type contained in findDevice's name overwrites the install app type and
            // terminal type, so the last matching type wins. When findDevice is null nothing
            // changes and the values set by ScanDeviceReceiver stay.
            String[] addTerminalTypes = registerTools.getTerminalTypeString().split(",");
            for(String type:addTerminalTypes){
                if(findDevice!=null&&findDevice.getName().contains(type)){
                    switch (type){
                        case "S2001":
                            registerTools.setInstallAppType(11);
                            registerTools.setTerminalType("S2001");
                            break;
                        case "S1907B":
                            registerTools.setInstallAppType(10);
                            registerTools.setTerminalType("S1907B");
                            break;
                        case "S2007C":
                            registerTools.setInstallAppType(12);
                            registerTools.setTerminalType("S2007C");
                            break;
                        case "S1801":
                            registerTools.setInstallAppType(4);
                            registerTools.setTerminalType("S1801");
                            break;

                        case "S1910":
                            registerTools.setInstallAppType(3);
                            registerTools.setTerminalType("S1910");
                            break;
                        case "S2116":
                            registerTools.setInstallAppType(8);
                            registerTools.setTerminalType("S2116");
                            break;
                        case "S1911B":
                            registerTools.setInstallAppType(9);
                            registerTools.setTerminalType("S1911B");
                            break;
                        case "S1912":
                            registerTools.setInstallAppType(5);
                            registerTools.setTerminalType("S1912");
                            break;
                        // The type string "1907_3" maps to terminal type "S1907-3".
                        case "1907_3":
                            registerTools.setInstallAppType(6);
                            registerTools.setTerminalType("S1907-3");
                            break;
                        case "S1909":
                            registerTools.setInstallAppType(7);
                            registerTools.setTerminalType("S1909");
                            break;
                        case "PL2112":
                            registerTools.setInstallAppType(13);
                            registerTools.setTerminalType("PL2112");
                            break;
                        case "PL2212":
                            registerTools.setInstallAppType(13);
                            registerTools.setTerminalType("PL2212");
                            break;
                        // Any type in the list that is not named above, yet appears in the device
                        // name, falls back to app type 4 and terminal type S1801.
                        default:
                            registerTools.setInstallAppType(4);
                            registerTools.setTerminalType("S1801");
                            break;
                    }
                }
            }
            getTerminalDetail(registerTools.getTerminalBtMac());
        }else{
            getTerminalDetail(registerTools.getTerminalBtMac());
        }

    }

    /**
     * Looks up the terminal by number (a MAC here) with a progress dialog. A SUCCESS result parses
     * the terminal and applies the line install checks, then opens TerminalDetailActivity. Any
     * other result shows an error dialog or, when no rule applies, falls back to
     * LocationActivityFor1701. A network failure or exception leaves the activity open with a
     * retry toast.
     */
    void getTerminalDetail(String terminalNo) {
        showProgressDialog("正在查询设备信息...");

        String urlString = HttpUtil.getChargeTerminalDetailUrl(terminalNo);
        NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    // Dismissed first, so every later branch, including the catch block, leaves no
                    // dialog showing.
                    hideProgressDialog();

                    String responseStr = new String(responseBody);

                    JSONObject response;

                    response = new JSONObject(responseStr);
                    Log.d(TAG, "onSuccess: " + response);

                    if (response.getString("resultCode").equalsIgnoreCase("SUCCESS")) {//返回成功

                        TerminalListdatasBean bean = TerminalListBeanParser.parseTerminalListdatasBean(response.getJSONObject("terminal"),AutoScanDeviceActivity.this);
                        //添加是否可拆机字段
                        try{
                            bean.terminalAble = response.getInt("terminalAble");
                            bean.zwUserName = response.getJSONObject("terminalZwUser").getString("realName");
                            bean.zwUserPhone = response.getJSONObject("terminalZwUser").getString("phoneNumber");
                        }catch (Exception e){
                        }

                        // With lineInstallParam null both checks are skipped. With install false,
                        // a terminalAble other than 1 is refused. With install true the device
                        // counts as already installed, whatever terminalAble holds. Only install
                        // false with terminalAble 1, or no param, continues.
                        if(bean.terminalAble != 1&&lineInstallParam!=null&&!lineInstallParam.install){//拆机判断，如果不可拆机则报错
                            String str = PL2112DeviceName;
                            showErrAndReScan("无设备"+str+"拆机权限！");
                            return;
                        }
                        if(lineInstallParam!=null&&lineInstallParam.install){
                            String str = PL2112DeviceName;
                            showErrAndReScan("设备"+str+"已经安装!请先拆机！");
                            return;
                        }

                        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                        // Tells the detail screen it was entered through the BLE path.
                        userInfoData.setIntoTerminalDetailType("ble");

                        Intent intent = new Intent();
                        intent.setClass(mContext, TerminalDetailActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("detail", bean);
                        intent.putExtras(bundle);
                        intent.putExtra("titlebar_next_btn_visible", false);
                        mContext.startActivity(intent);

                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        // Keeps the BLE proxy alive for TerminalDetailActivity; without this,
                        // onDestroy would call onFinishBle as this activity finishes.
                        closeBleOnDestroy = false;
                        finish();
                        return;
                    }else {
                        Log.d(TAG, "onSuccess: 未查询到终端信息!");
                        // A positive group id means the broadcast marked this device as already in
                        // a group, so an unknown terminal is reported instead of registered.
                        if(PL2112DeviceScanGroupId>0){
                            String str = PL2112DeviceName;
                            showErrAndReScan("平台未装维，设备"+str+"已装维！");
                            return;
                        }
                        if(lineInstallParam!=null&&!lineInstallParam.install){
                            String str = PL2112DeviceName;
                            showErrAndReScan("设备"+str+",平台未查询到终端信息!");
                            return;
                        }
                        // The remaining case (no param, or install true, with no group id) starts
                        // registration through the location screen.
                        getTerminalInfoFailToTurn();
                        return;//平台未查询到，转到1701来
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.d(TAG, "onSuccess: 数据解析失败");
                    Toast.makeText(mContext, "终端信息获取失败,请重试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialog();
                LogHelper.d("statusCode" + statusCode);
                Toast.makeText(mContext, "终端信息获取失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing once the activity is finishing or destroyed; the dialog instance is kept for
     * reuse by showProgressDialog.
     */
    void hideProgressDialog() {
        if (checkActivityFinish()) {
            return;
        }

        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * An empty string is replaced by "加载中". The first call creates the dialog, sets its hint and
     * shows it. Later calls remove the existing fragment and show the same instance again under
     * the same tag, so no second copy appears.
     */
    void showProgressDialog(String str) {

        if (checkActivityFinish()) {
            return;
        }

        if (str.equalsIgnoreCase("")) {
            str = "加载中";
        }

        if (loadDialog == null) {
            loadDialog = new AndroidLoadingDialog();
            loadDialog.setHintMsg(str);
            loadDialog.setOnTouchOutside(false);

            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(loadDialog);
            transaction.commit();
            loadDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        }
    }

    /**
     * True when the activity is finishing; on API 21 and above also when it is destroyed.
     */
    boolean checkActivityFinish() {
        if (isFinishing()) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * Turns off the proxy's own toasts so they do not appear on top of this message, then shows a
     * blocking dialog whose button ends the activity.
     */
    void showErrAndReScan(String errStr) {
        if (proxy != null) {
            proxy.setShowToast(false);
        }
        showPLNoticeDialog(errStr);
    }

    /**
     * The dialog cannot be cancelled; its only button cancels repeatTimer, releases the BLE proxy
     * and finishes the activity. If the activity is already finishing, a long toast shows the text
     * instead.
     */
    private void showPLNoticeDialog(String noticeStr) {

        MyLog.d("log", "弹窗提示activity正常显示"+noticeStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(noticeStr);
        builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                destroyTimer();
                if(proxy != null){
                    proxy.onFinishBle();
                    proxy = null;
                }

                finish();
            }
        });

        Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        } else {
            String str=noticeStr;
            Toast.makeText(getApplicationContext(),str,Toast.LENGTH_LONG).show();
        }

        // Resized after show() so the message view has been inflated; the null check covers the
        // case where it was not found.
        TextView txt = (TextView) dialog.findViewById(android.R.id.message);
        if (txt != null) {
            txt.setTextSize(15);
        }
    }

    /**
     * Opens the 1701 location screen for registration, forwarding lineInstallParam only when
     * present, and keeps BLE open for that screen.
     */
    void getTerminalInfoFailToTurn() {

        Intent intent = new Intent(mContext, LocationActivityFor1701.class);
        if(lineInstallParam!=null){
            Bundle bundle = new Bundle();
            bundle.putParcelable(LINEP,lineInstallParam);
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);

        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

        closeBleOnDestroy = false;
        finish();
    }

    /**
     * Every install type id in the popup menu; the list button hides all of them before showing
     * the enabled ones.
     */
    Integer[] allType = new Integer[]{R.id.type_ci14t,R.id.type_1801,R.id.type_2001,R.id.type_2116,
            R.id.type_2007_C,R.id.type_1907_B,R.id.type_1907_3,R.id.type_1911_B,R.id.type_1909,R.id.type_1910,R.id.type_1912,
            R.id.type_1703};

    /**
     * Clears RegisterTools, then maps the chosen menu id to an install app type and a terminal
     * type before routing. The type_ci14t id sets only app type 0 and leaves the terminal type as
     * the clear left it.
     */
    public void startInstall() {
        RegisterTools registerTools = RegisterTools.getInstance();
        registerTools.clear();

        if (selectedInstallId == R.id.type_ci14t) {//14T
            registerTools.setInstallAppType(0);
        } else if (selectedInstallId == R.id.type_1703){
            registerTools.setInstallAppType(2);
            registerTools.setTerminalType("S1703");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1910){
            registerTools.setInstallAppType(3);
            registerTools.setTerminalType("S1910");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1801){
            registerTools.setInstallAppType(4);
            registerTools.setTerminalType("S1801");//终端类型不用服务端的类型
        }else if (selectedInstallId == R.id.type_2001){
            registerTools.setInstallAppType(11);
            registerTools.setTerminalType("S2001");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1912){
            registerTools.setInstallAppType(5);
            registerTools.setTerminalType("S1912");//终端类型不用服务端的类型
        }else if( selectedInstallId == R.id.type_1907_3) {
            registerTools.setInstallAppType(6);
            registerTools.setTerminalType("S1907-3");//终端类型不用服务端的类型
        }else if( selectedInstallId == R.id.type_2007_C) {
            registerTools.setInstallAppType(12);
            registerTools.setTerminalType("S2007C");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1909){
            registerTools.setInstallAppType(7);
            registerTools.setTerminalType("S1909");//终端类型不用服务端的类型
        }else if( selectedInstallId == R.id.type_2116){
            registerTools.setInstallAppType(8);
            registerTools.setTerminalType("S2116");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1911_B){
            registerTools.setInstallAppType(9);
            registerTools.setTerminalType("S1911B");//终端类型不用服务端的类型
        }else if(selectedInstallId == R.id.type_1907_B){
            registerTools.setInstallAppType(10);
            registerTools.setTerminalType("S1907B");//终端类型不用服务端的类型
        }

        gotoInstallActivity();
    }

    /**
     * Routes on the install app type. Types 0 and 2 open TerminalScannerActivity. With a matched
     * device, types 3, 4, 5 and 11 open LocationActivityFor1701 and types 6, 7, 8, 9, 10 and 12
     * open LocationActivityFor1909. Without one, types 3, 4, 5, 7, 8 and 11 open
     * BlueToothListActivity and 6, 9, 10 and 12 open BleBluetoothListActivity. Any other value,
     * such as 13, starts nothing and the activity stays open.
     */
    void gotoInstallActivity() {
        Log.i(TAG, "-------------gotoInstallActivity!!!");
        RegisterTools registerTools = RegisterTools.getInstance();
        int appType = registerTools.getInstallAppType();
        switch (appType) {
            case 0:
                startActivity(new Intent(mContext, TerminalScannerActivity.class));
                finish();
                break;
            case 2:
                registerTools.setTerminalType("S1703");
                startActivity(new Intent(mContext, TerminalScannerActivity.class));
                finish();
                break;
            case 3:
                Log.i(TAG, "S1910");
                registerTools.setTerminalType("S1910");
                if (findDevice != null) {
                    Log.i(TAG, "go to install --");
                    // Types 3 and 5 also store the device name as the terminal id; the other types
                    // store only the MAC.
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    registerTools.setTerminalId(findDevice.getName());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1701.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Log.i(TAG, "start BlueToothListActivity---");
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 4:
                registerTools.setTerminalType("S1801");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1701.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 5:
                Log.i(TAG, "S1912");
                registerTools.setTerminalType("S1912");
                if (findDevice != null) {
                    Log.i(TAG, "go to install --");
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    registerTools.setTerminalId(findDevice.getName());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1701.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Log.i(TAG, "start BlueToothListActivity---");
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 6:
                Log.i(TAG, "S1907-3");
                registerTools.setTerminalType("S1907-3");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BleBluetoothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 12:
                Log.i(TAG, "S2007C");
                registerTools.setTerminalType("S2007C");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BleBluetoothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 7:
                registerTools.setTerminalType("S1909");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 8:
                registerTools.setTerminalType("S2116");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 9:
                Log.i(TAG, "S1911-B");
                registerTools.setTerminalType("S1911B");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BleBluetoothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 10:
                Log.i(TAG, "S1907-B");
                registerTools.setTerminalType("S1907B");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BleBluetoothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 11:
                registerTools.setTerminalType("S2001");
                if (findDevice != null) {
                    registerTools.setTerminalBtMac(findDevice.getAddress());
                    Intent intent1 = new Intent(mContext, LocationActivityFor1701.class);
                    mContext.startActivity(intent1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                } else {
                    Intent intent = new Intent(mContext, BlueToothListActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    /**
     * Fetches the default adapter. If the phone has none, it shows a toast and finishes. If
     * Bluetooth is off, it asks the system to enable it (request code 1). It then unpairs old
     * terminals and registers the discovery receiver, recording the registration in
     * receiverRegistered.
     */
    void initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }
        removePairDevice();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * Removes the bond from each bonded device whose name starts or ends with any S1801, S2001 or
     * S2116 filter string, so those terminals can be found and paired again.
     */
    public void removePairDevice() {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getName() == null) {
                    return;
                }
                for (String str : AdapterManager.m1801FilterArray) {
                    if (device.getName().startsWith(str) || device.getName().endsWith(str)) {
                        unpairDevice(device);
                    }
                }
                for (String str : AdapterManager.m2001FilterArray) {
                    if (device.getName().startsWith(str) || device.getName().endsWith(str)) {
                        unpairDevice(device);
                    }
                }
                for (String str : AdapterManager.m2116FilterArray) {
                    if (device.getName().startsWith(str) || device.getName().endsWith(str)) {
                        unpairDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Calls the platform's removeBond method through reflection; any exception is ignored, so a
     * failed unpair leaves the bond in place without notice.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }

    // 创建一个接收ACTION_FOUND和ACTION_DISCOVERY_FINISHED两个消息的BroadcastReceiver
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // On ACTION_FOUND, devices with a null or empty name are skipped and the rest are recorded
        // with their RSSI. Once timerCount exceeds 12 (about 6.4 s into the animation), each newly
        // found device reruns findDevice() over the whole list. On ACTION_DISCOVERY_FINISHED with
        // no match, discovery restarts when isSelfFinished is at least 3; otherwise the counter
        // rises and the scan stops.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getName() == null || device.getName().equalsIgnoreCase("")) {
                    return;
                }

                // Short.MIN_VALUE is used when the intent has no RSSI, so such devices sort last.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                BtDevice btDevice = new BtDevice();
                btDevice.device = device;
                btDevice.rssi = rssi;
                devices.add(btDevice);

                if (timerCount > 12 && devices.size() > 0) {
                    findDevice();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Starting from 3 every finish restarts discovery. After a resume sets 0, the
                // first three finishes stop the scan at 1, 2 and 3, and every finish after that
                // restarts it.
                if (findDevice == null) {
                    if (isSelfFinished >= 3) {
                        startScan();
                    } else {
                        isSelfFinished += 1;
                        stopScan();//循环搜索
                    }
                }
            }
        }
    };

    /**
     * Stops the scan and unregisters the classic receiver once; the flag prevents a second
     * unregisterReceiver, which would throw IllegalArgumentException.
     */
    void stopCurrentBtService() {
        stopScan();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private boolean receiverRegistered = false;
    /**
     * True until the first onResume, which is the only resume that starts scanning on its own.
     */
    private boolean isFirstStart = true;
    /**
     * Counts discovery finishes that stopped the scan; see the ACTION_DISCOVERY_FINISHED branch
     * for how 0 and 3 behave.
     */
    private int isSelfFinished = 3;

    /**
     * The first resume initialises Bluetooth and starts scanning, unless initBluetooth found no
     * adapter and finished. Later resumes reset isSelfFinished to 0, stop any scan and register
     * the receiver again, so scanning resumes only when the user presses scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstStart) {
            isFirstStart = false;
            initBluetooth();
            if (mBluetoothAdapter == null) {
                return;
            }
            startScan();
        } else {
            isSelfFinished = 0;
            stopScan();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                    //取消注册
                    stopCurrentBtService();
                }
            }
            initBluetooth();
        }
    }

    /**
     * Stops discovery and unregisters the classic receiver on every pause; onResume registers it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBluetoothAdapter != null) {
            stopCurrentBtService();
        }
    }

    /**
     * Releases BLE only when no other screen took it over (closeBleOnDestroy still true) and it
     * was not already released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //只有PL2112模式下才注册了该接收器
        if (ScanReceiver != null) {
            unregisterReceiver(ScanReceiver);
        }

        if(proxy != null && closeBleOnDestroy){
            proxy.onFinishBle();
            proxy = null;
        }
    }

    /**
     * Animation tick count, raised on the main thread by timerHandler; startScan and stopScan
     * reset it, and the discovery receiver waits for it to exceed 12.
     */
    int timerCount = 0;
    private Timer repeatTimer;
    /**
     * Created while the activity is constructed, so it runs on the main thread. Each tick shows
     * the arrows whose index is at most timerCount % 3: count 1 shows two arrows, 2 shows all
     * three, and 3 shows only the first.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timerCount++;
            int drawId = timerCount % 3;
            for (int i = 0; i < animImages.length; i++) {
                if (i <= drawId) {
                    animImages[i].setVisibility(View.VISIBLE);
                } else {
                    animImages[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Sorts found devices strongest first. For each device in that order it tests every allowed
     * title in ableList order against that type's AdapterManager filter strings. The first hit
     * stores the install app type and terminal type, sets findDevice and its picture, and stops
     * the scan. Signal strength therefore outranks menu order, and in BLE mode nothing matches.
     */
    void findDevice() {
        findDevice = null;

        SortComparator comp = new SortComparator();
        Collections.sort(devices, comp);

        Log.i(TAG, "\n\n");
        for (int i = 0; i < devices.size(); i++) {
            Log.i(TAG, "--------------" + devices.get(i).device.getName() + "信号强度:" + devices.get(i).rssi);
        }
        Log.i(TAG, "\n\n");

        for (int i = 0; i < devices.size(); i++) {

            BluetoothDevice bluetoothDevice = devices.get(i).device;
            // A device without a name ends the whole search; the discovery receiver already drops
            // such devices before adding them.
            if (bluetoothDevice.getName() == null) {
                return;
            }
            RegisterTools registerTools = RegisterTools.getInstance();
            //PL2112相关
            if ((new UserInfoData(getApplication()).getInstallDeviceType()).equalsIgnoreCase("normal")) {

                for(int j = 0; j < ableList.size(); j++){

                    switch (ableList.get(j)) {
                        // Each case matches when the device name starts or ends with one of the
                        // type's filter strings, unless the case notes otherwise.
                        case "安装S1703":
                            for (String str : AdapterManager.m1703FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(2);
                                    findDevice = bluetoothDevice;
                                    registerTools.setTerminalType("S1703");
                                    findDeviceImageView.setImageResource(R.drawable.device_1703);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S1910":
                            for (String str : AdapterManager.m1910FilterArray) {
                                // S1910 and S1912 match on prefix only.
                                if (bluetoothDevice.getName().startsWith(str)) {
                                    registerTools.setInstallAppType(3);
                                    registerTools.setTerminalType("S1910");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1910_3);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S1912":
                            for (String str : AdapterManager.m1912FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str)) {
                                    registerTools.setInstallAppType(5);
                                    registerTools.setTerminalType("S1912");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1912b);
                                    stopScan();
                                    return;
                                }
                            }
                            break;

                        case "安装S1801":
                            for (String str : AdapterManager.m1801FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    // S1801 also requires a classic or dual-mode device, so a
                                    // BLE-only device with a matching name is passed over.
                                    if ((bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                                        registerTools.setInstallAppType(4);
                                        // A name starting with "s1801P" or "S1801P" is recorded as
                                        // terminal type S1801P rather than S1801.
                                        if (bluetoothDevice.getName().startsWith("s1801P") || bluetoothDevice.getName().startsWith("S1801P")) {
                                            registerTools.setTerminalType("S1801P");
                                        } else {
                                            registerTools.setTerminalType("S1801");
                                        }
                                        findDevice = bluetoothDevice;
                                        findDeviceImageView.setImageResource(R.drawable.device_1801);
                                        stopScan();
                                        return;
                                    }
                                }
                            }
                            break;
                        case "安装S1907-3":
                            for (String str : AdapterManager.m1907_3FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(6);
                                    registerTools.setTerminalType("S1907-3");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1907b);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S2007C":
                            for (String str : AdapterManager.m2007_CFilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(12);
                                    registerTools.setTerminalType("S2007C");
                                    findDevice = bluetoothDevice;
                                    // S2007C uses the same picture as S1907-3 and S1907B.
                                    findDeviceImageView.setImageResource(R.drawable.device_1907b);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S1909":
                            for (String str : AdapterManager.m1909FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(7);
                                    registerTools.setTerminalType("S1909");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1909);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S2116":
                            for (String str : AdapterManager.m2116FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(8);
                                    registerTools.setTerminalType("S2116");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_2016);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S1911B":
                            for (String str : AdapterManager.m1911FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(9);
                                    registerTools.setTerminalType("S1911B");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1911b);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S1907B":
                            for (String str : AdapterManager.m1907_BFilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(10);
                                    registerTools.setTerminalType("S1907B");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_1907b);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                        case "安装S2001":
                            for (String str : AdapterManager.m2001FilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    // S2001 requires a classic or dual-mode device like S1801 and
                                    // reuses the S1801 picture.
                                    if ((bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                                        registerTools.setInstallAppType(11);
                                        registerTools.setTerminalType("S2001");
                                        findDevice = bluetoothDevice;
                                        findDeviceImageView.setImageResource(R.drawable.device_1801);
                                        stopScan();
                                        return;
                                    }
                                }
                            }
                            break;
                        // Reached only through the single 安装智慧屏 entry that getShowMenuList adds
                        // for CI types; it sets app type 0, which gotoInstallActivity sends to
                        // TerminalScannerActivity.
                        case "安装智慧屏":
                            for (String str : AdapterManager.mFilterArray) {
                                if (bluetoothDevice.getName().startsWith(str) || bluetoothDevice.getName().endsWith(str)) {
                                    registerTools.setInstallAppType(0);
                                    registerTools.setTerminalType("智慧屏");
                                    findDevice = bluetoothDevice;
                                    findDeviceImageView.setImageResource(R.drawable.device_14t);
                                    stopScan();
                                    return;
                                }
                            }
                            break;
                    }

                }
            }
        }
    }
}
