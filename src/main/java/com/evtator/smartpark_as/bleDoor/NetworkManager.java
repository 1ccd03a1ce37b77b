/*
 * Fetches the door whitelist for the logged-in phone from the server, caches the raw reply in
 * whitelist.json, and uploads door-open records. getDoorWhiteList sends an asynchronous GET. Its
 * callbacks parse the reply into WhitelistDataBeanRootClass, filter the entries through
 * WhitelistFilter, and report to the listener set by setiNetworkManagerListener. Failed fetches
 * and a missing phone number reschedule getDoorWhiteList through mHander, and a failure counter
 * shared across calls sets how long each retry waits. loadWhitelistJson reads the same cached file
 * back without using the network.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.utils.BleLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtator.smartpark_as.VersionUpdate;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.MyLog;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private String Tag = "NetworkManager";

    private final int MSG_GET_WHITELIST = 1;
    private final int MSG_GET_MANAGEDOOR_LIST = 2;

    /**
     * MAC of the most recent uploadDoorOpenRecord call; each call overwrites it.
     */
    private String uploadingOpenRecordMac = "";
    private Handler mHander;
    /**
     * Filtered entries from the last reply with code 0; failures leave it unchanged.
     */
    private WhitelistDataBeanData[] filterWhitelistDataBeans;
    /**
     * Consecutive fetch failures. Each retry waits this count times 10 seconds; the count wraps
     * from 61 back to 1, and a code-0 reply resets it to 0.
     */
    private int fetchWhiteListFailTimes = 0;
    private Context mContext;
    private INetworkManagerListener iNetworkManagerListener;
    public NetworkManager (Context context){
        // Handler() binds to the Looper of the thread that builds the manager, so it must be
        // created on a thread that has one. Here it only reruns getDoorWhiteList when a
        // MSG_GET_WHITELIST message comes due.
        mHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BleLog.e("handleMessage "+msg.what);
                if (msg.what == MSG_GET_WHITELIST){
                    getDoorWhiteList();
                }
            }
        };
        mContext = context;
    }

    public void setiNetworkManagerListener(INetworkManagerListener iListener){
        this.iNetworkManagerListener = iListener;
    }

    /**
     * 从本地缓存文件读取开门白名单
     **/
    public WhitelistDataBeanRootClass loadWhitelistJson() throws JSONException {

        // Returns the cached whitelist only when UserInfoData.getWhiteListJsonFileTime() is true,
        // the file is non-empty and its code is 0; otherwise it returns null. A file that is not
        // valid JSON, or lacks "code" or "msg", throws JSONException to the caller.
        UserInfoData userInfoData = new UserInfoData(mContext);
        if (userInfoData.getWhiteListJsonFileTime()) {
            String readFile = UserInfoData.readTextFile("whitelist.json");
            if (!readFile.isEmpty()) {
                JSONObject jsonObject = new JSONObject(readFile);
                int intCode = jsonObject.getInt("code");
                String strMsg = jsonObject.getString("msg");
                Log.i(Tag, "loadWhitelistJson ##### Whitelist getDoorWhiteList intCode = " + intCode);
                if (intCode == 0) {
                    WhitelistDataBeanRootClass rootClass = new WhitelistDataBeanRootClass(jsonObject);
                    String phone = rootClass.getPhone();
                    Log.i(Tag, "loadWhitelistJson ##### Whitelist getDoorWhiteList phone = " + phone);
                    return rootClass;
                }
            }
        }
        return null;
    }

    /**
     * Puts the stored phone in both phone and rawStr, adds the app version when mContext is set,
     * and adds verifyCode only for login type 0 with a non-empty code. It then sends the request
     * asynchronously and returns at once; results arrive through the listener.
     */
    public void getDoorWhiteList() {
        Map<String, String> params = new HashMap<>();
        UserInfoData localData = new UserInfoData(EvtatorBleManager.mContext);
        String userName = localData.getUserInfoPhoneData();
        // With no phone stored yet, the fetch is retried every 10 seconds without counting as a
        // failure, so it keeps polling until login data appears.
        if (userName.isEmpty()){
            BleLog.e("userName.isEmpty!!!");
            mHander.sendEmptyMessageDelayed(MSG_GET_WHITELIST, 10000);
            return;
        }

        if (!userName.isEmpty()) {
            params.put("phone", userName);
            params.put("rawStr", userName);
        }
        if (mContext != null) {
            String version = VersionUpdate.getVersionName(mContext);
            params.put("version", "android_smartpark_" + version);
        }
        if (localData.getLoginType() == 0) {
            String verifynum = localData.getVerifynum();
            if (!verifynum.isEmpty()) {
                params.put("verifyCode", verifynum);
            }
        }
        String strUrl = HttpUtil.makeRawSignUrl("/easyad/cmd/client/s1907/userintime.htm", params);
        BleLog.d("Whitelist url:" + strUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    int intCode = jsonObject.getInt("code");
                    String strMsg = jsonObject.getString("msg");
                    Log.i(Tag, "##### Whitelist getDoorWhiteList intCode = " + intCode);
                    // Code 0 means success: the counter resets, the entries are filtered, and the
                    // raw reply is written to whitelist.json. The listener is told only after that
                    // save succeeds and mContext is non-null, and the save time is recorded for
                    // loadWhitelistJson.
                    if (intCode == 0) {
                        fetchWhiteListFailTimes = 0;
                        WhitelistDataBeanRootClass rootClass = new WhitelistDataBeanRootClass(jsonObject);
                        String phone = rootClass.getPhone();

                        Log.i(Tag, "##### Whitelist getDoorWhiteList phone = " + phone);
                        filterWhitelistDataBeans = WhitelistFilter.filterWhiteList(rootClass.getDatas());
                        if (UserInfoData.saveToSDCard("whitelist.json", response)) {
                            if (mContext != null) {
                                UserInfoData userInfoData = new UserInfoData(mContext);
                                userInfoData.setWhiteListJsonFileTime();
                                MyLog.d(Tag, "whiteList save success!!!");
                                if (iNetworkManagerListener != null){
                                    iNetworkManagerListener.onWhiteListGet(filterWhitelistDataBeans,rootClass);
                                }
                            }
                        }
                    } else if (intCode == 1) {
                        // Code 1 reports error 1 with a message saying the verification code
                        // expired and the user must log in again. Neither this nor any other
                        // non-zero code schedules a retry.
                        if (iNetworkManagerListener != null){
                            iNetworkManagerListener.onGetFail(1,"验证码失效请重新登录!");
                        }
                    }else {
                        // Any other code forwards the server's msg with error -1.
                        if (iNetworkManagerListener != null){
                            iNetworkManagerListener.onGetFail(-1,strMsg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON is not reported to the listener; the
                    // code only backs off and retries. Example: the third straight failure waits 3
                    // × 10000 = 30000 ms; after 60 failures (600 s) the next one wraps to 1 and
                    // waits 10 s.
                    Log.i(Tag, "##### getDoorWhiteList JSONException = " + e.getLocalizedMessage());
                    fetchWhiteListFailTimes++;
                    if (fetchWhiteListFailTimes>60){
                        fetchWhiteListFailTimes = 1;
                    }
                    mHander.sendEmptyMessageDelayed(MSG_GET_WHITELIST, fetchWhiteListFailTimes * 10000);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure both notifies the listener with -1 and schedules a retry
                // with the same backoff as a bad body.
                Log.i(Tag, "##### getDoorWhiteList onFailure !");
                fetchWhiteListFailTimes++;
                if (fetchWhiteListFailTimes>60){
                    fetchWhiteListFailTimes = 1;
                }
                if (iNetworkManagerListener != null){
                    iNetworkManagerListener.onGetFail(-1,"获取数据失败!");
                }

                mHander.sendEmptyMessageDelayed(MSG_GET_WHITELIST, fetchWhiteListFailTimes * 10000);
            }
        });

        Log.i(Tag, "getDoorWhiteList:strUrl = " + strUrl);

    }

    /**
     * Sends one open record. The MAC, the current local time, the card value, card type 4 and
     * rawStr = mac + staffCardSec go into makeRawSignUrl. Version and energy are appended
     * afterwards, so they are not in that params map. The reply is only logged; nothing is retried
     * or reported.
     */
    public void uploadDoorOpenRecord(String mac, String staffCardSec) {
        Map<String, String> params = new HashMap<>();
        //设备序列号
        uploadingOpenRecordMac = mac;
        params.put("terminalMac", uploadingOpenRecordMac);
        //开门时间 (年月日时分秒 yyyy-MM-dd HH:mm:ss)
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("optTime", simpleDateFormat.format(new Date()));
        //员工卡序列号
        params.put("staffCardSec", staffCardSec);
        //刷卡类型 4:手机蓝牙开门
        params.put("cardType", String.valueOf(4));
        params.put("rawStr", uploadingOpenRecordMac + staffCardSec);

        String strUrl=HttpUtil.makeRawSignUrl("/easyad/cmd/client/s1907/phone/upload.htm",params);

        if (mContext != null) {
            String version = VersionUpdate.getVersionName(mContext);
            strUrl += "&version=android_smartpark_" + version;
        }

        int doorEnergy = -1;
        // Energy comes from BleDoorManager's manageDoorList. If several entries match the MAC, the
        // last one wins; -1 means none matched.
        ManageModeListRootClass modeList = BleDoorManager.getInstance().manageDoorList;
        if (modeList != null && modeList.getDatas() != null){
            for (ManageModeListData mode: modeList.getDatas()) {
                if (mode.getMac().equals(uploadingOpenRecordMac)){
                    doorEnergy = mode.energy;
                }
            }
        }

        // Only a non-negative energy is sent, e.g. 85 appends "&energy=85".
        if (doorEnergy >= 0){
            strUrl += "&energy=";
            strUrl += String.valueOf(doorEnergy);
        }
        Log.i(Tag,"##### uploadDoorOpenRecord url = "+strUrl);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    int intCode = jsonObject.getInt("code");
                    String strMsg = jsonObject.getString("msg");
                    Log.i(Tag, "##### uploadDoorOpenRecord intCode = " + intCode);

                } catch (JSONException e) {
                    Log.i(Tag, "##### uploadDoorOpenRecord = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(Tag, "##### uploadDoorOpenRecord onFailure !");
            }
        });
    }

    public void upload1911BMode(String cardSerial,int ctime){

    }

    /**
     * onWhiteListGet receives the filtered array plus the full parsed reply. onGetFail receives 1
     * for an expired verification code and -1 for other server or network failures.
     */
    public interface INetworkManagerListener{
        void onWhiteListGet(WhitelistDataBeanData[] data,WhitelistDataBeanRootClass rootClass);
        void onGetFail(int errCode, String errMsg);
    }

    public interface INetworkManageDoorListListener{
        void onGet(ManageModeListRootClass rootClass);
    }
}
