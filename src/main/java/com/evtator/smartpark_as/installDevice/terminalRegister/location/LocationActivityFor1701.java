/*
 * Lets an installer choose where a terminal goes and then registers it. The rows shown and the
 * register flow depend on RegisterTools' install app type and source type. onCreate takes location
 * and group values from an optional line parameter. initTitles fills titleIds and starts a classic
 * Bluetooth or BLE connection where the device family needs one. initView and
 * updateLocationListView turn titleIds into list rows and send row taps to editors, pickers and
 * server lookups. The register listener checks readiness, then calls registerTerminal1701,
 * registerTerminal1703 or the BLE proxy's requestChargeInstallKey; selections are saved to
 * preferences by saveLocationInfo.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.LineInstallParam;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.terminalRegister.PlatformDeviceInfo;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.TerminalDeviceInfo;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.ApListActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.ConnectSelectActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.NetworkSettingActivity;
import com.evtator.smartpark_as.utils.AES;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivityFor1701 extends CommonLocationActivity
{
	private String TAG = "LocationActivityForS1701";
    /**
     * Device levels passed to requestChargeInstallKey for install type 13. initPwrAndLedLight sets
     * them just before that call: pwr 0, 1 or 2 stands for the half, three-quarter or full
     * rated-power choice, and ledPower 0, 1 or 2 for the three lamp choices, with 1 as the
     * fallback.
     */
    private Integer pwr = 0;
    private Integer ledPower = 1;
    /**
     * One-shot callback. getSchoolList calls it only after a code 0 response has been parsed into
     * schoolArrayList; onCompanyBtnClicked uses it to open the picker only once the list is
     * filled.
     */
    public interface Result {
    	public void onSuccess();
    }
    /**
     * Both are filled by the device number row's onCountChange callback. On a type 13 registration
     * they are joined into currentRemark. ZWNumber stays empty until a number is typed, and the
     * register check refuses an empty or "0" value.
     */
    private String ZWContent ="";
    private String ZWNumber ="";
	/**
	 * Both are cleared in onCreate when the line parameter names a group. showLocationTitle
	 * decides whether the listview2 location row is built or its separators are hidden.
	 * deviceRemarkShowColorBtns is handed to ColorRemarkAdapter.
	 */
	private boolean showLocationTitle = true;
	private boolean deviceRemarkShowColorBtns = true;
	/**
	 * Read from the "lineParam" intent extra and may be null. isLineParam tests it, and
	 * registration may pass it through to the proxy.
	 */
	LineInstallParam lineInstallParam;
	/**
	 * Set true only by connectDeviceReceiver. Tapping the max power row (type 17) opens its picker
	 * only once this is set and the proxy reports a positive rated power.
	 */
	private Boolean isCanShowPwr = false;
	private final int MSG_LOCATE_TIME_OUT = 1;
	
	// hides the locating progress if no location arrives in time
	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// locate() posts this message 3000 ms ahead and onLocationGet removes it, so whichever
			// comes first hides the progress dialog.
			if(msg.what == MSG_LOCATE_TIME_OUT)
			{
				hideProgressDialog();
			}
		}
	};
	
	/**
	 * initTitles registers this only for install type 13, on the action
	 * "ACTION_CONNECT_BLE_DEVICE_SUCCESS". On receipt it enables the register button and allows
	 * the max power picker.
	 */
	public class connectDeviceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("Rowan", "蓝牙连接成功！");
			showRegisterBtn(true);
			isCanShowPwr = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These fields are filled before super.onCreate runs, so the base activity starts with the
		// line's group and location already in place.
		Intent intentPar = getIntent();
		lineInstallParam = intentPar.getParcelableExtra("lineParam");
		if(lineInstallParam != null)
        {
			// Same test as isLineParam. A named group fixes the office, hides the location row and
			// the color buttons, and defaults the maximum power to "2000W". It shows the line name
			// in row 20 and passes the line's device number to
			// ColorRemarkAdapter.saveColorAndConten with a fixed color label.
			if(lineInstallParam.groupId > 0 && !TextUtils.isEmpty(lineInstallParam.groupName))
			{
				mCurrentOfficeInfo = new SelectGroupInfo();
				mCurrentOfficeInfo.setSid(lineInstallParam.groupId);
				mCurrentOfficeInfo.setName(lineInstallParam.groupName);
				selectDetailLocationId = lineInstallParam.groupId;
				
				showLocationTitle = false;	
				deviceRemarkShowColorBtns = false;
				// Only a display default. On a line-parameter registration, initPwrAndLedLight
				// replaces currentMaxwatt with the proxy's rated power.
				currentMaxwatt = "2000W";				
				currentLine = "" + lineInstallParam.lineName;	
				
				updateGroupUIWhenRelocate = false;
		    	String contentString = "" + lineInstallParam.deviceIdNumber;
		            ColorRemarkAdapter.saveColorAndConten(getApplicationContext(),"红",contentString);
			}
			
			// Coordinates are taken only when both are positive; then locateWhenLauch is cleared.
			// For example, lat 0 keeps the current coordinates and the launch-time locating
			// behaviour.
			if(lineInstallParam.lng > 0 && lineInstallParam.lat > 0)
			{
				locateWhenLauch = false;
				currentLatitude = lineInstallParam.lat;
				currentLongitude = lineInstallParam.lng;
			}
			if(!TextUtils.isEmpty(lineInstallParam.city))
			{
				currentCity = lineInstallParam.city;
			}
			// The detailed address is used only when both parts are present. They are joined with
			// no separator, area first; row 0 shows this text in place of the city.
			if(!TextUtils.isEmpty(lineInstallParam.address) && !TextUtils.isEmpty(lineInstallParam.area))
			{
				currentDetailAddress =lineInstallParam.area+ lineInstallParam.address;
			}
        }
		
		
		super.onCreate(savedInstanceState);
	}

	 /**
	  * True only for a non-null parameter with a positive groupId and a non-empty groupName. When
	  * true, rows 0, 2 and 20 are locked: no "more" arrow, and taps are ignored.
	  */
	 boolean isLineParam()
	{
		return (lineInstallParam != null && lineInstallParam.groupId > 0 && !TextUtils.isEmpty(lineInstallParam.groupName))?true:false;
	}
	
	@Override
	protected void showLocationMap() {
		// The map screen receives the baidu coordinates kept by the base activity, not
		// currentLatitude/currentLongitude.
		Intent intent = new Intent(this,LocationMapActivity.class);
		intent.putExtra("latitude", baiduLatitude);
		intent.putExtra("longitude", baiduLongitude);
		startActivity(intent);
	}
	
	private connectDeviceReceiver StatusReceiver;
	
	
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// the receiver is only registered for install type 13
		if(StatusReceiver != null)
			unregisterReceiver(StatusReceiver);
	}
	
	@Override
	public void initTitles()
	{
		// titleIds decides both the rows and which tap handler runs for each row in initView, so
		// its order is the on-screen order. Each TitleInfo number is a row type that onItemClick
		// and updateLocationListView switch on.
		RegisterTools tool = RegisterTools.getInstance();
		int installAppType = tool.getInstallAppType();
		
		// Registered before the row lists are built so a connection broadcast that arrives early
		// still enables the register button. onDestroy unregisters it.
		if(installAppType == 13){
			StatusReceiver = new connectDeviceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_CONNECT_BLE_DEVICE_SUCCESS");
			registerReceiver(StatusReceiver, filter);
		}
		// For "order" sources the group comes from RegisterTools at register time. That is why no
		// branch here adds the TitleInfo(1) row, while the non-order branch below adds it to most
		// install types.
		if(tool.getSourceType().equalsIgnoreCase("order"))
		{
			// The single | on booleans evaluates every comparison; the result is the same as with
			// ||. Types 1, 4, 11 and 8 get location, group and business-type rows and start the
			// classic Bluetooth connection with its timer.
			if (installAppType == 1|installAppType == 4|installAppType == 11|installAppType == 8) {
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(5));
				
				startConnectBluetooth();
				startBuletoothTimer();
			}
			if (installAppType == 7) {
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(5));
				titleIds.add(new TitleInfo(15));
				titleIds.add(new TitleInfo(16));
				
				startConnectBluetooth();
				startBuletoothTimer();
			}
			if(installAppType == 2)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(3));
			}
			if(installAppType == 3)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(4));
				titleIds.add(new TitleInfo(6));
				
			}
			if(installAppType == 5)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(7));
				titleIds.add(new TitleInfo(6));
				
			}
			if(installAppType == 6)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(8));
				titleIds.add(new TitleInfo(6));
				
			}
			if(installAppType == 12)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(8));
				titleIds.add(new TitleInfo(6));			
			}
			if(installAppType == 10)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(8));
				titleIds.add(new TitleInfo(6));
			}
			if(installAppType == 9)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(6));
				
			}
			if(installAppType == 13)
			{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(2));
				if(isLineParam())
					titleIds.add(new TitleInfo(20));
				else
					titleIds.add(new TitleInfo(17));
				// Restores the lamp brightness saved under StrPowerLight in the "config"
				// preferences; it stays null if none was saved.
				sp = mContext.getSharedPreferences("config", MODE_PRIVATE);
			    currentLampLight =sp.getString(StrPowerLight, null);
				// This early return can only skip the type 0, 7, 6, 10 and 12 checks below, none
				// of which match type 13.
				if(currentMaxwatt== null){
					return;
				}				
				// A stored "500W" is shown as "1000W". contentEquals needs an exact match, so
				// "500" without the unit is left as it is.
				if(currentMaxwatt.contentEquals("500W"))
				{
					currentMaxwatt = "1000W";
				}				
			}
			if (installAppType == 0) {
				// These eight terminal type codes get no business-type row (TitleInfo(5)).
				// registerTerminal1701 sets their business type itself instead.
				if (tool.getTerminalType().equals("S1913")||tool.getTerminalType().equals("B1913")
						|| tool.getTerminalType()
						.equals("S1913_L")||tool.getTerminalType().equals("B1913_L")||tool.getTerminalType()
						.equals("S1915")||tool.getTerminalType().equals("B1915")
						|| tool.getTerminalType()
						.equals("S1915_L")||tool.getTerminalType().equals("B1915_L")) {
					titleIds.add(new TitleInfo(0));
					titleIds.add(new TitleInfo(2));
				}else{
					titleIds.add(new TitleInfo(0));
					titleIds.add(new TitleInfo(2));
					titleIds.add(new TitleInfo(5));
				}
				
				startConnectBluetooth();
				startBuletoothTimer();
			}
			
			if (RegisterTools.getInstance().getInstallAppType() == 7) {
				startConnectBluetooth();
				startBuletoothTimer();
			}
			// Door-type devices (6, 10, 12) use the BLE connection path, not the classic Bluetooth
			// chat connection, but share the same timer.
			if(RegisterTools.getInstance().getInstallAppType() == 6|RegisterTools.getInstance().getInstallAppType() == 10
					|RegisterTools.getInstance().getInstallAppType() == 12){
				startBleConnect();
				startBuletoothTimer();
				
			}
		}else
		{
		// The non-order branch mirrors the order branch, with the TitleInfo(1) row added after the
		// location row for every type except 13.
		if (installAppType == 1|installAppType == 4|installAppType == 11|installAppType == 8) {
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(5));
			
			startConnectBluetooth();
			startBuletoothTimer();
		}
		if (installAppType == 7) {
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(5));
			titleIds.add(new TitleInfo(15));
			titleIds.add(new TitleInfo(16));
			
			startConnectBluetooth();
			startBuletoothTimer();
		}
		if(installAppType == 2)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(3));
		}
		if(installAppType == 3)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(4));
			titleIds.add(new TitleInfo(6));
		
		}
		if(installAppType == 5)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(7));
			titleIds.add(new TitleInfo(6));

		}
		if(installAppType == 6)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(8));
			titleIds.add(new TitleInfo(6));
		
		}
		if(installAppType == 12)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(8));
			titleIds.add(new TitleInfo(6));		
		}
		if(installAppType == 10)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(8));
			titleIds.add(new TitleInfo(6));
		}
		if(installAppType == 9)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(1));
			titleIds.add(new TitleInfo(2));
			titleIds.add(new TitleInfo(6));
		}
		if(installAppType == 13)
		{
			titleIds.add(new TitleInfo(0));
			titleIds.add(new TitleInfo(2));
			if(isLineParam())
				titleIds.add(new TitleInfo(20));
			else
				titleIds.add(new TitleInfo(17));
			sp = mContext.getSharedPreferences("config", MODE_PRIVATE);
		    	currentLampLight =sp.getString(StrPowerLight, null);
		    	// Without a group from the line parameter, checkSaveLocation asynchronously
		    	// restores the last saved group if the server still lists it.
		    	if(mCurrentOfficeInfo == null)
		    		checkSaveLocation();
			if(currentMaxwatt== null){
				return;
			}
			if(currentMaxwatt.contentEquals("500W"))
			{
				currentMaxwatt = "1000W";
			}
		}
		if (installAppType == 0) {
			if (tool.getTerminalType().equals("S1913")||tool.getTerminalType().equals("B1913")
					|| tool.getTerminalType()
					.equals("S1913_L")||tool.getTerminalType().equals("B1913_L")||tool.getTerminalType()
					.equals("S1915")||tool.getTerminalType().equals("B1915")
					|| tool.getTerminalType()
					.equals("S1915_L")||tool.getTerminalType().equals("B1915_L")) {
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(1));
				titleIds.add(new TitleInfo(2));
			}else{
				titleIds.add(new TitleInfo(0));
				titleIds.add(new TitleInfo(1));
				titleIds.add(new TitleInfo(2));
				titleIds.add(new TitleInfo(5));
			}
			
			startConnectBluetooth();
			startBuletoothTimer();
		}
		
		if (RegisterTools.getInstance().getInstallAppType() == 7) {
				startConnectBluetooth();
				startBuletoothTimer();
			}
		if(RegisterTools.getInstance().getInstallAppType() == 6|RegisterTools.getInstance().getInstallAppType() == 10
				|RegisterTools.getInstance().getInstallAppType() == 12){
			startBleConnect();
			startBuletoothTimer();
			
		}
		}
	}
	
	/**
	 * Fetches the merchant's group list and restores the group saved under StrSiteID/StrSiteName
	 * when it still appears in the response. Without a merchant it shows a toast but still sends
	 * the request, with no pid.
	 */
	void checkSaveLocation()
	{
		Map<String,String> params =new HashMap<String,String>();
		
		String sidStr ="";
		if(MemoryUserInfo.merchantInfo != null)
			sidStr = MemoryUserInfo.merchantInfo.getMerchantId();
		if(!sidStr.isEmpty()){
			params.put("pid", sidStr);
		}else {
			Toast.makeText(getApplicationContext(), "请先选择某个商户", Toast.LENGTH_LONG).show();
		}
		
		String urlString =UrlUtils.makeUrl("/admin/api/v1/group/list", params);
		
		Log.i(TAG, urlString);
		// The dialog is dismissed in both the success and failure callbacks.
		final ProgressDialog progressDialog= ProgressDialog.show(this, "", "...Loading...");
		NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();
				try {
					
					String jsonStr = new String(responseBody);
					Log.d(TAG, "onSuccess: 获取分组信息："+jsonStr);
					// The match is a plain substring test on the raw response text, not a parsed
					// lookup. Any exception, such as a non-numeric saved id, is swallowed, and no
					// restore-failed message is shown.
					String id = sp.getString(StrSiteID, null);
					String name = sp.getString(StrSiteName, null);
					if(id != null && name != null)
					{
						if(jsonStr.contains(id) && jsonStr.contains(name))
						{
							mCurrentOfficeInfo = new SelectGroupInfo();
							mCurrentOfficeInfo.setSid(Integer.valueOf(id));
							mCurrentOfficeInfo.setName(name);
							selectDetailLocationId =Integer.valueOf(id);
							updateLocationListView();
						}
					}
					Log.d(TAG, "onSuccess: 获取分组信息："+"最终值为："+mCurrentOfficeInfo);
				} catch (Exception e) {
				}	
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), R.string.fail_connect_network, Toast.LENGTH_LONG).show();
				
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();		
			}
			
		});
		
		
	}

	
	
	/**
	 * The back key is only logged and is not consumed here. The return value comes from the
	 * superclass key handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Rowan", "------------------keyCode:"+keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("Rowan", "------------------keyCode:不允许返回");
		}
	
		return super.onKeyUp(keyCode, event);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A group picked in the screen opened by onEditorLocationClicked becomes the current
		// office. It is saved through saveSiteIdAndName, shown in the list and checked with
		// checkIfDeviceInstalled. An id of -1 means nothing was picked, and nothing changes.
		if (requestCode == REQUEST_CODE_GROUP_SELECT) {
			int selectId = data.getIntExtra("select_group_id", -1);
			if(selectId != -1){
				mCurrentOfficeInfo = new SelectGroupInfo();
				mCurrentOfficeInfo.setSid(selectId);
				mCurrentOfficeInfo.setName(data.getStringExtra("select_group_name"));
				
				saveSiteIdAndName(String.valueOf(selectId), data.getStringExtra("select_group_name"));
				
				updateLocationListView();
				checkIfDeviceInstalled(mCurrentOfficeInfo);
			}
		}
	}
	
	@Override
	public void getTerminalInfo() {
		// Only classic Bluetooth families read terminal info, and they set isGetingTerminalInfo
		// before delegating. The register handler waits while that flag is set. Other families
		// just stop the Bluetooth timer.
		int installAppType = RegisterTools.getInstance().getInstallAppType();
		if (installAppType == 1 || installAppType == 4 || installAppType == 11 ||installAppType == 7|| installAppType == 8 ||installAppType == 0) {
			isGetingTerminalInfo = true;
			super.getTerminalInfo();
		}else {
			stopBuletoothTimer();
		}
	}
	
	/**
	 * Obtained through PL2112BleInstallProxy.getInstance. setParam rebinds it to this activity,
	 * and the title back button calls onFinishBle and drops the references.
	 */
	private	PL2112BleInstallProxy proxy;
	void initInstallProxy()
	{
		proxy = PL2112BleInstallProxy.getInstance(this, getApplicationContext(), getApplication());
		proxy.setParam(this, getApplicationContext(), getApplication());
	}
	
	void queryTerminalIsInstall()
	{
		// Asks the server whether the terminal with this Bluetooth MAC is already installed.
		String URL = HttpUtil.getChargeTerminalQueryKeyUrl(RegisterTools.getInstance().getTerminalBtMac());
		Log.i("查询终端是否注册参数", URL);
		NetWorkManager.get(URL, null, new NetWorkManager.NetWorkCallBack() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
                try {
                	String jsonStr = new String(responseBody);
                   JSONObject json = new JSONObject(jsonStr);
                   if(json.getString("resultCode").equalsIgnoreCase("SUCCESS"))
                   {
                	   String keyStr = json.getString("terminalKey");
                	   String dateStr = json.getString("terminalUpdateTime");
                	   // The server may send the text "null" for a missing update time; it is
                	   // turned into a real null here.
                	   if("null".equalsIgnoreCase(dateStr)){
                		   dateStr = null;
                	   }
                	   Log.d("Rowan", "terminal has installed! "+AES.decrypt(keyStr));
                	   if(!dateStr.isEmpty())
                	   {
                		   // A non-empty update time means the terminal is already installed, so
                		   // the activity shows a dialog whose button closes it. Every other
                		   // outcome calls setInstallParam with the same fixed arguments: a
                		   // non-SUCCESS result, a request failure, an empty time or an exception.
                		   showPLNoticeDialog("终端已安装!请先进行拆机业务！");
                	   }else{
							proxy = PL2112BleInstallProxy.getInstance(LocationActivityFor1701.this, getApplicationContext(), getApplication());
							proxy.setInstallParam(LocationActivityFor1701.this, true,false, 12, "测试", "PL2112", 30.14, 30.14, 0, 1, "测试");
                	   } 				
                   }else {
                	   proxy = PL2112BleInstallProxy.getInstance(LocationActivityFor1701.this, getApplicationContext(), getApplication());
					   proxy.setInstallParam(LocationActivityFor1701.this, true,false, 12, "测试", "PL2112", 30.14, 30.14, 0, 1, "测试");
                   }
                   
                } catch (Exception e) {
                	proxy = PL2112BleInstallProxy.getInstance(LocationActivityFor1701.this, getApplicationContext(), getApplication());
					proxy.setInstallParam(LocationActivityFor1701.this, true,false, 12, "测试", "PL2112", 30.14, 30.14, 0, 1, "测试");
				}
			
			}
			
			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
                	String jsonStr = new String(responseBody);
                   new JSONObject(jsonStr);
                   proxy = PL2112BleInstallProxy.getInstance(LocationActivityFor1701.this, getApplicationContext(), getApplication());
				   proxy.setInstallParam(LocationActivityFor1701.this, true,false, 12, "测试", "PL2112", 30.14, 30.14, 0, 1, "测试");
                } catch (Exception e) {
                	proxy = PL2112BleInstallProxy.getInstance(LocationActivityFor1701.this, getApplicationContext(), getApplication());
					proxy.setInstallParam(LocationActivityFor1701.this, true,false, 12, "测试", "PL2112", 30.14, 30.14, 0, 1, "测试");
				}
				
			}
		});
	}
	
	/**
	 * Modal notice whose only button closes the activity.
	 */
	private void showPLNoticeDialog(String text){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		
		builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LocationActivityFor1701.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The message TextView exists only after show(), so its text size can be changed only
		// after the dialog is shown.
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		if(message != null){
			message.setTextSize(15);
		}
		
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so each tap checks the focused field once, not every move
		// event.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			 
			// A tap outside the focused EditText hides the keyboard. If hiding succeeded, the
			// event is consumed and that tap does not reach the view under the finger.
			if(isShouldHideInput(v,ev))
			{
				if(hideInputMethod(this, v))
				{
					return true;
				}
			}
		
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Compares the touch point with the view's bounds in window coordinates. The comparisons are
	 * strict, so a touch exactly on an edge counts as outside. A null or non-EditText view returns
	 * false, so the keyboard is not touched.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the input manager's own result, which is false if it could not hide the keyboard,
	 * and also false when the service is unavailable.
	 */
	public static Boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}
	
	/**
	 * Sets the title bar buttons, builds the first row list with its tap handling, and adds the
	 * device number row and the location row where the install type and line parameter call for
	 * them.
	 */
	@Override
	public void initView() {
		super.initView();

		initTitleBar(R.string.location_title);
		setTitleBackBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by the title back button stops the Bluetooth chat service and tears down
				// the BLE proxy before finishing, so no connection outlives the screen.
				BluetoothChatService.getInstance().stop();
				if(proxy!=null){
					proxy.onFinishBle();
					proxy.mProxy = null;
					proxy= null;
				}
				finish();
			}
		});
		
		RegisterTools tool = RegisterTools.getInstance();
		int installAppType = tool.getInstallAppType();
		boolean rc = true;
		// The register button starts enabled. Only type 13 rechecks it, from the proxy's current
		// BLE status. connectDeviceReceiver enables it again later.
		showRegisterBtn(rc);
		// initInstallProxy runs first so proxy is set when queryTerminalIsInstall's callbacks
		// assign it again. Right after creation, bleStatus is usually still false, which leaves
		// the button disabled.
		if(installAppType == 13){
			initInstallProxy();
			queryTerminalIsInstall();
			if(proxy != null){
				if(proxy.bleStatus){
					rc = true;
					showRegisterBtn(rc);
				}else{
					rc = false;
					showRegisterBtn(rc);
				}
			}else{
				rc = false;
				showRegisterBtn(rc);
			}
		}
		
		// The skip button for classic Bluetooth families. It will not act while the connection
		// timer is running.
		if(installAppType == 1|installAppType == 4|installAppType == 11|installAppType == 7|installAppType == 8|installAppType == 0)
		{		
			setTitleFuncBtnClickListener("跳过", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v(TAG, "onClick...titlefunc");
					if(isBluetoothTimerStarting)
					{
						Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// When the connection failed, any bond with the target terminal's MAC is
					// removed so the next attempt has to pair again. The screen then stays open.
					if(!isBtConnect)
					{
						Toast.makeText(mContext, "蓝牙连接失败,请退出程序并再次装维，如果多次失败，可尝试关掉手机蓝牙并重试！", Toast.LENGTH_SHORT).show();
						Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						for (BluetoothDevice device : devices)
						{
							Log.e(TAG,"bonded device address:"+ device.getAddress());
							if (device.getAddress().equalsIgnoreCase(tool.getTerminalBtMac()))
							{
								// removeBond is a hidden API, so it is called through reflection
								try {
									Log.e(TAG,"remove bond device "+ device.getAddress());
									 Boolean returnValue = (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						}
						return;
					}
					
					// Only with a live connection does skip end the flow: it finishes, stops the
					// chat service and clears RegisterTools' shared install state.
					finish();
					BluetoothChatService.getInstance().stop();
					RegisterTools.getInstance().clear();
					
				}
			});
				
			}
		
		// Door-type devices get a lock button that calls setNormalMode, and only once the
		// Bluetooth connection is up.
		if(installAppType == 6|installAppType == 10|installAppType == 12)
		{		
			setTitleFuncBtnClickListener("锁门", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v(TAG, "onClick...titlefunc");
					if(!isBtConnect){
						Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
						return;
					}
					setNormalMode();
					
				}
			});	
		}
		
		// Builds a placeholder row for every entry in titleIds. A type 4 row is a switch-count
		// picker that reports its choice back through onSwitchSelected. updateLocationListView at
		// the end of initView rebuilds these rows with their content.
		int size =titleIds.size();
		locationItems.clear();
		for(int i =0;i<size;i++)
		{
			LocationItem item =new LocationItem();
			item.isSelected =false;
			item.isShowSelectedBtn =false;
			item.content ="";
			item.showImageMore = true;
			item.titleID=titleIds.get(i).nameRes;
			if(titleIds.get(i).type == 4)
			{
				item.isSwitch = true;
				item.switchCount =selectedSwitchCount;
			}else
			{
				item.isSwitch = false;
			}
			
			// With a line parameter, the location, group and line rows (types 0, 2, 20) lose their
			// "more" arrow to show they are fixed.
			if(isLineParam())
			{
				int titleInfoType = titleIds.get(i).type;
				if(titleInfoType == 20)
				{
					item.showImageMore = false;
				}else if(titleInfoType == 2)
				{
					item.showImageMore = false;
				}else if(titleInfoType ==0)
				{
					item.showImageMore = false;
				}
			}
			

			locationItems.add(item);
		}

		// onSwitchSelected keeps the picked switch count in selectedSwitchCount; type 3
		// registration sends that value.
		locationAdapter =new LocationListAdapter(this, locationItems);
		locationAdapter.setListener(new LocationListAdapter.OnItemBtnClickedListener() {
			
			@Override
			public void onSwitchSelected(int position,int tmpSelectedSwitchCount) {
				selectedSwitchCount = tmpSelectedSwitchCount;
			}
			
			@Override
			public void onImageBtnClicked(int position, boolean iscVisible) {
				
			}
		});
		locationList = (ListView) findViewById(R.id.listview1);
		locationList.setAdapter(locationAdapter);
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
			
		
				// Taps are routed by the row's TitleInfo type, not by position, so titleIds order
				// may change freely.
				switch(titleIds.get(pos).type)
				{
				case 0:
					if(isLineParam())
						break;
					onLocationListItemClicked(1);
					break;
				case 20:
					if(isLineParam())
						break;
					
					break;
				case 1:
						// checkConditons(1) only requires a city before the school picker opens.
						if(true==checkConditons(1))
						onCompanyBtnClicked();
					break;
				case 2:
					if(isLineParam()){
						break;
					}
					// With an "order" source a group row tap does nothing, because registration
					// takes the group from RegisterTools.
					if(RegisterTools.getInstance().getSourceType().equalsIgnoreCase("order"))
					{
					}else
					{
						UserInfoData userInfoData = new UserInfoData(getApplication());
						String userType = userInfoData.getInstallDeviceType();
						// "normal" installers must have a city and a school first, because
						// onEditorLocationClicked passes the school id as the parent. Other user
						// types open the group selector directly.
						if(userType.equalsIgnoreCase("normal"))
						{
							if(true==checkConditons(2))
								  onEditorLocationClicked();
						}else
						{
							onEditorLocationClicked();
						}
					}
					break;
				case 3:
					if(true==checkConditons(3))
					onTeacherSelClicked();
					break;
				case 4:
					break;
				case 5:
					getBuinessTypeList();
					break;
				case 6:
					// Index 2 of showLocationEditorDialog stores the typed text as the remark, and
					// index 3 as the phone number with a phone keypad.
					showLocationEditorDialog(currentRemark!=null?currentRemark:"",2);
					break;
				case 7:
					getEquipmentTypeList();
					break;
				case 8:
					getDoorTypeList();
					break;
				case 14:
					showLocationEditorDialog(phoneNum!=null?phoneNum:"",3);
					break;
				case 15:
					sendRequestKeyboard();
					
					break;
				case 16:
					sendRequestAudio();
					break;
				// Without the proxy the max power row does nothing; it has no rated power to offer
				// yet.
				case 17:
					if(proxy == null)
						return;
					
					// Offers half, three-quarters and all of the rated power, each floored.
					// Example: terminalPower 2200 gives "1100W", "1650W", "2200W"; terminalPower 7
					// gives "3W", "5W", "7W". The String/Double round trip only turns floor's
					// double result, such as "1650.0", into a whole int.
					if(isCanShowPwr&&(proxy.terminalPower>0))
					{
						ArrayList<String> strsList = new ArrayList<String>();
						
						String str_1 = String.valueOf(Math.floor(proxy.terminalPower*0.5));
						String str_2= String.valueOf(Math.floor(proxy.terminalPower*0.75));
						String str_3 = String.valueOf(Math.floor(proxy.terminalPower));
						
						
						Double double_1 = Double.parseDouble(str_1);
						int one = double_1.intValue();
					
						Double double_2 = Double.parseDouble(str_2);
						int two = double_2.intValue();
						
						Double double_3 = Double.parseDouble(str_3);
						int three = double_3.intValue();

						
						strsList.add(String.valueOf(one)+"W");
						strsList.add(String.valueOf(two)+"W");
						strsList.add(String.valueOf(three)+"W");
						
						showMaxWattSelectPopupWindow(strsList);
					}else{													
						Toast.makeText(mContext, "获取设备额定功率中，请稍后~", Toast.LENGTH_SHORT).show();
					}		
					
					break;
				// The lamp brightness choices reuse the same list popup as the power choices.
				case 18:
					ArrayList<String> lamps = new ArrayList<String>();
					lamps.add("最亮");
					lamps.add("中等");
					lamps.add("最暗");
                    showMaxWattSelectPopupWindow(lamps);
					break;
				default:
					break;
				}
			}
		});
		// Type 13 gets one editable device number row. Its callback keeps the prefix content and
		// the number that are later joined into the remark sent to the proxy.
		if (RegisterTools.getInstance().getInstallAppType() == 13)
		{
			ArrayList<String> list = new ArrayList<String>();
		
			list.add("设备编号");
			ColorRemarkAdapter colorRemarkAdapter =new ColorRemarkAdapter(this,list,deviceRemarkShowColorBtns);
			ListView listview3 = (ListView) findViewById(R.id.listview3);
			listview3.setAdapter(colorRemarkAdapter);	
			colorRemarkAdapter.setListener(new ColorRemarkAdapter.OnItemBtnClickedListener(){

				@Override
				public void onCountChange( int position, String count,String htmlContent) {
					ZWContent = htmlContent;
					// An empty count leaves the earlier values in place. A number is copied back
					// into lineInstallParam.deviceIdNumber. Padding example: "7" becomes "07",
					// while "07" and "12" are kept as typed.
					if(count.length() >0)
					{
						int tmp =Integer.valueOf(count);
						if(lineInstallParam != null)
							lineInstallParam.deviceIdNumber = tmp;
						
						// single digits are padded to two digits
						if(tmp<10&&count.length()<2)
						{
							ZWNumber ="0"+count;
						}else{
							ZWNumber = count;
						}
						
						
					}
				}
				
			});
		
		}
		
		// The location row starts locating at most once while a map is pending. needShowMap blocks
		// a second start, and the location client may be null.
		if(showLocationTitle)
		{
			Resources res =getResources();
			List<Map<String,?>> data =new ArrayList<Map<String,?>>();
			Map<String,String> map =new HashMap<String,String>();
			map.put("title", res.getString(R.string.location));
			map.put("image", null);
			data.add(map);
			
			SimpleAdapter adapter =new SimpleAdapter(this, data, R.layout.list_normal_item,
					new String[]{"title","image"},
					new int[]{R.id.title,R.id.image_view});
			ListView listView =(ListView)findViewById(R.id.listview2);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					if(pos == 0)
					{
						if(needShowMap)
							return;
						needShowMap = true;
						if(mLocationClient != null)
							mLocationClient.start();
					}
				}
			});
		}else
		{
			// With the location row hidden, its separator views are hidden too; INVISIBLE keeps
			// their space in the layout.
			TextView listview2Sep = (TextView)findViewById(R.id.listview2Sep);
			TextView listview2SepBottom = (TextView)findViewById(R.id.listview2SepBottom);
			listview2Sep.setVisibility(View.INVISIBLE);
			listview2SepBottom.setVisibility(View.INVISIBLE);
		}
		
	updateLocationListView();	
	}
		
	/**
	 * Does nothing without a location client. Otherwise it shows a progress dialog that a location
	 * fix or the 3000 ms timeout will hide.
	 */
	void locate()
	{
		if(mLocationClient != null)
		{
			LogHelper.d("locate");
			mLocationClient.start();
			showProgressDialog("");
			handler.sendEmptyMessageDelayed(MSG_LOCATE_TIME_OUT, 3000);
		}
	}
	
	/**
	 * Cancels the pending timeout so it cannot later hide a progress dialog that something else
	 * has shown.
	 */
	@Override
	protected void onLocationGet()
	{
		super.onLocationGet();
		LogHelper.d("onLocationGet");
		hideProgressDialog();
		handler.removeMessages(MSG_LOCATE_TIME_OUT);
	}
	
	/**
	 * Installs the register button's listener with rc as its enabled state. The install type is
	 * read once here, so a listener set earlier keeps the type it was made with. The handler
	 * checks, in order, the BLE link (type 13), a registration in progress and the coordinates,
	 * then runs the order-source or selected-group flow.
	 */
	void showRegisterBtn(Boolean rc)
	{
		final RegisterTools tool = RegisterTools.getInstance();
		final int installAppType = tool.getInstallAppType();
		setTitleNextBtnClickListener("注册",rc, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,"-------------------nextBtn onClick");
				if(installAppType == 13)
				{
					// Type 13 needs a proxy with a live BLE link before any other check.
					if(proxy == null || !proxy.bleStatus)
					{
						Toast.makeText(mContext, "蓝牙连接中,请稍后...", Toast.LENGTH_SHORT).show();
						return;
					}else
					{
						MyLog.d("Rowan", "PL2112蓝牙连接成功,设备点击注册按钮");
					}
				}				
				// isRegisting is set by registerTerminal1701/1703 while their request is running,
				// which stops a second tap from sending a second registration.
				if(isRegisting)
				{
					Toast.makeText(mContext, "正在注册，请稍候...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only negative coordinates count as missing; zero passes. Missing coordinates
				// start locating again, and nothing is registered on that tap.
				if(currentLatitude < 0 ||currentLongitude < 0)
				{
					Toast.makeText(mContext, "定位信息不完整，正在重新定位！", Toast.LENGTH_SHORT).show();
					locate();
				}else
				{
					// Order source: the group always comes from RegisterTools' html group id and
					// name and replaces any group picked on screen.
					if(tool.getSourceType().equalsIgnoreCase("order"))
					{
						SelectGroupInfo groupinfo = new SelectGroupInfo();
						groupinfo.setSid(tool.getHtmlGroupId());
						groupinfo.setName(tool.getHtmlGroupName());

						mCurrentOfficeInfo = groupinfo;
						selectDetailLocationId = tool.getHtmlGroupId();
						
						// Classic Bluetooth families wait for the connection timer and need a live
						// connection. The missing-connection path removes the terminal's bond, as
						// the skip button does.
						if(installAppType == 1|installAppType == 4|installAppType == 7|installAppType == 8
								|installAppType == 11|installAppType == 0)
						{
							if(isBluetoothTimerStarting)
							{
								Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
								return;
							}
							
							if(!isBtConnect)
							{
								Toast.makeText(mContext, "蓝牙连接失败,请退出程序并再次装维，如果多次失败，可尝试关掉手机蓝牙并重试！", Toast.LENGTH_SHORT).show();
								Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
								for (BluetoothDevice device : devices)
								{
									Log.e(TAG,"bonded device address:"+ device.getAddress());
									if (device.getAddress().equalsIgnoreCase(tool.getTerminalBtMac()))
									{
										try {
											Log.e(TAG,"remove bond device "+ device.getAddress());
											 Boolean returnValue = (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											e.printStackTrace();
										}
									}
								}
								return;
							}
							// Type 7 is always handled as class 1, so it skips the platform device
							// check and lets the server assign the terminal id.
							if(installAppType == 7){
								classInstallType = 1;
							}
							// classInstallType 0 means the install check has not finished yet, so
							// it is started again and this tap ends.
							if(classInstallType == 0)
							{
								Toast.makeText(mContext, "设备信息未核对，请稍后重试！", Toast.LENGTH_SHORT).show();
								checkIfDeviceInstalled(mCurrentOfficeInfo);
								return;
							}else if(classInstallType == 2)
							{
								// Class 2 needs the platform's device record, and its terminalId
								// becomes the id registered below.
								PlatformDeviceInfo platformDeviceInfo = tool.platformDeviceInfo;
								if(platformDeviceInfo == null)
								{
									Toast.makeText(mContext, "设备信息未核对，请稍后重试！", Toast.LENGTH_SHORT).show();
									checkIfDeviceInstalled(mCurrentOfficeInfo);
									return;
								}else
								{
									String terId = platformDeviceInfo.terminalId;
									RegisterTools.getInstance().setTerminalId(terId);
								}
								
								// While terminal info is loading, the tap is refused. A missing
								// record or Bluetooth MAC starts a new fetch instead of
								// registering.
								if(isGetingTerminalInfo)
								{
									Toast.makeText(mContext, "正在获取设备信息，请稍等……", Toast.LENGTH_SHORT).show();
									return;
								}
								
								TerminalDeviceInfo terminalDeviceInfo = RegisterTools.getInstance().terminalInfo;
								if(terminalDeviceInfo == null)
								{
									isGetingTerminalInfo = true;
									getTerminalInfo();
									
									Toast.makeText(mContext, "设备信息获取失败，正在重新获取，请稍后重试！", Toast.LENGTH_SHORT).show();
									
									return;
								}else
								{
									if(terminalDeviceInfo.bt_mac == null)
									{
										isGetingTerminalInfo = true;
										getTerminalInfo();
										Toast.makeText(mContext, "蓝牙mac缺失，请稍后重试！", Toast.LENGTH_SHORT).show();
										return;
									}
								}
								
								TerminalDeviceInfo deviceInfo = RegisterTools.getInstance().terminalInfo;
								// Builds "bt-wifi" for type 1 and "bt-wifi-lan" for the other
								// families, with a single space for each missing part. Example:
								// bt_mac "AA", no wifi_mac, lan_mac "CC" gives "AA- -CC".
								String mac ="";
								mac +=deviceInfo.bt_mac +"-";
								if(deviceInfo.wifi_mac != null)
								{
									mac += deviceInfo.wifi_mac;
								}else
								{
									mac += " ";
								}
								
								// The location text is the city followed by the group name with no
								// separator; the order flow never adds a school name.
								if(installAppType == 1)
								{	
									
									registerTerminal1701(RegisterTools.getInstance().getTerminalId(),selectDetailLocationId, 
											mac, currentCity+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),null);
								}else if(installAppType == 4|installAppType == 11|installAppType == 8|installAppType == 0){
									// Type 7 does not appear here because it was forced to class 1
									// above and so never reaches this branch. These families also
									// send the IoT card number.
									mac += "-";
									String lanMac = deviceInfo.lan_mac;
									if(lanMac != null)
									{
										mac += lanMac;
									}else
									{
										mac += " ";
									}
									
									
									registerTerminal1701(RegisterTools.getInstance().getTerminalId(),selectDetailLocationId, 
									mac, currentCity+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),deviceInfo.iotCardnumber);	
									
								}
								
							}else {
								// Other classes register without a terminal id.
								// registerTerminal1701 then stores the id it reads from the server
								// response.
								if(isGetingTerminalInfo)
								{
									Toast.makeText(mContext, "正在获取设备信息，请稍等……", Toast.LENGTH_SHORT).show();
									return;
								}
								TerminalDeviceInfo terminalDeviceInfo = RegisterTools.getInstance().terminalInfo;
								if(terminalDeviceInfo == null)
								{
									isGetingTerminalInfo = true;
									getTerminalInfo();
									
									Toast.makeText(mContext, "设备信息获取失败，正在重新获取，请稍后重试！", Toast.LENGTH_SHORT).show();
									
									return;
								}else
								{
									if(terminalDeviceInfo.bt_mac == null)
									{
										isGetingTerminalInfo = true;
										getTerminalInfo();
										Toast.makeText(mContext, "蓝牙mac缺失，请稍后重试！", Toast.LENGTH_SHORT).show();
										return;
									}
								}
								
								TerminalDeviceInfo deviceInfo = RegisterTools.getInstance().terminalInfo;
								String mac ="";
								mac +=deviceInfo.bt_mac +"-";
								if(deviceInfo.wifi_mac != null)
								{
									mac += deviceInfo.wifi_mac;
								}else
								{
									mac += " ";
								}
								
								if(installAppType == 1)
								{	
									registerTerminal1701(null,selectDetailLocationId,
											mac, currentCity+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),null);		
								}else if(installAppType == 4|installAppType == 11|installAppType == 7|installAppType == 8|installAppType == 0){
									mac += "-";
									String lanMac = deviceInfo.lan_mac;
									if(lanMac != null)
									{
										mac += lanMac;
									}else
									{
										mac += " ";
									}
								
									registerTerminal1701(null,selectDetailLocationId, 
											mac, currentCity + mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),deviceInfo.iotCardnumber);	
									
								}
							}
							
						}else if(installAppType == 2)
						{
							// Type 2 needs a teacher. The teacher's name, a space and the group
							// name are passed in the parameter named mac.
							if(mCurrentTeacherInfo == null)
							{
								Toast.makeText(LocationActivityFor1701.this, "请选择设备绑定的老师！",  Toast.LENGTH_LONG).show();
								return;
							}
							registerTerminal1703(RegisterTools.getInstance().getTerminalId(),
									selectDetailLocationId, 
									mCurrentTeacherInfo.getName()+" "+mCurrentOfficeInfo.getName(),
									RegisterTools.getInstance().getTerminalType(),
									-1,
									null,
									null,
									-1,-1);
							
						}else if(installAppType == 3)
						{
							// From here each family sets a fixed terminal type code on
							// RegisterTools before registering through registerTerminal1703. Type
							// 3 sends the picked switch count, type 5 the equipment type id, and
							// the door families their door type id.
							tool.setTerminalType("S1910");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),selectedSwitchCount,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,-1);
						}else if(installAppType == 5)
						{
							if(mSelectEquipmentType == null)
							{
								Toast.makeText(mContext, "请选择设备类型！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1912");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),1,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,mSelectEquipmentType.getSid(),-1);
						}else if(installAppType == 6){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1907-3");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 12){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S2007C");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 10){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1907B");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 9){
							tool.setTerminalType("S1911B");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,-1);
						}else if(installAppType == 13)
						{
							// Type 13 registers through the BLE proxy. It needs a live link, a
							// maximum power choice and a device number.
							if(proxy == null)
								return;
							
							if(!proxy.bleStatus){
								Toast.makeText(LocationActivityFor1701.this, "蓝牙连接中，请稍后!", Toast.LENGTH_SHORT).show();
								return;
							}
							if(currentMaxwatt == null){
								Toast.makeText(LocationActivityFor1701.this, "请选择最大功率!", Toast.LENGTH_SHORT).show();
								return;
							}else{
								// Every "W" is removed and the result is written back to the
								// field, e.g. "1650W" becomes "1650". The row therefore shows no
								// unit after the next refresh, and a repeated tap reads the bare
								// number.
								String str = currentMaxwatt;
								currentMaxwatt =str.replaceAll("W","");
								MyLog.d("Rowan", "当前选择功率为"+currentMaxwatt+"     去掉单位前为："+str);
							}
							// An empty number or a bare "0" blocks registration.
							if(ZWNumber.equalsIgnoreCase("0")||ZWNumber.equalsIgnoreCase("")||ZWNumber.length() == 0){
								Toast.makeText(LocationActivityFor1701.this, "请输入设备编号!", Toast.LENGTH_SHORT).show();
								return;
							}else{
								// The remark sent is the prefix content followed by the number,
								// e.g. "X" and "07" give "X07".
								currentRemark =ZWContent+ZWNumber;
								initPwrAndLedLight();
								// parseDouble accepts both "1650" and "2200.0", so the int
								// conversion works whether currentMaxwatt came from the picker or,
								// with a line parameter, from the proxy's rated power.
								Double max_watt= Double.parseDouble(currentMaxwatt);
				                int maxWatt = max_watt.intValue();
								// The line parameter is handed to the proxy only when it names a
								// group; otherwise null is passed.
								if(isLineParam())
								{
									proxy.requestChargeInstallKey(RegisterTools.getInstance().getTerminalBtMac(),selectDetailLocationId, 
											mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),currentLatitude,currentLongitude,maxWatt,pwr,ledPower,currentRemark,lineInstallParam);
								}
								else{
									proxy.requestChargeInstallKey(RegisterTools.getInstance().getTerminalBtMac(),selectDetailLocationId, 
											mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),currentLatitude,currentLongitude,maxWatt,pwr,ledPower,currentRemark,null);						
								}
							}
						}
					}else {
						// Non-order source: a group from the line parameter is used when none was
						// picked. The group id is then taken from mCurrentOfficeInfo, with -1
						// meaning that no group is known.
						if(mCurrentOfficeInfo == null)
						{
							if(lineInstallParam != null && lineInstallParam.groupId >0 &&!TextUtils.isEmpty(lineInstallParam.groupName))
							{
								mCurrentOfficeInfo = new SelectGroupInfo();
								mCurrentOfficeInfo.setSid(lineInstallParam.groupId);
								mCurrentOfficeInfo.setName(lineInstallParam.groupName);
								selectDetailLocationId = lineInstallParam.groupId;
							}
						}
						
						if(mCurrentOfficeInfo != null)
						{
							selectDetailLocationId = mCurrentOfficeInfo.getSid();
						}else
						{
							selectDetailLocationId = -1;
						}
						
						// Without a group nothing can be registered, so the installer is asked to
						// complete the location.
						if(selectDetailLocationId == -1)
						{
							Toast.makeText(mContext, "请将安装位置信息补充完整",  Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Same classic Bluetooth readiness and class checks as the order flow. The
						// difference is that the location text below also includes the school name
						// when one is chosen.
						if (installAppType == 1|installAppType == 4|installAppType == 11|installAppType == 8|installAppType == 0
								|RegisterTools.getInstance().getInstallAppType() ==7)
						{
							if(isBluetoothTimerStarting)
							{
								Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
								return;
							}
							
							if(!isBtConnect)
							{
								Toast.makeText(mContext, "蓝牙连接失败,请退出程序并再次装维，如果多次失败，可尝试关掉手机蓝牙并重试！", Toast.LENGTH_SHORT).show();
								Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
								for (BluetoothDevice device : devices)
								{
									Log.e(TAG,"bonded device address:"+ device.getAddress());
									if (device.getAddress().equalsIgnoreCase(tool.getTerminalBtMac()))
									{
										try {
											Log.e(TAG,"remove bond device "+ device.getAddress());
											Boolean returnValue = (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
										} catch (NoSuchMethodException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											e.printStackTrace();
										}
									}
								}
								return;
							}
							
							if(installAppType == 7){
								classInstallType = 1;
							}
							if(classInstallType == 0)
							{
								Toast.makeText(mContext, "设备信息未核对，请稍后重试！", Toast.LENGTH_SHORT).show();
								checkIfDeviceInstalled(mCurrentOfficeInfo);
								return;
							}else if(classInstallType == 2)
							{
								PlatformDeviceInfo platformDeviceInfo = tool.platformDeviceInfo;
								if(platformDeviceInfo == null)
								{
									Toast.makeText(mContext, "设备信息未核对，请稍后重试！", Toast.LENGTH_SHORT).show();
									checkIfDeviceInstalled(mCurrentOfficeInfo);
									return;
								}else
								{
									String terId = platformDeviceInfo.terminalId;
									RegisterTools.getInstance().setTerminalId(terId);
								}
								
								if(isGetingTerminalInfo)
								{
									Toast.makeText(mContext, "正在获取设备信息，请稍等……", Toast.LENGTH_SHORT).show();
									return;
								}
								
								TerminalDeviceInfo terminalDeviceInfo = RegisterTools.getInstance().terminalInfo;
								if(terminalDeviceInfo == null)
								{
									isGetingTerminalInfo = true;
									getTerminalInfo();
									Toast.makeText(mContext, "设备信息获取失败，正在重新获取，请稍后重试！", Toast.LENGTH_SHORT).show();
									
									return;
								}else
								{
									if(terminalDeviceInfo.bt_mac == null)
									{
										isGetingTerminalInfo = true;
										getTerminalInfo();
										Toast.makeText(mContext, "蓝牙mac缺失，请稍后重试！", Toast.LENGTH_SHORT).show();
										
										return;
									}
								}
								
								TerminalDeviceInfo deviceInfo = RegisterTools.getInstance().terminalInfo;
								String mac ="";
								mac +=deviceInfo.bt_mac +"-";
								if(deviceInfo.wifi_mac != null)
								{
									mac += deviceInfo.wifi_mac;
								}else
								{
									mac += " ";
								}
								
								if(installAppType == 1)
								{	
									// Example location text: city "A", school "B" and group "C"
									// give "ABC"; with no school it is "AC".
									registerTerminal1701(RegisterTools.getInstance().getTerminalId(),selectDetailLocationId, 
											mac, currentCity+(mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"")+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),null);	
									
								}else if(installAppType == 4|installAppType == 11|installAppType == 8|installAppType == 0){
									mac += "-";
									String lanMac = deviceInfo.lan_mac;
									if(lanMac != null)
									{
										mac += lanMac;
									}else
									{
										mac += " ";
									}
									
									registerTerminal1701(RegisterTools.getInstance().getTerminalId(),selectDetailLocationId, 
											mac, currentCity+(mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"")+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),deviceInfo.iotCardnumber);	
									
								}
								
							}else {
								if(isGetingTerminalInfo)
								{
									Toast.makeText(mContext, "正在获取设备信息，请稍等……", Toast.LENGTH_SHORT).show();
									return;
								}
								TerminalDeviceInfo terminalDeviceInfo = RegisterTools.getInstance().terminalInfo;
								if(terminalDeviceInfo == null)
								{
									isGetingTerminalInfo = true;
									getTerminalInfo();
									
									Toast.makeText(mContext, "设备信息获取失败，正在重新获取，请稍后重试！", Toast.LENGTH_SHORT).show();
									
									return;
								}else
								{
									if(terminalDeviceInfo.bt_mac == null)
									{
										isGetingTerminalInfo = true;
										getTerminalInfo();
										Toast.makeText(mContext, "蓝牙mac缺失，请稍后重试！", Toast.LENGTH_SHORT).show();
										return;
									}
								}
								
								TerminalDeviceInfo deviceInfo = RegisterTools.getInstance().terminalInfo;
								String mac ="";
								mac +=deviceInfo.bt_mac +"-";
								if(deviceInfo.wifi_mac != null)
								{
									mac += deviceInfo.wifi_mac;
								}else
								{
									mac += " ";
								}
								
								if(installAppType == 1)
								{	
									// Type 7 can reach this branch, because it is forced to class
									// 1, and is handled in the lan_mac branch just below.
									registerTerminal1701(null,selectDetailLocationId,
											mac, currentCity+(mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"")+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),null);		
								}else if(installAppType == 4|installAppType == 11|installAppType == 8|installAppType == 0
										|RegisterTools.getInstance().getInstallAppType() ==7){
									mac += "-";
									String lanMac = deviceInfo.lan_mac;
									if(lanMac != null)
									{
										mac += lanMac;
									}else
									{
										mac += " ";
									}
								
									registerTerminal1701(null,selectDetailLocationId, 
											mac, currentCity + (mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"")+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),deviceInfo.iotCardnumber);	
									
								}
							}
							
							
						}else if(installAppType == 2)
						{
							// The non-order flow repeats the order flow's per-type checks and
							// registerTerminal1703 calls, with mCurrentOfficeInfo now the picked
							// or line-parameter group.
							if(mCurrentTeacherInfo == null)
							{
								Toast.makeText(LocationActivityFor1701.this, "请选择设备绑定的老师！",  Toast.LENGTH_LONG).show();
								return;
							}
							registerTerminal1703(RegisterTools.getInstance().getTerminalId(),
									selectDetailLocationId, 
									mCurrentTeacherInfo.getName()+" "+mCurrentOfficeInfo.getName(),
									RegisterTools.getInstance().getTerminalType(),
									-1,
									null,
									null,
									-1,-1);
							
						}else if(installAppType == 3)
						{
							tool.setTerminalType("S1910");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),selectedSwitchCount,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,-1);
						}else if(installAppType == 5)
						{
							if(mSelectEquipmentType == null)
							{
								Toast.makeText(mContext, "请选择设备类型！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1912");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),1,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,mSelectEquipmentType.getSid(),-1);
						}else if(installAppType == 6){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1907-3");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 12){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S2007C");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 10){
							if(mSelectDoorType == null)
							{
								Toast.makeText(mContext, "请选择是否自动门！", Toast.LENGTH_SHORT).show();
								return;
							}
							tool.setTerminalType("S1907B");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,mSelectDoorType.getSid());
						}else if(installAppType == 9){
							tool.setTerminalType("S1911B");
							registerTerminal1703(null,selectDetailLocationId, 
									" "+mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),0,
									RegisterTools.getInstance().getTerminalBtMac(),currentRemark,-1,-1);
						}else if(installAppType == 13)
						{
							// Same type 13 proxy registration as in the order flow, including the
							// write-back of the unit-less power value.
							if(proxy == null)
								return;
							
							if(!proxy.bleStatus){
								Toast.makeText(LocationActivityFor1701.this, "蓝牙连接中，请稍后!", Toast.LENGTH_SHORT).show();
								return;
							}
							if(currentMaxwatt == null){
								Toast.makeText(LocationActivityFor1701.this, "请输入最大功率!", Toast.LENGTH_SHORT).show();
								return;
							}else{
								String str = currentMaxwatt;
								currentMaxwatt =str.replaceAll("W","");
								MyLog.d("Rowan", "当前选择功率为"+currentMaxwatt+"     去掉单位前为："+str);
							}
							if(ZWNumber.equalsIgnoreCase("0")||ZWNumber.equalsIgnoreCase("")||ZWNumber.length() == 0){
								Toast.makeText(LocationActivityFor1701.this, "请输入设备编号!", Toast.LENGTH_SHORT).show();
								return;
							}else{
								currentRemark =ZWContent+ZWNumber;
								initPwrAndLedLight();
								Double max_watt= Double.parseDouble(currentMaxwatt);
							    int maxWatt = max_watt.intValue();
								if(isLineParam())
								{
									proxy.requestChargeInstallKey(RegisterTools.getInstance().getTerminalBtMac(),selectDetailLocationId, 
											mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),currentLatitude,currentLongitude,maxWatt,pwr,ledPower,currentRemark,lineInstallParam);
								}
								else{
									proxy.requestChargeInstallKey(RegisterTools.getInstance().getTerminalBtMac(),selectDetailLocationId, 
											mCurrentOfficeInfo.getName(),RegisterTools.getInstance().getTerminalType(),currentLatitude,currentLongitude,maxWatt,pwr,ledPower,currentRemark,null);						
								}
							}
						}
					}
				}
			}
		});	
	}

    /**
     * Must run after the proxy is known to be non-null, because it reads proxy.terminalPower.
     */
    private void initPwrAndLedLight() {
        // A line-parameter install always uses full power (pwr 2) and the middle lamp level. The
        // rated power itself becomes the maximum sent.
        if (isLineParam()) {
            ledPower = 1;
            pwr = 2;
            currentMaxwatt = String.valueOf(proxy.terminalPower);
        } else {
            // Rebuilds the same three choices as the power picker and matches currentMaxwatt
            // against them by substring, half first. Example: terminalPower 2000 gives 1000, 1500
            // and 2000, so "1500" maps to pwr 1. A value such as "1000" with terminalPower 3000
            // matches nothing and falls back to pwr 0.
            String str_1 = String.valueOf(Math.floor(proxy.terminalPower * 0.5));
            String str_2 = String.valueOf(Math.floor(proxy.terminalPower * 0.75));
            String str_3 = String.valueOf(Math.floor(proxy.terminalPower));

            Double double_1 = Double.parseDouble(str_1);
            int one = double_1.intValue();

            Double double_2 = Double.parseDouble(str_2);
            int two = double_2.intValue();

            Double double_3 = Double.parseDouble(str_3);
            int three = double_3.intValue();

            if (currentMaxwatt.contains(String.valueOf(one))) {
                pwr = 0;
            } else if (currentMaxwatt.contains(String.valueOf(two))) {
                pwr = 1;
            } else if (currentMaxwatt.contains(String.valueOf(three))) {
                pwr = 2;
            } else {
                pwr = 0;
            }
            // No saved lamp choice, or text that matches none of the three picker labels, gives
            // the middle level 1.
            if (TextUtils.isEmpty(currentLampLight)) {
                ledPower = 1;
            } else {
                if (currentLampLight.equalsIgnoreCase("最亮")) {
                    ledPower = 0;
                } else if (currentLampLight.equalsIgnoreCase("中等")) {
                    ledPower = 1;
                } else if (currentLampLight.equalsIgnoreCase("最暗")) {
                    ledPower = 2;
                } else {
                    ledPower = 1;
                }
            }
        }

    }

	private boolean isNumeric(String str)
    {
        int dotCount=0;
        for (int i=0;i<str.length(); i++)
        {
            if ((str.charAt(i) == '.')&&(dotCount==0))
            {
                dotCount++;
            }
            else if (!Character.isDigit(str.charAt(i)))
            {
				return false;
			}else if((str.charAt(str.length()-1) == '.')){
				return false;
			}
        }
		return true;
    }
	/**
	 * count is how many prerequisites are checked, in the order city, school, office, teacher.
	 * Example: 1 checks only the city, 2 adds the school, 3 adds the office, and 4 also needs a
	 * teacher name. The first one missing shows a toast and returns false.
	 */
	private  boolean checkConditons(int count)
	{
		if(count >0)
		{
			if(currentCity == null || currentCity.length() == 0)
			{
				Toast.makeText(this,"请先定位城市",2000).show();
				return false;
			}
			
			// The pre-decrement spends one level per check, so the chain stops as soon as count
			// reaches zero.
			if(--count>0)
			{
				if(mCurrentSchoolInfo == null || mCurrentSchoolInfo.getSid() <=0)
				{
					Toast.makeText(this,"请先定位学校",2000).show();
					return false;
				}
			}
			
			if(--count>0)
			{
				if(mCurrentOfficeInfo == null || mCurrentOfficeInfo.getSid() <=0)
				{
					Toast.makeText(this,"请先定位安装位置",2000).show();
					return false;
				}
			}
			if(--count>0)
			{
				if(mCurrentTeacherInfo == null ||mCurrentTeacherInfo.getName() == null || mCurrentTeacherInfo.getName().isEmpty())
				{
					Toast.makeText(this,"请先选择老师",2000).show();
					return false;
				}
			}
		}		
		
		return true;
	}
	
	/**
	 * Reached only after checkConditons(3) has confirmed an office with a positive id, so getSid
	 * is called on a non-null office.
	 */
	@Override
	protected void onTeacherSelClicked() {
		getTeacherList(mCurrentOfficeInfo.getSid());
	}
	
	@Override
	protected void onCompanyBtnClicked()
	{
		// The cached school list is reused unless it is empty or the city changed since it was
		// fetched. A changed city forces a new request before the picker opens.
		if(schoolArrayList.size() ==0 ||(lastCity.equals(currentCity) == false))
		{
			getSchoolList(3,currentCity,new Result(){
				@Override
				public void onSuccess() {
					if(schoolArrayList.size()>0)
					{
						showGroupSelectPopupWindow(3,schoolArrayList);
					}else
					{
						Toast.makeText(LocationActivityFor1701.this, "获取学校数据为空", Toast.LENGTH_LONG).show();
					}
				}	
			});
		}else
		{
			showGroupSelectPopupWindow(3,schoolArrayList);
		}
	}
	
	/**
	 * Opens the group selector, whose result is handled in onActivityResult under
	 * REQUEST_CODE_GROUP_SELECT.
	 */
	@Override
	protected void onEditorLocationClicked() {
		Intent i = new Intent(this,LocationSelectAcivity.class);
		
		UserInfoData userInfoData = new UserInfoData(getApplication());
		String userType = userInfoData.getInstallDeviceType();
		
		// "normal" installers restrict the selector to the chosen school; the click handler has
		// already checked that a school exists.
		if(userType.equalsIgnoreCase("normal"))
		{
			i.putExtra("parent_id", mCurrentSchoolInfo.getSid());
		}
		startActivityForResult(i,REQUEST_CODE_GROUP_SELECT);
	}
	
	
	private void showEditorLocationSelPopWindow()
	{
		RegisterTools tool = RegisterTools.getInstance();
		if(tool.getInstallAppType() == 1|tool.getInstallAppType() == 3
				|tool.getInstallAppType() == 4|tool.getInstallAppType() == 8| tool.getInstallAppType() == 11)
		{
			ArrayList<String> strsList = new ArrayList<String>();
			strsList.add("办公室");
			strsList.add("教室");
			
			showDetailLocationSelectPopupWindow(5,strsList);
		}else 
		{
			ArrayList<SelectGroupInfo> groupList = new ArrayList<SelectGroupInfo>();
			for(SelectGroupInfo group:officeArrayList)
			{
				if(group.getName().contains("办公室"))
				{
					groupList.add(group);
				}
			}
			showGroupSelectPopupWindow(4,groupList);
			
		}
		
	}

	/**
	 * Fetches the schools of a city and, for type 3, replaces schoolArrayList before calling
	 * result. A non-zero code shows the server's msg, or a generic failure toast when msg is
	 * empty.
	 */
	private void getSchoolList(int type,String city,final Result result)
	{
		// A trailing "市" is cut at its first occurrence, so any text after an earlier "市" is
		// dropped as well.
		if(city.endsWith("市"))
			city = city.substring(0,city.indexOf("市"));
		
		try {
			city =new String(city.getBytes("UTF-8"),"UTF-8");
			// The city is URL-encoded as UTF-8 before going into the query string. An encoding
			// error is only printed, and the unencoded city is used.
			city =URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String urlString =UrlUtils.getSchoolListUrl(city);
		Log.i(TAG, "urlString:"+urlString);
		showProgressDialog("");
		NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideProgressDialog();
				
				try {
					String jsonStr =new String(responseBody);
					JSONObject json =new JSONObject(jsonStr);
					Log.d(TAG, "response="+json);
					
					// getInt throws when "code" is missing; the catch below turns that into the
					// failure toast.
					if(json.getInt("code") == 0)
					{
						// lastCity records currentCity, not the trimmed query city, because
						// onCompanyBtnClicked compares it with currentCity.
						if(type == 3)
						{
							schoolArrayList.clear();
							lastCity = currentCity;
						}
						
						JSONArray array =json.getJSONArray("datas");
						int length =array.length();
						
						for(int i =0;i<length;i++)
						{
							JSONObject one = array.getJSONObject(i);
							SelectGroupInfo info = new SelectGroupInfo();;
							info.setName(one.getString("name"));
							info.setSid(Integer.valueOf(one.getInt("groupId")));
							if(type == 3)
							{
								schoolArrayList.add(info);
							}
						}
						// result is called only after a complete parse. A failure part-way leaves
						// the list partly filled and shows a toast.
						if(result != null)
							result.onSuccess();
					}else{
						String message =json.optString("msg");
						if(message != null && !message.isEmpty())
							Toast.makeText(LocationActivityFor1701.this, message, Toast.LENGTH_LONG).show();
						else
							Toast.makeText(LocationActivityFor1701.this, "获取学校数据失败！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LocationActivityFor1701.this, "获取学校数据失败！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), R.string.fail_connect_network, Toast.LENGTH_LONG).show();
				hideProgressDialog();
			}
			
		});
	}
	
	
	
	/**
	 * Row 0 passes index 1, so the editor dialog edits the city, starting from the current value.
	 */
	@Override
	protected void onLocationListItemClicked(int index)
	{
		showLocationEditorDialog(currentCity, index);
	}
	
	/**
	 * Rebuilds every row and a new adapter from the current fields, so any change shows up after
	 * one call. Each call also persists the location through saveLocationInfo while filling row
	 * type 2.
	 */
	@Override
	public void updateLocationListView()
	{
		Resources res = getResources();
		String schoolName =mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"";
		String officeName=mCurrentOfficeInfo!= null?mCurrentOfficeInfo.getName():"";
		String teacherName =mCurrentTeacherInfo!= null?mCurrentTeacherInfo.getName():"";
		
		int size =titleIds.size();
		locationItems.clear();
		for(int i =0;i<size;i++)
		{
			LocationItem item =new LocationItem();
			item.titleID=titleIds.get(i).nameRes;
			item.isSelected =false;
			item.isShowSelectedBtn =false;
			switch(titleIds.get(i).type)
			{
			// The detailed address from the line parameter, when present, is shown in place of the
			// city.
			case 0:
			{
				item.content = currentCity;
				if(!TextUtils.isEmpty(currentDetailAddress))
				{
					item.content = currentDetailAddress;
				}
				if(isLineParam())
				{
					item.showImageMore = false;
				}
				break;
			}
			case 1:
				item.content = schoolName;
				break;
			case 2:
				// With an "order" source the group row shows RegisterTools' html group name, which
				// is the group the register flow will use.
				if(RegisterTools.getInstance().getSourceType().equalsIgnoreCase("order"))
				{
					item.content =RegisterTools.getInstance().getHtmlGroupName();
				}else
				{
					item.content = officeName;
				}
				if(isLineParam())
				{
					item.showImageMore = false;
				}
				// Called for each type 2 row, so every list refresh writes the city, school and
				// group to preferences.
				saveLocationInfo();
				break;
			case 3:
				item.content = teacherName;
				break;
			case 4:
				item.isSwitch = true;
				item.switchCount =selectedSwitchCount;
				break;
			case 5:
				if(mSelectBusinessType != null)
				item.content =mSelectBusinessType.getName();
				else{
					item.content ="";
				}
				break;
			case 6:
				item.content =currentRemark == null ? "" : currentRemark;
				break;
			case 7:
				if(mSelectEquipmentType != null)
					item.content =mSelectEquipmentType.getName();
				else{
					item.content ="";
				}
				break;
			case 8:
				if(mSelectDoorType != null)
					item.content =mSelectDoorType.getName();
				else{
					item.content ="";
				}
				break;
			case 14:
				item.content = phoneNum == null ? "" : phoneNum;
				break;
			case 15:
				item.content = connectKeyboardName;
				break;
			case 16:
				item.content = connectAudioName;
				break;
			case 17:
				item.content = currentMaxwatt == null ? "" : currentMaxwatt;
				break;
			case 18:
				item.content = currentLampLight == null ? "" : currentLampLight;
				break;
			case 20:
				item.content = currentLine;
				if(isLineParam())
				{
					item.showImageMore = false;
				}
				break;
			default:
				break;
			}
			
			locationItems.add(item);
		}

		
		// Same switch-count callback as in initView, because the old adapter is replaced.
		locationAdapter =new LocationListAdapter(this, locationItems);
		locationAdapter.setListener(new LocationListAdapter.OnItemBtnClickedListener() {
			
			@Override
			public void onSwitchSelected(int position, int tmpSelectedSwitchCount) {
				selectedSwitchCount = tmpSelectedSwitchCount;
			}
			
			@Override
			public void onImageBtnClicked(int position, boolean isCVisible) {
				
			}
		});
		locationList = (ListView) findViewById(R.id.listview1);
		locationList.setAdapter(locationAdapter);
	}
	
	private void updateInstallInfoByLocation()
	{
		if(currentCity ==null || currentCity.equals(lastCity) == false)
		{
			this.mCurrentSchoolInfo = null;
			this.mCurrentOfficeInfo = null;
			this.mCurrentTeacherInfo =null;
		}
	}


	/**
	 * One text dialog edits several fields, chosen by index: 1 city, 2 remark, 3 phone, 4 max
	 * power. Index 0 changes nothing.
	 */
	private void showLocationEditorDialog(String old,final int index)
	{
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		final LayoutInflater inflater =getLayoutInflater();
		final View layout =inflater.inflate(R.layout.dialog_modify_data, null);
		EditText et =(EditText)layout.findViewById(R.id.edit);
		// Phone and power fields get the phone keypad; everything else uses plain text.
		if(index == 3||index == 4)
		{
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		}else
		{
			et.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		et.setText(old);
		et.selectAll();
		builder.setView(layout);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText editTextMail=(EditText)layout.findViewById(R.id.edit);
						String string=editTextMail.getText().toString();
						
						// The index was captured when the dialog opened, so the confirm button
						// writes to the field that dialog was opened for.
						switch(index)
						{
						case 0:
							
							break;
						case 1:
							if(string == null || string.isEmpty())
							{
								Toast.makeText(LocationActivityFor1701.this, "输入数据不能为空!", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// A single trailing "市" is removed, e.g. "X市" becomes "X". An empty
							// entry only shows a toast, and the list is not refreshed.
							if(string.endsWith("市")){
								currentCity = string.substring(0, string.length()-1);
							}else
								currentCity = string;
							
							Log.d(TAG, "lastCity:"+lastCity+",currentCity:"+currentCity);
							// A real city change clears school, office and teacher, because they
							// belong to the old city. On the first edit lastCity is null and
							// nothing is cleared.
							if(lastCity != null && !currentCity.equals(lastCity))
							{
								mCurrentSchoolInfo = null;
								mCurrentOfficeInfo = null;
								mCurrentTeacherInfo = null;
							}
							break;
						case 2:
							currentRemark =string;
							break;
						case 3:
							phoneNum = string;
							break;
						case 4:
							currentMaxwatt = string;
							break;
						default:
							break;
						}
						
						updateLocationListView();
						
						dialog.dismiss();
					}

				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog= builder.create();

		dialog.show();
	}


	/**
	 * Type 6 of the shared select popup shows plain strings. The base activity's selectPopupWin
	 * handles the choice.
	 */
	void showMaxWattSelectPopupWindow(ArrayList<String> strsList)
	{
		selectPopupWin.setListType(6);
		selectPopupWin.setStrings(strsList);
		selectPopupWin.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to 0.3 alpha behind the popup; this method does not restore it.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}


	/**
	 * Registers a classic Bluetooth terminal with the server. It then sends the returned id and
	 * settings to the terminal over the Bluetooth chat service and moves on to network setup.
	 * isRegisting is cleared only on failure, because success leaves the screen.
	 */
	public void registerTerminal1701(final String terminalId,int groupId, String mac,
			String location,String types,String iccid)
	{
		isRegisting = true;
		Log.i(TAG, "-------------------registerTerminal  1701");
		saveLocationInfo();

		// The business type is the picked one's id, or -1 when none was picked. The 1913 terminal
		// codes are then set to 202 and the 1915 codes to 201, whatever was picked.
		int businessType = -1;
		if(mSelectBusinessType != null)
			businessType  = mSelectBusinessType.getSid();
		if(types.equals("S1913")||types.equals("B1913")|| types.equals("S1913_L")||types.equals("B1913_L"))
		{
			businessType  = 202;
		}else if(types.equals("S1915")||types.equals("B1915")|| types.equals("S1915_L")||types.equals("B1915_L"))
		{
			businessType  = 201;
		}
		// The URL carries the current coordinates as well as the arguments.
		String urlString =UrlUtils.getS1701RegUrl(terminalId,groupId,mac,location,types,currentLatitude,currentLongitude,iccid,businessType);

		Log.i(TAG, "urlString:"+urlString);
		
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "正在注册...");
		final int finalBusinessType = businessType;
		NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();
				try {
					String jsonStr =new String(responseBody);
					JSONObject json =new JSONObject(jsonStr);
					Log.d(TAG, "response="+json);
					
					// optInt returns 0 when "code" is missing, so a response without a code takes
					// the success path. There a missing "data" or "terminalId" throws into the
					// failure toast.
					if(json.optInt("code") == 0)
					{
					
						// The id from the response replaces the one in RegisterTools, and it is
						// the id sent to the terminal.
						JSONObject data = json.getJSONObject("data");
						String tmpTerminalId = data.getString("terminalId");
						RegisterTools.getInstance().setTerminalId(tmpTerminalId);
						
						// registration parameters sent to the terminal over bluetooth
						String regString = "id="+tmpTerminalId+"&";
						regString += "area="+currentCity+"&";
						regString += "company="+(mCurrentSchoolInfo!=null?mCurrentSchoolInfo.getName():"")+"&";
						regString += "location="+(mCurrentOfficeInfo!=null?mCurrentOfficeInfo.getName():"")+"&";
						if (RegisterTools.getInstance().getInstallAppType() ==0) {
							if(UrlUtils.test_server_address.equals("testad.platform.example/ad")){
								regString += "platform=http://testad.platform.example:80/ad";
								} else if(UrlUtils.test_server_address.equals("edu.platform.example/edu")){
									regString += "platform=http://edu.platform.example:8086/edu";
								}else {
									regString +="platform=http://"+ UrlUtils.test_server_address;
								}
						}else {
							regString +="platform=http://"+ UrlUtils.test_server_address;
						}
						// The mqtt field is added only when an MQTT address is configured.
						if(UrlUtils.mqtt_server_address !=null && !UrlUtils.mqtt_server_address.isEmpty()){
							regString += "&mqtt="+ UrlUtils.mqtt_server_address;
						}
				
						// businessType is sent only when one is known (not -1). setTermModel is
						// added only for 201 and 202, so the terminal learns its exact 1913/1915
						// model.
						if(finalBusinessType != -1)
							regString += "&businessType="+finalBusinessType;
						if(finalBusinessType == 201|| finalBusinessType == 202){
							regString += "&"+"setTermModel="+RegisterTools.getInstance().getTerminalType();
						}
						
						
						android.os.Bundle bundle=new Bundle();
						bundle.putString("action", "terminal_reg_req");
						bundle.putString("data", regString);
						Log.i(TAG, "regString:--"+regString);
						BluetoothChatService.getInstance().terminal_reg(bundle);
						
						RegisterTools.getInstance().setTerminalLocation(location);
						
						// gotoNetworkSetting finishes this activity, so on success isRegisting is
						// never reset here.
						gotoNetworkSetting();						
										
						
					}else
					{
						// On a non-zero code the server's msg is shown; getString throws if msg is
						// missing, which leads to the generic failure toast.
						Log.e(TAG, json.optString("msg"));
						isRegisting = false;
						Toast.makeText(LocationActivityFor1701.this, json.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					isRegisting = false;
					Toast.makeText(LocationActivityFor1701.this, "注册失败！", Toast.LENGTH_LONG).show();
				}
				
			
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), R.string.fail_connect_network, Toast.LENGTH_LONG).show();
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();
				isRegisting = false;
			}
			
		});
	}
	
	/**
	 * Registers a non-Bluetooth-chat device. Callers pass the display location text in the
	 * parameter named mac. Success shows a dialog whose button closes the screen, and isRegisting
	 * is reset once any response arrives.
	 */
	public void registerTerminal1703(final String terminalId,int groupId, String mac,String types,int switchSize,String bt_mac ,String resource,int equimentTypeId,int doorTypeId)
	{
		isRegisting = true;
		// A teacher id is sent only for type 2; the caller has already checked that a teacher is
		// chosen.
		String teacherId =RegisterTools.getInstance().getInstallAppType() == 2?Integer.toString(mCurrentTeacherInfo.getSid()):null;
		Log.i(TAG, "-------------------registerTerminal 1703");
		saveLocationInfo();

		String urlString =UrlUtils.getS1703RegUrl(terminalId,groupId,mac,types,teacherId,currentLatitude,currentLongitude,switchSize,bt_mac,resource,equimentTypeId,doorTypeId);

		Log.i(TAG, "urlString:"+urlString);
		
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "正在注册...");
		NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();
				try {
					String jsonStr =new String(responseBody);
					JSONObject json =new JSONObject(jsonStr);
					Log.d(TAG, "response="+json);
					
					// As in registerTerminal1701, a missing "code" reads as 0 and counts as
					// success.
					if(json.optInt("code") == 0)
					{
						final AlertDialog.Builder builder=new AlertDialog.Builder(LocationActivityFor1701.this);
						
						builder.setTitle("设备装维成功!");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						
						builder.show();
					}else
					{
						Log.e(TAG, json.optString("msg"));
						Toast.makeText(LocationActivityFor1701.this, json.optString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(LocationActivityFor1701.this, "注册失败！", Toast.LENGTH_LONG).show();
				}
				
				// Reset after both outcomes so the button can be used again after a rejected
				// registration.
				isRegisting = false;
			
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), R.string.fail_connect_network, Toast.LENGTH_LONG).show();
				if((progressDialog != null) && progressDialog.isShowing() && progressDialog!= null)
					progressDialog.dismiss();

				isRegisting = false;
			}
			
		});
	}

	/**
	 * Persists the city, the school name and id, and the group name under "locationName" so later
	 * sessions can show them again.
	 */
	@Override
	public void saveLocationInfo()
	{
		// The preferences are opened lazily on first use.
		if(mSharedPreferences == null)
			mSharedPreferences = getSharedPreferences(SHARED_DB, 0);
		
		SharedPreferences.Editor editor =mSharedPreferences.edit();
		editor.putString(LAST_CITY, currentCity);
		// Without a school or group the old stored values are kept rather than cleared.
		if(mCurrentSchoolInfo != null)
		{
			editor.putString(LAST_SCHOOL_NAME, mCurrentSchoolInfo.getName());
			editor.putInt(LAST_SCHOOL_ID, mCurrentSchoolInfo.getSid());
		}
		
		if(mCurrentOfficeInfo != null)
		{
			editor.putString("locationName", mCurrentOfficeInfo.getName());
		}
		
		
		// commit writes synchronously on the calling thread before the method returns.
		editor.commit();
	}
	
	/**
	 * Sends the installer on to network setup, with the screen chosen by install type. Each branch
	 * finishes this activity straight after starting the next one.
	 */
	@Override
	public void gotoNetworkSetting() {
		 
		 int type = RegisterTools.getInstance().getInstallAppType();
		 // Type 1 starts at the access point list, with the network type set to the first network
		 // setting label.
		 if (type == 1) {
				RegisterTools.getInstance().setTerminalnetWorkType(getResources().getString(R.string.network_setting_1));
				
				Intent intent =new Intent(this,ApListActivity.class);
				intent.putExtra("network_mode", 0);
				startActivityForResult(intent,REQUEST_CODE_WIFI);
				finish();
		} else if(type == 4|type == 11|type == 7|type == 8|type == 0)
		{
			RegisterTools.getInstance().setTerminalnetWorkType(getResources().getString(R.string.network_setting_1));
			Intent intent = new Intent(this,ConnectSelectActivity.class);
			intent.putExtra("network_mode", 0);
			
			startActivityForResult(intent, REQUEST_CODE_INTERNET);
			finish();
		}else 
		{
			// Every other type uses the general network setting screen without a request code.
			Intent intent = new Intent(this,NetworkSettingActivity.class);

			startActivity(intent);
			finish();
		}
	}
}
