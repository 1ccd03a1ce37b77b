/*
 * Runs a Bluetooth LE install or uninstall session for a charging terminal. The caller picks the
 * mode with setInstallParam and starts scanning with initScan. A strong scan result opens a
 * confirmation dialog, and confirming connects to that MAC. Once connected, the code either
 * fetches and decrypts a terminal key from the server or builds an uninstall frame natively, then
 * sends the frame as a hex string. sendCmd records which command is in flight so onRevData can
 * judge the reply by its prefix, and the end paths report to the server and call onFinishBle to
 * detach the listener, stop scanning and disconnect.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.security.SecurityNDK;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.utils.AES;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SettingBleInstallProxy {
    private String Tag = SettingBleInstallProxy.class.getSimpleName();
    private EvtatorBleManager.ScanMode scanMode;
    /**
     * Gate that keeps repeated scan callbacks from stacking dialogs: it is set before a dialog
     * opens and cleared when either button is pressed or the dialog cannot be shown.
     */
    private boolean isShowDialog = false;
    private Context context;
    /**
     * onConnectInfo checks install before unInstall, so if both are true the install path runs,
     * while showNoticeDialog shows the uninstall text whenever unInstall is true.
     */
    private boolean install= false;
    private boolean unInstall = false;
    private Application application;

    /**
     * Held weakly so this proxy does not keep the screen alive; the dialog, toast and progress
     * calls skip their UI work once it has been cleared.
     */
    WeakReference<BaseActivity> activityWeakReference;


    SettingBleInstallProxy(BaseActivity activity, Context context, Application application) {
        activityWeakReference = new WeakReference<>(activity);
        this.context = context;
        this.application = application;
    }

    /**
     * EvtatorBleManager.mContext is set before getInstance is used here. The listener is added only
     * after scan setup.
     */
    void initScan(EvtatorBleManager.ScanMode scanMode){
        EvtatorBleManager.mContext = context;
        EvtatorBleManager.getInstance().initBleConnectService(application);
        EvtatorBleManager.getInstance().startBleScanConfig(activityWeakReference.get());
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        this.scanMode = scanMode;
    }


    /**
     * Must run before the connection completes, because onConnectInfo reads these flags at that
     * moment, and before a dialog opens, since the title and message depend on unInstall.
     */
    void setInstallParam(boolean install, boolean unInstall){
        this.unInstall = unInstall;
        this.install = install;
    }

    /**
     * On a missing activity or empty MAC it returns with isShowDialog cleared, so the next strong
     * scan result can try again.
     */
    private void showNoticeDialog(final String mac) {
        Activity activity = activityWeakReference.get();
        if (activity==null || mac ==null||mac.isEmpty()) {
            Log.e(Tag, "mac null or empty");
            isShowDialog = false;
            return;
        }
        String title = "安装充电设备:" + mac;
        String message = context.getResources().getString(R.string.install_device_PL2112);
        if(unInstall){
            title = "拆除充电设备:" + mac;
            message = context.getResources().getString(R.string.uninstall_device_PL2112);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Scanning is stopped before connecting, so no further scan results reach the
                // listener while the connection is set up.
                EvtatorBleManager.getInstance().stopBle();
                EvtatorBleManager.getInstance().connectForMac(mac);
                isShowDialog = false;
            }
        });
        builder.setNegativeButton(R.string.cancel , new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isShowDialog = false;
                // Cancelling ends the whole session: onFinishBle removes the listener, so no new
                // dialog appears until initScan runs again.
                onFinishBle();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // The message view is looked up after show(), once the dialog's views exist; the null
        // check covers layouts without that id.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null){
            textView.setTextSize(15);
        }
    }

    private IBleManagerListener bleManagerListener = new IBleManagerListener() {
        @Override
        public void scanNearDevice(BleNearDevice device,String mac, int rssi,int nn) {
            // Only signals stronger than -60 dBm count: a reading of -55 opens the dialog, while
            // -70 is ignored. The flag is set before the dialog is built.
            if (rssi > -60 && !isShowDialog){
                isShowDialog = true;
                showNoticeDialog(mac);
            }
        }

        @Override
        public void bleAvail(boolean bOn) {
            // When the adapter turns back on, scanning restarts in PL2112 mode; when it turns off,
            // scanning stops.
            if (bOn) {
                EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.PL2112);
            } else {
                EvtatorBleManager.getInstance().stopBle();
            }
        }
        @Override
        public void onConnectInfo(String ind, String macAddr, String success_str) {
            // Only the "connected" indicator starts work, and the action sent depends on the flags
            // from setInstallParam.
            if(ind.equals("connected")){
                if(install){
                    requestChargeInstallKey(macAddr);
                }else if(unInstall){
                    sendUninstallKey(macAddr);
                }
            }
        }

        @Override
        public void onRevData(final String macAddr, final String rev_str) {
            Log.d(Tag,"mac :" + macAddr + "hex :" + rev_str);
            // sendCmd stays -1 until a send method has run, so any reply that arrives before a
            // command is sent is ignored, as is an empty payload.
            if(sendCmd <= 0 || rev_str.isEmpty())
                return;
            // 1 means the install frame was sent. A reply with the expected prefix is reported to
            // the server, and any other reply is treated as an already-installed terminal.
            if(sendCmd == 1){
                if(rev_str.startsWith("55aa090090")) {
                    Log.d(Tag,"set key OK!");
                    requestChargeTerminalInstallSuccessUrl(macAddr);
                    onFinishBle();
                }else {
                    showToast("终端可能已被安装，请先拆机！");
                    onFinishBle();
                }
            }else if(sendCmd == 3){
                if(rev_str.startsWith("55aa090090")) {
                    Log.d(Tag,"uninstall OK!");
                    requestChargeIUninstall(macAddr);
                    onFinishBle();
                }else {
                    showToast("终端拆除失败！");
                    onFinishBle();
                }
            }else if(sendCmd == 2){ //set rtc
                if(rev_str.startsWith("55aa110090")) {
                    Log.d(Tag,"set RTC OK!");
                    showToast("set RTC OK!");
                    onFinishBle();
                }
            }
        }

        @Override
        public void onConnectFail(String mac) {

        }
    };

    private void showToast(final String text){
        BaseActivity activity  = activityWeakReference.get();
        if(activity != null)
            Toast.makeText(activity,text,Toast.LENGTH_LONG).show();
    }

    /**
     * The listener is removed first so no more scan, connect or data callbacks arrive during
     * teardown; then scanning stops and the link is disconnected.
     */
    private  void onFinishBle(){
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
        EvtatorBleManager.getInstance().stopBle();
        EvtatorBleManager.getInstance().disconnect();
    }


    /**
     * Tells the server the install finished. A SUCCESS resultCode, compared case-insensitively,
     * shows a toast; any other code shows the server's resultMessage. A parse error or HTTP
     * failure only hides the progress dialog and tears down, with no toast.
     */
    private void requestChargeTerminalInstallSuccessUrl(String mac){
        final BaseActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.showProgressDialog();
        NetWorkManager.get(HttpUtil.getChargeTerminalInstallSuccessUrl(mac), null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    if (activity != null)
                        activity.hideProgressDialog();
                    String result = new String(responseBody);
                    JSONObject jsonObject =  new JSONObject(result);
                    if(jsonObject.getString("resultCode").equalsIgnoreCase("SUCCESS")){
                        showToast("终端安装成功!");
                    } else {
                        showToast(jsonObject.getString("resultMessage"));
                    }
                    onFinishBle();
                }catch (Exception e){
                    if (activity != null)
                        activity.hideProgressDialog();
                    onFinishBle();
                }
            }
            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (activity != null)
                    activity.hideProgressDialog();
                onFinishBle();
            }
        });
    }


    /**
     * Same flow as the install report, but for the uninstall endpoint.
     */
    private void requestChargeIUninstall(String mac){

        final BaseActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.showProgressDialog();
        NetWorkManager.get(HttpUtil.getChargeTerminalUnInstallUrl(mac), null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    if (activity != null)
                        activity.hideProgressDialog();
                    String result = new String(responseBody);
                    JSONObject jsonObject =  new JSONObject(result);
                    if(jsonObject.getString("resultCode").equalsIgnoreCase("SUCCESS")){
                        showToast("拆除成功!");
                    } else {
                        showToast(jsonObject.getString("resultMessage"));
                    }
                    onFinishBle();
                }catch (Exception e){
                    if (activity != null)
                        activity.hideProgressDialog();
                    onFinishBle();
                }
            }
            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (activity != null)
                    activity.hideProgressDialog();
                onFinishBle();
            }
        });
    }



    /**
     * Asks the server to register the terminal, using fixed model and site parameters, and
     * receives an encrypted terminal key plus an update time. A non-empty update time means the
     * terminal is already installed, so it warns and sends the clock frame instead of the install
     * key. Any exception, such as a missing field or a decrypt error, hides progress and tears
     * down.
     */
    private void requestChargeInstallKey(final String mac){
        final BaseActivity activity = activityWeakReference.get();
        if (activity != null)
            activity.showProgressDialog();
        NetWorkManager.get(HttpUtil.getChargeTerminalInstallUrl(mac,"PL2112",12,2000,
                "测试办公室",23.567,30.234,null,"1",null) , null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    if (activity != null)
                        activity.hideProgressDialog();
                    String result = new String(responseBody);
                    JSONObject jsonObject =  new JSONObject(result);
                    if(jsonObject.getString("resultCode").equalsIgnoreCase("SUCCESS")){
                        String chargeTerminalKey = jsonObject.getString("terminalKey");
                        String chargeTerminalInstalTime = jsonObject.getString("terminalUpdateTime");
                        // org.json's getString returns the text "null" for a JSON null, so that
                        // value is turned into a real null before the installed check.
                        if("null".equalsIgnoreCase(chargeTerminalInstalTime))
                            chargeTerminalInstalTime = null;
                        String key = AES.decrypt(chargeTerminalKey);
                        Log.d(Tag,"terminal has installed! ");
                        if(chargeTerminalInstalTime != null && !chargeTerminalInstalTime.isEmpty()){
                            Log.d(Tag,"terminal has installed!" + mac);
                            showToast("终端已安装！请先进行拆机业务!");
                            sendSetRTC(mac,key);
                        }else{
                            sendInstallKey(mac,key);
                        }
                    } else {
                        showToast(jsonObject.getString("resultMessage"));
                        onFinishBle();
                    }
                }catch (Exception e){
                    if (activity != null)
                        activity.hideProgressDialog();
                    onFinishBle();
                }
            }
            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (activity != null)
                    activity.hideProgressDialog();
                onFinishBle();
            }
        });
    }


    /**
     * Command in flight: -1 none, 1 install, 2 set clock, 3 uninstall. It is assigned only after
     * sendData returns.
     */
    private int sendCmd = -1;

    /**
     * The native call writes the frame into a 1024-byte buffer and returns its length, which must
     * be from 0 to 1024 or the copy throws. The trimmed bytes are hex-encoded and written over
     * BLE.
     */
    private void sendInstallKey(String mac,String key) {
        EvtatorBleManager.getInstance().stopBle();
        byte[] buffer = new byte[1024];
        int len = SecurityNDK.chargeAesInstall(mac,key,(byte)0,(byte)0,buffer);
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        String inputStr = HexUtil.formatHexString(data);
        // If the hex string is null nothing is sent, but sendCmd is still set below.
        if(inputStr != null)
            EvtatorBleManager.getInstance().sendData("INSTALL",inputStr);
        sendCmd = 1;
    }


    private void sendUninstallKey(String mac){
        EvtatorBleManager.getInstance().stopBle();
        byte[] buffer = new byte[1024];
        int len = SecurityNDK.chargeAesUninstall(mac,buffer);
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        String inputStr = HexUtil.formatHexString(data);
        if(inputStr != null)
            EvtatorBleManager.getInstance().sendData("Uninstall",inputStr);
        sendCmd = 3;
    }

    /**
     * The MAC must split into exactly six colon-separated parts; otherwise it returns without
     * sending and leaves sendCmd unchanged.
     */
    private void sendSetRTC(String mac,String key){
        EvtatorBleManager.getInstance().stopBle();
        byte[] data = new byte[1024];
        byte[] dataTime = new byte[]{0x02,0x00,0x00,0x15,0x06,0x0b,0x0d,0x1e,0x00};
        int dataLen = dataTime.length;
        String macNow = mac;
        String[] macs = macNow.split(":");
        StringBuffer buffer = new StringBuffer();
        if(macs.length != 6)
            return;
        // Reverses the MAC byte order, so "AA:BB:CC:DD:EE:FF" becomes "FFEEDDCCBBAA", then appends
        // a fixed hex suffix. The result and the hex key are both converted to bytes for
        // formatCmd.
        String macEndian = buffer.append(macs[5]).append(macs[4]).append(macs[3]).append(macs[2])
                .append(macs[1]).append(macs[0])
                .append("0102030405060708090a").toString();
        int len = SecurityNDK.formatCmd(dataTime,dataLen, HexUtil.hexStringToBytes(macEndian), HexUtil.hexStringToBytes(key),data);
        byte[] cmd = new byte[len];
        System.arraycopy(data, 0, cmd, 0, len);
        String inputStr = HexUtil.formatHexString(cmd);
        if(inputStr != null)
            EvtatorBleManager.getInstance().sendData("Set RTC",inputStr);
        sendCmd = 2;
    }
}
