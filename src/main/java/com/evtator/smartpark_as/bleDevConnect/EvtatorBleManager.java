/*
 * Keeps one manager that scans for nearby BLE locks with FastBle, tracks the strongest recent
 * ones, connects to one through WriteManager, writes hex-encoded commands and reassembles framed
 * replies for registered IBleManagerListener objects. Scan results pass through a signal-strength
 * and lock-type filter in the BleScanCallback into nearDevices. A 500 ms Timer ages those entries
 * out, and each change reaches listeners as scanNearDevice calls. Connection, write, receive and
 * permission events arrive through the BleServiceObserver, which startBleScanConfig registers.
 * gCmdSend, gCmdMac and isWaitResponseData form the shared command state: IDLE admits a new
 * connect, procDisconnect returns to IDLE, and a pending reply makes sendData report busy.
 */
package com.evtator.smartpark_as.bleDevConnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.bleDoor.DeviceUtils;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager.LOCK_TYPE;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class EvtatorBleManager {
    private String Tag = "EvtatorBleManager";
    /**
     * Read only by the MSG_SCAN_STOP case, which stops scanning when this is false;
     * onAppBackground and onAppForground set it.
     */
    public boolean isForground = true;
    /**
     * Set by startBle and cleared by stopBle and onScanFinished; while true, startBle returns at
     * once, so a start with another ScanMode is ignored until the scan stops.
     */
    public boolean isScanning = false;

    /**
     * Command state of the link: connectForMac and connectForCmd start a connection only from
     * IDLE, and procDisconnect resets to it.
     */
    public enum EvtatorCmdSend {
        IDLE,
        CONNECT,
        SENDRAW,
        OPEN,
        MODE,
        QueryMode
    }
    /**
     * Chooses the scan filter: IDLE makes addNearDevice drop every result, PL2112 limits onLeScan
     * to the PL2112 and PL2212 lock types (OTA included) and raises the report threshold to
     * NearPL2112, and other values use the general filter.
     */
    public enum ScanMode{
        IDLE,
        OPENDOOR,
        PL2112,
        UPGRADE,
        TRANSRAW
    }
    /**
     * Public and written from connect calls, observer callbacks and procDisconnect without a lock;
     * listeners may read it when they are notified.
     */
    public EvtatorCmdSend gCmdSend = EvtatorCmdSend.IDLE;
    /**
     * MAC of the current or last target; procDisconnect sets it to the empty string, and
     * connectForMac treats null or empty as no current target.
     */
    public String gCmdMac = null;
    /**
     * Set only by connectForMac; reportConnected uses it to label the link, so after connectForCmd
     * it keeps whatever an earlier connectForMac left.
     */
    public LOCK_TYPE glock_type = null;
    /**
     * Holds the command name passed to sendData; nothing in this class reads it back.
     */
    public String gCmdStr = "";
    private ScanMode scanMode = ScanMode.IDLE;

    /**
     * Created lazily by getInstance; the constructor copies mContext into the PermissionManager,
     * so mContext must be assigned before the first getInstance call.
     */
    public static EvtatorBleManager mInstantManager;
    /**
     * Lets MSG_SCAN_STOP stop a scan in the background; no code in this class changes it.
     */
    private static boolean enable_instant_stop = true;
    public static Context mContext ;
    private PermissionManager permissionManager;
    public Activity activityForAskingPermission;
    private boolean isPermissioned = false;
    // copy-on-write: a listener may remove itself while it is told (onFinishBle)
    private List<IBleManagerListener> bleManagerListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Monitor guarding nearDevices, which the scan callback, the Timer thread and connectForMac
     * all touch.
     */
    private byte[] lock = new byte[0];
    /**
     * Monitor held while iterating or changing bleManagerListeners; the list is copy-on-write, so
     * iteration stays valid even without it.
     */
    private byte[] lockListener = new byte[0];
    /**
     * Reassembly buffer for one framed reply; procRevData refuses any frame whose declared length,
     * header included, exceeds its 4096 bytes.
     */
    private byte[]  recvBuffer = new byte[4096];
    /**
     * Bytes of the current frame stored so far; a chunk starting with 0x55 0xAA resets it to zero.
     */
    private int revBufferLen = 0;
    /**
     * Total frame length expected, the header's length field plus 20; the frame is complete when
     * revBufferLen equals it exactly.
     */
    private int dstRevLen = 0;
    /**
     * Signal thresholds in dBm: a result is kept only if stronger than NearRssi (above -70) and
     * below zero, and in PL2112 mode it is reported only if stronger than NearPL2112 (above -45).
     */
    public static int NearRssi = -70;
    public static int NearPL2112 = -45;
    public static int OpenRssi = -50;
    public static int OpenRssi0 = -47;
    /**
     * True from a successful write or an incomplete reply until a full frame arrives, the
     * heartbeat timeout fires, a connection notifies, or procDisconnect runs; while true, sendData
     * refuses to write.
     */
    private boolean isWaitResponseData = false;
    private boolean debug_device_timer = false;
    public final static boolean DEBUG_DATA = true;
    private final int MSG_CHECK_PERMISSION_OK = 0;
    private final int MSG_HIDE_DIALOG = 1;
    private final int MSG_OPENED_HIDE_DIALOG = 2;
    private final int MSG_OPENED_WAIT = 3;
    private final int MSG_CHECK_PERMISSION_FAIL = 4;
    private final int MSG_SCAN_STOP = 5;
    private final int MSG_GET_WHITELIST = 6;
    private final int MSG_CANCEL_OPEN_WAIT = 7;
    private final int MSG_DATA_TRANSFER_TIMEOUT = 8;
    private final int MSG_CHECK_SCAN_DEVICES = 9;
    private final int MSG_14tg_SEND_BROADCAST_TIMEOUT = 10;
    private final int MSG_DELAY_CHANGE_SCAN_IFACE = 11;
    private final int MSG_CHECK_SCAN_DEVICES2 = 12;
    private final int MSG_CMD_HEARTBIT = 13;

    public void setScanMode(ScanMode s){
        scanMode = s;
    }
    /**
     * Returns the list object itself, which the scan callback and the 500 ms Timer change under a
     * monitor that callers cannot hold.
     */
    public List<BleNearDevice> getNearDevices(){
        return  nearDevices;
    }

    /**
     * Double-checked creation inside a synchronized method; the method lock alone already makes
     * creation happen once.
     */
    public static synchronized EvtatorBleManager getInstance() {
        if (mInstantManager == null) {
            synchronized (EvtatorBleManager.class) {
                if (mInstantManager == null) {
                    mInstantManager = new EvtatorBleManager();
                }
            }
        }

        return mInstantManager;
    }

    /**
     * The PermissionManager's receiver registrations run once, because the private constructor is
     * reached only through getInstance.
     */
    private EvtatorBleManager() {
        Log.d(Tag, "VoiceManager...begin");
        mMainHandler = new Handler(Looper.getMainLooper());
        permissionManager = new PermissionManager();
        permissionManager.mContext = mContext;
        permissionManager.registerBleReceiver();
        permissionManager.registerGPSReceiver();
    }


    private final Handler mMainHandler;

    /**
     * Passes an empty service-UUID array and no auto-connect to FastBle before every scan, with
     * the timeout value handed to initScanRule as is.
     */
    private void setScanRule() {
        UUID[] serviceUuids = {};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)
                .setAutoConnect(false)
                .setScanTimeOut(0)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Reports the last known permission state to listeners after 500 ms, reusing the handler's OK
     * or FAIL path without checking again.
     */
    public void checkAdapter() {

        if (isPermissioned) {
            mHander.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION_OK, 500);
        } else {
            mHander.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION_FAIL, 500);
        }
        return;
    }

    /**
     * Entry point for an Activity: stops any scan, registers the observer that brings connection,
     * data and permission events into this class, and starts the permission check, whose result
     * returns through onPermissioned.
     */
    public void startBleScanConfig(Activity activity) {
        LogHelper.d("startBleScanConfig");
        this.activityForAskingPermission = activity;
        stopBle();
        BleServiceObserverManager.getInstance().addObserver(bleServiceObserver);
        permissionManager.setActivity(activity);
        permissionManager.checkPermissions();
    }

    /**
     * Unregisters the observer added in startBleScanConfig; after this, connection, data and
     * permission events no longer reach this class.
     */
    public void deleteObserver() {
        BleServiceObserverManager.getInstance().deleteObserver(bleServiceObserver);
    }

    /**
     * A null application is skipped, and WriteManager is then not initialized here.
     */
    public void initBleConnectService( Application application){
        if (application != null) {
            WriteManager.getInstance().init(application);
        }
    }

    /**
     * Stops any earlier scan, installs the scan rule and starts FastBle scanning with the shared
     * callback; the ScanMode is stored only after the scan call.
     */
    public void startBle( ScanMode mode) {
        if (this.isScanning){
            BleLog.d("isScanning!!!");
            return ;
        }
        stopBle();
        BleLog.d("startBle");
        if (activityForAskingPermission != null){
            permissionManager.setActivity(activityForAskingPermission);
        }
        setScanRule();
        BleManager.getInstance().scan(callback);
        // The handler has no case for MSG_DELAY_CHANGE_SCAN_IFACE, so a pending one would only be
        // logged.
        mHander.removeMessages(MSG_DELAY_CHANGE_SCAN_IFACE);
        scanMode = mode;
        this.isScanning = true;
    }

    /**
     * Cancels the FastBle scan only; nearDevices and its Timer are cleared in onScanFinished and
     * procDisconnect.
     */
    public void stopBle() {
        BleLog.e("lumo---stopBle");
        BleManager.getInstance().cancelScan();
        isScanning = false;
    }

    /**
     * Drops every FastBle connection, then resets the command state at once without waiting for a
     * disconnect callback.
     */
    public void disconnect() {
        BleLog.e("disconnect");
        BleManager.getInstance().disconnectAllDevice();

        procDisconnect();
    }

    /**
     * Returns to IDLE with an empty gCmdMac and no pending reply; stopping the update timer also
     * clears nearDevices, so a disconnect empties the near list.
     */
    private void procDisconnect() {
        Log.d(Tag, "procDisconnect");

        gCmdSend = EvtatorCmdSend.IDLE;
        gCmdMac = "";
        isWaitResponseData = false;
        stopBleMacUpdateTimer();
    }

    /**
     * Messages run on the main looper, so listener calls from here arrive on the main thread,
     * while updateNearDevice calls listeners from the Timer's thread.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BleLog.e("handleMessage " + msg.what);
            switch (msg.what) {
                // Records that permissions are granted so later checkAdapter calls report success,
                // then tells every listener bleAvail(true); connectForCmd also posts this message
                // after 8000 ms.
                case MSG_CHECK_PERMISSION_OK:
                    Log.d(Tag, "MSG_CHECK_PERMISSION_OK");
                    isPermissioned = true;
                    synchronized (lockListener) {
                        Iterator iterator = bleManagerListeners.iterator();
                        while (iterator.hasNext()) {
                            IBleManagerListener bleManagerListener = (IBleManagerListener) iterator.next();
                            bleManagerListener.bleAvail(true);
                        }
                    }
                    break;
                case MSG_OPENED_HIDE_DIALOG:
                    BleLog.e("MSG_OPENED_HIDE_DIALOG!");
                    break;
                case MSG_OPENED_WAIT:
                    BleLog.e("MSG_OPENED_WAIT unlock!");
                    break;
                case MSG_HIDE_DIALOG:
                    BleLog.e("MSG_HIDE_DIALOG!");
                    break;
                case MSG_CANCEL_OPEN_WAIT:
                    BleLog.e("MSG_CANCEL_OPEN_WAIT!");
                    break;
                // Stops scanning only while the app is in the background and enable_instant_stop
                // is set; in the foreground the scan keeps running.
                case MSG_SCAN_STOP:
                    mHander.removeMessages(MSG_SCAN_STOP);
                    BleLog.e("MSG_SCAN_STOP!");
                    if (!isForground) {
                        if ( enable_instant_stop ){
                            stopBle();
                        }
                    } else {
                        BleLog.e("MSG_SCAN_STOP ForGround!");
                    }
                    break;
                case MSG_GET_WHITELIST:
                    BleLog.e("MSG_GET_WHITELIST!");
                    break;
                case MSG_DATA_TRANSFER_TIMEOUT:
                    BleLog.e("MSG_DATA_TRANSFER_TIMEOUT!");
                    break;
                case MSG_CHECK_SCAN_DEVICES:
                    BleLog.e("MSG_CHECK_SCAN_DEVICES!");
                    break;

                // Stops scanning, clears the granted flag and tells every listener
                // bleAvail(false).
                case MSG_CHECK_PERMISSION_FAIL:
                    Log.d(Tag, "MSG_CHECK_PERMISSION_FAIL");
                    stopBle();
                    isPermissioned = false;
                    synchronized (lockListener) {
                        Iterator iterator = bleManagerListeners.iterator();
                        while (iterator.hasNext()) {
                            IBleManagerListener bleManagerListener = (IBleManagerListener) iterator.next();
                            bleManagerListener.bleAvail(false);
                        }
                    }
                    break;
                // Fires two seconds after startHeartBitTimer when no full reply has arrived:
                // listeners get timeout and sendData may write again, while a partial frame stays
                // in recvBuffer until a new header resets it.
                case MSG_CMD_HEARTBIT:

                    reportInfo("timeout");
                    isWaitResponseData = false;
                    break;
            }
        }
    };

    /**
     * Connects to a device from the current scan by MAC, using DataUtil.checkMatchMacLst3Bytes
     * instead of string equality for both checks; when not IDLE, listeners get deviceIsBusy and
     * nothing changes.
     */
    public void connectForMac(String mac) {

        if (gCmdSend == EvtatorCmdSend.IDLE) {
            // The state leaves IDLE before the checks below; a MAC with no scanned device sets it back.
            gCmdSend = EvtatorCmdSend.CONNECT;
            Log.d(Tag, "connectForMac  mac " + mac + " gCmdSend " + gCmdSend + " gCmdMac " + gCmdMac);
            // A MAC matching the current target returns here without connecting, with the state
            // left at CONNECT.
            if (gCmdMac != null && !gCmdMac.isEmpty() && DataUtil.checkMatchMacLst3Bytes(gCmdMac, mac)) {
                Log.d(Tag, "same mac connect!" + mac);
                return;
            }
            // nearDevices is searched under lock because the Timer thread may remove entries
            // meanwhile.
            synchronized (lock) {
                Iterator iterator = nearDevices.iterator();
                BleNearDevice bleNearDevice = null;
                while (iterator.hasNext()) {
                    BleNearDevice dev2 = (BleNearDevice) iterator.next();
                    if (DataUtil.checkMatchMacLst3Bytes(dev2.mac, mac)) {
                        bleNearDevice = dev2;
                        break;
                    }
                }
                if (bleNearDevice != null) {
                    mHander.removeMessages(MSG_CANCEL_OPEN_WAIT);
                    // The scan stops before connecting, and gCmdMac takes the scanned device's own
                    // MAC rather than the argument.
                    stopBle();
                    BleDevice dev = new BleDevice(bleNearDevice.bleDevice.getDevice());
                    gCmdMac = bleNearDevice.bleDevice.getMac();
                    glock_type = DeviceUtils.getDeviceType(dev);
                    // PL2112 and PL2212 both select the UUID set chosen by resetUUIDs(true); every
                    // other lock type selects the other set.
                    if ((glock_type == LOCK_TYPE.PL2112) || (glock_type == LOCK_TYPE.PL2212)) {
                        WriteManager.getInstance().resetUUIDs(true);
                    } else {
                        WriteManager.getInstance().resetUUIDs(false);
                    }
                    // The connect is posted to the main looper, so it runs after this method has
                    // left the lock and returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            WriteManager.getInstance().connect(dev);
                        }
                    });

                } else {
                    // Listeners get onConnectFail with the previous gCmdMac, not the requested
                    // MAC, so it can be null or empty.
                    gCmdSend = EvtatorCmdSend.IDLE;
                    Iterator iterator1 = bleManagerListeners.iterator();
                    while (iterator1.hasNext()) {
                        IBleManagerListener bleManagerListener = (IBleManagerListener) iterator1.next();
                        bleManagerListener.onConnectFail(gCmdMac);
                    }
                }
            }
        } else {
            reportInfo("deviceIsBusy");
        }
        return;
    }

    /**
     * Connects to a given BleDevice with cmdSend as the new state; returns false when not IDLE or
     * when the device is null, in both cases leaving the state unchanged.
     */
    public boolean connectForCmd(BleDevice bleDevice, EvtatorCmdSend cmdSend, int timeout) {

        if (gCmdSend == EvtatorCmdSend.IDLE) {
            Log.d(Tag, "connectForCmd ");
            if (bleDevice == null) {
                BleLog.d("connectDev bleDevice == null");
                return false;
            }
            gCmdSend = cmdSend;
            gCmdMac = bleDevice.getMac();
            mHander.removeMessages(MSG_CANCEL_OPEN_WAIT);
            stopBle();
            // After 8000 ms the MSG_CHECK_PERMISSION_OK case sends bleAvail(true) to listeners,
            // whether or not the connection has succeeded.
            mHander.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION_OK, 8000);
            BleDevice dev = new BleDevice(bleDevice.getDevice());
            // The lock type stays in a local, so glock_type and the reportConnected label are not
            // updated here.
            LOCK_TYPE type = DeviceUtils.getDeviceType(dev);
            if ((type == LOCK_TYPE.PL2112) || (type == LOCK_TYPE.PL2212)) {
                WriteManager.getInstance().resetUUIDs(true);
            } else {
                WriteManager.getInstance().resetUUIDs(false);
            }
            WriteManager.getInstance().connect(dev);
            return true;
        }
        return false;
    }

    /**
     * Writes cma as hex bytes through WriteManager; mycmd is only stored. While a reply is pending
     * the write is skipped, deviceIsBusy is reported and the two-second timeout restarts, so
     * repeated calls keep pushing it back.
     */
    public void sendData(String mycmd, String cma) {
        if (isWaitResponseData) {
            Log.e(Tag, "sendData busy");
            reportInfo("deviceIsBusy");
            startHeartBitTimer(2);
            return;
        }
        gCmdStr = mycmd;
        byte[] data = HexUtil.hexStringToBytes(cma);
        WriteManager.getInstance().writeToPeripheral(data, null, false);
        return;
    }

    /**
     * Runs once notification setup succeeds, the point this class treats as connected; every
     * branch reports connected, and a connection arriving while IDLE is moved to SENDRAW.
     */
    private void onConnnected() {
        isWaitResponseData = false;
        switch (gCmdSend) {
            case CONNECT:
                reportConnected(gCmdMac);
                break;
            case SENDRAW:
                reportConnected(gCmdMac);
                break;
            case OPEN:
                reportConnected(gCmdMac);
                break;
            case IDLE:
                BleLog.e("onConnnected IDLE");
                reportConnected(gCmdMac);
                gCmdSend = EvtatorCmdSend.SENDRAW;
                break;
            default:
                reportConnected(gCmdMac);
                BleLog.e("default");
                break;
        }
    }

    /**
     * Labels the link PL2212 only when glock_type is PL2212; any other type and null both report
     * PL2112.
     */
    private void reportConnected(String mac) {

        synchronized (lockListener) {
            Iterator iterator = bleManagerListeners.iterator();
            while (iterator.hasNext()) {
                IBleManagerListener bleManagerListener = (IBleManagerListener) iterator.next();
                if (glock_type != null) {
                    if (glock_type == LOCK_TYPE.PL2212) {
                        bleManagerListener.onConnectInfo("connected", mac, "PL2212");
                    } else {
                        bleManagerListener.onConnectInfo("connected", mac, "PL2112");
                    }
                } else {
                    bleManagerListener.onConnectInfo("connected", mac, "PL2112");
                }
            }
        }
    }

    /**
     * Hands the reassembled frame, as a hex string, with gCmdMac to each listener.
     */
    private void reportRevData(String hexData) {
        synchronized (lockListener) {
            Iterator iterator = bleManagerListeners.iterator();
            while (iterator.hasNext()) {
                IBleManagerListener bleManagerListener = (IBleManagerListener) iterator.next();
                bleManagerListener.onRevData(gCmdMac, hexData);
            }
        }
    }

    /**
     * General status channel: the word (deviceIsBusy, timeout, dataErr or connectFail here) goes
     * in the first argument, with empty MAC and type.
     */
    private void reportInfo(String info) {
        synchronized (lockListener) {
            Iterator iterator = bleManagerListeners.iterator();
            while (iterator.hasNext()) {
                IBleManagerListener bleManagerListener = (IBleManagerListener) iterator.next();
                bleManagerListener.onConnectInfo(info, "", "");
            }
        }
    }

    /**
     * Adds one notification chunk to recvBuffer and returns true only when the frame is exactly
     * complete; a chunk of four or more bytes starting 0x55 0xAA begins a new frame, and anything
     * else, shorter chunks included, is appended.
     */
    private boolean procRevData(byte[] data) {
        int head = data.length >= 4 ? DataUtil.byteToInt(data[0]) : 0;
        int head1 = data.length >= 4 ? DataUtil.byteToInt(data[1]) : 0;
        if ((head == 0x55) && (head1 == 0xaa)) {
            // Length is little-endian in bytes 2 and 3, plus 20: bytes 0x10 0x00 give 16 + 20 =
            // 36, so a 20-byte first chunk returns false and a following 16-byte chunk reaches 36
            // and completes the frame.
            dstRevLen = DataUtil.byteToInt(data[2]) | (DataUtil.byteToInt(data[3]) << 8);
            dstRevLen += 20;
            revBufferLen = 0;
            // A declared frame larger than the buffer is refused before anything is copied, and
            // listeners get dataErr.
            if (dstRevLen > 4096) {
                Log.e(Tag, "invalid data!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            // revBufferLen was just reset, so this is the chunk length alone.
            int newLen = data.length + revBufferLen;
            if (newLen > 4096) {
                Log.e(Tag, "not enough space!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            System.arraycopy(data, 0, recvBuffer, revBufferLen, data.length);
            revBufferLen = newLen;
            // Only an exact match completes, so a chunk running past dstRevLen does not complete
            // the frame.
            if (revBufferLen == dstRevLen) {
                return true;
            } else {
                return false;
            }
        } else {
            // Continuation chunk: appended after the stored bytes, with the same 4096-byte limit
            // and the same exact-length test.
            int newLen = data.length + revBufferLen;
            if (newLen > 4096) {
                Log.e(Tag, "not enough space!");
                reportInfo("dataErr");
                dstRevLen = 0;
                return false;
            }
            System.arraycopy(data, 0, recvBuffer, revBufferLen, data.length);
            revBufferLen = newLen;
            if (revBufferLen == dstRevLen) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Drops any pending permission message before queueing the new one after 500 ms, so only the
     * latest result reaches the handler.
     */
    private void checkPermissionResult(boolean check) {
        mHander.removeMessages(MSG_CHECK_PERMISSION_OK);
        mHander.removeMessages(MSG_CHECK_PERMISSION_FAIL);
        if (check) {
            Log.d(Tag, "checkPermissionResult " + check);
            mHander.removeMessages(MSG_CHECK_PERMISSION_OK);
            mHander.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION_OK, 500);
        } else {
            mHander.removeMessages(MSG_CHECK_PERMISSION_FAIL);
            mHander.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION_FAIL, 500);
        }
    }

    /**
     * Receives WriteManager connection, write, data and permission events once startBleScanConfig
     * has registered it.
     */
    private BleServiceObserver bleServiceObserver = new BleServiceObserver() {
        @Override
        public void onConnectSuccess() {
            // the connection is reported from onNotifySuccess()
        }

        @Override
        public void onStartConnect() {

        }

        @Override
        public void onNotifySuccess() {
            onConnnected();
        }

        // State is reset before listeners hear connectFail, so a listener reading gCmdSend sees
        // IDLE.
        @Override
        public void onConnectFail() {
            BleLog.e("onConnectFail");
            procDisconnect();
            reportInfo("connectFail");
        }

        // Listeners hear connectFail before the reset, so a listener reading gCmdSend or gCmdMac
        // still sees the old values.
        @Override
        public void onDisConnected() {
            BleLog.e("onDisConnected");
            reportInfo("connectFail");
            procDisconnect();
        }

        @Override
        public void onPermissioned(boolean ready) {
            checkPermissionResult(ready);
        }

        // Every chunk marks a reply as pending; a complete frame is copied out and reported, and
        // the timeout and pending flag are cleared, while an incomplete or refused chunk restarts
        // the two-second timeout.
        @Override
        public void receiveData(byte[] data) {
            Log.d(Tag, "receiveData");
            isWaitResponseData = true;
            if (procRevData(data)) {
                // new data has received, the 0th to dstRevLen-th
                // data has been received
                byte[] destData = new byte[dstRevLen];
                System.arraycopy(recvBuffer, 0, destData, 0, dstRevLen);
                String hexData = HexUtil.formatHexString(destData);
                reportRevData(hexData);
                stopHeartBitTimer();
                isWaitResponseData = false;
            } else {
                startHeartBitTimer(2);
            }
        }

        // A successful write marks a reply as pending but starts no timeout; the next refused
        // sendData starts one.
        @Override
        public void onWriteOk(String mac) {
            BleLog.d("onWriteOk");
            isWaitResponseData = true;
        }

        // Clears WriteManager's cached device and leaves the command state as it is.
        @Override
        public void onWriteFail() {
            WriteManager.getInstance().clearCacheDevice();
        }
    };

    /**
     * Null and duplicates are ignored, so each listener is held once.
     */
    public void addBleManagerListener(IBleManagerListener bleManagerListener) {
        Log.v(Tag, "addBleManagerListener..." + bleManagerListener + " ,before list size = " + bleManagerListeners.size());
        synchronized (lockListener) {
            if (bleManagerListener != null && !bleManagerListeners.contains(bleManagerListener)) {
                bleManagerListeners.add(bleManagerListener);
                Log.v(Tag, "addBleManagerListener... after list size = " + bleManagerListeners.size());
            }
        }
    }

    /**
     * Removing null or an unregistered listener does nothing.
     */
    public void removeBleManagerListener(IBleManagerListener bleManagerListener) {
        Log.v(Tag, "removeBleManagerListener..." + bleManagerListener + " ,before list size = " + bleManagerListeners.size());
        synchronized (lockListener) {
            if (bleManagerListener != null && bleManagerListeners.contains(bleManagerListener)) {
                bleManagerListeners.remove(bleManagerListener);
                Log.v(Tag, "removeBleManagerListener... after list size = " + bleManagerListeners.size());
            }
        }
    }

    /**
     * Returns the list object itself, so changes by the caller bypass the duplicate check and the
     * lockListener monitor.
     */
    public List<IBleManagerListener> getBleManagerListenerList() {
        return bleManagerListeners;
    }
    private List<BleNearDevice> nearDevices = new ArrayList<>();

    /**
     * Inserts or refreshes a scan result, then tells listeners about the strongest device in the
     * list; results without a name, or arriving while scanMode is IDLE, are dropped.
     */
    private void addNearDevice(BleNearDevice dev) {
        synchronized (lock) {
            String name = dev.bleDevice.getName();
            if (name!= null && !name.isEmpty()){
                int matched = 0;
                if ( scanMode == ScanMode.IDLE){
                    return;
                }
                Iterator iterator = nearDevices.iterator();
                while (iterator.hasNext()) {
                    BleNearDevice dev2 = (BleNearDevice) iterator.next();
                    // A match resets the entry's age and updates its rssi but keeps the older
                    // BleDevice object.
                    if (DataUtil.checkMatchMacLst3Bytes(dev2.mac, dev.mac)) {
                        dev2.tickCount = 0;
                        dev2.rssi = dev.rssi;
                        matched = 1;
                        break;
                    }
                }
                if (matched == 0) {
                    nearDevices.add(dev);
                }

                if (nearDevices.size() > 0) {
                    int num = 1;
                    BleNearDevice[] n_D = new BleNearDevice[nearDevices.size()];
                    nearDevices.toArray(n_D);
                    // Sorts a copy by rssi, strongest first, leaving nearDevices in insertion
                    // order; -60, -55, -68 sort to -55, -60, -68.
                    Arrays.sort(n_D, new Comparator<BleNearDevice>() {
                        @Override
                        public int compare(BleNearDevice lhs, BleNearDevice rhs) {
                            return Integer.compare(rhs.rssi, lhs.rssi);
                        }
                    });

                    int num2 = nearDevices.size();
                    BleNearDevice firstDev = n_D[0];
                    String mac = firstDev.mac;
                    int rssi = firstDev.rssi;
                    String name1 = firstDev.bleDevice.getName();
                    BleLog.e("first dev mac:  " + mac + " rssi: " + rssi + " name: " + firstDev.bleDevice.getName());

                    // Entries come only from onLeScan, which already requires this range, so with
                    // NearRssi unchanged num is 2 whenever two or more devices are listed.
                    if (n_D.length >= 2) {
                        int rssi1 = n_D[1].rssi;
                        if ((rssi1 < 0) && (rssi1 > NearRssi)) {
                            num = 2;
                        }
                    }

                    // The handler only logs MSG_CHECK_SCAN_DEVICES and has no case for
                    // MSG_CHECK_SCAN_DEVICES2.
                    mHander.removeMessages(MSG_CHECK_SCAN_DEVICES);
                    mHander.removeMessages(MSG_CHECK_SCAN_DEVICES2);
                    // A strongest device at -50 is reported in the general modes (-50 > -70) but
                    // not in PL2112 mode, where -50 is not above -45.
                    int ReportRssi = NearRssi;
                    if (scanMode == ScanMode.PL2112)
                    {
                        ReportRssi = NearPL2112;
                    }
                    Log.d(Tag, "rssi=" + rssi + ", ReportRssi=" + ReportRssi);
                    if ((rssi > ReportRssi) && (rssi < 0)) {
                        synchronized (lockListener) {
                            Iterator iterator1 = bleManagerListeners.iterator();
                            while (iterator1.hasNext()) {
                                IBleManagerListener bleManagerListener = (IBleManagerListener) iterator1.next();
                                bleManagerListener.scanNearDevice(firstDev, mac, rssi, num);
                            }
                        }
                    }
                } else {
                    synchronized (lockListener) {
                        Iterator iterator1 = bleManagerListeners.iterator();
                        while (iterator1.hasNext()) {
                            IBleManagerListener bleManagerListener = (IBleManagerListener) iterator1.next();
                            bleManagerListener.scanNearDevice(null, "", 127, 0);
                        }
                    }
                }
            }

        }
    }

    private boolean isSending14TGBroadcasting = false;


    private BleScanCallback callback = new BleScanCallback() {
        // The near-list aging timer starts even when success is false.
        @Override
        public void onScanStarted(boolean success) {
            BleLog.d("onScanStarted: " + success);
            startBleMacUpdateTimer();

        }

        @Override
        public void onLeScan(BleDevice bleDevice) {
            if (bleDevice.getName() != null) {
                BleLog.d("onLeScan " + bleDevice.getName() + " mac " + bleDevice.getMac() + "rssi: " + bleDevice.getRssi());
            }
            int rssi = bleDevice.getRssi();
            // Results at or below NearRssi, or with a non-negative rssi, are dropped before the
            // name and lock type are examined.
            if (rssi > NearRssi && rssi < 0) {
                String HexScan = HexUtil.formatHexString(bleDevice.getScanRecord());
                String mac = bleDevice.getMac();
                String name = bleDevice.getName();
                if (name != null && !name.isEmpty()) {
                    LOCK_TYPE lockType = DeviceUtils.getDeviceType(bleDevice);
                    // Devices that DeviceUtils maps to INVALID are ignored in every mode.
                    if (lockType == LOCK_TYPE.INVALID)
                        return;
                    if (scanMode == ScanMode.PL2112) {
                        if ((lockType != LOCK_TYPE.PL2112) && (lockType != LOCK_TYPE.PL2112_OTA) && (lockType != LOCK_TYPE.PL2212) && (lockType != LOCK_TYPE.PL2212_OTA))
                            return;
                    }
                    if (rssi > NearRssi) {
                        BleNearDevice dev = new BleNearDevice();
                        dev.mac = mac;
                        dev.rssi = rssi;
                        dev.tickCount = 0;
                        dev.bleDevice = bleDevice;
                        addNearDevice(dev);
                    }
                }
            }
        }

        @Override
        public void onScanning(BleDevice result) {
            BleLog.d("onScanning");
        }

        // When FastBle ends the scan, listeners get null, an empty MAC, rssi 127 and 1; the near
        // list is cleared and isScanning drops, so startBle may run again.
        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            BleLog.d("onScanFinished");
            synchronized (lockListener) {
                Iterator iterator1 = bleManagerListeners.iterator();
                while (iterator1.hasNext()) {
                    IBleManagerListener bleManagerListener = (IBleManagerListener) iterator1.next();
                    bleManagerListener.scanNearDevice(null, "", 127, 1);
                }
            }
            stopBleMacUpdateTimer();
            isScanning = false;
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * Package-private; a fresh Timer is made on each start and the field set to null on each stop.
     */
    Timer devUpdateTimer = null;

    /**
     * stopBleMacUpdateTimer runs first and nulls the field, so every start makes a new Timer and
     * empties nearDevices; the task then runs every 500 ms after a first 500 ms delay.
     */
    private void startBleMacUpdateTimer() {
        stopBleMacUpdateTimer();
        if (devUpdateTimer == null) {
            devUpdateTimer = new Timer();
        }
        devUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateNearDevice();
            }
        }, 500, 500);

        BleLog.d("startBleMacUpdateTimer");
    }

    /**
     * Ages every near device by one tick per 500 ms run; since addNearDevice resets the count on
     * each sighting, a device unseen for seven runs (about 3.5 s) is removed.
     */
    private void updateNearDevice() {
        boolean bModeChanged = false;
        synchronized (lock) {
            Iterator iterator = nearDevices.iterator();
            if (debug_device_timer) {
                BleLog.d("updateNearDevice timer!");
            }
            while (iterator.hasNext()) {
                BleNearDevice d = (BleNearDevice) iterator.next();
                d.tickCount++;
                if (debug_device_timer) {
                    BleLog.d("mac:" + d.mac + "tick :" + d.tickCount + "name " + d.bleDevice.getName() + "rssi :" + d.rssi);
                }
                if (d.tickCount > 6) {
                    BleLog.e("del item " + d.mac);
                    iterator.remove();
                    bModeChanged = true;
                }
            }
            // Any removal sends listeners null, an empty MAC, rssi 127 and 0, from the Timer's
            // thread while lock is still held.
            if (bModeChanged) {
                synchronized (lockListener) {
                    Iterator iterator1 = bleManagerListeners.iterator();
                    while (iterator1.hasNext()) {
                        IBleManagerListener bleManagerListener = (IBleManagerListener) iterator1.next();
                        bleManagerListener.scanNearDevice(null, "", 127, 0);
                    }
                }
            }
        }
        return;
    }

    /**
     * Also empties nearDevices, so each stop (scan finished, disconnect, timer restart) starts the
     * list from scratch.
     */
    private void stopBleMacUpdateTimer() {
        if (devUpdateTimer != null) {
            devUpdateTimer.cancel();
        }
        devUpdateTimer = null;
        synchronized (lock) {
            nearDevices.clear();
        }
        BleLog.d("stopBleMacUpdateTimer");
    }

    /**
     * Changes only the flag read by MSG_SCAN_STOP; a running scan continues.
     */
    public void onAppBackground() {
        BleLog.d("onAppBackground");
        isForground = false;
    }

    public void onAppForground() {
        isForground = true;
    }

    /**
     * Any pending timeout is removed before the new one is queued, so only the latest call counts.
     */
    void startHeartBitTimer(int second) {
        stopHeartBitTimer();
        mHander.sendEmptyMessageDelayed(MSG_CMD_HEARTBIT, second * 1000);
    }

    void stopHeartBitTimer() {
        mHander.removeMessages(MSG_CMD_HEARTBIT);
    }

    /**
     * Hands the Activity's permission result straight to PermissionManager, with no handling here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hands the Activity result to PermissionManager's Bluetooth handler unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        permissionManager.onBleActivityResult(requestCode, resultCode, data);
    }

}
