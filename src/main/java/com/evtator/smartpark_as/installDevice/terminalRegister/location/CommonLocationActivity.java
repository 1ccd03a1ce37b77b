/*
 * Drives the location and Bluetooth steps of a device install. It collects the install location as
 * a chain of selections: the city from a Baidu location fix or a typed city, then the school,
 * install place, teacher, business type, equipment type and door type. Each list comes from an
 * HTTP request and is picked in a shared CitySelectPopupWindow. The selections are shown as rows
 * built from titleIds. The terminal is reached either over classic Bluetooth, where
 * BluetoothChatService posts results to mHandler, or over BLE through BleManager. Results are
 * stored on the RegisterTools singleton. Selections depend on each other: a school needs a city,
 * an install place needs a school, and a teacher needs an install place. Changing an earlier step
 * clears the later ones.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.BleLog;
import com.clj.fastble.utils.HexUtil;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.bt.DataParser;
import com.evtator.smartpark_as.installDevice.commomPage.CustomTitleActivity;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.terminalRegister.PlatformDeviceInfo;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.TerminalDeviceInfo;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity meant to be extended. Subclasses fill titleIds in initTitles and may override the
 * empty hooks declared below. The selection fields are package-private or protected so subclasses
 * can read them when registering.
 */
public class CommonLocationActivity extends CustomTitleActivity {

    protected LocationListAdapter locationAdapter;
    protected ListView locationList;

    protected TextView terminalInfoTextview;
    protected BleDevice bleDevice;
    /**
     * Receives BluetoothChatService callbacks once startConnectBluetooth has passed it in. what 4
     * is a successful connection, 5 is a failed one, and 2 carries a Bundle whose "action" string
     * names the reply and whose "data" string is parsed by DataParser.parseData2Map. The Handler
     * is built with no Looper argument, so it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 4){
                Log.i(TAG, "蓝牙连接成功!");
                // Install types 6, 10, 12 and 13 only show the connected toast. Every other type
                // starts terminal registration, whose reply comes back as a what 2 message with
                // action "terminal_reg_start_ack".
                if(RegisterTools.getInstance().getInstallAppType() == 6
                        || RegisterTools.getInstance().getInstallAppType() == 10
                        || RegisterTools.getInstance().getInstallAppType() == 12
                        || RegisterTools.getInstance().getInstallAppType() == 13){
                    Toast.makeText(mContext, R.string.bt_connect_info_1, Toast.LENGTH_SHORT).show();
                }else{
                    BluetoothChatService mBluetoothChatService = BluetoothChatService.getInstance();
                    Bundle data = new Bundle();
                    data.putString("action", "terminal_reg_start");
                    mBluetoothChatService.terminal_reg_start(data);
                }

            }

            // A failed connection clears the connection flag and cancels the guard timer, so a
            // later startBuletoothTimer starts from a clean state.
            if(msg.what == 5){
                isBtConnect = false;
                stopBuletoothTimer();
                Log.i(TAG, "蓝牙连接失败!");
                Toast.makeText(mContext, R.string.bt_connect_info_2, Toast.LENGTH_SHORT).show();
            }

            // Every what 2 message must carry an "action" string, because equals is called on it
            // directly. Several actions are tested in turn, but each message matches at most one
            // of them.
            if(msg.what == 2){
                Map<String, String> map;
                Bundle data = msg.getData();
                String action = data.getString("action");

                //终端主动注册响应处理，服务器注册成功，开始读取终端信息
                if(action.equals("terminal_reg_start_ack")){
                    map = DataParser.parseData2Map(data.getString("data"));
                    String sResult = map.get("result");
                    // A reply with no "result" entry is dropped. isBtConnect keeps whatever value
                    // it had before.
                    if(sResult == null){
                        return;
                    }

                    Log.i(TAG, sResult);

                    //终端主动注册终端信息获取
                    if("success".equals(sResult)){
                        isBtConnect = true;
                        Log.i(TAG, "terminal_reg_start_ack success!");
                        Toast.makeText(mContext, R.string.bt_connect_info_1, Toast.LENGTH_SHORT).show();
                        RegisterTools registerTool = RegisterTools.getInstance();
                        // Sends "terminal_info_req". The answer arrives later in this same handler
                        // as "terminal_info_ack".
                        getTerminalInfo();
                    }else {
                        isBtConnect = false;
                    }
                }
                //终端主动注册终端信息响应处理
                if(action.equals("terminal_info_ack")){
                    // The info reply ends the wait, so the guard timer is stopped here and the
                    // text view is hidden until it is rebuilt below.
                    isGetingTerminalInfo = false;
                    stopBuletoothTimer();
                    terminalInfoTextview.setVisibility(View.GONE);
                    Log.i(TAG, "terminal_info_ack");
                    String strData = data.getString("data");
                    Log.i(TAG, "terminal_info_ack:"+strData);
                    Map<String,String> terminalMap = DataParser.parseData2Map(strData);
                    Log.i(TAG, terminalMap.toString());
                    TerminalDeviceInfo terminalInfo = new TerminalDeviceInfo();
                    terminalInfo.type = terminalMap.get("type");
                    terminalInfo.id = terminalMap.get("id");
                    terminalInfo.lan_mac = terminalMap.get("lan_mac");
                    terminalInfo.wifi_mac = terminalMap.get("wifi_mac");
                    terminalInfo.bt_mac = terminalMap.get("bt_mac");
                    terminalInfo.ap_name = terminalMap.get("ap_name");
                    terminalInfo.ap_key = terminalMap.get("ap_key");
                    terminalInfo.ap_ip = terminalMap.get("ap_ip");
                    terminalInfo.ip = terminalMap.get("ip");
                    terminalInfo.line = terminalMap.get("line");
                    terminalInfo.wifi_ap = terminalMap.get("wifi_ap");
                    terminalInfo.s1701_data_state = terminalMap.get("s1701_data_state");
                    terminalInfo.iotCardnumber = terminalMap.get("iccid");
                    // If the terminal reports no Bluetooth MAC, or an empty one, the MAC that
                    // RegisterTools used for the connection is used instead.
                    if(terminalInfo.bt_mac == null || terminalInfo.bt_mac.length() == 0){
                        terminalInfo.bt_mac = RegisterTools.getInstance().getTerminalBtMac();
                    }
                    // The terminal info is stored on the singleton before the id check, so later
                    // steps see it even when nothing is displayed.
                    RegisterTools.getInstance().terminalInfo = terminalInfo;
                    
                    if(terminalInfo.id == null)
                        return;
                    // Removing every '0' checks whether the id has any non-zero character. For
                    // example, "000000" becomes "" and the panel stays hidden, while "001230"
                    // becomes "123" and is shown.
                    String sId = terminalInfo.id.replace("0","");
                    if(sId.length() != 0){
                        // Each field is added only when the terminal reported it. Line breaks are
                        // written as "\n" and turned into <br> later, so Html.fromHtml keeps them.
                        String sText = "设备ID:"+terminalInfo.id;

                        if(terminalInfo.type != null)
                            sText += "  型号:" + terminalInfo.type;
                        if(terminalInfo.lan_mac != null)
                            sText+= "\nLAN MAC:" + terminalInfo.lan_mac;
				if(terminalInfo.wifi_mac != null)
					sText+= "\nWIFI MAC:" + terminalInfo.wifi_mac;
				if(terminalInfo.bt_mac != null)
					sText+= "\n蓝牙MAC:" + terminalInfo.bt_mac;
				if(terminalInfo.ap_name != null)
					sText+= "\nHostAP:" + terminalInfo.ap_name;
				if(terminalInfo.ap_ip != null)
					sText+= "  IP:" + terminalInfo.ap_ip;
				if(terminalInfo.ap_key != null)
					sText+= "  Key:" + terminalInfo.ap_key;
				if(terminalInfo.ip != null)
					sText+= "\nIP:" + terminalInfo.ip;
				// A "line" value other than cable, wifi, 4G or gprs leaves the connection-mode
				// label with nothing after it.
				if(terminalInfo.line!= null) {
					sText += "\n连网方式:";
					if(terminalInfo.line.equalsIgnoreCase("cable")){
						sText += "有线网络连接";
					}
					if(terminalInfo.line.equalsIgnoreCase("wifi")){
						sText += "无线网络连接";
						if(terminalInfo.wifi_ap != null)
							sText += "  wifi_ap:" + terminalInfo.wifi_ap;
					}
					if(terminalInfo.line.equalsIgnoreCase("4G")){
						sText += "4G";
					}
					if(terminalInfo.line.equalsIgnoreCase("gprs")){
						sText += "gprs";
					}
				}
                        if(terminalInfo.iotCardnumber != null) {
                            sText += "\n物联网卡号:" + terminalInfo.iotCardnumber;
                        }
                        // Each character position maps to one data set, from index 0 to 3. '0'
                        // shows a red "无" and any other character shows a green "有". Characters
                        // past index 3 are ignored. For example, "1010" marks sets 0 and 2 green
                        // and sets 1 and 3 red.
                        if (terminalInfo.s1701_data_state != null){
                            sText += "\n数据状态:";
                            char[] mystring = terminalInfo.s1701_data_state.toCharArray();
                            String color;
                            String state;
                            for(int i = 0;i < mystring.length;i++){
                                if(mystring[i] == '0'){
                                    color = "#FF0000";
                                    state = "无";
                                }else {
                                    color = "#00FF00";
                                    state = "有";
                                }
                                switch (i){
                                    case 0: sText += String.format("学生列表(<font color='%s'>%s</font>),",color,state);break;
                                    case 1: sText += String.format("课表(<font color='%s'>%s</font>),",color,state);break;
                                    case 2: sText += String.format("老师列表(<font color='%s'>%s</font>),",color,state);break;
                                    case 3: sText += String.format("作息时间(<font color='%s'>%s</font>),",color,state);break;
                                }
                            }
                        }
                        // Html.fromHtml treats raw newlines as whitespace, so they are converted
                        // to <br> before parsing.
                        sText = sText.replace("\n","<br>");
                        Spanned str = Html.fromHtml(sText);
                        Log.v(TAG,str.toString());
                        terminalInfoTextview.setVisibility(View.VISIBLE);
                        terminalInfoTextview.setText(str);
                    }
                }

                // Keyboard and audio replies carry a "name" entry. The matching handler closes the
                // wait dialog and timer started by sendRequestKeyboard or sendRequestAudio, then
                // refreshes the rows.
                if(action.equals("connect_btkeyboard_ack")){
                    String sName = DataParser.parseData2Map(data.getString("data")).get("name");
                    if(sName == null)
                        return;
                    onS1909KeyboardNameGetted(sName);
                }

                if(action.equals("connect_btaudio_ack")){
                    String sName = DataParser.parseData2Map(data.getString("data")).get("name");
                    if(sName == null)
                        return;
                    onS1909AudioNameGetted(sName);
                }

            }
        }
    };

    /**
     * These are empty hooks for subclasses. MyLocationListenner calls onLocationGet and
     * updateProvinceCode after each fix, and getCitys calls updateProvinceCode after a successful
     * load.
     */
    public void gotoNetworkSetting(){}
    protected void onLocationGet(){}
    public void updateProvinceCode(){}

    /**
     * Runs first in onCreate's setup chain. A subclass fills titleIds here, and
     * updateLocationListView turns each entry into one row.
     */
    public void initTitles(){
    }

    protected  Context mContext;
    protected CitySelectPopupWindow selectPopupWin;
    public View parentLayout;
    /**
     * timer and timerTask guard the Bluetooth info request. timerKey and timerTaskKey guard the
     * keyboard or audio request, and progressDialog1 is the dialog shown during that request.
     */
    protected TimerTask timerTask;
    protected Timer timer;
    protected TimerTask timerTaskKey;//keyboard
    protected Timer timerKey;
    protected ProgressDialog progressDialog1;
    SharedPreferences sp;

    /**
     * The lowercase form is passed to BleManager in openNotify and to stopNotify in onDestroy.
     */
    public static final String SERVICE_UUID = "00000000-000F-000E-000E-000000000000"
            .toLowerCase();

    /**
     * firstLetter has 23 letters and secPosValueList has 24 ascending boundaries. Letter i covers
     * values from secPosValueList[i] up to, but not including, secPosValueList[i+1]. The table has
     * no entry for i, u or v.
     */
    public static final char[] firstLetter = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x',
            'y', 'z'};
    public static final int[] secPosValueList = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027,
            4086, 4390, 4558, 4684, 4925, 5249, 5600};
    /**
     * convert subtracts this from each GBK byte before combining the two bytes into one lookup
     * value.
     */
    public static final int GB_SP_DIFF = 160;

    /**
     * The keys are prefixed with the merchant id when MemoryUserInfo.merchantInfo is set while
     * this instance is being constructed. They are computed once per instance, and the save
     * methods below write them to the "config" preferences file.
     */
    String StrSiteID = (MemoryUserInfo.merchantInfo !=null) ? MemoryUserInfo.merchantInfo.getMerchantId() + "installSiteID":"installSiteID";
    String StrSiteName = (MemoryUserInfo.merchantInfo !=null) ? MemoryUserInfo.merchantInfo.getMerchantId() +"installSiteName":"installSiteName";
    String StrPwr = (MemoryUserInfo.merchantInfo !=null) ? MemoryUserInfo.merchantInfo.getMerchantId() +"installBestPwr" :"installBestPwr";
    String StrPowerLight = (MemoryUserInfo.merchantInfo !=null) ? MemoryUserInfo.merchantInfo.getMerchantId() +"installPowerLight" :"installPowerLight";
    
    /**
     * Returns one character per input character. ASCII letters are copied as they are, other ASCII
     * characters become 'z', and wider characters go through getFirstLetter. For example, "Ab1"
     * gives "Abz" and "" gives "". A null argument fails on the first equals call.
     */
    public String getInitial(String str) {
        if (str.equals("晏"))//读成yan而不是wan
        {
            return "Yan";
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            /** 英文字母 **/
            if (ch >= 'a' && ch <= 'z') {
                buffer.append(String.valueOf(ch));
            } else if (ch >= 'A' && ch <= 'Z') {
                buffer.append(String.valueOf(ch));
            } else if (ch >> 7 == 0) {/** 非汉字 **/
                buffer.append("z");
            } else {/** 汉字 **/
                // getFirstLetter returns null when the GBK encoding is a single byte, and convert
                // returns '-' when no range matches. Only the null case falls back to 'z'.
                Character ch1 = getFirstLetter(ch);
                char ch2 = ch1 != null ? ch1.charValue() : 'z';
                buffer.append(String.valueOf(ch2));
            }
        }
        return buffer.toString();
    }

    /**
     * Encodes the character in GBK. A first byte in the range 1 to 127 is treated as a plain
     * single-byte character and gives null. Anything else is handed to convert. If GBK were
     * unavailable, the exception is logged and null is returned.
     */
    public static Character getFirstLetter(char ch) {
        byte[] uniCode = null;
        try {
            uniCode = String.valueOf(ch).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        if (uniCode[0] < 128 && uniCode[0] > 0) {
            return null;
        } else {
            return convert(uniCode);
        }
    }

    /**
     * Changes the array in place and needs at least two bytes. Java bytes are signed, so each
     * subtraction wraps modulo 256. For example, 0xB0 (-80) becomes 16 and 0xA1 becomes 1, giving
     * 16 * 100 + 1 = 1601. That value lies in the first range and yields 'a'. When no range
     * matches, the result stays '-'.
     */
    public static char convert(byte[] bytes) {
        char result = '-';
        int secPosValue = 0;
        int i;
        for (i = 0; i < bytes.length; i++) {
            bytes[i] -= GB_SP_DIFF;
        }
        secPosValue = bytes[0] * 100 + bytes[1];
        // The loop stops at i = 22, so i + 1 reaches index 23, the last boundary.
        for (i = 0; i < 23; i++) {
            if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
                result = firstLetter[i];
                break;
            }

        }

        return result;
    }



    /**
     * Registered in initSetting for two actions. Only "network error" shows a toast; "permission
     * check error" is received but produces nothing.
     */
    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("network error"))
                Toast.makeText(mContext, "网络出错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a Baidu location fix. It fills the province, city and district fields, stores both
     * coordinate systems, and triggers the dependent UI updates.
     */
    public class MyLocationListenner implements BDLocationListener {

        public void onReceivePoi(BDLocation arg0) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            Log.i(TAG, "纬度：" + location.getLatitude() + ",经度：" + location.getLongitude());
            String cityCode = location.getCityCode();
            currentProvince = location.getProvince();
            currentCity = location.getCity();
            currentStreet = location.getDistrict();
            // GPSUtil.bd09_To_Gcj02 returns latitude at index 0 and longitude at index 1. The raw
            // Baidu values are kept separately because showLocationMap passes those to
            // LocationMapActivity.
            double gcjLocation[] = GPSUtil.bd09_To_Gcj02(location.getLatitude(), location.getLongitude());
            currentLatitude = gcjLocation[0];
            currentLongitude = gcjLocation[1];
            Log.i(TAG, "转换后纬度：" + currentLatitude + ",转换后经度：" + currentLongitude);
            
            baiduLatitude = location.getLatitude();
            baiduLongitude = location.getLongitude();
            // The client is stopped after the first usable fix. Without this, the 5000 ms scan
            // span set in setLocationOption would keep delivering fixes.
            mLocationClient.stop();
            // Stale selections are cleared before the rows are rebuilt, so a city change shows
            // empty school, install-place and teacher rows.
            updateInstallInfoByLocation();
            updateLocationListView();
            onLocationGet();
            // needShowMap is a one-shot request. It is reset before the map opens, so only the
            // next fix after it is set opens LocationMapActivity.
            if (needShowMap) {
                needShowMap = false;
                showLocationMap();

            }
            updateProvinceCode();
        }
    }
    protected MyLocationListenner myListener;
    protected LocationClient mLocationClient;
    /**
     * Of these request codes, only REQUEST_CODE_GROUP_SELECT is handled in onActivityResult.
     */
    public int REQUEST_CODE_INTERNET = 0;
    public int REQUEST_CODE_WIFI = 1;
    public int REQUEST_CODE_GROUP_SELECT = 3;

    protected SDKReceiver mReceiver;

    /**
     * These lists cache server results between popups. businesstypeArrayList and
     * equipmentTypeArrayList are fetched only while empty. schoolArrayList is refetched when the
     * city changes. officeArrayList is rebuilt on every install-place fetch.
     */
    protected ArrayList<SelectGroupInfo> schoolArrayList = new ArrayList<SelectGroupInfo>();
    protected ArrayList<SelectGroupInfo> officeArrayList = new ArrayList<SelectGroupInfo>();
    protected ArrayList<SelectGroupInfo> teacherArrayList = new ArrayList<SelectGroupInfo>();
    protected ArrayList<SelectGroupInfo> businesstypeArrayList = new ArrayList<SelectGroupInfo>();
    protected ArrayList<SelectGroupInfo> equipmentTypeArrayList = new ArrayList<SelectGroupInfo>();
    protected ArrayList<SelectGroupInfo> doorTypes = new ArrayList<SelectGroupInfo>();

    /**
     * initSetting starts locating only when locateWhenLauch is true. When
     * updateGroupUIWhenRelocate is false, a fix in a new city keeps the current install place and
     * clears only the school and teacher.
     */
    protected boolean locateWhenLauch = true;
    protected boolean updateGroupUIWhenRelocate = true;
    
    private String TAG = "CommonLocationActivity";
    
    protected ArrayList<TitleInfo> titleIds = new ArrayList<TitleInfo>();

    /**
     * A preferences file kept apart from "config". initSetting reads the last city and school from
     * it, and saveLocationInfo writes them.
     */
    protected String SHARED_DB = "last_location_info";
    protected String LAST_CITY = "city";
    protected String LAST_SCHOOL_ID = "school_id";
    protected String LAST_SCHOOL_NAME = "school_name";
    protected SharedPreferences mSharedPreferences;

    //地址下拉框添加数据
    public ArrayList<SelectGroupInfo> provinceArrayList = new ArrayList<SelectGroupInfo>();
    public ArrayList<SelectGroupInfo> cityArrayList = new ArrayList<SelectGroupInfo>();
    public ArrayList<SelectGroupInfo> districtArrayList = new ArrayList<SelectGroupInfo>();
    /**
     * These values pick which list getCitys clears and fills.
     */
    protected final int LEVEL_PROVINCE = 0;
    protected final int LEVEL_CITY = 1;
    protected final int LEVEL_DISTRICT = 2;
    String currentProvince = null;
    String currentCity = null;
    String currentDetailAddress = null;
    String currentStreet = null;
    String lastCity = null;
    String currentLine = "";
    String currentRemark = null;
    String currentMaxwatt = null;
    String currentLampLight = null;
    String phoneNum = null;
    SelectGroupInfo mCurrentSchoolInfo = null;
    SelectGroupInfo mLastSchoolInfo = null;
    SelectGroupInfo mCurrentOfficeInfo = null;
    SelectGroupInfo mCurrentTeacherInfo = null;
    SelectGroupInfo mSelectBusinessType = null;
    SelectGroupInfo mSelectEquipmentType = null;
    SelectGroupInfo mSelectDoorType = null;
    SelectGroupInfo mCurrentProvinceInfo = null;
    SelectGroupInfo mCurrentCodeCityInfo = null;
    SelectGroupInfo mCurrentCodeStreetInfo = null;
    /**
     * isBtConnect follows the state of the current Bluetooth link. isGetingTerminalInfo is cleared
     * when the info reply arrives. The two timer flags are true only while their TimerTask is
     * scheduled.
     */
    protected boolean isBtConnect = false;
    protected boolean isGetingTerminalInfo = false;
    protected boolean isRegisting = false;
    /**
     * Given in milliseconds, so the Bluetooth guard timer runs for 40 seconds.
     */
    protected int bluetoothConnectDuration = 40*1000;
    protected boolean isBluetoothTimerStarting = false;
    protected boolean isSendMsgTimerStarting = false;

    /**
     * Sends the raw Baidu coordinates, not the converted GCJ-02 ones. Both stay -1 until the first
     * fix.
     */
    protected void showLocationMap(){
        Intent toMapIntent = new Intent(this, LocationMapActivity.class);
        toMapIntent.putExtra("latitude", baiduLatitude);
        toMapIntent.putExtra("longitude", baiduLongitude);
        startActivity(toMapIntent);
    }

    /**
     * The caller's context preferences file "config" is opened on each call. commit writes
     * synchronously, so the values can be read back as soon as this returns.
     */
    public void saveSiteIdAndName(String str1,String str2){
        sp = mContext.getSharedPreferences("config", MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(StrSiteID, str1);  
        editor.putString(StrSiteName, str2);
        editor.commit();//提交修改
    }

    public void savePwr(String str1){
        sp = mContext.getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(StrPwr, str1);
        editor.commit();//提交修改
    }

    public void savePowerLight(String str1){
        sp = mContext.getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(StrPowerLight, str1);
        editor.commit();//提交修改
    }
    
    /**
     * The Baidu SDK is initialised before the layout is inflated. The two door types are appended
     * on each onCreate. For install types 6, 10 and 12, a BLE device is built from the MAC held in
     * RegisterTools. getRemoteDevice throws IllegalArgumentException for a malformed MAC, so that
     * value must be valid here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location);
        mContext = this;
        doorTypes.add(new SelectGroupInfo("自动门",1));
        doorTypes.add(new SelectGroupInfo("非自动门",0));
        if(RegisterTools.getInstance().getInstallAppType() == 6
                || RegisterTools.getInstance().getInstallAppType() == 10
                || RegisterTools.getInstance().getInstallAppType() == 12){
            LogHelper.d("init ");
            BleManager.getInstance().init(getApplication());
            BleManager.getInstance()
                    .enableLog(true)
                    .setOperateTimeout(5000);
            BluetoothAdapter sName = BluetoothAdapter.getDefaultAdapter();
            Log.e(TAG, "mac:"+RegisterTools.getInstance().getTerminalBtMac());
            BluetoothDevice device = sName.getRemoteDevice(RegisterTools.getInstance().getTerminalBtMac());
            bleDevice = new BleDevice(device);
            Log.e(TAG, "转换后的mac地址:"+device.getAddress());

        }
        // initView runs before initSetting, so the list view exists before the location callback
        // or a restored school triggers updateLocationListView.
        initTitles();
        initView();
        initSetting();
        initCitySelectPopupWindow();
    }

    /**
     * Only the install-place picker started by onEditorLocationClicked is handled. For that
     * request code the result Intent must not be null. A "select_group_id" of -1 means nothing was
     * chosen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,  resultCode, data);
        if (requestCode == REQUEST_CODE_GROUP_SELECT) {
            int selId = data.getIntExtra("select_group_id", -1);
            if (selId != -1) {
                mCurrentOfficeInfo = new SelectGroupInfo();
                mCurrentOfficeInfo.setSid(selId);
                mCurrentOfficeInfo.setName(data.getStringExtra("select_group_name"));
                updateLocationListView();
                checkIfDeviceInstalled(mCurrentOfficeInfo);
            }
        }
    }

    /**
     * The service is given this activity's handler before connecting, so the connection results
     * arrive as what 4 or what 5 in mHandler.
     */
    public void startConnectBluetooth(){
        BluetoothChatService mBluetoothChatService = BluetoothChatService.getInstance();
        mBluetoothChatService.init(this, mHandler);
        Log.e(TAG, "mac:"+RegisterTools.getInstance().getTerminalBtMac());
        mBluetoothChatService.connectBlueMACDevice(RegisterTools.getInstance().getTerminalBtMac());
    }

    /**
     * Subscribes to the characteristic through BleManager. Incoming data is only logged. This is
     * called from onConnectSuccess.
     */
    void openNotify() {
        BleManager.getInstance().notify(bleDevice, SERVICE_UUID, CHARACTERISTIC_WRITE_UUID, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                LogHelper.d("打开通知操作成功");
            }

            @Override
            public void onNotifyFailure(final BleException exception) {
                LogHelper.d("打开通知操作失败");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                LogHelper.d("收到回复数据啦");
            }
        });
    }

    /**
     * Uses the bleDevice built in onCreate, which is assigned only for install types 6, 10 and 12.
     * Every failure or disconnect clears isBtConnect.
     */
    public void startBleConnect(){
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "开始连接");
            }

            @Override
            public void onConnectFail(BleException exception) {
                isBtConnect = false;
                Toast.makeText(mContext, R.string.bt_connect_info_2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                isBtConnect = false;
                Toast.makeText(mContext, R.string.bt_connect_info_2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                isBtConnect = true;
                Toast.makeText(mContext, R.string.bt_connect_info_1, Toast.LENGTH_SHORT).show();
                openNotify();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                isBtConnect = false;
                Log.e(TAG, "连接中断"+isActiveDisConnected);
            }
        });
    }

    /**
     * Used together with SERVICE_UUID for both the notify subscription and stopNotify.
     */
    private final String CHARACTERISTIC_WRITE_UUID = "00000000-000E-000E-000E-000000000000"
            .toLowerCase();
    /**
     * The reply comes back through mHandler as "terminal_info_ack".
     */
    public void getTerminalInfo(){
        BluetoothChatService mBluetoothChatService = BluetoothChatService.getInstance();
        Bundle data = new Bundle();
        data.putString("action", "terminal_info_req");
        mBluetoothChatService.terminal_info_req(data);
    }

    public void setNormalMode(){
        HexUtil.hexStringToBytes(sendCmdData(5,"00060a1e"));
    }

    /**
     * Builds a hex frame: "aa", then a two-byte little-endian length, then the command byte, the
     * payload and a CRC byte. For cmdId 5 and "00060a1e", sendBuffer is "0500060a1e" (10 hex
     * characters), so len is 5. The result is "aa" + "0500" + "0500060a1e" + the CRC in hex. With
     * a null or empty payload, len stays 1, the command byte alone.
     */
    String sendCmdData( int cmdId, String data) {
        BleLog.d("sendCmdData");

        StringBuffer sendBuffer = new StringBuffer();
        sendBuffer.append(String.format("%02x", cmdId));

        int len = 1;
        if ((data != null) && !data.isEmpty()) {
            sendBuffer.append(data);
            len = sendBuffer.length() / 2;
        }

        // The CRC covers only the command byte and payload, not the frame head or length.
        byte crc = DataUtil.CRC_Table(HexUtil.hexStringToBytes(sendBuffer.toString()));

        String frameHead = "aa";

        // The low byte comes first. For example, len 5 gives "0500" and len 300 gives "2c01".
        String dataLen = String.format("%02x%02x",
                (len & 0x00ff), (len & 0xff00)>>8);

        String sendData = new StringBuffer()
                .append(frameHead)
                .append(dataLen)
                .append(sendBuffer.append(String.format("%02x", crc)).toString())
                .toString();

        return sendData;
    }
    /**
     * The wait dialog and 30 s timer are started before the request. A reply to
     * onS1909KeyboardNameGetted or the timeout then dismisses the dialog.
     */
    public void sendRequestKeyboard(){
        startSendMsgTimer(1);
        BluetoothChatService mBluetoothChatService = BluetoothChatService.getInstance();
        Bundle data = new Bundle();
        data.putString("action", "connect_btkeyboard_req");
        mBluetoothChatService.s1909_btkeyboard_req(data);
    }

    /**
     * Shown by subclasses through the list rows. It stays "" until a keyboard reply arrives.
     */
    public String connectKeyboardName = "";
    public void onS1909KeyboardNameGetted(String sName) {
        stopSendMsgTimer(true,1);
        connectKeyboardName = sName;
        updateLocationListView();
    }

    public void sendRequestAudio(){
        startSendMsgTimer(2);
        BluetoothChatService mBluetoothChatService = BluetoothChatService.getInstance();
        Bundle data = new Bundle();
        data.putString("action", "connect_btaudio_req");
        mBluetoothChatService.s1909_btkeyboard_req(data);
    }
    public String connectAudioName = "";
    public void onS1909AudioNameGetted(String sName){
        stopSendMsgTimer(true,2);
        connectAudioName = sName;
        updateLocationListView();
    }

    /**
     * A mytype of 1 shows the keyboard message; any other value shows the audio message. The
     * TimerTask runs on the Timer's own thread after 30 s and calls stopSendMsgTimer.
     */
    public void startSendMsgTimer(int mytype){
        String str = "连接蓝牙";
        if(mytype == 1)
            str = "连接蓝牙键盘中，请稍候";
        else str = "连接蓝牙音箱中，请稍候";
        progressDialog1 = ProgressDialog.show(this,"", str);
        timerKey = new Timer();
        timerTaskKey = new TimerTask() {
            @Override
            public void run() {
                isSendMsgTimerStarting = false;
                stopSendMsgTimer(false,mytype);
            }
        };
        timerKey.schedule(timerTaskKey, 30*1000);
        isSendMsgTimerStarting = true;
    }

    /**
     * Cancels and clears the timer pair, so a second call skips that part. progressDialog1 is
     * dismissed on every call, so startSendMsgTimer must have run first.
     */
    public void stopSendMsgTimer(boolean mytype, int type){
        isSendMsgTimerStarting = false;
        if (timerKey != null && timerTaskKey != null) {
            timerTaskKey.cancel();
            timerKey.purge();
            timerKey.cancel();
            timerTaskKey = null;
            timerKey = null;
        }
        progressDialog1.dismiss();

    }
    /**
     * The popup is sized from the screen metrics. For example, a 1080×1920 display gives an
     * 864×1344 popup, which is 80% of the width and 70% of the height.
     */
    public void initCitySelectPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        double screenWidth = mScreenWidth;

        double screenH = screenHeight;
        LayoutInflater inflater = LayoutInflater.from(this);

        // 引入窗口配置文件
        View layout = inflater.inflate(R.layout.city_select_list, null);
        selectPopupWin = new CitySelectPopupWindow((int) (screenWidth * 0.8), (int) (screenH * 0.7), layout);
        // The show methods dim the window to alpha 0.3, and this listener restores full opacity
        // whenever the popup closes.
        selectPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = CommonLocationActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                CommonLocationActivity.this.getWindow().setAttributes(lp);
            }
        });
        selectPopupWin.setOnItemSelectListener(new CitySelectPopupWindow.OnItemSelectListener() {
            public void onDistrictSelect(SelectGroupInfo info) {
            }

            public void onProvinceSelect(SelectGroupInfo info) {
            }

            public void onCitySelect(SelectGroupInfo info) {
            }

            // Choosing the same school again keeps the lists and selections below it. A different
            // school clears the office and teacher lists and choices.
            public void onSchoolGroupSelect(SelectGroupInfo info) {
                selectPopupWin.dismiss();
                if (mCurrentSchoolInfo == null || info.getSid() != mCurrentSchoolInfo.getSid()) {
                    mCurrentSchoolInfo = info;
                    officeArrayList.clear();
                    teacherArrayList.clear();
                    mCurrentOfficeInfo = null;
                    mCurrentTeacherInfo = null;
                    updateLocationListView();
                }
            }

            // The chosen site is saved to "config". Install type 13 skips the server check, so
            // classInstallType keeps its previous value.
            public void onDetailLocationSelect(SelectGroupInfo info) {
                selectPopupWin.dismiss();
                mCurrentOfficeInfo = info;
                saveSiteIdAndName(String.valueOf(info.getSid()), info.getName());
                updateLocationListView();
                if (RegisterTools.getInstance().getInstallAppType() != 13)
                    checkIfDeviceInstalled(info);
            }

            // A result containing "W" is treated as a maximum wattage; anything else is treated as
            // a lamp light value. Each is saved under its own key.
            @Override
            public void onCompanySelect(String result) {
                if (result.contains("W")){
                    currentMaxwatt = result;
                    savePwr(result);
                    updateLocationListView();
                    selectPopupWin.dismiss();
                }else{
                    currentLampLight = result;
                    savePowerLight(result);
                    updateLocationListView();
                    selectPopupWin.dismiss();
                }

            }

            // The list type set by the show method that opened the popup decides which list the
            // position indexes into. Types 5 to 9 are handled here.
            @Override
            public void onOtherStringSelect(int position) {
                if (selectPopupWin.getListType() == 5) {
                    ArrayList<SelectGroupInfo> arrays = new ArrayList<SelectGroupInfo>();
                    // In the type 5 two-choice list, position 0 keeps the entries whose names
                    // contain "办公室" and any other position keeps the rest. The filtered set then
                    // opens as list type 4.
                    if (position == 0) {
                        for (SelectGroupInfo oInfo : officeArrayList) {
                            if (oInfo.getName().contains("办公室"))
                                arrays.add(oInfo);
                        }
                    } else {
                        for (SelectGroupInfo oInfo : officeArrayList) {
                            if (!oInfo.getName().contains("办公室"))
                                arrays.add(oInfo);
                        }
                    }

                    if (arrays.size() == 0) {
                        if (position == 0) {
                            Toast.makeText(mContext, "办公室列表为空", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "教室列表为空", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showGroupSelectPopupWindow(4, arrays);
                    }
                }  else if (selectPopupWin.getListType() == 6) {
                    selectPopupWin.dismiss();
                    // The "其他老师" row appended by getTeacherList carries OTHER_TEACHER_ID. Picking
                    // it reloads teachers for the whole school instead of selecting a person.
                    if (teacherArrayList.get(position).getSid() == OTHER_TEACHER_ID) {
                        //其他老师
                        getTeacherList(mCurrentSchoolInfo.getSid());
                    } else {
                        mCurrentTeacherInfo = teacherArrayList.get(position);
                        updateLocationListView();
                    }
                }  else if (selectPopupWin.getListType() == 7) {
                    selectPopupWin.dismiss();
                    mSelectBusinessType = businesstypeArrayList.get(position);
                    updateLocationListView();
                }  else if (selectPopupWin.getListType() == 8) {
                    selectPopupWin.dismiss();
                    mSelectEquipmentType = equipmentTypeArrayList.get(position);
                    updateLocationListView();
                }  else if (selectPopupWin.getListType() == 9) {
                    selectPopupWin.dismiss();
                    mSelectDoorType = doorTypes.get(position);
                    updateLocationListView();
                }
            }
        });

    }

    /**
     * Sets classInstallType for the chosen group. Install type 7 always counts as a new install,
     * and a group sid of 0 leaves the value at 0 without a request. Otherwise the server's
     * terminal list for the group decides the value asynchronously.
     */
    public void checkIfDeviceInstalled(SelectGroupInfo groupInfo) {
        RegisterTools registerTool = RegisterTools.getInstance();
        int sortId = registerTool.getInstallAppType();
        if(sortId == 7) {
            classInstallType = 1;
            return;
        }

        classInstallType = 0;
        if(groupInfo.getSid() == 0)
            return;
        
        Map<String,String> params = new HashMap<>();
        params.put("groups", "" + groupInfo.getSid());
        String location = UrlUtils.makeInstallUrl("/terminal/query/list.htm", params, MemoryUserInfo.isCharge);
        Log.i(TAG, location);

        NetWorkManager.get(location, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // classInstallType is reset to 0 first. If parsing throws, for example because an
                // entry has no "termodename", the exception is swallowed and the value stays 0.
                hideProgressDialog();
                classInstallType = 0;
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response="+jsonObject);
                    int code = jsonObject.optInt("code");
                    if(code == 0) {
                        JSONArray datas = jsonObject.optJSONArray("datas");
                        if(datas != null) {
                            for(int i=0; i<datas.length(); i++) {
                                String termodeName = datas.optJSONObject(i).getString("termodename");
                                Log.i(TAG, "termodename:"+termodeName);
                                if(termodeName == null)
                                    continue;
                                // && binds tighter than ||, so each install type is paired with
                                // one model name: 1 with S1701, 4 with S1801, 11 with S2001 and 8
                                // with S2116.
                                if(sortId == 1 && termodeName.equalsIgnoreCase("S1701")
                                        || sortId == 4 && termodeName.equalsIgnoreCase("S1801")
                                        || sortId == 11 && termodeName.equalsIgnoreCase("S2001")
                                        || sortId == 8 && termodeName.equalsIgnoreCase("S2116")) {
                                    Log.i(TAG, "create PlatformDeviceInfo");
                                    PlatformDeviceInfo  platformInfo = new PlatformDeviceInfo();
                                    platformInfo.termodName = termodeName;
                                    platformInfo.terminalId = datas.optJSONObject(i).getString("terminalid");
                                    platformInfo.btMac = datas.optJSONObject(i).optString("btmac");
                                    platformInfo.wifiMac = datas.optJSONObject(i).optString("wifimac");
                                    platformInfo.lanMac = datas.optJSONObject(i).optString("lanmac");

                                    registerTool.platformDeviceInfo = platformInfo;
                                    Log.i(TAG, platformInfo.toString());

                                    // A wifi MAC that is missing, empty or all zeros counts as no
                                    // network data, which means a new install. For install type 4,
                                    // a repeat install also needs a LAN MAC that passes the same
                                    // test.
                                    if(platformInfo.wifiMac == null
                                            || platformInfo.wifiMac.length() == 0
                                            || platformInfo.wifiMac.equals("00:00:00:00:00:00")) {
                                        // 平台没有连网信息，设置连网模式
                                        classInstallType = 1;

                                    }else{
                                        classInstallType = 2;
                                        if((registerTool.getInstallAppType() == 4)
                                                && (platformInfo.lanMac == null || platformInfo.lanMac.length() == 0
                                                || platformInfo.lanMac.equals("00:00:00:00:00:00"))) {
                                            classInstallType = 1;
                                        }
                                    }
                                    // Only the first matching entry is used; later entries are
                                    // never examined.
                                    return;
                                }
                            }
                        }
                        // No entry matched, or "datas" was absent, so the group is treated as a
                        // new install.
                        Log.i(TAG, "new Install");
                        classInstallType = 1;
                    } else {
                        String msg = jsonObject.optString("msg");
                        classInstallType = 1;
                        if(msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }

                    }
                }catch (Exception e){}

            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialog();
            }
        });
    }
    /**
     * OTHER_TEACHER_ID is a negative sentinel sid that cannot clash with positive server ids.
     */
    public int selectDetailLocationId = -1;
    public int OTHER_TEACHER_ID = -100;
    /**
     * Clears teacherArrayList and fetches people with type 2 under parentId, up to 5000 entries.
     * When parentId is the current office and nothing comes back, it calls itself with the school
     * sid. A non-empty office list gets the "其他老师" entry appended so the user can widen the
     * search.
     */
    void getTeacherList(int parentId) {
        showProgressDialog("");
        Map<String,String> params = new HashMap<>();
        params.put("type", "2");
        params.put("groupIds", String.valueOf(parentId));
        params.put("pageSize", String.valueOf(5000));
        String location = UrlUtils.makeInstallCmdUrl("/student/list.htm", params, MemoryUserInfo.isCharge);
        Log.d(TAG, "getTeacherList " + location);
        teacherArrayList.clear();
        
        NetWorkManager.get(location, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                Log.d(TAG, "response="+responseBody);
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response="+jsonObject);
                    int code = jsonObject.optInt("code");
                    if(code == 0) {
                        JSONArray datas = jsonObject.optJSONArray("datas");
                        if(datas != null) {
                            for(int i=0; i<datas.length(); i++) {
                                SelectGroupInfo info = new SelectGroupInfo();
                                info.setName(datas.optJSONObject(i).optString("empName"));
                                info.setSid(datas.optJSONObject(i).optInt("sid"));
                                // Only the first character of the name is converted. An empty name
                                // gives an empty key, which sorts first.
                                info.setPinyinName(getInitial(info.getName().substring(0, Math.min(1, info.getName().length()))));
                                Log.i(TAG, "first name: --------"+info.getPinyinName());
                                    teacherArrayList.add(info);
                            }
                            // The sort runs before the "其他老师" entry is appended, so that entry
                            // always ends up last.
                            Collections.sort(teacherArrayList, new Comparator<SelectGroupInfo>(){
                                @Override
                                public int compare(SelectGroupInfo arg0, SelectGroupInfo arg1) {
                                    return (arg0.getPinyinName().compareToIgnoreCase(arg1.getPinyinName()));
                                }
                            });
                                // This branch and the school branch compare against
                                // mCurrentOfficeInfo and mCurrentSchoolInfo, so both must be set
                                // when the reply arrives.
                                if(parentId == mCurrentOfficeInfo.getSid()) {
                                    if(teacherArrayList.size() == 0) {
                                        getTeacherList(mCurrentSchoolInfo.getSid());
									} else {
                                        SelectGroupInfo otherTeacherInfo = new SelectGroupInfo();
                                        otherTeacherInfo.setName("其他老师");
                                        otherTeacherInfo.setSid(OTHER_TEACHER_ID);
                                        teacherArrayList.add(otherTeacherInfo);
                                    }
                                } else if (parentId == mCurrentSchoolInfo.getSid()){
                                    if(datas.length() == 0){
                                        Toast.makeText(mContext, "老师数据为空", Toast.LENGTH_LONG).show();
                                    }
                                }
                            showGroupSelectPopupWindow(6, teacherArrayList);
                        }else {
                            // When "datas" is absent, the popup opens only if the office list can
                            // be shown with the extra entry.
                            if(parentId == mCurrentOfficeInfo.getSid()) {
                                if(teacherArrayList.size() == 0) {
                                    getTeacherList(mCurrentSchoolInfo.getSid());
                                } else {
                                    SelectGroupInfo otherTeacherInfo = new SelectGroupInfo();
                                    otherTeacherInfo.setName("其他老师");
                                    otherTeacherInfo.setSid(OTHER_TEACHER_ID);
                                    teacherArrayList.add(otherTeacherInfo);
                                    showGroupSelectPopupWindow(6, teacherArrayList);
                                }
                            } else if(parentId == mCurrentSchoolInfo.getSid()) {
                                Toast.makeText(mContext, "老师数据为空", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        if(msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "获取老师数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, "获取老师数据失败", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }


    /**
     * Flattens a nested group tree into officeArrayList. Only nodes with an empty "children" array
     * are added. Each name uses "showName" when present and falls back to "name". If any node
     * lacks "children" or "id", the JSONException stops the remaining nodes at that level.
     */
    private void parseGroupList(JSONArray array) {
        try {
            int length = array.length();
            for(int i=0; i<length; ++i) {
                JSONObject obj = array.getJSONObject(i);
                SelectGroupInfo info = new SelectGroupInfo();
                info.setSid(obj.getInt("id"));
                String displayName = obj.optString("showName");
                if(displayName == null ||  displayName.isEmpty()){
                    info.setName(obj.getString("name"));
                }else{
                    info.setName(obj.getString("showName"));
                }

                JSONArray childrenList = obj.getJSONArray("children");
                if(childrenList == null || childrenList.length() == 0) {
                    Log.d(TAG, "parseGroupList info name:"+info.getName());
                    officeArrayList.add(info);
                } else {
                    parseGroupList(childrenList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs mCurrentSchoolInfo to be set. Only a response that is a bare JSON array counts as
     * success. A JSON object, or unparseable text, counts as a failure, and a toast is shown
     * unless the object's code is -2.
     */
    void getDetailLocationList() {
        showProgressDialog("");
        Map<String,String> params = new HashMap<>();
        params.put("parent", Integer.toString(mCurrentSchoolInfo.getSid()));
        String location = UrlUtils.makeInstallUrl("/group/list.htm", params, MemoryUserInfo.isCharge);
        Log.i(TAG, location);

        NetWorkManager.get(location, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();

                hideProgressDialog();
                String response = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                }catch (JSONException e){
                    jsonObject = null;
                }

                JSONArray array = null;
                if(jsonObject == null){
                    try {
                        array = new JSONArray(response);
                    }catch (JSONException e){
                        array = null;
                    }
                }
                if (jsonObject != null || array == null) {
                    int code = jsonObject != null ? jsonObject.optInt("code") : 0;
                    if(code != -2) {
                        Toast.makeText(mContext, "获取分组数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    officeArrayList.clear();
                    // mLastSchoolInfo records which school the current officeArrayList belongs to.
                    mLastSchoolInfo = mCurrentSchoolInfo;
                    parseGroupList(array);
                    if(officeArrayList.size() > 0) {
                        showEditorLocationSelPopWindow();
                    } else {
                        Toast.makeText(mContext, "获取安装位置数据为空", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, "获取分组数据失败", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }

    //业务类别选择
    void getBuinessTypeList() {
        // Uses the cached list when it has entries. Otherwise it asks the server, using the
        // terminal type from RegisterTools as the "termode" query value, and maps "infoName" and
        // "value" to the name and sid.
        if(businesstypeArrayList.size() > 0) {
            showGroupSelectPopupWindow(7, businesstypeArrayList);
            return;
        }
        showProgressDialog("");
        String path = "/businesstype.htm?termode="+RegisterTools.getInstance().getTerminalType();
        String location = UrlUtils.makeInstallUrl(path, null, MemoryUserInfo.isCharge);
        Log.i(TAG, location + RegisterTools.getInstance().getTerminalType());
        NetWorkManager.get(location, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response=" + jsonObject);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONArray datas = jsonObject.optJSONArray("obj");
                        if (datas != null) {
                            for (int i = 0; i < datas.length(); i++) {
                                SelectGroupInfo info = new SelectGroupInfo();

                                info.setName(datas.optJSONObject(i).optString("infoName"));
                                info.setSid(datas.optJSONObject(i).optInt("value"));
                                businesstypeArrayList.add(info);

                            }
                        }
                        if(businesstypeArrayList.size() > 0) {
                            showGroupSelectPopupWindow(7, businesstypeArrayList);
                        } else {
                            Toast.makeText(mContext, "获取业务类型数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "获取业务类型数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }

    //开关门类型选择
    public void getDoorTypeList(){
        // The door types are the two fixed entries added in onCreate, so no request is needed.
        showGroupSelectPopupWindow(9, doorTypes);
    }

    //下游设备类型选择信息获取
    public void getEquipmentTypeList() {
        // Same caching as the business types, but reads the "name" and "value" fields from
        // "/equipmentType.htm".
        if(equipmentTypeArrayList.size() > 0) {
            showGroupSelectPopupWindow(8, equipmentTypeArrayList);
            return;
        }
        showProgressDialog("");
        String location = UrlUtils.makeInstallUrl("/equipmentType.htm", null, MemoryUserInfo.isCharge);
        Log.i(TAG, location);

        NetWorkManager.get(location, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response=" + jsonObject);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONArray datas = jsonObject.optJSONArray("obj");
                        if (datas != null) {
                            for (int i = 0; i < datas.length(); i++) {
                                SelectGroupInfo info = new SelectGroupInfo();

                                info.setName(datas.optJSONObject(i).optString("name"));
                                info.setSid(datas.optJSONObject(i).optInt("value"));
                                equipmentTypeArrayList.add(info);

                            }
                        }
                        if(equipmentTypeArrayList.size() > 0) {
                            showGroupSelectPopupWindow(8, equipmentTypeArrayList);
                        } else {
                            Toast.makeText(mContext, "获取下游设备类型数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "获取下游设备类型数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }

    
    /**
     * Shows a plain string list, used for the type 5 office/classroom choice. The popup is centred
     * on parentLayout and the window is dimmed.
     */
    public void showDetailLocationSelectPopupWindow(int type, ArrayList<String> infos) {
        selectPopupWin.setListType(type);
        selectPopupWin.setStrings(infos);
        selectPopupWin.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }
    
    /**
     * The caller's type tells onOtherStringSelect how to read the chosen position.
     */
    public void showGroupSelectPopupWindow(int type, ArrayList<SelectGroupInfo> infos) {
        selectPopupWin.setListType(type);
        selectPopupWin.setGroupInfos(infos);
        selectPopupWin.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }
    
    /**
     * Registers the SDK receiver, then creates the Baidu location client and attaches the listener
     * before any start. A stored school id above 0 restores the last school. The default of -1
     * leaves mCurrentSchoolInfo null.
     */
    public void initSetting() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        
        mLocationClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();

        if (locateWhenLauch)
            mLocationClient.start();

        mSharedPreferences = this.getSharedPreferences(SHARED_DB, Context.MODE_PRIVATE);
        lastCity = mSharedPreferences.getString(LAST_CITY, "");
        int schoolId = mSharedPreferences.getInt(LAST_SCHOOL_ID, -1);
        String schoolName = mSharedPreferences.getString(LAST_SCHOOL_NAME, null);
        if (schoolId > 0) {
            mCurrentSchoolInfo = new SelectGroupInfo();
            mCurrentSchoolInfo.setName(schoolName);
            mCurrentSchoolInfo.setSid(schoolId);
        }
    }
    
    /**
     * Undoes the work of initSetting and cancels the Bluetooth guard timer. For install types 6,
     * 10, 12 and 13 it also stops the BLE notify subscription and disconnects bleDevice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(myListener);
        if(timer != null && timerTask != null) {
            timerTask.cancel();
			timer.purge();
            timer.cancel();

            timerTask = null;
            timer = null;
        }
        if(RegisterTools.getInstance().getInstallAppType() == 6
                || RegisterTools.getInstance().getInstallAppType() == 10
                || RegisterTools.getInstance().getInstallAppType() == 12
                || RegisterTools.getInstance().getInstallAppType() == 13) {
            BleManager.getInstance().stopNotify(bleDevice, SERVICE_UUID, CHARACTERISTIC_WRITE_UUID);
            BleManager.getInstance().disconnect(bleDevice);
        }
    }
    
    /**
     * Requests Baidu bd09ll coordinates with GPS enabled and every address field. The 5000 ms span
     * repeats only until MyLocationListenner stops the client.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setAddrType("all");
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
    }

    protected int classInstallType = 0; // 选择地址后获取是否允许安装标记，0-未知，1-新安装，2-重复安装
    protected boolean needShowMap = false;
    /**
     * All four coordinates stay -1 until the first fix arrives.
     */
    protected double currentLatitude = -1;
    protected double currentLongitude = -1;
    protected double baiduLatitude = -1;
    protected double baiduLongitude = -1;
    
    /**
     * parentLayout is the anchor for every popup, so this must run before any show method.
     */
    public void initView() {
        parentLayout = findViewById(R.id.location_layout);
        terminalInfoTextview = (TextView)findViewById(R.id.terminal_info_label);

    }

    /**
     * Each step up in type adds one check, in order. Type 1 needs a city, type 2 also needs a
     * school with sid above 0, type 3 also needs an install place, and type 4 or higher also needs
     * a named teacher. A type of 0 or below always passes. The first failed check shows a toast
     * and returns false.
     */
    private boolean checkConditons(int type) {
        if (type > 0) {
            if (currentCity == null || currentCity.length() == 0) {
                Toast.makeText(mContext, "请先定位城市", 2000).show();
                return false;
            }
            if (type-1 > 0) {
                if (mCurrentSchoolInfo == null || mCurrentSchoolInfo.getSid() <= 0) {
                    Toast.makeText(mContext, "请先定位学校", 2000).show();
                    return false;
                }
            }
            if (type-2 > 0) {
                if (mCurrentOfficeInfo == null || mCurrentOfficeInfo.getSid() <= 0) {
                    Toast.makeText(mContext, "请先定位安装位置", 2000).show();
                    return false;
                }
            }
            if (type-3 > 0) {
                if (mCurrentTeacherInfo == null || mCurrentTeacherInfo.getName() == null || mCurrentTeacherInfo.getName().isEmpty()) {
                    Toast.makeText(mContext, "请先选择老师", 2000).show();
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Needs mCurrentOfficeInfo to be set. The office is tried first, and getTeacherList widens the
     * search to the school when the office has no teachers.
     */
    protected void onTeacherSelClicked() {
        getTeacherList(mCurrentOfficeInfo.getSid());
    }

    /**
     * The school list is refetched when it is empty or when the city has changed since the last
     * fetch, which getSchoolList records in lastCity. Otherwise the cached list opens directly.
     */
    protected void onCompanyBtnClicked(){
        if (!checkConditons(1))
            return;
        if((schoolArrayList.size() == 0)
                || !lastCity.equals(currentCity)) {
            getSchoolList(3, currentCity, new Result() {
                @Override
                public void onSuccess() {
                    if(schoolArrayList.size() > 0) {
                        showGroupSelectPopupWindow(3, schoolArrayList);
                    } else {
                        Toast.makeText(mContext, "获取学校数据为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            showGroupSelectPopupWindow(3, schoolArrayList);
        }
    }

    /**
     * Needs a selected school. The picked group comes back through onActivityResult.
     */
    protected void onEditorLocationClicked(){
        Intent intent = new Intent(mContext, LocationSelectAcivity.class);
        intent.putExtra("parent_id", mCurrentSchoolInfo.getSid());
        startActivityForResult(intent, REQUEST_CODE_GROUP_SELECT);
    }

    /**
     * Install types 1, 3, 4, 8 and 11 first choose between office and classroom. Other types go
     * straight to the offices only, even when that filtered list is empty.
     */
    private void showEditorLocationSelPopWindow() {
        RegisterTools registerTool = RegisterTools.getInstance();
        if(registerTool.getInstallAppType() == 1
                || registerTool.getInstallAppType() == 3
                || registerTool.getInstallAppType() == 4
                || registerTool.getInstallAppType() == 8
                || registerTool.getInstallAppType() == 11) {
            ArrayList<String> infos = new ArrayList<String>();
            infos.add("办公室");
            infos.add("教室");
            showDetailLocationSelectPopupWindow(5, infos);
        } else {
            ArrayList<SelectGroupInfo> arrays = new ArrayList<SelectGroupInfo>();
            for (SelectGroupInfo oInfo : officeArrayList) {
                if (oInfo.getName().contains("办公室"))
                    arrays.add(oInfo);
            }
            showGroupSelectPopupWindow(4, arrays);

        }

    }

    /**
     * Cuts the city at the first "市" when the name ends with it, then URL-encodes the rest as
     * UTF-8. Result.onSuccess is called only for a code 0 reply. For type 3, the list is replaced
     * and lastCity records the city that was fetched.
     */
    private void getSchoolList(final int type, String city, final Result result) {
        if (city.endsWith("市"))
            city = city.substring(0, city.indexOf("市"));
        String destStr = city;
        try {
            destStr = new String(city.getBytes("UTF-8"), "UTF-8");
            String urlEncode = URLEncoder.encode(destStr, "UTF-8");
            destStr = urlEncode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String urlString = UrlUtils.getSchoolListUrl(destStr);
        Log.i(TAG, "urlString:" + urlString);
        showProgressDialog("");
        NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response=" + jsonObject);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // Other types parse the entries but do not store them.
                        if (type == 3) {
                            schoolArrayList.clear();
                            lastCity = currentCity;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("datas");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            SelectGroupInfo info = new SelectGroupInfo();
                            info.setName(obj.getString("name"));
                            info.setSid(obj.getInt("groupId"));

                            if (type == 3) {

                                schoolArrayList.add(info);
                            }
                        }
                        if (result != null)
                            result.onSuccess();

                    } else {
                        String msg = jsonObject.optString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "获取学校数据失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, "获取学校数据失败！", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }
        });
    }
    
    /**
     * Lets the user type a city. A trailing "市" is removed, only the final character. A city that
     * differs from lastCity clears the school, office and teacher choices. An empty entry is
     * rejected with a toast.
     */
    protected void onLocationListItemClicked(int titleId) {
        showLocationEditorDialog(currentCity, new onLocationEditorListener() {
            @Override
            public void onOKClick(String content) {
                if(content == null || content.isEmpty()){
                    Toast.makeText(CommonLocationActivity.this, R.string.data_is_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (content.endsWith("市")){
                    currentCity = content.substring(0, content.length()-1);
                } else {
                    currentCity = content;
                }
                Log.d(TAG, "lastCity:"+lastCity+",currentCity:"+currentCity);
                if (lastCity != null) {
                    if (!currentCity.equals(lastCity)) {
                        mCurrentSchoolInfo = null;
                        mCurrentOfficeInfo = null;
                        mCurrentTeacherInfo = null;
                    }
                }
                updateLocationListView();
            }
            
        });
    }
    
    /**
     * Called only after a successful parse, so callers can read the freshly filled list.
     */
    public interface Result {
        void onSuccess();
    }
    
    /**
     * Rebuilds every row from titleIds each time it is called. Each title type picks one field: 0
     * city, 1 school, 2 install place, 3 teacher, 4 switch count, 5 business type, 6 remark, 7
     * equipment type, 8 door type. Unset values show as "".
     */
    public void updateLocationListView() {
        String currentSchool = "";
        getResources();
        if(mCurrentSchoolInfo != null) {
            currentSchool = mCurrentSchoolInfo.getName();
        } 
        String currentOffice = "";
        if(mCurrentOfficeInfo != null) {
            currentOffice = mCurrentOfficeInfo.getName();
        } 
        String currentTeacher = "";
        if(mCurrentTeacherInfo != null) {
            currentTeacher = mCurrentTeacherInfo.getName();
        } 
        String buinesstype = "", equipmenttype = "",doortype = "";
        
        
        int count = titleIds.size();
        locationItems.clear();
        for (int i=0; i < count; ++i) {
            LocationItem item = new LocationItem();
            item.titleID = titleIds.get(i).nameRes;
            item.isSelected = false;
            item.isShowSelectedBtn = false;

            switch(titleIds.get(i).type) {
                case 0: {
                    item.content = currentCity;
                    break;
                }
                case 1: {
                    item.content = currentSchool;
                    break;
                }
                case 2: {
                    item.content = currentOffice;
                    break;
                }
                case 3: {
                    item.content = currentTeacher;
                    break;
                }
                case 4: {
                    item.isSwitch = true;
                    item.switchCount = this.selectedSwitchCount;
                    break;
                }
                case 5:
                    item.content = buinesstype;
                    if(mSelectBusinessType != null)
                        item.content = mSelectBusinessType.getName();
                    break;
                case 6:
                    item.content = currentRemark;
                    if(currentRemark == null)
                        item.content = "";
                    break;
                case 7:
                    item.content = equipmenttype;
                    if(mSelectEquipmentType != null)
                        item.content = mSelectEquipmentType.getName();
                    break;
                case 8:
                    item.content = doortype;
                    if(mSelectDoorType != null)
                        item.content = mSelectDoorType.getName();
                    break;
                default:
                break;
            }
            
            locationItems.add(item);
        }

        // A new adapter is created on each refresh. The switch choice survives because it is kept
        // in selectedSwitchCount, which the callback below updates.
        locationAdapter = new LocationListAdapter(this, locationItems);
        locationAdapter.setListener(new LocationListAdapter.OnItemBtnClickedListener() {

            @Override
            public void onSwitchSelected(int position, int selectedButton) {
                selectedSwitchCount = selectedButton;
            }

            @Override
            public void onImageBtnClicked(int position, boolean isChecked) {
            }
        });

        locationList = ((ListView) findViewById(R.id.listview1));
        locationList.setAdapter(locationAdapter);
    }
    
    /**
     * A null city or a city different from lastCity clears the dependent choices. The office is
     * kept only when updateGroupUIWhenRelocate is false.
     */
    private void updateInstallInfoByLocation() {
        if(currentCity == null || !currentCity.equals(lastCity)){
            mCurrentSchoolInfo = null;
            if(updateGroupUIWhenRelocate){
                mCurrentOfficeInfo = null;
            }
            mCurrentTeacherInfo = null;
        }
    }
    
    public interface onLocationEditorListener {
        void onOKClick(String content);
    }
    
    /**
     * The field is filled with the given text and fully selected, so typing replaces it. OK passes
     * the text to the listener, including an empty string.
     */
    public void showLocationEditorDialog(String schoolName, final onLocationEditorListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View layout = factory.inflate(R.layout.dialog_modify_data, null);

        EditText editText = (EditText) layout.findViewById(R.id.edit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(schoolName);
        editText.selectAll();

        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) layout.findViewById(R.id.edit);
                String editContent = editText.getText().toString();
                listener.onOKClick(editContent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * The city is always written, even when null. The school is written only when one is selected,
     * so an earlier saved school stays otherwise.
     */
    public void saveLocationInfo() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_CITY, currentCity);
        if(mCurrentSchoolInfo != null) {
            editor.putString(LAST_SCHOOL_NAME, mCurrentSchoolInfo.getName());
            editor.putInt(LAST_SCHOOL_ID, mCurrentSchoolInfo.getSid());
        }

        editor.commit();
    }

    /**
     * level picks the list to clear and fill. The reply's "obj" becomes the parent of every child
     * entry. A level outside 0 to 2 returns without changes. An error code shows the server's
     * "msg".
     */
    public void getCitys(String code, final int level){
        String urlString = UrlUtils.getCityUrl(code);
        Log.i(TAG, "urlString:" + urlString);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "正在获取省市区信息...");
        NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "response=" + jsonObject);
                    int resultCode = jsonObject.optInt("code");
                    if(resultCode == 0) {
                        ArrayList<SelectGroupInfo> arrayList = null;
                        switch (level){
                            case LEVEL_PROVINCE:
                                provinceArrayList.clear();
                                arrayList = provinceArrayList;
                                break;
                            case LEVEL_CITY:
                                cityArrayList.clear();
                                arrayList = cityArrayList;
                                break;
                            case LEVEL_DISTRICT:
                                districtArrayList.clear();
                                arrayList = districtArrayList;
                                break;
                        }
                        if(arrayList == null){
                            return;
                        }

                        JSONObject obj = jsonObject.getJSONObject("obj");
                        if(obj == null)
                        {
                            return;
                        }
                        SelectGroupInfo pInfo = new SelectGroupInfo();
                        pInfo.setSid(obj.optInt("code", 0));
                        pInfo.setPinyinName(obj.getString("py"));
                        pInfo.setName(obj.getString("name"));

                        JSONArray dataArray = obj.getJSONArray("children");
                        int jsonSize = dataArray.length();
                        for (int i=0; i < jsonSize; ++i) {
                            JSONObject joRec = dataArray.getJSONObject(i);
                            SelectGroupInfo info = new SelectGroupInfo();
                            info.setSid(joRec.optInt("code", 0));
                            info.setPinyinName(joRec.getString("py"));
                            info.setName(joRec.getString("name"));

                            info.setParent(pInfo);

                            arrayList.add(info);
                        }
                        // When the requested code is "820100", one fixed extra entry with that sid
                        // is appended after the server's children.
                        if (code != null && code.equals("820100")) {
                            SelectGroupInfo info = new SelectGroupInfo();
                            info.setSid(820100);
                            info.setPinyinName("MO");
                            info.setName("澳门特别行政区");
                            arrayList.add(info);
                        }
                        updateProvinceCode();
                    } else {
                        Log.e(TAG, jsonObject.getString("msg"));
                        Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, "省市区数据获取失败!", Toast.LENGTH_LONG).show();
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * When bluetoothConnectDuration passes with no info reply, the TimerTask clears the flag and
     * stops itself on the Timer thread. Calling this again without stopBuletoothTimer replaces the
     * references and leaves the old timer running.
     */
    public void startBuletoothTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                isBluetoothTimerStarting = false;
                stopBuletoothTimer();
            }
        };
        timer.schedule(timerTask,bluetoothConnectDuration);
        isBluetoothTimerStarting = true;
    }

    /**
     * Safe to call more than once; the null checks skip the cancel once the timer is cleared.
     */
    public void stopBuletoothTimer() {
        isBluetoothTimerStarting = false;
        if(timer != null && timerTask != null) {
            timerTask.cancel();
            timer.purge();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    /**
     * Refilled by each updateLocationListView. selectedSwitchCount starts at 3 and is changed only
     * by the adapter's switch callback.
     */
    protected ArrayList<LocationItem> locationItems = new ArrayList<LocationItem>();
    protected int selectedSwitchCount = 3;
}
