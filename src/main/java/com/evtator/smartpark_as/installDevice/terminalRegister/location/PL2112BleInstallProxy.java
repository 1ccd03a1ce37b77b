/*
 * Drives installing and removing a PL2112 terminal over Bluetooth LE and reports each outcome to
 * the platform over HTTP. A listener registered in initScan connects to a strong-signal advertiser
 * and runs a version query on connect. Replies arrive in onRevData, which dispatches on the
 * sendCmd field holding the last command sent. Install fetches a terminal key from the platform
 * (requestChargeInstallKey), writes it to the device, then reports success. A rejected install,
 * repeated silence, or a successful uninstall reply leads to the platform delete call. A single
 * one-shot watchdog (startSendMsgTimer/stopSendMsgTimer) re-sends a silent command up to three
 * sends in all, a 30-second repeating version query keeps the link alive in between, and most
 * outcomes end in onFinishBle, which tears the BLE session down.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.security.SecurityNDK;
import com.evtator.security.SecurityUtils;
import com.evtator.smartpark_as.ChargeWebActivity;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.LineInstallParam;
import com.evtator.smartpark_as.installDevice.commomPage.InstallBaseActivity;
import com.evtator.smartpark_as.utils.AES;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *
 * 安装设备代理类
 *
 */
public class PL2112BleInstallProxy {
    private String Tag = "Interation";
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    /**
     * install and unInstall pick the flow on connect: install runs the version query and
     * keepalive, unInstall sends the uninstall command. install is checked first, so if both are
     * true the install path wins.
     */
    private boolean install = true;
    private boolean unInstall = false;
    /**
     * Defaults until setInstallParam overwrites them. groupId is also overwritten by
     * requestChargeInstallKey, and that value is packed into the newer install command format.
     */
    private String location = "测试地址";
    private int groupId = 12;
    private double lat = 0;
    private double lng = 0;
    private String termode = "PL2112";
    private int maxWatt = 0;
    private int lampLight = 1;     // 1 auto
    private String remark = "标记";
    /**
     * MAC of the device being worked on. It is set on connect and on a successful key request, and
     * the watchdog retries and the keepalive re-send to it.
     */
    private String currentMac = "";
    /**
     * Decrypted terminal key from the last successful key request. Together with curPwr and
     * mLineInstallParam it lets a timed-out install be re-sent with the same values.
     */
    private String curKeyRaw = "";
    private int curPwr = 0;
    /**
     * Holds "f1.f2.f3/h1.h2.h3" from a version reply and is cleared when a different MAC connects.
     * requestChargeInstallKey refuses to run while it is empty and sends it to the platform.
     */
    private String swVersion = "";
    private String answerType = "";// installAnswer , uninstallAnswer
    /**
     * Protocol version from the last version reply, or 0 for replies below 0x0107. The value 0
     * selects the old install command; 0x010A and above lets line parameters be added.
     */
    private int protoVersion = 0;
    /**
     * Set to 0 on each connect. A version reply then sets it to the power read from the device at
     * protocol 0x0108 or above with enough bytes, or to 2000 otherwise.
     */
    public int terminalPower = 0;
    private boolean showToast = true; // 默认显示Toast
    /**
     * The first close device seen in a scan is latched here. Later scan hits connect only if they
     * match it, and reconnect attempts need it non-empty; init() clears it.
     */
    public String currentDeviceMac = "";
    /**
     * Each counter allows three tries: it is incremented on failure and the step repeats while it
     * stays below 3. reConnectCount resets on a successful connect or when it gives up; the others
     * reset only in setInstallParam, and retryCount is shared by the install report and the delete
     * call.
     */
    private int reConnectCount = 0;// 重连次数
    private int retryCount = 0;    // 平台接口重试次数
    private int verRetryCount = 0;    // 获取版本号重试次数
    private int installRetryCount = 0;    // 安装重试次数
    private int unInstallRetryCount = 0; // 拆机重试次数
    /**
     * Keepalive timer from startSendQueryVersionRepeat. onFinishBle cancels it and sets it to
     * null.
     */
    private Timer repeatTimer; //定时获取版本号定时器

    /**
     * Becomes true once the connect broadcast has been sent on the main thread, and false after
     * init() or onFinishBle().
     */
    public Boolean bleStatus = false;
    private Activity myActivity;
    private Context context;
    private Application application;

    /**
     * Process-wide instance handed out by getInstance.
     */
    public static PL2112BleInstallProxy mProxy;
    /**
     * Dialogs built by showNoticeDialog and showChooseDelDialog, and the upload page, read the
     * activity through this reference. showPLNoticeDialog and the progress dialogs use myActivity,
     * so both are always replaced together.
     */
    WeakReference<Activity> activityWeakReference;
    private EvtatorBleManager.ScanMode scanMode;
    /**
     * Line parameters cached with the key so install retries send the same extra bytes.
     */
    private LineInstallParam mLineInstallParam; // 线路安装参数

    /**
     * Stores the activity both strongly and through the weak reference, because different helpers
     * read different ones.
     */
    public PL2112BleInstallProxy(InstallBaseActivity myActivity, Context context, Application application) {
        activityWeakReference = new WeakReference<>(myActivity);
        this.myActivity = myActivity;
        this.context = context;
        this.application = application;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * arguments. A caller on a new screen must call setParam or setInstallParam to point it at
     * that activity.
     */
    public static synchronized PL2112BleInstallProxy getInstance(InstallBaseActivity myActivity, Context context, Application application) {
        if (mProxy == null) {
            synchronized (PL2112BleInstallProxy.class) {
                //双层锁，线程安全
                if (mProxy == null) {
                    mProxy = new PL2112BleInstallProxy(myActivity, context, application);
                }
            }
        }
        return mProxy;
    }

    /**
     * Replaces the activity, context and application, so the dialogs and progress views show on
     * the calling screen.
     */
    public void setParam(Activity myActivity, Context context, Application application) {
        activityWeakReference = new WeakReference<>(myActivity);
        this.myActivity = myActivity;
        this.context = context;
        this.application = application;
    }

    /**
     * Starts one scan session. For uninstall, a 15-second watchdog (type 1, null message) ends in
     * the "no device found" dialog unless onConnectInfo stops it first. The manager receives the
     * context and application before scan setup, and the listener is added afterwards so scan
     * results reach scanNearDevice.
     */
    public void initScan(EvtatorBleManager.ScanMode mode) {

        if (unInstall) {
            startSendMsgTimer(1, null, 15000);// 启动定时器监测设备是否连接上
            progressDialog = ProgressDialog.show(myActivity, "", "设备连接中");
        }

        EvtatorBleManager.mContext = context;
        EvtatorBleManager.getInstance().initBleConnectService(application);
        EvtatorBleManager.getInstance().startBleScanConfig(activityWeakReference.get());
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        scanMode = mode;
    }

    public void setShowToast(boolean isShow) {
        showToast = isShow;
    }


    /**
     * Clears the latched MAC and the connection flag so scanNearDevice accepts a new device on the
     * next scan.
     */
    public void init() {
        bleStatus = false;
        currentDeviceMac = "";
        showToast = true;
    }

    /**
     * Arms a one-shot watchdog: after delayTime ms it calls stopSendMsgTimer with "no", which
     * retries or fails the step named by msgType. The handler that gets the reply cancels it with
     * "yes" first. timerKey/timerTaskKey hold only one watchdog, so the latest one armed is the
     * one any stop call cancels.
     */
    public void startSendMsgTimer(int msgType, String desStr, Integer delayTime) {

        timerKey = new Timer();
        timerTaskKey = new TimerTask() {

            @Override
            public void run() {

                stopSendMsgTimer(msgType, "no", desStr);
            }
        };
        timerKey.schedule(timerTaskKey, delayTime);
    }

    /**
     * Cancels whatever watchdog is armed, whatever msgType is passed, and does more only when res
     * is "no" (a timeout).
     */
    public void stopSendMsgTimer(int msgType, String res, String desStr) {
        if (timerKey != null) {
            if (timerTaskKey != null) {
                timerTaskKey.cancel();
                timerKey.purge();
                timerKey.cancel();
                timerTaskKey = null;
                timerKey = null;
            }
        }

        // Timeout path: the BLE session is torn down first, then the retry or failure dialog runs
        // on the main thread, because TimerTask.run executes on the timer's own thread.
        if (res.equalsIgnoreCase("no")) {
            if (myActivity == null) {
                return;
            }
            //关闭蓝牙链接
            onFinishBle();
            //解决子线程去处理UI控件出现异常的问题
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A null desStr only comes from the scan watchdog in initScan; types 2 to 4
                    // always pass a message.
                    if (desStr != null) {
                        // 判断获取版本号消息如果三次后还未获取到，则提示断开与设备的连接
                        if (msgType == 2) {
                            // Trace: the first timeout raises the count from 0 to 1 and re-sends,
                            // the second from 1 to 2 and re-sends, and the third from 2 to 3 and
                            // gives up. The command is therefore sent three times in all, and each
                            // retry re-arms a 1-second watchdog before sending.
                            verRetryCount++;
                            if (verRetryCount < 3) {
                                startSendMsgTimer(2, "未获取到终端版本号!", 1000);
                                sendVersionQuery(currentMac);
                            } else {
                                hideProgressDialog();
                                showPLNoticeDialog(desStr);
                            }
                        }

                        // 判断安装消息如果三次后还未收到，则直接执行删除节点操作
                        if (msgType == 3) {
                            // After the third install timeout, sendCmd still holds 1. That makes
                            // requestChargeIUninstall show the "install never answered" message
                            // once the node is deleted.
                            installRetryCount++;
                            if (installRetryCount < 3) {
                                startSendMsgTimer(3, "发送安装指令", 1000);
                                sendInstallKey(currentMac, curKeyRaw, curPwr, lampLight, mLineInstallParam);
                            } else {
                                hideProgressDialog();
                                requestChargeIUninstall(currentMac);
                            }
                        }

                        // 判断拆机消息如果三次后还未收到，则提示用户断开连接即可
                        if (msgType == 4) {
                            // Uninstall silence ends with a dialog only; no platform call is made.
                            unInstallRetryCount++;
                            if (unInstallRetryCount < 3) {
                                startSendMsgTimer(4, "发送拆机指令", 1000);
                                sendUninstallChoose(currentMac);
                            } else {
                                hideProgressDialog();
                                MyLog.d(Tag, "多次发送拆机指令未收到回复，请重试!");
                                showPLNoticeDialog("多次发送拆机指令未收到回复，请重试!");
                            }
                        }
                    } else {
                        hideProgressDialog();
                        showPLNoticeDialog("未搜索到指定蓝牙设备！");
                    }
                }
            });

        }
    }

    /**
     * Sets the flow flags and registration values for one session, resets all four retry counters,
     * and returns sendCmd to idle. It has to run before the connect callback so onConnectInfo sees
     * the right flags.
     */
    public void setInstallParam(InstallBaseActivity myActivity, boolean ins,
                                boolean uns, int groupId, String location, String termode, double lat, double lng,
                                int maxWatt, int lampLight, String remark) {

        activityWeakReference = new WeakReference<>(myActivity);
        this.myActivity = myActivity;
        this.unInstall = uns;
        this.install = ins;
        this.groupId = groupId;
        this.location = location;
        this.termode = termode;
        this.lat = lat;
        this.lng = lng;
        this.maxWatt = maxWatt;
        this.lampLight = lampLight;
        this.remark = remark;
        installRetryCount = 0;
        unInstallRetryCount = 0;
        retryCount = 0;
        verRetryCount = 0;
        sendCmd = -1;
    }

    /**
     * Asks the user to confirm the device. Confirming stops the scan, sets the manager's command
     * state to IDLE and connects by MAC; cancelling tears the session down. With unInstall set,
     * the title and message switch to the uninstall text.
     */
    private void showNoticeDialog(final String mac) {
        Activity activity = activityWeakReference.get();
        if (activity == null || mac == null || mac.isEmpty()) {
            Log.e(Tag, "mac null or empty");
            isShowDialog = false;
            return;
        }
        String title = "安装充电设备:" + mac;
        String Message = context.getResources().getString(R.string.install_device_PL2112);
        if (unInstall) {
            title = "拆除充电设备:" + mac;
            Message = context.getResources().getString(R.string.uninstall_device_PL2112);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        /**
         *设置对话框显示的Title，Message和动作按钮和取消按钮
         */
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                EvtatorBleManager.getInstance().stopBle();
                EvtatorBleManager.getInstance().gCmdSend = EvtatorBleManager.EvtatorCmdSend.IDLE;
                EvtatorBleManager.getInstance().connectForMac(mac);
                isShowDialog = false;
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 响应事件
                //返回列表页面
                dialog.dismiss();
                isShowDialog = false;
                onFinishBle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view can only be found once the dialog is shown, so the text size is set
        // after show().
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        if (msgText != null) {
            msgText.setTextSize(15);
        }
    }


    /**
     * Receives scan, adapter, connect and data events from the manager; it stays registered until
     * onFinishBle removes it.
     */
    private IBleManagerListener bleManagerListener = new IBleManagerListener() {

        @Override
        public void scanNearDevice(BleNearDevice bleNearDevice, String mac, int RSSI, int statue) {

            // Only signals stronger than -38 dBm (and below 0) are accepted, so only a device held
            // close to the phone is picked up.
            if ((RSSI > -38) && (RSSI < 0)) {
                if (mac == null) return;

                // Group id parsed from the advertisement, or -1 when the record lacks it; it is
                // only broadcast here.
                int groupId = checkScanRecord(bleNearDevice.bleDevice.getScanRecord());
                // The first close device is latched. Later hits trigger another connect only for
                // that same MAC, so a second nearby device is ignored. Both branches reset the
                // manager's command state and broadcast the MAC, group id and device name.
                if (currentDeviceMac == "") {
                    EvtatorBleManager.getInstance().gCmdSend = EvtatorBleManager.EvtatorCmdSend.IDLE;

                    currentDeviceMac = mac;
                    EvtatorBleManager.getInstance().connectForMac(mac);
                    Intent intent = new Intent();
                    intent.setAction("ACTION_SCAN_BLE_DEVICE");
                    intent.putExtra("scandevice", mac);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("scandevicename", bleNearDevice.bleDevice.getName());
                    application.sendBroadcast(intent);
                } else if (currentDeviceMac.equalsIgnoreCase(mac)) {
                    EvtatorBleManager.getInstance().gCmdSend = EvtatorBleManager.EvtatorCmdSend.IDLE;

                    EvtatorBleManager.getInstance().connectForMac(mac);
                    Intent intent = new Intent();
                    intent.setAction("ACTION_SCAN_BLE_DEVICE");
                    intent.putExtra("scandevice", mac);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("scandevicename", bleNearDevice.bleDevice.getName());
                    application.sendBroadcast(intent);
                }

            }
        }

        @Override
        public void bleAvail(boolean avail) {

            // Scanning follows adapter availability: it restarts in PL2112 mode when the adapter
            // becomes available and stops when it does not.
            if (avail) {
                EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.PL2112);
            } else {
                EvtatorBleManager.getInstance().stopBle();
            }
        }


        @Override
        public void onConnectInfo(String info, String mac, String detail) {
            // Any connect result ends the uninstall scan watchdog. Because there is only one
            // watchdog slot, this also cancels any other watchdog that is armed.
            stopSendMsgTimer(1, "yes", null);
            if (myActivity != null) {
                hideProgressDialog();
            }
            if (mac == null) {
                MyLog.d(Tag, "设备mac为空！");
                return;
            }

            MyLog.d(Tag, "info： " + info + "----detail： " + mac + "---install：" + install + "(true为搜索进入,false为列表点击进入)---uninstall：" + unInstall + "(true为列表进入详情点击拆机按钮进行拆机)");

            // Any info other than "connected" counts as a failure and goes through the reconnect
            // logic.
            if (info.equals("connected")) {
                reConnectCount = 0;
                if (install) {
                    // A different MAC clears the cached version, so an old device's version cannot
                    // be registered for the new one.
                    if (!mac.equalsIgnoreCase(currentMac)) {
                        swVersion = "";
                    }

                    // The version is queried only when no install, uninstall or reset is pending.
                    // This keeps their replies from being parsed as a version reply, since
                    // onRevData dispatches on sendCmd.
                    if (sendCmd == -1 || sendCmd == 4) { //监测到蓝牙刚连上时发送版本号指令 1秒未回复重试
                        startSendMsgTimer(2, "未获取到终端版本号!", 1000);
                        MyLog.d(Tag, "第一次获取版本号！");
                        sendVersionQuery(mac);
                    }
                    // currentMac is updated after the query, which was sent to the connecting mac
                    // directly.
                    currentMac = mac;

                    // Keeps the link alive until onFinishBle stops the timer.
                    startSendQueryVersionRepeat();// 开启定时任务，每30秒获取一次版本号保持蓝牙不断连

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("ACTION_CONNECT_BLE_DEVICE_SUCCESS");//连接蓝牙成功
                            application.sendBroadcast(intent);
                            terminalPower = 0;
                            if (showToast) {
                                showToast("蓝牙连接成功！");
                            }
                            MyLog.d(Tag, "蓝牙连接成功！");
                            bleStatus = true;
                        }
                    });
                } else if (unInstall) {
                    sendUninstallChoose(mac); // 列表进入点击拆机按钮进行拆机
                }
            } else {
                connectFailToDeal();
            }
        }

        // 定时任务：每30秒获取刷新一次版本号，保活蓝牙连接
        void startSendQueryVersionRepeat() {
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
            repeatTimer = new Timer();
            repeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 108;
                    mHandler.sendMessage(message);
                }
            }, 30 * 1000, 30 * 1000); //第一个参数是延时时间  第二个参数为循环时间
        }

        // Built with the no-argument constructor, so it is bound to the looper of the thread that
        // constructs the proxy.
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 108) {
                    Log.d(Tag, "发送定时获取版本信息的消息，避免蓝牙连接断开,当前mac地址为:" + currentMac);
                    // While an install (1) or uninstall (3) reply is pending, the query waits 10
                    // s. Otherwise its sendCmd = 4 would replace the pending command before the
                    // reply is dispatched.
                    if (sendCmd == 1 || sendCmd == 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyLog.d(Tag, "延时执行获取版本号指令");
                                sendVersionQuery(currentMac);
                            }
                        }, 10 * 1000);
                    } else {
                        sendVersionQuery(currentMac);
                    }
                }
            }
        };

        @Override
        public void onConnectFail(String info) {
            connectFailToDeal();
        }

        // Trace: failures 1 and 2 restart the scan if a device is latched. Failure 3, or any
        // failure with nothing latched, resets the count, tears down, and shows a dialog, or a
        // toast when no activity is set.
        void connectFailToDeal() {
            LogHelper.d("connectFailToDeal");
            reConnectCount++;

            if (reConnectCount < 3 && !TextUtils.isEmpty(currentDeviceMac)) {
                MyLog.d(Tag, "蓝牙连接重试第" + reConnectCount + "次,蓝牙Mac为：" + currentDeviceMac);
                EvtatorBleManager.getInstance().gCmdSend = EvtatorBleManager.EvtatorCmdSend.IDLE;
                EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.PL2112);
                return;
            }

            reConnectCount = 0;
            // 主线程处理
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onFinishBle();//发送断开连接广播通知页面断开连接
                    MyLog.d(Tag, "蓝牙连接失败，返回列表页面!");
                    if (myActivity == null) {
                        if (showToast) {
                            showToast("蓝牙连接失败,请重试！");
                        }
                        return;
                    } else {
                        showPLNoticeDialog("蓝牙连接失败,请重试！");
                    }
                }
            });
        }

        //sendCmd（1.装机指令 2.复位指令 3.拆机指令 4.获取版本号指令）
        @Override
        public void onRevData(String mac, String hex) {
            // Replies are matched to the last command sent through sendCmd, not through any field
            // in the reply.
            MyLog.d(Tag, "终端回复数据--mac :" + mac + ",当前执行指令sendCmd(1.装机指令 2.复位指令 3.拆机指令 4.获取版本号指令) ---:" + sendCmd+
                    ",hex :" + hex);

            if (myActivity != null) {
                hideProgressDialog();
            }
            // Data arriving while idle and empty replies are ignored.
            if (sendCmd <= 0 || hex.isEmpty()) {
                return;
            }
            // sendCmd 1代表安装指令
            if (sendCmd == 1) {
                // 收到回复停止安装计时器
                stopSendMsgTimer(3, "yes", "发送安装指令收到回复");
                // Returning to idle before the platform call keeps a later reply from being taken
                // as another install answer.
                sendCmd = -1;
                // 回复成功，请求安装上报接口，安装成功,否则返回安装失败，并进行删除节点操作
                if (hex.startsWith("55aa090090")) {
                    MyLog.d(Tag, "set key OK!");
                    requestChargeTerminalInstallSuccessUrl(mac);
                } else {
                    onFinishBle();
                    MyLog.d(Tag, "终端安装出错，回复了错误指令，设备可能已经被安装过了！执行删除节点操作");
                    answerType = "installAnswer";
                    requestChargeIUninstall(mac);
                }
            } else if (sendCmd == 3) {//sendCmd 3代表拆机指令
                stopSendMsgTimer(4, "yes", "发送拆机指令收到回复");
                // answerType is set before any branch runs, so the delete call reached from this
                // block shows the uninstall messages.
                answerType = "uninstallAnswer";
                // 回复拆机成功，请求接口删除terminal节点
                sendCmd = -1;
                if (hex.startsWith("55aa090090")) {
                    MyLog.d(Tag, "uninstall OK!拆除成功");
                    requestChargeIUninstall(mac);
                } else if (hex.startsWith("55aa090080")) {
                    // 正在供电
                    if (hex.startsWith("55aa09008006")) {
                        onFinishBle();
                        MyLog.d(Tag, "设备正在供电,不允许拆机操作");
                        showToast("设备正在供电,不允许拆机操作!");
                    } else if (hex.startsWith("55aa0900800b")) {
                        MyLog.d(Tag, "设备有充电记录,不允许拆机操作");
                        // The BLE session is left open here; the dialog's buttons tear it down.
                        showChooseDelDialog(mac);
                    } else if (hex.startsWith("55aa09008001")) {
                        // The platform delete still runs, so the node is removed even though the
                        // device reported an error.
                        requestChargeIUninstall(mac);
                        MyLog.d(Tag, "拆机失败，工作模式错误,错误码为:" + hex);
                    } else {
                        onFinishBle();
                        MyLog.d(Tag, "拆机失败，错误码为:" + hex);
                        showPLNoticeDialog("设备拆机失败，请稍后重试");
                    }

                } else {
                    onFinishBle();
                    MyLog.d(Tag, "错误回复非80或是90");
                    showPLNoticeDialog("设备拆机失败，请稍后重试");
                }
            } else if (sendCmd == 2) {//sendCmd 2代表复位指令
                // Only the success prefix tears the session down; any other reset reply leaves it
                // open.
                sendCmd = -1;
                // 回复成功，则停止蓝牙
                if (hex.startsWith("55aa110090")) {
                    MyLog.d(Tag, "set RTC OK!");
                    onFinishBle();
                }
            } else {
                // The remaining case is command 4, which is parsed as a version reply. Stopping
                // the watchdog here ends the version retry loop.
                stopSendMsgTimer(2, "yes", null);
                hideProgressDialog();
                sendCmd = -1;
                MyLog.d(Tag, "发送心跳包!");
                byte[] bytesData = HexUtil.hexStringToBytes(hex);
                // 协议版本位于第11、12字节
                if (bytesData.length < 13) {
                    return;
                }
                // Bytes are widened as signed values, so 1, 2, 3 at indexes 5 to 7 give "1.2.3". A
                // byte of 0x80 or above would print as negative.
                int firmWareVersion_1 = bytesData[5];
                int firmWareVersion_2 = bytesData[6];
                int firmWareVersion_3 = bytesData[7];
                String firmWareVer = firmWareVersion_1 + "." + firmWareVersion_2 + "." + firmWareVersion_3;

                int hardWareVersion_1 = bytesData[8];
                int hardWareVersion_2 = bytesData[9];
                int hardWareVersion_3 = bytesData[10];
                String hardWareVer = hardWareVersion_1 + "." + hardWareVersion_2 + "." + hardWareVersion_3;

                // The value is little-endian: byte 11 = 0x08 and byte 12 = 0x01 give 8 + 1 * 256 =
                // 264 = 0x0108.
                int protoVer = HexUtil.byte2int(bytesData[11]) + HexUtil.byte2int(bytesData[12]) * 256;

                String version = firmWareVer + "/" + hardWareVer;
                swVersion = version;
                MyLog.d(Tag, "onRevData: " + swVersion + " protoV " + protoVer);
                if (protoVer >= 0x0107) { // 协议版本0x0107及以上记录协议版本
                    protoVersion = protoVer;
                    // Power sits at bytes 15 and 16, so 17 bytes are required. For example, 0x2C
                    // and 0x01 give 44 + 256 = 300.
                    if (protoVer >= 0x0108 && bytesData.length >= (12 + 2 + 3)) { // 0x0108及以上可直接读取蓝牙协议中的功率
                        int power = HexUtil.byte2int(bytesData[15]) + HexUtil.byte2int(bytesData[16]) * 256;
                        terminalPower = power;
                        MyLog.d(Tag, "获取到的terminalPower: " + terminalPower );
                    } else {
                        terminalPower = 2000;
                        MyLog.d(Tag, "本地赋值terminalPower: " + terminalPower );
                    }
                } else {
                    // Versions below 0x0107 reset protoVersion to 0, which makes sendInstallKey
                    // use the old command format.
                    Log.d("johndoe", "old V");
                    protoVersion = 0;
                    terminalPower = 2000;
                    MyLog.d(Tag, "本地赋值old v---terminalPower: " + terminalPower );
                }
            }

        }
    };

    /**
     * 隐藏进度框
     */
    void hideProgressDialog() {
        // Only dismisses; the field keeps the old dialog, so repeated calls dismiss the same
        // dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示普通通知弹窗
     */
    private void showPLNoticeDialog(final String notice) {
        // Shows a non-cancelable dialog whose only button finishes the activity, so every outcome
        // reported here also closes the screen. If the activity is already finishing, a toast is
        // shown instead.
        if (myActivity == null) {
            MyLog.d(Tag, "activity为空");
            return;
        } else {
            MyLog.d(Tag, "弹窗提示activity正常显示");
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setCancelable(false);
            builder.setMessage(notice);
            builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 响应事件
                    dialog.dismiss();
                    myActivity.finish();
                }
            });
            Dialog dialog = builder.create();
            if (!myActivity.isFinishing()) {
                dialog.show();
            } else {
                showToast(notice);
            }
            // 获取Message的文本设置属性setTextSize
            TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
            // msgText is null when the dialog was not shown.
            if (msgText != null) {
                msgText.setTextSize(15);
            }
        }
    }


    /**
     * Ends the BLE session in full. The listener is removed before the scan stops and the link
     * drops, then the manager's static instance field is cleared and the keepalive stops. Any
     * further BLE work needs initScan again.
     */
    public void onFinishBle() {
        if (myActivity != null) {
            hideProgressDialog();
        }
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
        EvtatorBleManager.getInstance().stopBle();
        EvtatorBleManager.getInstance().disconnect();
        EvtatorBleManager.getInstance().deleteObserver();
        EvtatorBleManager.mInstantManager = null;
        bleStatus = false;

        if (repeatTimer != null) {
            repeatTimer.purge();
            repeatTimer.cancel();
            repeatTimer = null;
            MyLog.i(Tag, "定时器被销毁");
        }
        MyLog.i(Tag, "蓝牙连接断开");
    }

    /**
     * 请求平台接口上报安装成功信息
     */
    private void requestChargeTerminalInstallSuccessUrl(String mac) {
        // Reports the installed key to the platform with a GET. Success means a non-empty
        // terminalKeyUpdateTime. An empty value, a parse error (including a missing field) or a
        // network failure retries while retryCount stays below 3.
        if (myActivity != null) {
            progressDialog = ProgressDialog.show(myActivity, "", "数据上传中");
        }

        final String uploadUrl = HttpUtil.getChargeTerminalInstallSuccessUrl(mac);
        MyLog.d(Tag, "上报更新terminalKey：" + uploadUrl);
        NetWorkManager.get(uploadUrl, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                try {
                    String res = new String(arg2);
                    JSONObject obj = new JSONObject(res);
                    String resultCode = obj.getString("resultCode");
                    String updateTime = obj.getString("terminalKeyUpdateTime");
                    MyLog.d(Tag, "终端交互成功后上报修改terminal结果：" + resultCode + "修改时间:" + updateTime);
                    //更新成功！
                    if (!updateTime.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_INSTALL_DEVICE_SUCCESS");
                        intent.putExtra("status", "show");
                        myActivity.sendBroadcast(intent);
                        hideProgressDialog();
                        showPLNoticeDialog("终端安装成功！");
                        MyLog.d(Tag, "终端安装成功!");
                    } else {
                        retryCount++;
                        MyLog.d(Tag, "终端安装上报接口重试第" + retryCount + "次,失败原因：" + obj.getString("resultMessage"));
                        if (retryCount < 3) {
                            hideProgressDialog();
                            requestChargeTerminalInstallSuccessUrl(mac);
                        } else {
                            hideProgressDialog();
                            showPLNoticeDialog("终端可能已被安装，请先拆机！");
                        }
                    }
                    // onFinishBle runs on every outcome, including right after a retry request is
                    // issued, because the retry completes asynchronously.
                    onFinishBle();
                } catch (Exception e) {
                    retryCount++;
                    MyLog.d(Tag, "终端安装上报接口重试第" + retryCount + "次,失败原因：" + "数据解析失败");
                    if (retryCount < 3) {
                        hideProgressDialog();
                        requestChargeTerminalInstallSuccessUrl(mac);
                    } else {
                        showPLNoticeDialog("终端可能已被安装，请先拆机！");
                    }
                    MyLog.d(Tag, "终端安装失败!数据解析失败");
                    hideProgressDialog();
                    onFinishBle();
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                retryCount++;
                MyLog.d(Tag, "终端安装上报接口重试第" + retryCount + "次,失败原因：" + "网络不通");
                if (retryCount < 3) {
                    hideProgressDialog();
                    requestChargeTerminalInstallSuccessUrl(mac);
                } else {
                    showPLNoticeDialog("终端可能已被安装，请先拆机！");
                }
                MyLog.d(Tag, "终端安装失败!接口调用失败");
                hideProgressDialog();
                onFinishBle();
            }
        });
    }

    /**
     * 请求平台删除节点接口
     */
    private void requestChargeIUninstall(String mac) {

        // Asks the platform to delete the terminal node. The closing message depends on why it was
        // called: sendCmd still 1 means three install sends went unanswered, and answerType
        // "installAnswer" means the device rejected the install. Otherwise it follows an
        // uninstall.
        if (myActivity != null) {
            progressDialog = ProgressDialog.show(myActivity, "", "数据上传中");
        }
        final String uploadUrl = HttpUtil.getChargeTerminalUnInstallUrl(mac);
        MyLog.d(Tag, "调用终端删除接口：" + uploadUrl);
        NetWorkManager.get(uploadUrl, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                try {
                    String res = new String(arg2);
                    JSONObject obj = new JSONObject(res);

                    // Only a resultCode of "SUCCESS" (any case) counts; any other code retries on
                    // the shared retryCount.
                    if (obj.getString("resultCode").equalsIgnoreCase("SUCCESS")) {
                        // 出现尝试3次安装指令都未收到回复，收到回复删除指令成功后，给用户弹窗提示
                        hideProgressDialog();
                        if (sendCmd == 1) {
                            showPLNoticeDialog("多次发送安装指令未收到回复。请尝试终端重启后重新装机操作");
                        } else {
                            if (answerType.equalsIgnoreCase("installAnswer")) {
                                showPLNoticeDialog("终端可能已被安装，请先拆机！");
                            } else {
                                showPLNoticeDialog("终端拆除成功!若需安装,请走装机流程!");
                            }
                        }

                    } else {
                        retryCount++;
                        MyLog.d(Tag, "终端拆除上报接口重试第" + retryCount + "次,失败原因：" + obj.getString("resultMessage"));
                        if (retryCount < 3) {
                            hideProgressDialog();
                            requestChargeIUninstall(mac);
                        } else {
                            hideProgressDialog();
                            // 出现尝试3次安装指令都未收到回复，收到回复删除指令失败后，给用户弹窗提示
                            if (sendCmd == 1) {
                                showPLNoticeDialog("多次发送安装指令未收到回复。请尝试终端重启后重新装机操作");
                            } else {
                                showPLNoticeDialog("终端可能已被拆除，请确认！");
                            }
                        }
                    }
                    // The session is torn down after every response, including when a retry has
                    // just been issued.
                    onFinishBle();
                } catch (Exception e) {
                    retryCount++;
                    MyLog.d(Tag, "终端拆除上报接口重试第" + retryCount + "次,失败原因：" + "数据解析失败");
                    if (retryCount < 3) {
                        hideProgressDialog();
                        requestChargeIUninstall(mac);
                    } else {
                        hideProgressDialog();
                        // 出现尝试3次安装指令都未收到回复，收到回复删除指令失败后，给用户弹窗提示
                        if (sendCmd == 1) {
                            showPLNoticeDialog("多次发送安装指令未收到回复。请尝试终端重启后重新装机操作");
                        } else {
                            showPLNoticeDialog("终端删除失败！");
                        }
                    }
                    onFinishBle();
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                retryCount++;
                MyLog.d(Tag, "终端拆除上报接口重试第" + retryCount + "次,失败原因：" + "网络请求失败");
                if (retryCount < 3) {
                    hideProgressDialog();
                    requestChargeIUninstall(mac);
                } else {
                    hideProgressDialog();
                    // 出现尝试3次安装指令都未收到回复，收到回复删除指令失败后，给用户弹窗提示
                    if (sendCmd == 1) {
                        showPLNoticeDialog("多次发送安装指令未收到回复。请尝试终端重启后重新装机操作");
                    } else {
                        showPLNoticeDialog("终端删除失败！");
                    }
                }
                onFinishBle();

            }
        });

    }

    /**
     * 请求平台安装接口获取terminalKey
     */
    public void requestChargeInstallKey(final String mac, int groupId,
                                        String location, final String termode, double lat, double lng,
                                        int maxWatt, final int pwr, final int lampLight, String remark,
                                        final LineInstallParam lineInstallParam) {

        Activity activity = activityWeakReference.get();
        if (swVersion.equalsIgnoreCase("") || swVersion == null) {//获取不到版本号提示重试，不执行注册
            showToast("未获取到设备版本号，请稍后重试!");
            MyLog.d(Tag, "版本号为空");
            return;
        }

        progressDialog = ProgressDialog.show(myActivity, "", "数据上传中");
        this.groupId = groupId;
        final String uploadUrl = HttpUtil.getChargeTerminalInstallUrl(mac, termode,
                groupId, maxWatt, location, lat, lng, remark, swVersion, lineInstallParam);

        MyLog.i(Tag, "注册PL2112参数" + uploadUrl);

        NetWorkManager.post(uploadUrl, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    hideProgressDialog();
                    String res = new String(arg2);
                    JSONObject obj = new JSONObject(res);
                    if (obj.getString("resultCode").equalsIgnoreCase("SUCCESS")) {

                        String result = obj.getString("terminalKey");
                        String updateTime = obj.getString("terminalUpdateTime");
                        // The literal string "null" counts as absent, so only a real timestamp
                        // marks the terminal as already installed.
                        if ("null".equalsIgnoreCase(updateTime)) {
                            updateTime = null;
                        }

                        String temp = AES.decrypt(result);
                        currentMac = mac;
                        curKeyRaw = temp;
                        curPwr = pwr;
                        mLineInstallParam = lineInstallParam;
                        MyLog.d(Tag, "terminal has installed in platform! " + mac);
                        // For an already installed terminal, a dialog appears and a reset command
                        // carrying the key is sent instead of an install.
                        if (updateTime != null && !updateTime.isEmpty()) {//已经安装过显示重置指令
                            Log.d(Tag, "terminal has installed!" + mac);
                            showPLNoticeDialog("终端已安装!请先进行拆机业务！");
                            sendSetRTC(mac, temp);
                            MyLog.d(Tag, "终端已安装!");
                        } else {
                            // 有其他指令正在执行时延时1秒发送装机指令
                            if (sendCmd != -1 && sendCmd != 1) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyLog.d(Tag, "延时执行装机指令");
                                        startSendMsgTimer(3, "发送安装指令", 2000);// 启动定时器监测终端是否回复安装指令
                                        sendInstallKey(mac, temp, pwr, lampLight, mLineInstallParam);
                                    }
                                }, 1000);
                            } else {
                                MyLog.d(Tag, "正常执行装机指令");
                                startSendMsgTimer(3, "发送安装指令", 1000);// 启动定时器监测终端是否回复安装指令
                                sendInstallKey(mac, temp, pwr, lampLight, mLineInstallParam);
                            }

                            MyLog.d(Tag, "手机给终端发送安装指令!");
                        }


                    } else {
                        // A refused registration only toasts; the BLE session stays open so the
                        // user can try again.
                        showToast(obj.getString("resultMessage"));
                        MyLog.d(Tag, "注册接口调用失败!---返回结果失败");
                    }
                } catch (Exception e) {
                    MyLog.d(Tag, "注册接口调用失败---解析失败");
                    showToast("注册终端失败!");
                    hideProgressDialog();
                    onFinishBle();
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // The error body may still hold resultMessage; if it does not parse, a generic
                // toast is shown. Either way the session is torn down.
                MyLog.d(Tag, "注册接口调用失败---网络请求失败");
                try {
                    hideProgressDialog();
                    String res = new String(arg2);
                    JSONObject obj = new JSONObject(res);
                    showToast(obj.getString("resultMessage"));
                    onFinishBle();

                } catch (Exception e) {
                    hideProgressDialog();
                    showToast("注册终端失败!");
                    onFinishBle();
                }
            }

        });
    }

    // 当前蓝牙发送的指令 1.装机指令 2.复位指令 3.拆机指令 4.获取版本号指令
    private int sendCmd = -1;

    /**
     * The fixed command bytes and the MAC go to SecurityNDK.sendCmdDefaultKey, which writes the
     * framed command into outBuf and returns its length. Only that many bytes are hex-encoded and
     * sent. An empty MAC sends nothing and leaves sendCmd unchanged.
     */
    private void sendVersionQuery(String mac) {

        if (TextUtils.isEmpty(mac)) {
            return;
        }
        byte[] srcCmd = {0x0a, 0x00, 0x00, 0x15, 0x06, 0x0b, 0x0d, 0x0a, 0x00};
        // outBuf is a fixed 1024 bytes, and the copy below relies on the returned length fitting
        // in it.
        byte[] outBuf = new byte[1024];
        Arrays.fill(outBuf, (byte) 0);
        int length = SecurityNDK.sendCmdDefaultKey(mac, srcCmd, srcCmd.length, outBuf);
        byte[] terminalCmd = new byte[length];
        System.arraycopy(outBuf, 0, terminalCmd, 0, length);
        String strHex = HexUtil.formatHexString(terminalCmd);
        MyLog.d(Tag, "sendVersionQuery hex: " + strHex + "mac: " + mac);
        if (strHex != null) {
            EvtatorBleManager.getInstance().sendData("version", strHex);
        }
        sendCmd = 4;
    }

    /**
     * Builds the old-format command first. For any nonzero protoVersion it is rebuilt with the
     * group id and platform flag, and from 0x010A with three line-parameter bytes when those are
     * given. light is only used by the old format, and sendCmd = 1 marks an install as pending for
     * onRevData.
     */
    private void sendInstallKey(String mac, String key, Integer pwr, Integer light, LineInstallParam lineInstallParam) {
        progressDialog = ProgressDialog.show(myActivity, "", "正在发送装机指令");
        EvtatorBleManager.getInstance().stopBle();
        String strHex = SecurityUtils.chargeAesInstall(mac, key, pwr.byteValue(), (byte) 0, light.byteValue(), null);

        if (protoVersion > 0) {// 新协议版本支持自定义功率

            // The platform flag is 0 when HttpUtil.hostType is 0 and 1 for any other host type.
            int platform = HttpUtil.hostType == 0 ? 0 : 1;
            String remark = "";
            byte[] extra = null;
            if (protoVersion >= 0x010A && lineInstallParam != null) {//终端线路参数配置
                // Each line value is cast to a byte, keeping only the low 8 bits, so 300 would be
                // sent as 44.
                extra = new byte[3];
                extra[0] = (byte) lineInstallParam.lineNumber;
                extra[1] = (byte) lineInstallParam.deviceIdNumber;
                extra[2] = (byte) lineInstallParam.maxPowerCharger;
                remark = " 线路 " + lineInstallParam.lineNumber + " 编号：" + lineInstallParam.deviceIdNumber +
                        " 大功率设备 " + lineInstallParam.maxPowerCharger;
            }
            strHex = SecurityUtils.chargeAesInstall(mac, key, pwr.byteValue(),
                    groupId, (byte) platform, extra);
            MyLog.d(Tag, "第" + (installRetryCount + 1) + "次发送新版本执行装机指令--sendInstallKey hex :" + strHex + " mac: " + mac +
                    " groupId: " + groupId + " platform: " + platform +
                    " --功率: " + pwr + remark);
        } else {
            // 旧版本执行装机指令
            MyLog.d(Tag, "第" + (installRetryCount + 1) + "次发送旧版本执行装机指令--sendInstallKey hex :" + strHex + " mac:" + mac + " pwr:" + pwr + " 亮度:" + light);
        }

        if (strHex != null) {
            EvtatorBleManager.getInstance().sendData("INSTALL", strHex);
        }

        sendCmd = 1;
    }

    /**
     * 无其他指令执行时发送拆机指令
     */
    public void sendUninstallChoose(final String mac) {
        // Only starts an uninstall when idle or when an uninstall is already pending (the retry
        // case). During a version query, install or reset it toasts and does nothing. It always
        // passes false, so the second option bytes are used.
        if (sendCmd != -1 && sendCmd != 3) {//非拆机版本号指令正在发送时，不允许拆机
            showToast("正在获取版本号，请稍后");
        } else {
            MyLog.d(Tag, "正常执行拆机指令");
            sendUninstallKey(mac, false);
        }
    }

    public void sendUninstallKey(String mac, Boolean isFirstTime) {
        // Arms a 1-second watchdog (type 4) before sending, so a lost reply comes back through
        // sendUninstallChoose. isFirstTime sets the first of the two option bytes: 0x00 when true,
        // 0x01 when false.
        startSendMsgTimer(4, "发送拆机指令", 1000);// 启动定时器监测设备是否收到拆机指令
        progressDialog = ProgressDialog.show(myActivity, "", "正在发送拆机指令");
        EvtatorBleManager.getInstance().stopBle();
        String strHex;
        if (isFirstTime) {
            strHex = SecurityUtils.chargeAesUnInstall(mac, new byte[]{0x00, (byte) 0x00});
        } else {
            strHex = SecurityUtils.chargeAesUnInstall(mac, new byte[]{0x01, (byte) 0x00});
        }

        MyLog.d(Tag, "第" + (unInstallRetryCount + 1) + "次发送拆机指令--sendUninstallKey hex :" + strHex + "mac:" + mac);

        if (strHex != null) {
            EvtatorBleManager.getInstance().sendData("Uninstall", strHex);
        }
        sendCmd = 3;
    }

    /**
     * Builds the reset command from fixed bytes, an id block and the key, which must be a hex
     * string because it goes through hexStringToBytes. The id block is the MAC with byte order
     * reversed plus a fixed ten-byte tail: "AA:BB:CC:DD:EE:FF" gives "FFEEDDCCBBAA" followed by
     * the tail.
     */
    private void sendSetRTC(String mac, String Key) {
        EvtatorBleManager.getInstance().stopBle();
        byte[] outBuf = new byte[1024];
        byte[] srcCmd = {0x02, 0x00, 0x00, 0x15, 0x06, 0x0b, 0x0d, 0x1e, 0x00};
        int length = srcCmd.length;
        String[] macPac = mac.split(":");
        int dynLen;
        // A MAC that does not split into six colon-separated parts sends nothing and leaves
        // sendCmd as it was.
        if (macPac.length == 6) {
            StringBuffer sb = new StringBuffer();
            sb.append(macPac[5]).append(macPac[4]).append(macPac[3])
                    .append(macPac[2]).append(macPac[1]).append(macPac[0])
                    .append("0102030405060708090a");
            String s = sb.toString();
            dynLen = SecurityNDK.formatCmd(srcCmd, length, HexUtil.hexStringToBytes(s), HexUtil.hexStringToBytes(Key), outBuf);

            byte[] terminalCmd = new byte[dynLen];
            System.arraycopy(outBuf, 0, terminalCmd, 0, dynLen);

            String strHex = HexUtil.formatHexString(terminalCmd);// 转为string
            MyLog.d(Tag, "sendSetRTC hex :"  + strHex + "mac:" + mac);
            if (strHex != null) {
                EvtatorBleManager.getInstance().sendData("Set RTC", strHex);
            }
            sendCmd = 2;
        }
    }

    private void showToast(final String toastInfo) {
        // Uses the application context, so a toast still shows when no activity is set.
        Toast.makeText(application, toastInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * The single watchdog slot shared by every startSendMsgTimer and stopSendMsgTimer call.
     */
    protected Timer timerKey;
    protected TimerTask timerTaskKey;


    /**
     * Reads a 24-bit group id from the manufacturer data of an advertisement that begins with
     * "020106", and returns -1 otherwise. Each two hex characters are treated as one byte.
     * Example: "02010606FF0C0000AABB" has "FF" at 8 and length "06", so the data is
     * "FF0C0000AABB", giving "00000C" = 12.
     */
    public int checkScanRecord(byte[] record) {
        String scanRecord = HexUtil.formatHexString(record).toUpperCase();
        String msg = "";
        int pos = scanRecord.indexOf("FF");
        int output = -1;

        // pos >= 2 guarantees a length byte sits before the marker.
        if (pos >= 2) {
            if (scanRecord.startsWith("020106")) {
                String mdStr = scanRecord.substring(pos - 2, pos);
                int mdLen = Integer.parseInt(mdStr, 16);
                int mdEnd = pos + mdLen * 2;
                // If the declared length runs past the record, msg stays empty and the result
                // stays -1.
                if (mdEnd <= scanRecord.length()) {
                    msg = scanRecord.substring(pos, mdEnd);
                }
                if (msg.length() >= 10) {
                    // The three bytes after the marker are read in reverse order (little-endian):
                    // 0C 00 00 becomes "00000C".
                    String str1 = msg.substring(6, 8);
                    String str2 = msg.substring(4, 6);
                    String str3 = msg.substring(2, 4);

                    output = Integer.parseInt(str1 + str2 + str3, 16);
                }
                Log.d(Tag, "checkScanRecord OK " + msg + " groupId " + output);
            }
        }
        return output;
    }

    void uploadChargingRecords() {
        uploadChargeRecord();
    }

    /**
     * Shown when uninstall is refused because charge records remain. Both buttons tear the BLE
     * session down first; "upload" opens the record page, and "later" closes the screen.
     */
    void showChooseDelDialog(final String mac) {
        // 响应事件
        final Activity activity = activityWeakReference.get();
        if (activity == null) {
            Log.e(Tag, "activity null or empty");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("设备充电记录未上传,是否立即上传?");
        builder.setPositiveButton("立即上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onFinishBle();
                // Stores "list" as the terminal detail entry type before the upload page opens.
                UserInfoData userInfoData = new UserInfoData(application);
                userInfoData.setIntoTerminalDetailType("list");
                uploadChargingRecords();
            }
        });
        builder.setNegativeButton("稍后操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFinishBle();
                dialog.dismiss();
                activity.finish();

            }
        });
        builder.create().show();
    }


    /**
     * Opens the in-app web page for uploading charge records, passing the token, user id and
     * encrypted user info as query parameters. The base ends in "?" and the first parameter starts
     * with "&", so the address reads "...uploadRecord?&t=...".
     */
    private void uploadChargeRecord() {

        String token = MemoryUserInfo.token;
        String userid = MemoryUserInfo.userid;
        String aesUserInfo = NetWorkManager.getAesUserInfo();


        String uploadChargeRecordUrl = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/smartCharge-user/h5/#/pages/uploadRecord/uploadRecord?";
        StringBuilder uploadChargeRecordUrlTemp = new StringBuilder(uploadChargeRecordUrl);
        uploadChargeRecordUrlTemp.append("&t=").append(token);
        uploadChargeRecordUrlTemp.append("&u=").append(userid);
        uploadChargeRecordUrlTemp.append("&user=").append(aesUserInfo);
        // 只记录不含用户凭据的地址
        Log.d("janedoe", "H5 请求地址：" + uploadChargeRecordUrl);
        Activity activity = activityWeakReference.get();
        // If the activity is gone, nothing opens; the BLE session was already torn down by the
        // dialog button.
        if (activity == null) {
            Log.e(Tag, "upgradeChargeDeviceBymesh activity null");
            return;
        }
        Intent intent = new Intent(activity, ChargeWebActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", uploadChargeRecordUrlTemp.toString());
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_client");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);// 页面默认宽度屏宽
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        activity.startActivity(intent);
    }


}
