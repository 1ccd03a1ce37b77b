/*
 * Bridges a web page shown in the inherited WebView to Bluetooth LE device control and to mesh
 * firmware upgrade. The page sends commands that arrive in onRevJsCmd as an action name plus a
 * data string. Each command is routed to the EvtatorBleManager or UpgradeMeshManager singleton,
 * and most calls are posted to the UI thread. Results come back through the listener callbacks
 * lower down, where they are wrapped in a BleWebCmd, turned into JSON and pushed to the page
 * through the "androidToJs" function. The activity registers itself with both managers in onCreate
 * and unregisters in onDestroy; back navigation also stops scanning and disconnects.
 */
package com.evtator.smartpark_as;

import android.os.Bundle;
import android.util.Log;

import com.evtator.smartpark_as.beans.BleWebCmd;
import com.evtator.smartpark_as.beans.Prog;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.update.AppVersionDetailBean;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeMeshManager;
import com.evtator.smartpark_as.webViewWrapper.AndroidToJs;
import com.evtator.smartpark_as.webViewWrapper.PayWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeWebActivity extends PayWebViewActivity implements IBleManagerListener,UpgradeMeshManager.IUpgradeMeshManagerListener{

    private String Tag = "ChargeWebActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static context is assigned before the other manager calls below, so it is in place
        // when the connect service is initialized and the scan is configured.
        EvtatorBleManager.mContext = getApplicationContext();
        EvtatorBleManager.getInstance().initBleConnectService(getApplication());
        EvtatorBleManager.getInstance().startBleScanConfig(this);
        // Registration is undone in onDestroy, onBackPressed and onBackFinish; removal may
        // therefore run more than once for the same activity.
        EvtatorBleManager.getInstance().addBleManagerListener(this);

        // The upgrade manager holds a single listener field, so assigning it replaces whatever
        // listener was set before and routes every upgrade callback here.
        UpgradeMeshManager.getInstance().iUpgradeMeshManagerListener = this;

    }

    @Override
    protected void onDestroy(){
        EvtatorBleManager.getInstance().removeBleManagerListener(this);
        // The field is cleared only if it still points at this activity, so a newer instance that
        // has since taken the field keeps receiving callbacks.
        if (UpgradeMeshManager.getInstance().iUpgradeMeshManagerListener == this) {
            UpgradeMeshManager.getInstance().iUpgradeMeshManagerListener = null;
        }
        super.onDestroy();
        Log.d(Tag,"onDestroy");

    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.d(Tag,"onStop");
        destroyWebview();

        reportConnnectInfo("onStop","","");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Every resume sends an onConnectInfo message with state "onResume" and an empty mac and
        // stack version.
        reportConnnectInfo("onResume","","");
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Teardown order is: unregister, stop scanning, disconnect, then report "exit" to the
        // page; onBackFinish repeats the same teardown without the exit report.
        EvtatorBleManager.getInstance().removeBleManagerListener(this);
        EvtatorBleManager.getInstance().stopBle();
        EvtatorBleManager.getInstance().disconnect();
        reportConnnectInfo("exit","","");
    }

    @Override
    public void onBackFinish() {
        super.onBackFinish();
        Log.d(Tag,"onBackFinish");
        EvtatorBleManager.getInstance().removeBleManagerListener(this);
        EvtatorBleManager.getInstance().stopBle();
        EvtatorBleManager.getInstance().disconnect();
    }

    /**
     * Builds an "onLeScan" message that carries the mac and rssi, with empty state and stack
     * version, and posts it to the UI thread because the WebView is touched there.
     */
    void reportBleScan(String mac,int rssi){
        String exeCode = "onLeScan";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleWebCmd webCmd = new BleWebCmd(exeCode,"", mac,rssi,"");
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        // A null result from the page is only logged; the message is not resent.
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        }
                    }
                });
            }});

    }

    /**
     * Wraps one received hex payload in an "onBleRecv" message, using the two-argument BleWebCmd
     * constructor.
     */
    void reportBleRevData(String data){
        String exeCode = "onBleRecv";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleWebCmd webCmd = new BleWebCmd(exeCode, data);
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        } else {
                            Log.d(Tag, "jsonCallback " + result);
                        }
                    }
                });
            }});

    }

    /**
     * Shared path for every state notification: the state string is the label the page sees, rssi
     * is always 0, and mac may be null, as when it is called from bleAvail.
     */
    void reportConnnectInfo(String state,String mac,String stackVersion){
        String exeCode = "onConnectInfo";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleWebCmd webCmd = new BleWebCmd(exeCode,state,mac,0,stackVersion);
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        } else {
                            Log.d(Tag, "jsonCallback " + result);
                        }
                    }
                });
            }});

    }

    /**
     * The action strings are distinct, so at most one branch runs for a given action, even though
     * "rawFunc" and the two if/else chains are separate tests.
     */
    @Override
    public void onRevJsCmd(final String action,final String data){
        Log.d(Tag,"onRevJsCmd :"+action+" data :"+data);

        // For rawFunc, data must be a JSON object; its funcname picks the upgrade step, any other
        // funcname is ignored, and malformed JSON is only printed, with no reply to the page.
        if(action.equals("rawFunc")){
            try {
                JSONObject cmdHex = new JSONObject(data);
                BleWebCmd webCmd = new BleWebCmd(cmdHex);
                if("upgradeGetFile".equals(webCmd.getFuncname())){
                    // For upgradeGetFile the args field holds the device mac, and the version
                    // comes from its own field.
                    final String mac = webCmd.getArgs();
                    final String version = webCmd.getVersion();
                    Log.d(Tag, "upgradeGetFile mac:" + mac);
                    // Called directly on the caller's thread, unlike readMesh, which is posted to
                    // the UI thread.
                    UpgradeMeshManager.getInstance().getPL2112File(mac,version);
                }else if("upgradeReadFile".equals(webCmd.getFuncname())){
                    // For upgradeReadFile the args field carries the slots string, which is passed
                    // to readMesh unparsed.
                    final String slots = webCmd.getArgs();
                    Log.d(Tag, "upgradeReadFile slots:" + slots);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeMeshManager.getInstance().readMesh(slots);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(action.equals("startBleScan")){
            runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    // Scans started from the page always use the PL2112 scan mode.
                    EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.PL2112);
                }
            });

        }else if(action.equals("stopBleScan")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvtatorBleManager.getInstance().stopBle();
                }
            });

        }else if(action.equals("connect")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For connect, data is not parsed as JSON: the whole string is used as the
                    // target mac.
                    EvtatorBleManager.getInstance().connectForMac(data);
                }
            });

        }
        if(action.equals("disconnect")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvtatorBleManager.getInstance().disconnect();
                }
            });

        }else if(action.equals("checkBleAdapter")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvtatorBleManager.getInstance().checkAdapter();
                }
            });

        }else if(action.equals("sendCmd")){
            try {
                // Parsing happens before anything is posted, so malformed JSON never reaches
                // sendData.
                JSONObject cmdHex = new JSONObject(data);
                final BleWebCmd cmd = new BleWebCmd(cmdHex);
                Log.d(Tag,"cmd :"+cmd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The funcname and args taken from the page's JSON go straight through to
                        // sendData.
                        EvtatorBleManager.getInstance().sendData(cmd.getFuncname(),cmd.getArgs());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }






    @Override
    protected void subClassInit(){
        super.subClassInit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty permissions array returns early without forwarding the result to the manager or
        // calling super.
        if(permissions.length == 0){
            return;
        }
        EvtatorBleManager.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void scanNearDevice(BleNearDevice device, String mac, int rssi, int stackVersion) {
        // Null devices are dropped; only mac and rssi reach the page, and stackVersion is not
        // forwarded.
        if(device!=null){
            Log.d(Tag,"scanNearDevice "+device.bleDevice.getName());
            reportBleScan(mac, rssi);
        }
    }

    @Override
    public void bleAvail(boolean avail) {
        Log.d(Tag,"bleAvail "+avail);
        // The boolean becomes one of two state strings, and mac is passed as null in both cases.
        if(avail){
            reportConnnectInfo("bleAdapter_available",null,"");
        }else{
            reportConnnectInfo("bleAdapter_unavailable",null,"");
        }
    }

    @Override
    public void onConnectInfo(String action,String macAddr,String stackVersion) {
        Log.d(Tag,"onConnectInfo "+action);
        // Only "connected" and "connectFail" are forwarded; other actions are only logged, and the
        // stack version is sent only on a successful connection.
        if("connected".equals(action)){
            reportConnnectInfo("connected",macAddr,stackVersion);
        }else if("connectFail".equals(action)){
            reportConnnectInfo(action,macAddr,"");
        }
    }

    @Override
    public void onConnectFail(String mac) {
        Log.d(Tag,"onConnectFail ");
        // Reports the same "connectFail" state as the onConnectInfo path, so the page sees a
        // single failure label.
        reportConnnectInfo("connectFail",mac,"");
    }

    @Override
    public void onRevData(String macAddr,String hexValue) {
        Log.d(Tag,"onRevData "+macAddr+" hex:"+hexValue);
        // The mac address is not forwarded: the page receives only the hex payload.
        reportBleRevData(hexValue);
    }


    @Override
    public void onGetBins(List<AppVersionDetailBean> filterBeans) {
        Log.d(Tag,"onGetBins ");
        // The list reference, not a copy, is captured for the posted Runnable.
        final List<AppVersionDetailBean> fbeans = filterBeans;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both onGetBins and onGetFile report under the state "getverisonSuccess", spelled
                // as here; this message differs in carrying a progs array.
                BleWebCmd webCmd = new BleWebCmd("onConnectInfo","getverisonSuccess","",0,"");
                List<Prog> progs = new ArrayList<>();
                for(AppVersionDetailBean bean:fbeans){
                    Prog prog = new Prog();
                    // Only non-null bean fields are copied; the rest keep the Prog defaults, so
                    // each bean still yields exactly one Prog.
                    if(bean.fileMode!=null){
                        prog.setFileMode(bean.fileMode);
                    }
                    if(bean.fileType!=null){
                        prog.setFiletype(bean.fileType);
                    }
                    if(bean.size!=null){
                        prog.setSize(bean.size);
                    }
                    if(bean.version!=null){
                        prog.setVersion(bean.version);
                    }
                    if(bean.meshSlots!=null){
                        prog.setMeshSlots(bean.meshSlots);
                    }
                    if(bean.md5!=null){
                        prog.setMd5(bean.md5);
                    }
                    progs.add(prog);
                }
                // For example, two beans give a progs array of length two; an empty list leaves
                // progs unset, so the message carries only the state.
                if(progs.size()>0){
                    webCmd.setProgs(progs.toArray(new Prog[0]));
                }
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                Log.d(Tag,"cmdHex :"+jsonStr);
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        } else {
                            Log.d(Tag, "jsonCallback " + result);
                        }
                    }
                });
            }});


    }

    @Override
    public void onGetFile(String version, String size, String stackVersion,String stackSize) {
        Log.d(Tag,"onGetFile ");
        // The parameters are copied into final locals so that the anonymous Runnable can capture
        // them.
        final String  version1 = version;
        final String  size1 = size;
        final String  stackVersion1 = stackVersion;
        final String  stackSize1 = stackSize;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The file details travel as version, size, stack version and stack size fields on
                // a message with the same state as onGetBins.
                BleWebCmd webCmd = new BleWebCmd("onConnectInfo","getverisonSuccess","",0,"");
                webCmd.setVersion(version1);
                webCmd.setSize(size1);

                webCmd.setStackVerison(stackVersion1);
                webCmd.setStackSize(stackSize1);
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        } else {
                            Log.d(Tag, "jsonCallback " + result);
                        }
                    }
                });
            }});
    }

    @Override
    public void onReadMesh(String hexContent) {
        Log.d(Tag,"onReadMesh ");
        final String  hexContent1 = hexContent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mesh read results use the state "getverisonFileReadSuccess", with the hex
                // content attached as the message's content field.
                BleWebCmd webCmd = new BleWebCmd("onConnectInfo","getverisonFileReadSuccess","",0,"");
                webCmd.setContent(hexContent1);
                JSONObject cmdHex = webCmd.toJsonObject();
                String jsonStr = cmdHex.toString();
                AndroidToJs.sendToJs(webView, "androidToJs", jsonStr, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String result) {
                        if (null == result) {
                            Log.d(Tag, "jsonCallback fail!");
                        } else {
                            Log.d(Tag, "jsonCallback " + result);
                        }
                    }
                });
            }});
    }
}
