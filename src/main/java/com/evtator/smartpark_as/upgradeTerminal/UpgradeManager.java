/*
 * Runs Bluetooth LE firmware upgrades of nearby terminals as one shared state machine driven from
 * an Android activity. setContext wires in a firmware download tool and a BLE manager listener;
 * scanAll or initBleScan then starts a scan, and scanNearDevice picks the first strong enough
 * advertisement and either connects to read the terminal version, asks the user, or resumes with a
 * device already in OTA mode. For a normal device, the version reply goes through procVerisonTip
 * and a confirm dialog to sendEnterOTA, after which the device is scanned for again in OTA mode.
 * The transfer then loops through otaSendSize, otaSendBlock and a CRC check and response, each
 * step started by the previous write's acknowledgement in otaOnWriteSuccess. Progress lives in
 * ota_cmd_status and in fields shared by the callbacks, while timeouts and delayed steps run on a
 * Handler bound to the main looper.
 */
package com.evtator.smartpark_as.upgradeTerminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.BleLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtator.security.SecurityNDK;
import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.BleServiceObserver;
import com.evtator.smartpark_as.bleDevConnect.BleServiceObserverManager;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.bleDevConnect.WriteManager;
import com.evtator.smartpark_as.bleDoor.DeviceUtils;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListBeanParser;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.update.AppVersionDetailBean;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static UpgradeManager mInstantManager;
    /**
     * Message codes for mHander. MSG_SCAN_TIMEOUT is also posted by connectForDev, so the same
     * message ends both a scan and a connect that took too long.
     */
    private static final int MSG_SCAN_TIMEOUT = 101;
    private static final int MSG_ON_GET_BIN = 102;
    private static final int MSG_GET_TERMINAL_INFO = 104;
    private static final int MSG_WRITE_TIMEOUT = 103;
    private static final int MSG_SCAN_IMGA_TIMEOUT = 301;
    private static final int MSG_BLE_ENABLE_RESULT = 401;
    private static final int MSG_BLE_ENABLE_RESULT_AGIN = 402;
    /**
     * 4096 * 80 = 327680 bytes.
     */
    public static final int FILE_BUFFER_SIZE = 4096 * 80;
    /**
     * Normal-mode GATT service; notify and write use the same characteristic UUID. connectForDev
     * hands these strings to WriteManager when scanMode is not PL2112.
     */
    public static final String ServiceUUIDString      = "00000b0b-0000-1000-8000-00805f9b34fb".toLowerCase();
    public static final String NofiyCharacteristic    = "00000b0c-0000-1000-8000-00805f9b34fb".toLowerCase();
    public static final String WriteCharacteristic    = "00000b0c-0000-1000-8000-00805f9b34fb".toLowerCase();

    /**
     * PL2112 set, with service, notify and write all using one UUID string; chosen by
     * connectForDev when scanMode is PL2112.
     */
    public static final String ServiceUUIDString_PL2112      = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public static final String NofiyCharacteristic_PL2112    = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public static final String WriteCharacteristic_PL2112    = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();

    /**
     * Service and characteristics used once the device runs in OTA mode: the head characteristic
     * gets the image size, the body characteristic gets each 4096-byte block, and the notify
     * characteristic carries the CRC check command, the check response and the device's replies.
     */
    public static final String OTA_Mode_WR_ServiceUUID    = "0000FE20-CC7A-482A-984A-7F2ED5B3E58F".toLowerCase();
    public static final String OTA_Mode_WR_HEAD_CharacterUUID    = "0000fe22-8e22-4541-9d4c-21edae82ed19".toLowerCase();
    public static final String OTA_Mode_WR_NOTIFY_CharacterUUID    = "0000fe23-8e22-4541-9d4c-21edae82ed19".toLowerCase();
    public static final String OTA_Mode_WR_BODY_CharacterUUID    = "0000fe24-8e22-4541-9d4c-21edae82ed19".toLowerCase();
    /**
     * The context is used for toasts and UpgradeBinTool. The activity is held weakly, so dialog
     * code checks get() and skips the dialog once the activity has been collected.
     */
    Context context;
    AppVersionDetailBean mAppVersionBeanInfo;
    WeakReference<Activity> activityWeakReference;
    private String Tag = "UpgradeManager";
    /**
     * Set while getTerminalDetail has a request in flight; a second call made meanwhile returns
     * without sending anything.
     */
    private boolean isFetchDetail = false;
    /**
     * Selects the UUID set in connectForDev, the RSSI threshold in scanNearDevice, the command
     * format and the reply parser.
     */
    private EvtatorBleManager.ScanMode scanMode;//控制当前扫描的设备类型
    /**
     * The order of these constants matters: parseCmdFrom1911B, sendEnterOTA and sendVersionQuery
     * compare ordinal() with OTA_CONNECT, so every value declared before OTA_CONNECT counts as a
     * pre-OTA phase. A new constant must go on the correct side of OTA_CONNECT.
     */
    public enum OTA_CMD_STATUS{
        IDLE,
        SCAN_ALL,

        PREOTA_CONNECT,
        PREOTA_CHECKVERSION,//获取当前版本号，并决定是否需要升级
        PREOTA_ENTER_OTA,

        PREOTA_REV_ENTER_OTA,

        BEGIN,
        OTA_CONNECT,
        OTA_SEND_HEAD,//通知要写入的固件大小
        OTA_SEND_4K_BLOCK,
        CHECKPAGECRC,//校验4K BLOCK的CRC
        SENDCHECKRESPONSE,//回应终端CRC校验结果
        RESEND,//收到对端校验CRC结果错误后，进入重传指令流
        SENDPAGE,
    }

    /**
     * Firmware image read from the file that UpgradeBinTool downloaded. Null means no image is
     * loaded yet, and procDeviceUpgrade then asks for a download instead of connecting. resetVars
     * clears it; onUpgradeSuccess does not.
     */
    public byte[] platformBinData;
    public String platformBinTypeName = "";
    public String platformBinVerison = "";
    /**
     * Counts failed writes for onWriteFail. With MAXTIMES 3, only the values 1 and 2 pass the
     * tryTimes < MAXTIMES test, so at most two rescans are started. The count is reset only in
     * setContext.
     */
    private int tryTimes = 0;
    private final int MAXTIMES = 3;


    /**
     * Values returned by DeviceUtils.getDeviceType. The OTA variants come after OTA_TYPE_START,
     * and DeviceUtils.isOTADevice decides which types count as a device in OTA mode.
     */
    public enum LOCK_TYPE {
        INVALID,
        S1907_3,
        S1911B,
        S1907B,
        S2007C,
        S2116,
        PL2112,
        PL2212,
        OTA_TYPE_START,
        S1907_3_OTA,
        S1911B_OTA,
        S1907B_OTA,
        S2007C_OTA,
        PL2112_OTA,
        PL2212_OTA
    }

    /**
     * Rebuilt on each setContext call, which also installs its download listener.
     */
    UpgradeBinTool upgradeBinTool;
    /**
     * Terminal being upgraded. The version fields the code fills in (terminalOldVerison,
     * terminalStackVerison, terminalPayLoad, terminalVerison) live on this object and are read
     * back by the dialogs and by the version reports.
     */
    public BleNearDevice curNormalUpgradeDevice;
    /**
     * MAC of the current device, saved just before it is told to enter OTA mode. After the
     * restart, scanNearDevice compares the last three bytes of each OTA-mode device's MAC with it
     * so the upgrade can go on without a dialog.
     */
    public String curNormalUpgradeDeviceMac;
    OTA_CMD_STATUS ota_cmd_status = OTA_CMD_STATUS.IDLE;

    /**
     * Reads the whole file into platformBinData with one read of available() bytes. Callers test
     * platformBinData for null rather than the return value. If the file cannot be opened, the
     * exception comes before the assignment, so platformBinData keeps its earlier value.
     */
    private boolean loadFile(String fn) {
        File file = new File(fn);
        InputStream in;
        try {
            in = new FileInputStream(file);
            int bsize = in.available();

            platformBinData = new byte[bsize];
            in.read(platformBinData, 0, bsize);
            in.close();
            BleLog.d("filepath:" + fn + "size :" + bsize);

        } catch (IOException e) {
            BleLog.d("File open failed: " + fn + "\n");
            return false;
        }
        return false;
    }

    /**
     * RSSI floors in dBm for scanNearDevice. A reading of -50 passes the normal floor of -60 but
     * fails the PL2112 floor of -42, so a PL2112 device is accepted only when it is much closer.
     */
    static final int NORMAL_SCAN_RSSI  = -60;
    static final int PL2112_SCAN_RSSI  = -42;
    private ProgressDialog mUpgradeProgressDialog;
    /**
     * Only dismisses; the field is set back to null by the dismiss listener installed in
     * showUpgradeProgressDialog.
     */
    void hideUpgradeProgressDialog() {
        if (mUpgradeProgressDialog != null) {
            mUpgradeProgressDialog.dismiss();
        }
    }

    /**
     * Swaps the spinner dialog for a horizontal 0–100 bar. The bar is created once, then only its
     * progress changes. If the activity is gone and no bar exists, nothing is shown.
     */
    void showUpgradeProgressDialog(int progress) {
        hideProgressDialog();
        Activity activity = activityWeakReference.get();
        if (mUpgradeProgressDialog == null && activity != null ) {
            mUpgradeProgressDialog  = new ProgressDialog(activity);
            mUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUpgradeProgressDialog .setCancelable(false);
            mUpgradeProgressDialog.setCanceledOnTouchOutside(false);
            mUpgradeProgressDialog.setMax(100);
            mUpgradeProgressDialog.show();
            // Clearing the field on dismiss lets the next call build a new dialog instead of
            // updating one that is already dismissed.
            mUpgradeProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mUpgradeProgressDialog = null;
                }
            });
        }
        if (mUpgradeProgressDialog != null) {
            mUpgradeProgressDialog.setProgress(progress);
        }
    }


    /**
     * Bound to the main looper, so timeouts, delayed protocol steps and the dialog code posted
     * here all run on the UI thread.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            BleLog.d("what:" + msg.what);
            switch (msg.what) {
                // Ends a scan or connect that produced no result in 10 seconds. getErrStep reads
                // ota_cmd_status to choose the toast text, so the message depends on the phase the
                // state machine is in when the timeout fires.
                case MSG_SCAN_TIMEOUT:
                    BleLog.d("MSG_SCAN_TIMEOUT");
                    hideProgressDialog();
                    hideUpgradeProgressDialog();
                    deInitBleScan();
                    String errStep = getErrStep();
                    Toast.makeText(context, errStep, Toast.LENGTH_LONG).show();
                    break;
                // Sent by the download listener 100 ms after an image is loaded. Resumes the
                // remembered device; with no device remembered, it starts a new scan after 100 ms.
                case MSG_ON_GET_BIN:
                    if(curNormalUpgradeDevice != null){
                        procDeviceUpgrade(curNormalUpgradeDevice);
                    }else{
                        //没有设备扫描到，重新再扫描
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initBleScan(scanMode,true);
                            }
                        },100);
                    }
                    //不break，继续输出下一分支的日志
                case MSG_GET_TERMINAL_INFO:
                    BleLog.d("MSG_GET_TERMINAL_INFO");
                    break;
                // Fires 5 seconds after the last startWriteTimer call with no acknowledgement. If
                // the CRC handler has already marked the final block, the silence is reported as
                // success; otherwise scanning is stopped and a toast shown.
                case MSG_WRITE_TIMEOUT:
                    if(isLastBlock){
                        onUpgradeSuccess();
                        deInitBleScan();
                    }else{
                        BleLog.d("MSG_WRITE_TIMEOUT");
                        deInitBleScan();
                        Toast.makeText(context, "写设备超时!", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    private UpgradeManager() {

    }

    /**
     * Both checks run inside the outer lock, so every call synchronizes; the inner lock re-enters
     * the same monitor and changes nothing. Every caller gets the same instance.
     */
    public static UpgradeManager getInstance() {
        synchronized (UpgradeManager.class) {
            if (mInstantManager == null) {
                synchronized (UpgradeManager.class) {
                    if (mInstantManager == null) {
                        mInstantManager = new UpgradeManager();
                    }
                }
            }
            return mInstantManager;
        }
    }

    /**
     * Posted rather than run directly, so it can be called from any thread; the dismissal happens
     * after the main thread finishes its current work.
     */
    public void hideProgressDialog() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }
        });
    }

    private Dialog mWaitDialog = null;
    /**
     * Posted to the main thread. A spinner that is not cancelable is created only when none exists
     * and the activity is still alive, so repeated calls show a single spinner.
     */
    public void showProgressDialog() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityWeakReference.get();
                if(activity != null) {
                    if (mWaitDialog == null) {
                        mWaitDialog = new Dialog(activity, R.style.new_circle_progress);
                        mWaitDialog.setContentView(R.layout.dialog_wait);
                        mWaitDialog.setCancelable(false);
                        mWaitDialog.show();
                    }
                }
            }
        });
    }

    private void showToast(String mes){
        Toast.makeText(context, mes, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the user whether to upgrade the device that was found. "Upgrade" makes that device
     * current and runs procDeviceUpgrade. "Later" reports the version already read from the
     * current device, if there is one, and then clears all upgrade state through resetVars.
     */
    private void showDeviceFindDialog(BleNearDevice firstBleDev,String mac,String mes){
        AlertDialog.Builder builder = null;
        Activity activity = activityWeakReference.get();
        if(activity == null){
            return;
        }
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.device_upgrade_title);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("搜索到设备:");
        stringBuffer.append(mac);
        if(mes != null && !mes.isEmpty()) {
            stringBuffer.append( mes);
        }
        builder.setMessage(stringBuffer.toString());
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                curNormalUpgradeDevice = firstBleDev;
                procDeviceUpgrade(curNormalUpgradeDevice);
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                //通知更新版本号
                if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalOldVerison != null){
                    reportTerminalVersion(curNormalUpgradeDevice.terminalID,curNormalUpgradeDevice.mac, curNormalUpgradeDevice.terminalOldVerison, curNormalUpgradeDevice.terminalStackVerison);
                }
                resetVars();
            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();
        // The message TextView can be looked up only after show() has built the dialog; its text
        // is then set to 15 sp.
        TextView view = (TextView) noticeDialog.findViewById(android.R.id.message);
        if(view != null) {
            view.setTextSize(15f);
        }

    }



    /**
     * Confirm dialog shown when the platform image is newer. While building the text it also
     * reports the terminal's current version to the server. "Upgrade" passes the type and the
     * platform major and minor from procVerisonTip on to sendEnterOTA, and "Later" clears the
     * state.
     */
    private void showNoticeDialog(final int type, final int major, final int minor) {
        AlertDialog.Builder builder = null;
        Activity activity = activityWeakReference.get();
        if(activity == null){
            return;
        }
        builder = new AlertDialog.Builder(activity);
        if (scanMode == EvtatorBleManager.ScanMode.PL2112) {
            builder.setTitle("充电设备更新");
        } else {
            builder.setTitle("门禁程序更新");
        }
        StringBuffer stringBuffer = new StringBuffer();
        if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalOldVerison != null){
            stringBuffer.append("当前终端版本号：");
            stringBuffer.append(curNormalUpgradeDevice.terminalOldVerison);
            if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalOldVerison != null){
                reportTerminalVersion(curNormalUpgradeDevice.terminalID,curNormalUpgradeDevice.mac, curNormalUpgradeDevice.terminalOldVerison, curNormalUpgradeDevice.terminalStackVerison);
            }
        }

        if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalVerison != null){
            stringBuffer.append("\n");
            stringBuffer.append("平台终端版本号：");
            stringBuffer.append(curNormalUpgradeDevice.terminalVerison);
        }

        stringBuffer.append("\n");
        stringBuffer.append("立即更新吗？");
        builder.setMessage(stringBuffer.toString());
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendEnterOTA(type,major,minor);
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                resetVars();
            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();
        TextView view = (TextView) noticeDialog.findViewById(android.R.id.message);
        if(view != null) {
            view.setTextSize(15f);
        }
    }

    /**
     * Delegates scan setup for the activity to the shared BLE manager.
     */
    public void startBleScanConfig(Activity activity){
        EvtatorBleManager.getInstance().startBleScanConfig(activity);
    }

    /**
     * Has to run before any scan, because toasts use context and dialogs use the activity
     * reference. It resets the retry count and the 20 ms write delay, then sets
     * EvtatorBleManager.mContext before the first getInstance call so the manager has a context
     * when it is built. Last, it registers bleManagerListener.
     */
    public void setContext(Application app,Context context,Activity activity){
        this.context = context;
        this.activityWeakReference = new WeakReference<>(activity);
        upgradeBinTool = new UpgradeBinTool(this.context);
        tryTimes = 0;
        writeWaitIntelval = 20;
        // Download result. Scanning and dialogs are stopped first. On success the first list
        // entry's file is loaded, its versionName is copied to the current device, and
        // MSG_ON_GET_BIN is queued. An empty or failed result clears all state. If loading leaves
        // platformBinData null, nothing further happens.
        upgradeBinTool.iUpgradeBinListener = new UpgradeBinTool.IUpgradeBinToolListener() {
            @Override
            public void onGet(boolean ok, List<AppVersionDetailBean> list) {
                hideUpgradeProgressDialog();
                hideProgressDialog();
                deInitBleScan();
                if (ok && list != null && list.size() > 0) {
                    AppVersionDetailBean bean = list.get(0);
                    loadFile(bean.localPath);
                    if (platformBinData != null) {
                        Log.d(Tag, "onGet bin");
                        mAppVersionBeanInfo = bean;
                        if(curNormalUpgradeDevice != null &&  mAppVersionBeanInfo.versionName != null){
                            curNormalUpgradeDevice.terminalVerison = mAppVersionBeanInfo.versionName;
                        }
                        mHander.sendEmptyMessageDelayed(MSG_ON_GET_BIN,100);
                    }
                }else{
                    resetVars();
                }
            }

            @Override
            public void onShowErr(String mes) {
                showToast(mes);
            }
        };
        this.initBleConnectService(app);
        EvtatorBleManager.mContext = this.context;
        EvtatorBleManager.getInstance().initBleConnectService(app);
        EvtatorBleManager.getInstance().startBleScanConfig(activity);
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
    }

    /**
     * Posts the charging terminal's version to the update endpoint that HttpUtil builds from the
     * MAC and version. A resultCode of "SUCCESS", any other code, a parse error and a network
     * failure are only logged.
     */
    private void reportTerminalVerisonPL2112(String tMac,String version){
        Log.d(Tag,"tMac " + tMac + " version "+version);
        if(tMac != null){
            String url = HttpUtil.getChargeTerminalUpdateUrl(tMac, version);
            Log.d(Tag,"reportTerminalVersion url " + url);
            NetWorkManager.post(url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String result = new String(response);
                        JSONObject obj = new JSONObject(result);
                        String intCode = obj.getString("resultCode");
                        if (intCode.equalsIgnoreCase("SUCCESS")) {
                            Log.d(Tag, "reportTerminalVersion SUCCESS "+version +" mac " + tMac);
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(Tag, "reportTerminalVerisonPL2112 fail111! tMac " + tMac );
                        return;
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    Log.d(Tag, "reportTerminalVerisonPL2112 fail! tMac " + tMac);
                }
            });
        }else{
            Log.d(Tag, "reportTerminalVerisonPL2112 fail! tMac null");
        }
    }

    //版本通知到工控,终端升级固件
    private void reportTerminalVersion(String terminalID, String mac, String Version, String StackVerion) {
        // PL2112 and PL2212 devices report through the charging endpoint. When a stack version
        // exists it is joined with "/", so "1.2.3" with stack "4.5.6" is sent as "1.2.3/4.5.6".
        // This branch returns whether or not a MAC was present.
        if (curNormalUpgradeDevice != null) {
            LOCK_TYPE dtype = DeviceUtils.getDeviceType(curNormalUpgradeDevice.bleDevice);
            boolean isOta = DeviceUtils.isOTADevice(dtype);
            if(dtype == LOCK_TYPE.PL2112 || dtype == LOCK_TYPE.PL2212){
                if(mac != null){
                    String tMac = mac;
                    String version = Version;
                    if(StackVerion != null){
						version = Version + "/" + StackVerion;
                    }
                    reportTerminalVerisonPL2112(tMac,version);
                }
                return;
            }
        }

        // Other devices get a GET request to the devonline page. "&" is placed before mac only
        // when a terminalId was written first, and the version parameter is added in every case.
        // The JSON code in the reply is only logged.
        StringBuffer strUrl = new StringBuffer();
        strUrl.append(HttpUtil.getServerHost());
        strUrl.append("/edu/easyad/cmd/client/att/devonline.htm?");
        if(terminalID != null) {
            strUrl.append("terminalId=");
            strUrl.append(terminalID);
        }

        if(mac != null) {
            if(terminalID != null) {
                strUrl.append("&");
            }
            strUrl.append("mac=");
            strUrl.append(mac);
        }

        strUrl.append("&version=");
        strUrl.append(Version);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(strUrl.toString(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int rcode, Header[] headers, byte[] binaryData) {
                try {
                    String result = new String(binaryData);
                    JSONObject obj = new JSONObject(result);
                    int intCode = obj.getInt("code");
                    String msg = obj.getString("msg");
                    Log.i(Tag, "##### reportTerminalVersion intCode = " + intCode);
                } catch (JSONException e) {
                    Log.i(Tag, "##### reportTerminalVersion = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int rcode, Header[] headers, byte[] binaryData, Throwable throwable) {
                Log.i(Tag, "##### reportTerminalVersion onFailure !");

            }
        });
        Log.i(Tag, "reportTerminalVersion:strUrl = " + strUrl.toString());
    }
    private void popDeviceFind(BleNearDevice firstBleDev) {

        LOCK_TYPE dtype = DeviceUtils.getDeviceType(firstBleDev.bleDevice);
        boolean isOta = DeviceUtils.isOTADevice(dtype);
        if (dtype != LOCK_TYPE.INVALID) {

        }
    }
    /**
     * Next step for a chosen device. An OTA-mode device with an image loaded gets the image split
     * into 4096-byte packs and an OTA-mode connection. A normal device with an image loaded either
     * goes straight to the version check, if its version was already read while connected, or is
     * connected to read it. With no image loaded, a download is requested unless
     * UpgradeBinTool.mUpdateFlag is set, and MSG_ON_GET_BIN later calls this method again.
     */
    private void procDeviceUpgrade(BleNearDevice firstBleDev){
        LOCK_TYPE dtype = DeviceUtils.getDeviceType(firstBleDev.bleDevice);
        boolean isOta = DeviceUtils.isOTADevice(dtype);
        if(isOta){
            //跳过校验版本号直接升级
            if(platformBinData != null){
                splitUtils = new DataSplitUtils();
                // 0x1000 = 4096 bytes per pack, the block size the CRC exchange in
                // parseCmdFrom1911B checks one pack at a time.
                splitUtils.splitWrite(platformBinData, 0x1000);
                deInitBleScan();
                connectForDev(firstBleDev.bleDevice.getDevice(), true);
                if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.mac != null && firstBleDev.mac != null && curNormalUpgradeDevice.mac.equals(firstBleDev.mac)){
                }
            }else{
                if(upgradeBinTool != null && !UpgradeBinTool.mUpdateFlag) {
                    //重新下载固件文件
                    String deviceType = null;
                    deviceType = DeviceUtils.getDeiveTypeStr(dtype);
                    if (deviceType != null) {
                        String mac = null;
                        // Only PL2112 and PL2212 types send their MAC with the download request;
                        // for other types mac stays null.
                        if (dtype == LOCK_TYPE.PL2112  || dtype == LOCK_TYPE.PL2112_OTA) {
                            mac = firstBleDev.mac;
                        }
                        if (dtype == LOCK_TYPE.PL2212  || dtype == LOCK_TYPE.PL2212_OTA) {
                            mac = firstBleDev.mac;
                        }
                        upgradeBinTool.checkUpdate(deviceType,mac, "OTA");
                    }
                }
            }
        }else{
            //获取当前版本号，并决定是否需要升级
            if (platformBinData != null){
                // A version string with fewer than two dot-separated parts is not checked, but the
                // method still returns here without reconnecting.
                if (curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalOldVerison != null && WriteManager.getInstance().mConnectedDevice != null) {
                    if(curNormalUpgradeDevice.terminalOldVerison.split("\\.").length >= 2) {
                        procVerisonTip(curNormalUpgradeDevice.terminalOldVerison,curNormalUpgradeDevice.terminalPayLoad);
                    }
                    return;
                }
                // Drops the cached connection and stops scanning before connecting; connectForDev
                // sets PREOTA_CONNECT so onConnnected sends a version query.
                WriteManager.getInstance().clearCacheDevice();
                deInitBleScan();
                curNormalUpgradeDevice = firstBleDev;
                connectForDev(curNormalUpgradeDevice.bleDevice.getDevice(), false);
            }else{
                if ((upgradeBinTool != null && !UpgradeBinTool.mUpdateFlag)) {
                    //重新下载固件文件
                    String deviceType = null;
                    deviceType = DeviceUtils.getDeiveTypeStr(dtype);
                    if (deviceType != null) {
                        String mac = null;
                        if (dtype == LOCK_TYPE.PL2112  || dtype == LOCK_TYPE.PL2112_OTA) {
                            mac = firstBleDev.mac;
                        }
                        if (dtype == LOCK_TYPE.PL2212  || dtype == LOCK_TYPE.PL2212_OTA) {
                            mac = firstBleDev.mac;
                        }
                        upgradeBinTool.checkUpdate(deviceType,mac, "OTA");
                    }
                }
            }
        }
    }

    private void updateProgress(int percent){
        showUpgradeProgressDialog(percent);
    }

    /**
     * Removing the observer stops BLE callbacks from reaching this state machine until
     * connectForDev adds it again.
     */
    private void procDisconnect() {
        hideProgressDialog();
        BleServiceObserverManager.getInstance().deleteObserver(bleServiceObserver);
    }


    /**
     * Delay in ms between a write acknowledgement and the next command; the check-response step
     * waits twice as long, 40 ms at the default.
     */
    private int writeWaitIntelval = 20;

    /**
     * Advances the transfer after each acknowledged write. Head written → first block. Block
     * written → CRC check request. Check response written → next block. Enter-OTA written → after
     * 300 ms, a rescan for the device running in OTA mode. Any other state, such as CHECKPAGECRC,
     * only logs, because those steps wait for a notification instead.
     */
    private void otaOnWriteSuccess(){
        if(ota_cmd_status == OTA_CMD_STATUS.OTA_SEND_HEAD){
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Tag, "otaSendBlock ");
                    otaSendBlock();
                }
            }, writeWaitIntelval);

        }else if(ota_cmd_status == OTA_CMD_STATUS.OTA_SEND_4K_BLOCK){
            //校验CRC32
            if(splitUtils != null){
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(Tag, "otaSendCheckCRC ");
                        otaSendCheckCRC();
                    }
                }, writeWaitIntelval);
            }
        }else if(ota_cmd_status == OTA_CMD_STATUS.SENDCHECKRESPONSE ){
            // Switching to IDLE before the delayed send means a second acknowledgement during the
            // delay falls into the logging branch and cannot queue another block.
            ota_cmd_status = OTA_CMD_STATUS.IDLE;
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Tag, "otaOnWriteSuccess SENDCHECKRESPONSE send next ");
                    otaSendBlock();
                }
            }, writeWaitIntelval*2);
        }else if(ota_cmd_status == OTA_CMD_STATUS.PREOTA_ENTER_OTA ){
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after 300 ms because parseResponsePL2112 may have moved the
                    // state to PREOTA_REV_ENTER_OTA and queued its own rescan; this check keeps
                    // the scan from starting twice.
                    if(ota_cmd_status == OTA_CMD_STATUS.PREOTA_ENTER_OTA) {
                        Log.d(Tag, "otaOnWriteSuccess SCAN OTA!!!");
                        WriteManager.getInstance().clearCacheDevice();
                        if (curNormalUpgradeDevice != null) {
                            curNormalUpgradeDeviceMac = curNormalUpgradeDevice.mac;
                        }
                        initBleScan(scanMode,true);
                    }else{
                        Log.d(Tag, "ota_cmd_status :" + ota_cmd_status);
                    }
                }
            }, 300);
        }else{
            Log.d(Tag, "other case otaOnWriteSuccess ota_cmd_status " + ota_cmd_status);
        }
    }
    /**
     * Receives connection events from BleServiceObserverManager while registered. Notification
     * setup, not the connect event, is the point where onConnnected is called and commands begin.
     */
    private BleServiceObserver bleServiceObserver = new BleServiceObserver() {
        @Override
        public void onPermissioned(boolean permission) {

        }

        @Override
        public void onStartConnect() {

            Log.e(Tag, "onStartConnect");
        }

        @Override
        public void onNotifySuccess() {
            Log.e(Tag, "111 onNotifySuccess");
            onConnnected();
        }

        // Reuses the timeout message to hide dialogs and show a toast. resetVars runs before that
        // message is handled, so getErrStep sees IDLE and picks the generic failure text.
        @Override
        public void onConnectFail() {
            Log.e(Tag, "onConnectFail");
            mHander.sendEmptyMessage(MSG_SCAN_TIMEOUT);
            resetVars();
        }

        @Override
        public void onConnectSuccess() {
            Log.e(Tag, "onConnectSuccess");
        }



        @Override
        public void onDisConnected() {
            Log.e(Tag, "onDisConnected");
            procDisconnect();
        }

        // An acknowledgement cancels the 5-second write timeout before the next step is scheduled.
        @Override
        public void onWriteOk(String uuid) {
            stopWriteTimer();
            otaOnWriteSuccess();
        }

        // When the final block was reached, a failed write still counts as success. Otherwise the
        // state goes back to IDLE and a new scan starts 100 ms later, as long as the retry count
        // stays under MAXTIMES and a transfer was in progress.
        @Override
        public void onWriteFail() {
            stopWriteTimer();
            WriteManager.getInstance().clearCacheDevice();
            hideProgressDialog();
            hideUpgradeProgressDialog();
            if (isLastBlock) {
                onUpgradeSuccess();
            } else {
                //最多重试三次
                tryTimes ++;
                if(tryTimes <MAXTIMES && ota_cmd_status != OTA_CMD_STATUS.IDLE){
                    ota_cmd_status = OTA_CMD_STATUS.IDLE;
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBleScan(scanMode,true);
                        }

                    }, 100);
                }
            }
        }

        @Override
        public void receiveData(byte[] data) {
            // Every notification goes to parseCmdFrom1911B, which picks a parser from scanMode and
            // ota_cmd_status.
            Log.e(Tag, "receiveData :"+ data.length);
            parseCmdFrom1911B(data);
        }
    };

    /**
     * Maps the phase that timed out to a toast: connecting, scanning, or a generic failure for
     * every other state.
     */
    private String getErrStep(){
        if(ota_cmd_status == OTA_CMD_STATUS.OTA_CONNECT || ota_cmd_status == OTA_CMD_STATUS.PREOTA_CONNECT){
            return "连接超时!";
        }else if(ota_cmd_status == OTA_CMD_STATUS.SCAN_ALL){
            return "未发现可升级设备!";
        }else{
            return "升级失败!";
        }
    }

    /**
     * Cancels the connect timeout. A pre-OTA connection queries the version; an OTA-mode
     * connection starts the transfer by sending the image size.
     */
    private void onConnnected(){
        mHander.removeMessages(MSG_SCAN_TIMEOUT);
        Log.d(Tag, "onConnnected " + ota_cmd_status);
        //检查版本号
        if(ota_cmd_status == OTA_CMD_STATUS.PREOTA_CONNECT){
                sendVersionQuery();
        }else if(ota_cmd_status == OTA_CMD_STATUS.OTA_CONNECT){
            Log.d(Tag, "OTA_CMD_STATUS.OTA_CONNECT OK" );
            hideProgressDialog();
            deInitBleScan();
            otaSendSize();
        }
    }



    /**
     * Points WriteManager at the UUID set for the mode before connecting: OTA mode, PL2112 or
     * normal. In OTA mode the default write characteristic is blank, because OTA writes name their
     * characteristic explicitly. Sets the connect phase, registers the observer and starts the
     * 10-second timeout. Returns false only when the device is null.
     */
    public boolean connectForDev(BluetoothDevice macAddress,boolean isOtaMode) {
        BluetoothDevice bleDevice = macAddress;
        if(bleDevice == null){
            BleLog.d("connectDev bleDevice == null");
            return false;
        }
        if(isOtaMode){
            WriteManager.getInstance().ServiceUUIDString = OTA_Mode_WR_ServiceUUID;
            WriteManager.getInstance().NofiyCharacteristic = OTA_Mode_WR_NOTIFY_CharacterUUID;
            WriteManager.getInstance().WriteCharacteristic = "";
            ota_cmd_status = OTA_CMD_STATUS.OTA_CONNECT;
        }else{
            if (scanMode == EvtatorBleManager.ScanMode.PL2112) {
                WriteManager.getInstance().ServiceUUIDString = ServiceUUIDString_PL2112;
                WriteManager.getInstance().NofiyCharacteristic = NofiyCharacteristic_PL2112;
                WriteManager.getInstance().WriteCharacteristic = WriteCharacteristic_PL2112;
            } else {
                WriteManager.getInstance().ServiceUUIDString = ServiceUUIDString;
                WriteManager.getInstance().NofiyCharacteristic = NofiyCharacteristic;
                WriteManager.getInstance().WriteCharacteristic = WriteCharacteristic;
            }
            ota_cmd_status = OTA_CMD_STATUS.PREOTA_CONNECT;
        }
        Log.d(Tag, "dev :" + bleDevice.getName() +"isOTA " +isOtaMode);
        BleDevice dev = new BleDevice(bleDevice);
        WriteManager.getInstance().connect(dev);
        BleServiceObserverManager.getInstance().addObserver(bleServiceObserver);
        mHander.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT,10000);
        return true;
    }

    public void initBleConnectService(Application app) {

    }


    /**
     * Scan results and adapter state from the shared BLE manager. It is registered in setContext
     * and initBleScan and removed in deInitBleScan.
     */
    private IBleManagerListener bleManagerListener = new IBleManagerListener() {
        @Override
        public void bleAvail(boolean avaible) {
            // Starting the scan here means an initBleScan call made with needReadPFile false still
            // scans once the adapter reports it is available.
            if(avaible){
                Log.d(Tag,"bleAvail");
               scanAll(scanMode);
            }
        }

        @Override
        public void onConnectFail(String reson) {

        }

        @Override
        public void onRevData(String MacContain, String data) {

        }

        @Override
        public void onConnectInfo(String action, String address, String name) {

        }

        // Ignores positive readings and readings under the mode's floor. The first device that
        // passes stops the scan and cancels its timeout, so later advertisements are not handled.
        // Example: in normal mode a reading of -72 is dropped and -55 is taken.
        @Override
        public void scanNearDevice(BleNearDevice nearDevice, String macContain, int rssi, int rssi_max) {
            if(nearDevice != null && nearDevice.bleDevice != null) {
                if (rssi > 0 ) {
                    return;
                }
                if(scanMode == EvtatorBleManager.ScanMode.PL2112){
                    if (rssi < PL2112_SCAN_RSSI) {
                        return;
                    }
                }else{
                    if (rssi < NORMAL_SCAN_RSSI) {
                        return;
                    }
                }

                mHander.removeMessages(MSG_SCAN_TIMEOUT);
                deInitBleScan();
                LOCK_TYPE dtype = DeviceUtils.getDeviceType(nearDevice.bleDevice);
                boolean isOta = DeviceUtils.isOTADevice(dtype);
                //先判断进入OTA
                if (isOta) {
                    //首先是广播到OTA固件升级的模式的设备
                    if(curNormalUpgradeDeviceMac != null && nearDevice.mac != null && DataUtil.checkMatchMacLst3Bytes(curNormalUpgradeDeviceMac,nearDevice.mac)){
                        procDeviceUpgrade(nearDevice);
                    }else{
                        //采用对话框提示
                        showDeviceFindDialog(nearDevice,macContain," " +
                                "设备处于ota模式");
                    }
                }else{
                    // A normal device is compared with the current device through the advertised
                    // MAC text. With no current device known, it becomes current and is connected
                    // to read its version.
                    if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.mac != null && nearDevice.mac != null) {
                        if (DataUtil.checkMatchMacLst3Bytes(curNormalUpgradeDevice.mac,macContain)) {
                            procDeviceUpgrade(nearDevice);
                        } else {
                            //采用对话框提示
                            showDeviceFindDialog(nearDevice,macContain,  null);
                        }
                    }else{
                        deInitBleScan();
                        curNormalUpgradeDevice = nearDevice;
                        connectForDev(curNormalUpgradeDevice.bleDevice.getDevice(), false);
                    }
                }
            }
        }


    };

    /**
     * Clears the image, device, saved MAC and phase, detaches the observer and drops the cached
     * connection. The next upgrade then has to download the image again.
     */
    public void resetVars(){
        mAppVersionBeanInfo = null;
        platformBinData = null;
        platformBinVerison = "";
        platformBinTypeName = "";
        curNormalUpgradeDevice = null;
        curNormalUpgradeDeviceMac = null;
        ota_cmd_status = OTA_CMD_STATUS.IDLE;
        procDisconnect();
        WriteManager.getInstance().clearCacheDevice();
    }

    /**
     * Starts a new round. isLastBlock is cleared so a leftover value cannot turn a timeout into a
     * false success. With needReadPFile false, only the listener is registered and scanning waits
     * for bleAvail.
     */
    public void initBleScan(EvtatorBleManager.ScanMode mode,boolean needReadPFile) {
        scanMode = mode;
        Log.d(Tag, "initBleScan");
        isLastBlock = false;//用于识别是否是最后发送的一包
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        if (needReadPFile) {
            scanAll(scanMode);
        }
    }


    /**
     * Stops scanning and hides both dialogs. After the listener is removed, scan results no longer
     * reach scanNearDevice.
     */
    public void deInitBleScan() {
        Log.d(Tag, "deInitBleScan");
        // the BLE manager may be built here for the first time: it needs its context then
        if (EvtatorBleManager.mContext == null) {
            EvtatorBleManager.mContext = BaseApplication.getInstance();
        }
        hideProgressDialog();
        hideUpgradeProgressDialog();
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
        EvtatorBleManager.getInstance().stopBle();
    }



    /**
     * Only the "dataErr" code shows a toast; any other code is ignored.
     */
    private void reportInfo(String cmd){
        if(cmd.equalsIgnoreCase("dataErr")){
            Log.d(Tag, "升级失败！");
            showToast("升级失败！");
        }
    }
    /**
     * Reassembly state for PL2112 replies split over several notifications: the expected frame
     * length, the bytes collected so far, and a 4096-byte buffer.
     */
    private int dstRevLen = 0;
    private int revBufferLen = 0;
    private byte []recvBuffer = new byte[4096];
    /**
     * A packet that starts with 0x55 0xaa and has at least 4 bytes begins a frame. Its
     * little-endian length in bytes 2–3 plus 20 is the full frame size, and it resets the buffer.
     * Later packets are appended. Example: length bytes 0c 00 give 12, so 32 bytes are expected; a
     * 20-byte first packet returns false, and a 12-byte second packet brings the count to 32 and
     * returns true. Frames over 4096 bytes are rejected.
     */
    private boolean procRevData(byte[] rev){
        boolean frameOK = false;
        boolean isHead = rev.length >= 4 && DataUtil.byteToInt(rev[0]) == 0x55 && DataUtil.byteToInt(rev[1]) == 0xaa;
        int lenTmp = 0;
        if (isHead) {
            lenTmp = 0;
            int tlen = DataUtil.byteToInt(rev[2]);
            int tlen_h = DataUtil.byteToInt(rev[3]);
            lenTmp = tlen | (tlen_h << 8);
            dstRevLen = 20 + lenTmp;
            revBufferLen = 0;
            if(dstRevLen > 4096){
                Log.e(Tag, "invalid data!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            lenTmp = rev.length + revBufferLen;
            if(lenTmp > 4096){
                Log.e(Tag, "not enough space!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            System.arraycopy(rev,0,recvBuffer, revBufferLen,rev.length);
            revBufferLen = lenTmp;
            // True only on an exact match, so a packet that runs past the expected length never
            // completes the frame.
            if(revBufferLen == dstRevLen){
                frameOK = true;
            }else{
                return false;
            }
        } else{
            lenTmp = rev.length + revBufferLen;
            if(lenTmp > 4096){
                Log.e(Tag, "not enough space!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            System.arraycopy(rev,0,recvBuffer, revBufferLen,rev.length);
            revBufferLen = lenTmp;
            if(revBufferLen == dstRevLen){
                frameOK = true;
            }else{
                return false;
            }
        }
        return frameOK;
    }
    /**
     * sendCmdId tells which request this reply answers; both cases need more than 10 bytes. For
     * the enter-OTA request, 0x90 in byte 4 starts a rescan about 110 ms later; any other value
     * ends the upgrade. For the version query, bytes 5–7 hold the firmware version and bytes 8–10
     * the stack version, so 01 02 03 becomes "1.2.3".
     */
    void parseResponsePL2112(byte []rev) {
        if(sendCmdId == 9 && rev.length > 10){

            byte infoType = (byte) rev[4];
            if(infoType == (byte)0x90){//允许进入ota升级
                ota_cmd_status = OTA_CMD_STATUS.PREOTA_REV_ENTER_OTA;
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(Tag, "otaOnWriteSuccess SCAN OTA!!!");
                        WriteManager.getInstance().clearCacheDevice();
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initBleScan(scanMode,true);
                            }
                        }, 100);

                    }
                }, 10);
            }else{
                ota_cmd_status = OTA_CMD_STATUS.IDLE;
                showToast("设备无法升级，请确认设备处于可升级状态！");
                resetVars();
            }
        }
        if(sendCmdId == 10 && rev.length > 10){
            byte infoType = (byte) rev[4];
            if(infoType == (byte)0x90){//版本号查询成功
                int v_major = DataUtil.byteToInt(rev[5]);
                int v_minor = DataUtil.byteToInt(rev[6]);
                int v_build = DataUtil.byteToInt(rev[7]);
                int s_v_major = DataUtil.byteToInt(rev[8]);
                int s_v_minor = DataUtil.byteToInt(rev[9]);
                int s_v_build = DataUtil.byteToInt(rev[10]);
                if(curNormalUpgradeDevice != null) {
                    curNormalUpgradeDevice.terminalOldVerison = v_major + "." + v_minor + "." + v_build;
                    curNormalUpgradeDevice.terminalStackVerison = s_v_major + "." + s_v_minor + "." + s_v_build;
                    curNormalUpgradeDevice.terminalPayLoad = 0x43;
                    procVerisonTip(curNormalUpgradeDevice.terminalOldVerison, 0x43);

                }
            }
        }
    }
	/**
	 * Splits the terminal version into two or three numbers and compares it with the platform
	 * versionName: major first, then minor, then build. Example: terminal "1.2.3" and platform
	 * "1.3.0" have equal majors and 3 > 2, so the upgrade is offered. An equal or older platform
	 * version is reported as current and the state cleared. Without a platform version, the user
	 * is asked to confirm the device instead.
	 */
	private void procVerisonTip(String TerminalVersion,int payLoad){
        String sArry[]=TerminalVersion.split("\\.");
        int lenTerminalVersion = sArry.length;
        int verisonTerminalMaj = 0,verisonTerminalMin = 0,verisonTerminalBuild = 0;
        if (lenTerminalVersion == 3) {
            verisonTerminalMaj = Integer.parseInt(sArry[0]);
            verisonTerminalMin = Integer.parseInt(sArry[1]);
            verisonTerminalBuild  = Integer.parseInt(sArry[2]);
        } else if(lenTerminalVersion == 2){
            verisonTerminalMaj = Integer.parseInt(sArry[0]);
            verisonTerminalMin = Integer.parseInt(sArry[1]);
        }else{
            Log.d(Tag, "版本号获取失败！");
            showToast("版本号获取失败！");
            resetVars();
            return;
        }


        if(mAppVersionBeanInfo != null && !mAppVersionBeanInfo.versionName.isEmpty()) {
            String sArrayVersionPlat[] = mAppVersionBeanInfo.versionName.split("\\.");
            int lenSversionPlat = sArrayVersionPlat.length;
            int verisonPlatMaj = 0,verisonPlatMin = 0,verisonPlatBuild = 0;
            boolean allowUpdate = false;
            if (lenSversionPlat == 3) {
                try {
                    verisonPlatMaj = Integer.parseInt(sArrayVersionPlat[0]);
                    verisonPlatMin = Integer.parseInt(sArrayVersionPlat[1]);
                    verisonPlatBuild  = Integer.parseInt(sArrayVersionPlat[2]);
                    allowUpdate = (verisonPlatMaj > verisonTerminalMaj) || ((verisonPlatMaj == verisonTerminalMaj) && (verisonPlatMin > verisonTerminalMin)) ||
                            ((verisonPlatMaj == verisonTerminalMaj) && (verisonPlatMin == verisonTerminalMin) && verisonPlatBuild > verisonTerminalBuild);
                    Log.d(Tag, "plat " + verisonPlatMaj +":" + verisonPlatMin + ":" + verisonPlatBuild + "terminal: " + verisonTerminalMaj + ":" + verisonTerminalMin+":" + verisonTerminalBuild);

                    // The three-part case offers the upgrade with the fixed type 0x43 and ignores
                    // payLoad; the two-part case below passes payLoad on.
                    if (allowUpdate) {
                        if(curNormalUpgradeDevice != null){
                            curNormalUpgradeDevice.terminalVerison = "" + verisonPlatMaj + "."+ verisonPlatMin + "." + verisonPlatBuild;
                        }
                        needUpgrade(0x43, verisonPlatMaj, verisonPlatMin);
                    } else {
                        String verinfoPlat = verisonPlatMaj + "." + verisonPlatMin+ "." + verisonPlatBuild;
                        if(curNormalUpgradeDevice != null){
                            curNormalUpgradeDevice.terminalVerison ="" + verisonPlatMaj + "."+ verisonPlatMin + "." + verisonPlatBuild;
                            reportTerminalVersion(curNormalUpgradeDevice.terminalID,curNormalUpgradeDevice.mac, curNormalUpgradeDevice.terminalVerison, curNormalUpgradeDevice.terminalStackVerison);
                        }

                        showToast("设备程序已是最新版本! " + verinfoPlat);
                        resetVars();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast( "版本号检测异常! ");
                }
            }else  if (lenSversionPlat == 2) {
                try {
                    verisonPlatMaj = Integer.parseInt(sArrayVersionPlat[0]);
                    verisonPlatMin = Integer.parseInt(sArrayVersionPlat[1]);
                    allowUpdate = (verisonPlatMaj > verisonTerminalMaj) || ((verisonPlatMaj == verisonTerminalMaj) && (verisonPlatMin > verisonTerminalMin));

                    Log.d(Tag, "plat " + verisonPlatMaj +":" + verisonPlatMin  + "terminal: " + verisonTerminalMaj + ":" + verisonTerminalMin);

                    if (allowUpdate) {
                        if(curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalID != null){
                            curNormalUpgradeDevice.terminalVerison = "" + verisonPlatMaj + "."+ verisonPlatMin;
                        }
                        needUpgrade(payLoad, verisonPlatMaj, verisonPlatMin);
                    } else {
                        String verinfoPlat = verisonPlatMaj + "." + verisonPlatMin;
                        if(curNormalUpgradeDevice != null){
                            curNormalUpgradeDevice.terminalVerison =  "" + verisonPlatMaj + "."+ verisonPlatMin;
                            reportTerminalVersion(curNormalUpgradeDevice.terminalID,curNormalUpgradeDevice.mac, curNormalUpgradeDevice.terminalVerison, curNormalUpgradeDevice.terminalStackVerison);
                        }
                        Toast.makeText(context, "门禁程序已是最新版本! " + verinfoPlat, Toast.LENGTH_LONG).show();
                        resetVars();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, "版本号检测异常! " , Toast.LENGTH_LONG).show();
                }
            } else{
                Toast.makeText(context, "版本号检测异常! ", Toast.LENGTH_LONG).show();
            }
        }else {
            Log.d(Tag, "未获取平台文件版本号！");
            if (curNormalUpgradeDevice != null && curNormalUpgradeDevice.terminalOldVerison != null) {
                //弹提示框
                showDeviceFindDialog(curNormalUpgradeDevice,curNormalUpgradeDevice.mac, "版本号：" + curNormalUpgradeDevice.terminalOldVerison);
            }else{
                Toast.makeText(context, "未获取平台文件版本号" , Toast.LENGTH_LONG).show();
                resetVars();
            }

        }
    }
    /**
     * Id of the last PL2112 command built (0x09 enter OTA, 0x0A version query);
     * parseResponsePL2112 uses it to read the reply.
     */
    private int sendCmdId = -1;
    /**
     * PL2112 replies in pre-OTA phases go through frame reassembly. Other replies are read as 5a
     * a5, a little-endian payload length, a command byte, and then the payload; the length has to
     * fit within the received bytes minus the 5 header bytes. Example: 5a a5 03 00 10 t 01 02 is a
     * version reply with payload length 3, which sets the terminal version to "1.2" when
     * DeviceUtils accepts type t.
     */
    void parseCmdFrom1911B(byte[] rev){
        if (scanMode == EvtatorBleManager.ScanMode.PL2112 && ota_cmd_status.ordinal() < OTA_CMD_STATUS.OTA_CONNECT.ordinal()) {
            if (procRevData(rev)) {
                // Copies exactly the completed frame, leaving out any stale bytes in the buffer
                // past dstRevLen.
                byte[] frameData = new byte[dstRevLen];
                System.arraycopy(recvBuffer, 0, frameData, 0, dstRevLen);
                String hexParse = HexUtil.formatHexString(rev);
                parseResponsePL2112(frameData);

            }else{
                Log.d(Tag, "frame incomplete or dropped");
            }
            return;
        }


        WriteManager.printHexString(rev);
        int cmdlen = rev.length;
        //回复命令，包括命令ID，至少6字节
        if(cmdlen >= 6 && DataUtil.byteToInt(rev[0]) == 0x5a &&  DataUtil.byteToInt(rev[1]) == 0xa5
                && (DataUtil.byteToInt(rev[2]) | (DataUtil.byteToInt(rev[3])<<8)) <= cmdlen - 5){
            int paylen = DataUtil.byteToInt(rev[2]) | (DataUtil.byteToInt(rev[3])<<8);
            int cmdId = DataUtil.byteToInt(rev[4]) ;
            int[] payloadTmp = new int[paylen];
            for(int i =0;i< paylen;i++){
                payloadTmp[i] = DataUtil.byteToInt(rev[i + 5]) ;
            }
            if(cmdId == 0x10 &&  paylen == 3) { //返回当前终端的版本号
                if(DeviceUtils.checkDeviceType(payloadTmp[0])) {
                    final int v_major = payloadTmp[1];
                    final int v_minor = payloadTmp[2];
                    if (curNormalUpgradeDevice != null) {
                        curNormalUpgradeDevice.terminalOldVerison = v_major + "." + v_minor;
                        curNormalUpgradeDevice.terminalPayLoad = payloadTmp[0];
                        procVerisonTip(curNormalUpgradeDevice.terminalOldVerison,payloadTmp[0]);
                    }
                }
            }else if(cmdId == 0x11 &&  paylen == 1) { //是否允许进入ota模式
                if(payloadTmp[0] == 0x01 ){
                    Log.e(Tag, "allow Enter ota mode");
                    WriteManager.getInstance().clearCacheDevice();
                     mHander.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             if (curNormalUpgradeDevice != null) {
                                 curNormalUpgradeDeviceMac = curNormalUpgradeDevice.mac;
                             }
                             initBleScan(scanMode,true);
                         }
                     }, 100);
                }
            }
        }


        // While waiting for a CRC, the first four bytes of the notification are read as a
        // little-endian value and compared with the CRC32C of the block just sent. A mismatch
        // sends a negative response after 50 ms and ends the transfer at 300 ms; a match sends a
        // positive response, whose acknowledgement sends the next block.
        if(ota_cmd_status == OTA_CMD_STATUS.CHECKPAGECRC && cmdlen >= 5){
            long crcValCmp = 0;
            crcValCmp = bytes2IntLittle(rev,0);
            BleLog.d("x1 :"+ String.format("%08x",curCrc32c) + "hex :"+ HexUtil.formatHexString(rev) );
            int pageNum = splitUtils.getTotalPackCount();
            // Blocks sent so far are the total minus the blocks still held. Example: 10 total and
            // 7 held gives page 3, so the bar shows 30%, and when page 10 of 10 is reached
            // isLastBlock is set.
            int nowPageIndex = splitUtils.getTotalPackCount() - splitUtils.getRetainPackCount();
            Log.e(Tag, "page :" + nowPageIndex + "total :"+pageNum);
            if(curCrc32c != crcValCmp){
                Log.e(Tag, "curCrc32c ERR");
                MyLog.d(Tag,"curCrc32c ERR");
                Toast.makeText(context, "progress:"+nowPageIndex+"/"+pageNum+"dataCrc:"+curCrc32c+"recv:"+crcValCmp,Toast.LENGTH_LONG).show();
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otaModeSendCheckResponse(false);
                    }
                }, 50);
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otaTransERR();
                    }
                }, 300);
            }else{
                BleLog.e( "curCrc32c OK!!!");
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otaModeSendCheckResponse(true);
                    }
                }, 50);

            }
            if(pageNum > 0){
                if(nowPageIndex == pageNum){
                    isLastBlock = true;
                }else{
                    isLastBlock = false;
                }
                updateProgress(nowPageIndex * 100 / pageNum);
            }
        }
    }
    /**
     * Four bytes starting at the given offset, least significant first: 78 56 34 12 gives
     * 0x12345678. The 0xFFL masks keep a byte like 0xF0 from sign-extending, so the result is
     * never negative.
     */
    public static long bytes2IntLittle(final byte[] bytes, int higher) {
        return ((bytes[higher+0] & 0xFFL) | (bytes[higher+1] & 0xFFL) << 8 | (bytes[higher+2] & 0xFFL) << 16 | (bytes[higher+3] & 0xFFL) << 24);
    }
    /**
     * The same four bytes read most significant first: 12 34 56 78 gives 0x12345678.
     */
    public static long bytes2IntBigger(final byte[] bytes, int higher) {
        return ((bytes[higher+3] & 0xFFL) | (bytes[higher+2] & 0xFFL) << 8 | (bytes[higher+1] & 0xFFL) << 16 | (bytes[higher+0] & 0xFFL) << 24);
    }

    /**
     * Shows the spinner, starts the manager scan for the mode and restarts the 10-second timeout.
     * SCAN_ALL makes that timeout report that no upgradable device was found.
     */
    void scanAll(EvtatorBleManager.ScanMode mode) {

        showProgressDialog();
        Log.e(Tag,"scanAll" +mode);
        EvtatorBleManager.getInstance().startBle(mode);
        mHander.removeMessages(MSG_SCAN_TIMEOUT);
        mHander.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT,10000);
        ota_cmd_status = OTA_CMD_STATUS.SCAN_ALL;
    }

    /**
     * Restarted on every write, so MSG_WRITE_TIMEOUT means 5 seconds have passed since the latest
     * write with no acknowledgement.
     */
    void startWriteTimer(){
        Log.d(Tag,"startWriteTimer");
        mHander.removeMessages(MSG_WRITE_TIMEOUT);
        mHander.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT,5000);

    }
    void stopWriteTimer(){
        Log.d(Tag, "stopWriteTimer");
        mHander.removeMessages(MSG_WRITE_TIMEOUT);
    }

    /**
     * Runs the confirm dialog on the main thread, because the version check can be reached from
     * BLE callbacks.
     */
    void needUpgrade(final int type, final int version_major,final int version_minor){
        Log.d(Tag, "needUpgrade");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNoticeDialog(type,version_major,version_minor);
            }
        });


    }

    /**
     * Set by the CRC handler when the page index reaches the total. Timeouts and write failures
     * then count as success; initBleScan clears it.
     */
    private boolean isLastBlock = false;//当前是否已发送到最后一包
    /**
     * Head command 0x02 followed by the image size as three little-endian bytes. Example: 200000 =
     * 0x030D40 gives 02 40 0D 03. Only the low 24 bits of the size are sent. The bar starts at 1%,
     * and the acknowledgement moves on to the first block.
     */
    void otaSendSize(){
        if(platformBinData != null){
            int binSize = platformBinData.length;
            byte[] tmpData = new byte[] { 0x02,(byte)(binSize & 0x000000ff),(byte)((binSize & 0x0000ff00)>>8),(byte)((binSize & 0x00ff0000)>>16)};
            ota_cmd_status = OTA_CMD_STATUS.OTA_SEND_HEAD;
            WriteManager.getInstance().writeToPeripheral(tmpData, OTA_Mode_WR_HEAD_CharacterUUID,true);
            Log.d(Tag, "otaSendSize");
            updateProgress(1);
            startWriteTimer();

        }

    }
    /**
     * Writes 0x03 to the notify characteristic. Setting CHECKPAGECRC makes the next notification
     * be read as that block's CRC.
     */
    void otaSendCheckCRC(){
        byte[] tmpData = new byte[] { 0x03};
        WriteManager.getInstance().writeToPeripheral(tmpData, OTA_Mode_WR_NOTIFY_CharacterUUID,false);
        ota_cmd_status = OTA_CMD_STATUS.CHECKPAGECRC;
        Log.d(Tag, "otaSendCheckCRC");
        startWriteTimer();
    }
    private DataSplitUtils splitUtils;
    private long curCrc32c;
    /**
     * Detaches the observer and drops the cached connection, which ends the transfer; nothing here
     * starts a retry.
     */
    void otaTransERR(){
        procDisconnect();
        WriteManager.getInstance().clearCacheDevice();
    }
    /**
     * 0x01 accepts the block and sets SENDCHECKRESPONSE, whose acknowledgement sends the next
     * block. A rejection writes 0x00, or 0x02 in PL2112 mode, and sets RESEND; otaOnWriteSuccess
     * has no branch for RESEND, so that acknowledgement is only logged.
     */
    void otaModeSendCheckResponse(boolean bOk){
        if(bOk){
            byte[] tmpData = new byte[] { 0x01};
            Log.d(Tag, "otaModeSendCheckResponse");
            WriteManager.getInstance().writeToPeripheral(tmpData, OTA_Mode_WR_NOTIFY_CharacterUUID,false);
            ota_cmd_status = OTA_CMD_STATUS.SENDCHECKRESPONSE;
        }else{
            byte[] tmpData = new byte[] {0};
            if (scanMode == EvtatorBleManager.ScanMode.PL2112) {
                tmpData = new byte[] {2};
            }
            Log.d(Tag, "otaModeSendCheckResponse");
            WriteManager.getInstance().writeToPeripheral(tmpData, OTA_Mode_WR_NOTIFY_CharacterUUID,false);
            ota_cmd_status = OTA_CMD_STATUS.RESEND;
        }
        startWriteTimer();
    }

    /**
     * Takes the next pack from splitUtils, stores its CRC32C for the check that follows, and
     * writes it to the body characteristic. When getPackData returns null the image is finished
     * and success is reported.
     */
    void otaSendBlock(){

        {
            if(splitUtils != null && splitUtils.getTotalPackCount() > 0){
                byte[] packs  = splitUtils.getPackData();
                if(packs != null) {
                    Crc32c c = new Crc32c();
                    c.update(packs, 0, packs.length);
                    curCrc32c= c.getValue();

                    WriteManager.getInstance().writeToPeripheral(packs, OTA_Mode_WR_BODY_CharacterUUID, true);
                    ota_cmd_status = OTA_CMD_STATUS.OTA_SEND_4K_BLOCK;
                    startWriteTimer();
                }else{
                    onUpgradeSuccess();
                }
            }

        }
    }

    /**
     * Clears the device, saved MAC and phase but keeps platformBinData loaded.
     */
    void onUpgradeSuccess(){
        Log.d(Tag, "send all packs");
        hideProgressDialog();
        hideUpgradeProgressDialog();
        Toast.makeText(context, "升级成功!", Toast.LENGTH_LONG).show();
        curNormalUpgradeDevice = null;
        ota_cmd_status = OTA_CMD_STATUS.IDLE;
        curNormalUpgradeDeviceMac = null;
    }

    /**
     * Allowed only in pre-OTA phases. The command is written with a null characteristic, unlike
     * the OTA writes, which name their characteristic. The acknowledgement is handled in
     * otaOnWriteSuccess under PREOTA_ENTER_OTA.
     */
    void sendEnterOTA(int type, int maj,int min){
        byte[] cmd = HexUtil.hexStringToBytes(getCmdEnterOTA(type, maj,min));
        if(ota_cmd_status.ordinal() < OTA_CMD_STATUS.OTA_CONNECT.ordinal()){
            WriteManager.getInstance().writeToPeripheral(cmd, null,false);
            ota_cmd_status = OTA_CMD_STATUS.PREOTA_ENTER_OTA;
            startWriteTimer();
        }else{
            Log.e(Tag, "status err!!!");
        }

    }
    /**
     * Allowed only in pre-OTA phases. Also stops scanning and hides the spinner; the reply is
     * handled by parseCmdFrom1911B.
     */
    void sendVersionQuery(){
        Log.d(Tag, "sendVersionQuery" + ota_cmd_status);
        byte[] cmd = HexUtil.hexStringToBytes(getCmdVersionQuery());
        if(ota_cmd_status.ordinal() < OTA_CMD_STATUS.OTA_CONNECT.ordinal()){
            WriteManager.getInstance().writeToPeripheral(cmd, null,false);
            hideProgressDialog();
            deInitBleScan();
            ota_cmd_status = OTA_CMD_STATUS.PREOTA_CHECKVERSION;
            startWriteTimer();
        }else{
            Log.e(Tag, "status err!!!");
        }
    }
    /**
     * For PL2112, the fixed request bytes and the connected MAC go through
     * SecurityNDK.sendCmdDefaultKey, and the returned count of bytes from the 1024-byte buffer is
     * the command; it returns null when no connected MAC is known. Other devices get 5a a5, length
     * 00 00, command 00 and one CRC_Table byte over those five bytes.
     */
    private String getCmdVersionQuery(){
        if(scanMode == EvtatorBleManager.ScanMode.PL2112){
            if(WriteManager.getInstance().mConnectedDevice != null && WriteManager.getInstance().mConnectedDevice.getMac() != null){
                String macR = WriteManager.getInstance().mConnectedDevice.getMac();
                byte[] securityCmd  =new byte[] {0x0A, 0x00, 0x00, 0x15, 0x06, 0x0B, 0x0D, 0x0A, 0x00};
                byte buf[] = new byte[1024];
                Arrays.fill(buf, (byte)0);
                int recCount = SecurityNDK.sendCmdDefaultKey(macR, securityCmd, securityCmd.length, buf);
                byte[] cmdSecurity = new byte[recCount];
                System.arraycopy(buf, 0, cmdSecurity, 0, recCount);
                String ret = HexUtil.formatHexString(cmdSecurity);
                Log.d(Tag,"hex " + ret);
                sendCmdId = 0x0A;
               return ret;
            }
        }else{
            Log.e(Tag, "sendVersionQuery");
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("5aa500");
            stringBuffer2.append("0000");
            byte[] crc = new byte[]{DataUtil.CRC_Table(HexUtil.hexStringToBytes(stringBuffer2.toString()))};
            stringBuffer2.append(HexUtil.formatHexString(crc));
            return stringBuffer2.toString();
        }

        return null;
    }

    /**
     * The same frame layout as the version query. For other devices: 5a a5, length 03 00, command
     * 01, then type, major and minor, then one CRC_Table byte over the first eight. Example: type
     * 1, major 2, minor 5 gives 5aa5030001010205 followed by the CRC byte. The matching reply uses
     * command 0x11.
     */
    private  String getCmdEnterOTA(int type,int maj,int min){
        if(scanMode == EvtatorBleManager.ScanMode.PL2112){
            if(WriteManager.getInstance().mConnectedDevice != null && WriteManager.getInstance().mConnectedDevice.getMac() != null){
                String macR = WriteManager.getInstance().mConnectedDevice.getMac();
                byte[] securityCmd  =new byte[] {0x09, 0x00, 0x00, 0x15, 0x06, 0x0B, 0x0D, 0x0A, 0x00};
                byte buf[] = new byte[1024];
                Arrays.fill(buf, (byte)0);
                int recCount = SecurityNDK.sendCmdDefaultKey(macR, securityCmd, securityCmd.length, buf);
                byte[] cmdSecurity = new byte[recCount];
                System.arraycopy(buf, 0, cmdSecurity, 0, recCount);
                String ret = HexUtil.formatHexString(cmdSecurity);
                Log.d(Tag,"hex " + ret);
                sendCmdId = 0x09;
                return ret;
            }
        }else{
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("5aa503");
            stringBuffer2.append("0001");
            stringBuffer2.append(String.format("%02x%02x%02x",type,maj,min));
            String hexVerifyParam = stringBuffer2.toString();
            byte[] crc = new byte[]{DataUtil.CRC_Table(HexUtil.hexStringToBytes(stringBuffer2.toString()))};
            stringBuffer2.append(HexUtil.formatHexString(crc));
            return stringBuffer2.toString();
        }

        return null;
    }



    /**
     * Fetches one charging terminal's details. isFetchDetail is cleared in both callbacks so the
     * next call can go out. A resultCode of "SUCCESS" parses the "terminal" object; any other
     * code, a parse error or a network failure reports onFail. A null callback is allowed.
     */
    void getTerminalDetail(String terminalId,TerminalDetailCallBack mTerminalDetailCallBack){
        if(isFetchDetail){
            Log.d(Tag, "isFetchDetail getTerminalDetail " + terminalId);
            return;
        }
        isFetchDetail = true;
        Log.d(Tag,"getTerminalDetail " + terminalId);
        String url = HttpUtil.getChargeTerminalDetailUrl(terminalId);
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isFetchDetail = false;
                try {
                    hideProgressDialog();
                    String result = new String(response);
                    JSONObject obj = new JSONObject(result);
                    Log.d(Tag,"getTerminalDetail: obj" + obj);
                    String intCode = obj.getString("resultCode");
                    if (intCode.equalsIgnoreCase("SUCCESS")) {
                        TerminalListdatasBean terminalListdatasBean = TerminalListBeanParser.parseTerminalListdatasBean(obj.getJSONObject("terminal"),activityWeakReference.get());
                            if(mTerminalDetailCallBack != null){
                                mTerminalDetailCallBack.onSuccess(terminalListdatasBean);
                            }
                        return;
                    }
                    Log.d(Tag,"getTerminalDetail: 数据获取失败 111");
                    if(mTerminalDetailCallBack != null){
                        mTerminalDetailCallBack.onFail();
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.d(Tag,"getTerminalDetail: 数据解析失败 222");
                    if(mTerminalDetailCallBack != null){
                        mTerminalDetailCallBack.onFail();
                    }
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                hideProgressDialog();
                Log.d(Tag,"getTerminalDetail: onFail");
                if(mTerminalDetailCallBack != null){
                    mTerminalDetailCallBack.onFail();
                }
                isFetchDetail = false;
            }
        });
    }
    /**
     * Result of getTerminalDetail; onSuccess gets the parsed terminal bean.
     */
    public interface TerminalDetailCallBack{
        public void onSuccess(TerminalListdatasBean terminalInfo);
        public void onFail();
    };

    /**
     * 判断是否为主线程
     */
    private boolean isMainThread(){
        // Compares the caller's looper with the main looper; a thread with no looper compares
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 运行在UI线程
     */
    private void runOnMainThread(Runnable runnable){
        // Runs the task inline on the main thread; from any other thread it is posted to mHander,
        // so it runs later.
        if(isMainThread())
            runnable.run();
        else {
            if(mHander != null)
                mHander.post(runnable);
        }
    }

}
