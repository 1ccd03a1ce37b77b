/*
 * Coordinates the door-opening flow through a lazily created singleton. At construction it loads a
 * cached whitelist through NetworkManager and filters it with WhitelistFilter. It then listens for
 * fresh whitelists, which replace the cached one and rebuild the manage-door list. sendOpenDoor
 * drives an opening: it vibrates and plays a sound through PlayerUtil, starts a time-limited
 * encrypted advertisement through BleBroadcastManager, and uploads an open record unless the same
 * MAC was uploaded recently. Timer tasks stop broadcasts later through stopBleBroadcast. Whitelist
 * fields are guarded by lock, and the listener call by lockListener.
 */
package com.evtator.smartpark_as.bleDoor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.bleDevConnect.IBleDoorManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.MyLog;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class BleDoorManager {
    /**
     * The single instance, created by getInstance.
     */
    private static BleDoorManager mInstantManager;
    private BleDoorManager bleDoorManager;
    /**
     * Nothing in this class assigns it. Its value at the first getInstance call is passed to
     * NetworkManager. When it is null, showToast and the UserInfoData steps are skipped.
     */
    public static Context mContext;
    NetworkManager networkManager ;
    String phone ;
    /**
     * Set while the request-MAC broadcast runs; stopBleBroadcast clears it.
     */
    private boolean isSending14TGBroadcasting = false;
    /**
     * The suffix currently advertised by startEncryptBleBroadcast, where empty means none. A
     * repeat of the same value is ignored until stopBleBroadcast resets this field.
     */
    private String broadcastingPhone  = "";
    /**
     * The timer that will stop the current encrypted broadcast. A new broadcast cancels it so that
     * an older timer cannot cut the new broadcast short.
     */
    private Timer encryptStopTimer;
    public Activity activityForAskingPermission;

    /**
     * The last MAC whose open record was uploaded. It is cleared ten seconds after the upload so
     * the same MAC can be uploaded again.
     */
    private String uploadingOpenRecordMac  = "";

    /**
     * Empty arrays used only as monitors: lock guards the whitelist fields and lockListener guards
     * the listener call.
     */
    private byte[] lock = new byte[0];
    private byte[] lockListener = new byte[0];

    private IBleDoorManagerListener bleDoorManagerListener;
    private String Tag = "BleDoorManager";
    public IBleDoorManagerListener getBleDoorManagerListener() {
        return bleDoorManagerListener;
    }



    public void setBleDoorManagerListener(IBleDoorManagerListener bleDoorManagerListener) {
        this.bleDoorManagerListener = bleDoorManagerListener;
    }

    private WhitelistDataBeanRootClass whitelistDataBeanRootClass ;
    private WhitelistDataBeanData[] filterWhitelistDataBeans; //用于显示和匹配mac

    public WhitelistDataBeanRootClass getWhitelistDataBeanRootClass() {
        return whitelistDataBeanRootClass;
    }

    public WhitelistDataBeanData[] getFilterWhitelistDataBeans() {
        return filterWhitelistDataBeans;
    }


    private BleDoorManager(){
        // The phone is read through EvtatorBleManager.mContext, while NetworkManager gets this
        // class's static mContext.
        phone  = new UserInfoData(EvtatorBleManager.mContext).getUserInfoPhoneData();
        networkManager = new NetworkManager(mContext);
        // The cached whitelist loads synchronously. A JSONException only prints a stack trace and
        // leaves both whitelist fields null.
        try {
            synchronized (lock){
                this.whitelistDataBeanRootClass = networkManager.loadWhitelistJson();
                if(this.whitelistDataBeanRootClass != null){
                    this.filterWhitelistDataBeans = WhitelistFilter.filterWhiteList(whitelistDataBeanRootClass.getDatas());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh result replaces the cached data. A null list leaves the old data in place and
        // the listener is not told.
        networkManager.setiNetworkManagerListener(new NetworkManager.INetworkManagerListener(){
            @Override
            public void onWhiteListGet(WhitelistDataBeanData[] list, WhitelistDataBeanRootClass whitelistDataBeanRootClass) {
                if(list != null){
                    synchronized (lock){
                        BleDoorManager.this.whitelistDataBeanRootClass = whitelistDataBeanRootClass;
                        BleDoorManager.this.filterWhitelistDataBeans = WhitelistFilter.filterWhiteList(BleDoorManager.this.whitelistDataBeanRootClass.getDatas());
                        // Rebuilds manageDoorList from the new filtered array while still holding
                        // lock.
                        setLocalManageList();
                    }
                    // The listener is told only after lock has been released.
                    synchronized (lockListener){
                        if(bleDoorManagerListener != null){
                            bleDoorManagerListener.getWhiteList();
                        }
                    }
                }
            }

            @Override
            public void onGetFail(int code, String msg) {
                // Code 1 shows the message, turns off auto login and clears the whitelist. Any
                // other failure shows the message only when there is no filtered whitelist to fall
                // back on.
                if(code == 1){ //需要重新登录
                    BleLog.e("");
                    MyLog.d(Tag,"onGetFail need relogin!");
                    showToast(msg);
                    onWhiteListNeedLogin();
                }else {
                    if(filterWhitelistDataBeans == null || filterWhitelistDataBeans.length == 0){//使用的是本地没有数据。就toast
                        showToast(msg);
                    }
                }
            }
        });
    }
    /**
     * The first call builds the instance, which loads the whitelist and registers the network
     * listener; later calls return the same object.
     */
    public static synchronized BleDoorManager getInstance() {
        if (mInstantManager == null) {
            synchronized (BleDoorManager.class) {
                if (mInstantManager == null) {
                    mInstantManager = new BleDoorManager();
                }
            }
        }
        return mInstantManager;
    }
    private void showToast(String msg) {
        if(mContext != null){
            Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps only entries whose terminal id starts with "S1911", copying the id, MAC and install
     * place. For example, three filtered entries with one such id yield a list of one with code 0.
     * With no filtered array, manageDoorList is left as it was.
     */
    private void setLocalManageList() {
        ManageModeListRootClass localManageList = new ManageModeListRootClass();
        localManageList.setCode(0);
        if(filterWhitelistDataBeans != null){
            ArrayList<ManageModeListData> manageModeListData = new ArrayList<>();
            for (int i = 0; i < filterWhitelistDataBeans.length; i++) {
                if(filterWhitelistDataBeans[i].getTerminalId() != null && filterWhitelistDataBeans[i].getTerminalId().startsWith("S1911")){
                    ManageModeListData itemDatas = new ManageModeListData();
                    itemDatas.setTerminalId(filterWhitelistDataBeans[i].getTerminalId());
                    itemDatas.setMac(filterWhitelistDataBeans[i].getMac());
                    itemDatas.doorName = filterWhitelistDataBeans[i].getInstallPlace();//获取当前安装位置
                    manageModeListData.add(itemDatas);
                }
            }
            ManageModeListData[] dest = (ManageModeListData[]) manageModeListData.toArray(new ManageModeListData[0]);
            localManageList.setDatas(dest);
            manageDoorList = localManageList;
        }

    }
    public ManageModeListRootClass manageDoorList;
    public ManageModeListRootClass getManageDoorList() {
        return manageDoorList;
    }

    public void getDoorWhiteList() {
        if(networkManager != null) {
            networkManager.getDoorWhiteList();
        }
    }
    public void clearDoorWhiteList(){
        // Nulls both whitelist fields under lock, so their getters return null until the next
        // successful whitelist fetch.
        synchronized (lock){
            this.whitelistDataBeanRootClass = null ;
            this.filterWhitelistDataBeans = null;
            if(mContext != null){
                UserInfoData userInfoData = new UserInfoData(mContext);
                userInfoData.clearWhiteListJsonFileTime();
            }
        }
    }
    private void onWhiteListNeedLogin(){
        if(mContext != null) {

            UserInfoData userInfoData = new UserInfoData(mContext);
            userInfoData.getLoginType();
            userInfoData.setAutoLogin(false);
        }
        clearDoorWhiteList();
        BaseApplication.getInstance().currentActivity();

    }
    /**
     * Description:长时间广播 请求mac
     */
    private void send14TgRequsetMac() {
        // The flag makes a second call a no-op while this broadcast runs.
        if(isSending14TGBroadcasting){
            return;
        }
        isSending14TGBroadcasting  = true;

        // Re-arms a ten-second timeout message; stopBleBroadcast removes it.
        mHander.removeMessages(MSG_14tg_SEND_BROADCAST_TIMEOUT);
        mHander.sendEmptyMessageDelayed(MSG_14tg_SEND_BROADCAST_TIMEOUT , 10000);

        BleBroadcastManager manager = BleBroadcastManager.getInstance();
        // initBleAdapter runs again because stopBleBroadcast nulls the adapter inside
        // BleBroadcastManager.
        manager.initBleAdapter(mContext);
        manager.start14TGRequestMac();

        // The broadcast ends after five seconds, and stopping it also clears
        // isSending14TGBroadcasting.
        Timer timer = new Timer();
        //延迟
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               stopBleBroadcast();
            }
        }, 5000);

    }
    private final int MSG_HIDE_DIALOG = 1;

    private final int MSG_OPENED_HIDE_DIALOG = 2;
    private final int MSG_OPENED_WAIT = 3;
    private final int MSG_GET_WHITELIST = 6;
    private final int MSG_CANCEL_OPEN_WAIT = 7;
    private final int MSG_DATA_TRANSFER_TIMEOUT = 8;
    private final int MSG_14tg_SEND_BROADCAST_TIMEOUT = 10;
    private final int MSG_DELAY_CHANGE_SCAN_IFACE = 11;
    /**
     * Runs on the main thread. Every message is logged, and the listed codes only add one more log
     * line.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BleLog.e(  "handleMessage " + msg.what);
            switch (msg.what){
                case MSG_HIDE_DIALOG :
                    BleLog.e(  "MSG_HIDE_DIALOG!");
                    break;
                case MSG_OPENED_HIDE_DIALOG :
                    BleLog.e(  "MSG_OPENED_HIDE_DIALOG!");
                    break;
                case MSG_OPENED_WAIT :
                    BleLog.e(  "MSG_OPENED_WAIT unlock!");
                    break;

                case MSG_DATA_TRANSFER_TIMEOUT :
                    BleLog.e(  "MSG_DATA_TRANSFER_TIMEOUT!");
                    break;

            }
        }
    };
    /**
     * Description:停止ble广播
     */
    public void stopBleBroadcast(){
        BleLog.d("stopBleBroadcast");
        // stopAdvertising() drops the adapter as well, which is why every start in this class
        // calls initBleAdapter first.
        BleBroadcastManager.getInstance().stopAdvertising();
        // Resetting these lets the same phone suffix, or the request-MAC broadcast, start again.
        broadcastingPhone = "";
        isSending14TGBroadcasting = false;
        mHander.removeMessages(MSG_14tg_SEND_BROADCAST_TIMEOUT);

    }
    /**
     * time scales the stop delay at 1800 ms per unit. sendOpenDoor passes 2, so that broadcast
     * stops after 3600 ms. A time of 0 or less sets no timer, and the broadcast runs until
     * stopBleBroadcast.
     */
    public void startEncryptBleBroadcast(String broadcastingPhone,String secretCode,int time){
        if(this.broadcastingPhone.equals(broadcastingPhone)){
            BleLog.d("startAdvertisingEncrpt broadcastingPhone same wait");
            return;
        }
        BleBroadcastManager manager = BleBroadcastManager.getInstance();
        manager.initBleAdapter(mContext);
        BleLog.d("startAdvertisingEncrpt " + broadcastingPhone);
        manager.startAdvertisingEncrpt(broadcastingPhone,secretCode);

        MyLog.d(Tag,"startAdvertisingEncrpt..." + broadcastingPhone);
        if(time > 0){
            if(encryptStopTimer != null){
                encryptStopTimer.cancel();
            }
            Timer timer = new Timer();
            encryptStopTimer = timer;
            //延迟
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopBleBroadcast();
                }
            }, 1800 * time);
        }


        // Recorded only after advertising has been started, so the duplicate check above compares
        // against the last started suffix.
        this.broadcastingPhone = broadcastingPhone;

    }
    /**
     * Description:装置触发开门上传mac
     * @param uploadingMac  macADdress
     */
    void sendOpenDoor(String uploadingMac,String secretKey) {
        BleLog.e("sendOpenDoor...");

        // While PlayerUtil reports vibrating, the open is dropped and MSG_CANCEL_OPEN_WAIT is
        // posted for five seconds later. The next accepted open removes it.
        if(PlayerUtil.getInstance().isVibrating){
            BleLog.d("isSendingBroadcast...");
            MyLog.d(Tag,"isSendingBroadcast...return");
            mHander.sendEmptyMessageDelayed(MSG_CANCEL_OPEN_WAIT,5000);
            return;
        }
        mHander.removeMessages(MSG_CANCEL_OPEN_WAIT);

        // Only a colon-separated MAC with six parts is advertised, using parts 3 to 5 joined
        // without colons, which gives six hex characters. Other forms skip the broadcast but still
        // vibrate, play the sound and upload.
        String[] split = uploadingMac.split(":");

        if (split.length == 6){
            String tempMac = split[3] + split[4] + split[5];
            startEncryptBleBroadcast(tempMac,secretKey,2);
        }

        PlayerUtil.getInstance().vibrate();
        // PlayerUtil's context is set before the sound is played.
        PlayerUtil.getInstance().mContext = EvtatorBleManager.mContext;
        PlayerUtil.getInstance().playOpenSuccessSound();


        // The same MAC is not uploaded again until the timer below clears the remembered value. A
        // different MAC is uploaded at once and becomes the remembered one.
        if(uploadingOpenRecordMac.isEmpty() || !uploadingOpenRecordMac.equals(uploadingMac)){
            BleLog.d("uploadingOpenRecordMac upload");
            this.uploadingOpenRecordMac = uploadingMac;
            // The phone is read again on each upload so that the current login's number is sent.
            phone  = new UserInfoData(EvtatorBleManager.mContext).getUserInfoPhoneData();
            networkManager.uploadDoorOpenRecord(uploadingMac,phone);
            //延迟
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    BleLog.d("uploadingOpenRecordMac clear");
                    uploadingOpenRecordMac = "";
                }
            }, 1000 * 10);
        }
    }
    void stopDataTransfer() {
        BleLog.d("stopDataTransfer");
    }

    void startDataTransfer(){

    }

    /**
     * Builds a hex string from fixed bytes with BleUtil's current-minute value, then five random
     * bytes, then one CRC byte from DataUtil.CRC_Table over everything before it.
     */
    public String encConnectOpenDoorCmd() {
        StringBuffer sb = new StringBuffer();
        sb.append("FF");
        sb.append("7C");
        sb.append(BleUtil.getCurMinute());
        sb.append("81");
        sb.append("83");
        sb.append("20");
        sb.append("11");
        sb.append("4A");
        sb.append("99");
        sb.append("04");
        sb.append("08");

        Random random = new Random();
        // Five random bytes, each from 0 to 254 because nextInt(255) excludes 255, each formatted
        // as two lowercase hex digits.
        for (int i = 0; i < 5 ; i++) {
            String formatHex = String.format("%02x", random.nextInt(255));
            sb.append(formatHex);
        }
        // The CRC covers the whole string so far, random bytes included, and is appended as one
        // final byte.
        byte crc = DataUtil.CRC_Table(HexUtil.hexStringToBytes(sb.toString()));
        sb.append(HexUtil.formatHexString(new byte[]{crc}));

        BleLog.d("encConnectOpenDoorCmd " + sb.toString());
        return sb.toString();

    }

    /**
     * Returns the same command as encConnectOpenDoorCmd, with new random bytes on each call.
     */
    public String sendOpenCmd() {
        return encConnectOpenDoorCmd();
    }
}
