/*
 * Lets the user choose how a device gets its IP address (automatic, static or PPPoE) and then
 * either returns the choice to the calling screen or sends it over the Bluetooth chat service,
 * depending on the start_by extra. onCreate reads the intent extras and builds the lists in
 * initView, then loads any saved settings for the passed SSID. Row taps open dialogs that write
 * into shared fields such as mStaticIp, the PPPoE credentials, the password and the hotspot name,
 * and then redraw the lists. The OK button checks those fields and hands them on. Extras decide
 * which optional panels appear: a password panel when ip_mode is 1 and the network is encoded, and
 * a hotspot panel when the install app type is 11 and ip_mode is 0.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class IpSettingSelectActivity extends CommonNetworkActivity{
	private String TAG = "IpSettingSelectActivity";
	
	/**
	 * Row titles of the mode list, indexed by selectIndex. Index 0 is sent as connect=dhcp, 1 as
	 * static and 2 as PPPoE. The wifi path lists only the first two rows.
	 */
	private int []titleIds={R.string.network_ip_setting_1, R.string.network_ip_setting_2, R.string.network_ip_setting_3};
	/**
	 * Right-hand icon for each row, parallel to titleIds. Row 0 opens no dialog, so it gets a
	 * transparent image instead of the arrow.
	 */
	private int []morePics={R.color.transparent, R.drawable.more, R.drawable.more};
	private ListView listView;
	/**
	 * -1 means no mode has been chosen yet; the OK button refuses to go on until a row has been
	 * tapped.
	 */
	private int selectIndex = -1;

	
	/**
	 * Flipped by the hotspot switch row. When true, the wired request also carries hostap_name and
	 * hostap_pw.
	 */
	private boolean isHotspotOpen = false;
	private LinearLayout hotspotLayout;
	
	private String hotspotName ="";
	private String hotspotPw = "12345678";
	private ArrayList<ScanResult> filterResults = new ArrayList<ScanResult>();
	
	private LinearLayout passwdLayout;
	private String nameString;
	private String passwdString;
	/**
	 * Taken from the encode_mode extra in updateListView2. A nonzero value means the network needs
	 * a password, and OK then rejects an empty passwdString.
	 */
	private int isEncode;
	/**
	 * From the ip_mode extra: 1 enables the password panel, and 0 together with install app type
	 * 11 enables the hotspot panel.
	 */
	private int ipMode;
	
	/**
	 * The selection before the latest tap. It is restored when a dialog is cancelled or gets bad
	 * input, so the tick goes back to the earlier row.
	 */
	private int lastSelectIndex;
	
	private String pppoeUserName;
	private String pppoePassWd;
	
	/**
	 * onCreate replaces this with the wifi_ssid extra or with null. A non-null value means the
	 * network name is fixed, and the name rows of the password and hotspot panels are hidden.
	 */
	private String startSSid = SavedNetworkHelper.WIRED_SETTING_INFO_SSID;
	
	public static final String START_BY_WIFI_SETTING = "wifi";
	public static final String START_BY_WIRED_SETTING = "wired";
	/**
	 * Holds one of the two constants above. It picks the result path on OK and decides whether the
	 * PPPoE row is listed.
	 */
	private String startBy;
	
	private String mStaticIp;
	private String mDns;
	private String mNetmask = "255.255.255.0"; //默认给这个吧
	private String mGateway;
	/**
	 * myType goes back unchanged in the wifi result. selectMode picks type=wan for 0 and type=lan
	 * for any other value in the wired request.
	 */
	int myType, selectMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ipsetting);
		// Assumes the intent carries extras, including start_by, because several methods call
		// equals on startBy.
		myType = getIntent().getExtras().getInt("type");
		startBy = getIntent().getExtras().getString("start_by");
		selectMode = getIntent().getExtras().getInt("network_mode");
		String tmpssid = getIntent().getExtras().getString("wifi_ssid");
		// Only a passed SSID fixes the network name. nameString starts from it, so the result and
		// the saved record use that name even though no name row is shown.
		if(tmpssid != null){
			startSSid = tmpssid;//WIFI网络
			nameString = tmpssid;
		}
		else{
			startSSid = null; //未传入SSID时为空
		}
		// initView runs before saved settings load, so the lists are first drawn with empty
		// fields. The dialogs read mStaticIp and the other values when they open, so only the
		// password panel needs the redraw below.
		initView();
		SavedNetInfo info = SavedNetworkHelper.getNetworkInfo(startSSid);
		if(info != null)
		{
			mStaticIp = info.ip;
			// Keeps the default netmask when the saved record has none.
			if(info.netmask != null)
			{
				mNetmask = info.netmask;
			}
			mGateway = info.route;
			mDns = info.dns;
			
			passwdString = info.passWD;
			
			//初始化pppoe用户、密码参数
			pppoeUserName = info.pppoeUser;
			pppoePassWd = info.pppoePW;
			// Redraw the password rows now that the saved password is loaded.
			updateListView2();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first BACK only closes the waiting dialog; a later one cancels and leaves the
            // screen.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                return true;
            }
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		// Read first, because updateListView2 and the hotspot check further down both branch on
		// it.
		ipMode = getIntent().getExtras().getInt("ip_mode");
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(R.string.network_ip_setting);
		
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_btn);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		ImageButton ibOk = (ImageButton) findViewById(R.id.next_step);
		ibOk.setVisibility(View.VISIBLE);
		ibOk.setImageResource(R.drawable.ok);
		ibOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectIndex == -1){
					Toast.makeText(IpSettingSelectActivity.this, R.string.no_setting_select, Toast.LENGTH_SHORT).show();
				}
				else{
					// The name check applies only on the wifi path when no SSID was passed. Both
					// failing checks return, so an encoded network also always needs a non-empty
					// password.
					if(startSSid == null && startBy.equals(START_BY_WIFI_SETTING) &&
							(nameString==null || nameString.isEmpty() || nameString.length() == 0)){
						Toast.makeText(IpSettingSelectActivity.this, "网络名称不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(isEncode != 0){
						Log.i(TAG, "isEncode------"+isEncode);
						if(passwdString==null || passwdString.isEmpty() || passwdString.length() == 0)
						{
							Toast.makeText(IpSettingSelectActivity.this, "连接密码不能为空!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// Wifi path: it puts encode_mode, type, wifi_ssid and ip_setting in the
					// result, and passWord only for encoded networks. It then saves the settings
					// and closes.
					if(startBy.equals(START_BY_WIFI_SETTING))
					{
						Bundle bundle = new Bundle();
						bundle.putInt("encode_mode", isEncode);
						bundle.putInt("type", myType);
						bundle.putString("wifi_ssid", nameString);
						if(isEncode != 0)
							bundle.putString("passWord", passwdString);
						bundle.putInt("ip_setting", selectIndex);
						// The static addresses go into the result only for selectIndex 1, but the
						// saved record below keeps them for every mode.
						if(selectIndex == 1)
						{
							bundle.putString("static_ip", mStaticIp);
							bundle.putString("getway", mGateway);
							bundle.putString("netmask", mNetmask);
							bundle.putString("dns", mDns);
						}
						Intent intent = new Intent();
						intent.putExtras(bundle);
						IpSettingSelectActivity.this.setResult(RESULT_OK, intent);
						// From here on, the entered name is the SSID, so the saved record is keyed
						// by it.
						startSSid = nameString;
						
						SavedNetInfo info = new SavedNetInfo();
						info.ssid = startSSid;
						info.ip = mStaticIp;
						info.netmask = mNetmask;
						info.route = mGateway;
						info.dns = mDns;
						if(isEncode != 0)
							info.passWD = passwdString;
						
						SavedNetworkHelper.saveNetworkInfos(info);
						finish();
					}else if(startBy.equals(START_BY_WIRED_SETTING))
					{
						// After the first send, any further OK tap only shows the toast. The flag
						// is set before sending, so quick repeated taps are caught too.
						if(beenSendNetConfig)
						{
							Toast.makeText(IpSettingSelectActivity.this, R.string.bt_connect_info_6, Toast.LENGTH_LONG).show();
							return ;
						}
						beenSendNetConfig = true;
						
						String cfgRequestString = "type=" + (selectMode == 0 ? "wan" : "lan") + "&";
						cfgRequestString += "line=cable&";
						// The hotspot pair ends with an ampersand so that the connect key can
						// follow it directly.
						if(isHotspotOpen)
						{
							cfgRequestString += "hostap_name=" + hotspotName;
							cfgRequestString += "&hostap_pw=" + hotspotPw + "&";
						}
							
						// selectIndex is 0 to 2 here, since the wired list has three rows. The
						// DHCP case adds no further keys.
						switch(selectIndex)
						{
							case 0:
								cfgRequestString += "connect=dhcp";
								break;
							case 1:
								cfgRequestString += "connect=static&";
								cfgRequestString += "ip=" + mStaticIp + "&";
								cfgRequestString += "gw=" + mGateway + "&";
								cfgRequestString += "mask=" + mNetmask + "&";
								cfgRequestString += "dns1=" + mDns;
								break;
							case 2:
								cfgRequestString += "connect=pppoe&";
								cfgRequestString += "dial_user=" + pppoeUserName + "&";
								cfgRequestString += "dial_pw=" + pppoePassWd;
								break;
						}
						
						Bundle data = new Bundle();
						data.putString("action", "cfg_net_req");
						data.putString("data", cfgRequestString);
						BluetoothChatService.getInstance().cfg_net_req(data);
						BluetoothChatService.getInstance().init(IpSettingSelectActivity.this, mHandler);
						progressDialog = ProgressDialog.show(IpSettingSelectActivity.this, "", IpSettingSelectActivity.this.getResources().getString(R.string.bt_connect_info_3));
						// While the dialog has focus it swallows BACK, so the key cannot dismiss
						// the wait.
						progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									return true;
								}
								return false;
							}
						});
						
						// Posts the inherited runnable on mHandler 120000 ms, which is two
						// minutes, after the send.
						mHandler.postDelayed(runnable, 120000);
					}	
				}
			}
		});
		
		//初始化列表
		listView = (ListView)findViewById(R.id.listview);
		updateListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The earlier choice is stored before being overwritten, so the static and PPPoE
				// dialogs can roll back to it.
				lastSelectIndex = selectIndex;
				selectIndex = position;
				switch(selectIndex){
					// Row 0 needs no input, so the tick is redrawn at once. Rows 1 and 2 are
					// redrawn from their dialog buttons.
					case 0:
						updateListView();
						break;
						
					case 1: //静态IP
						showStaticIpSettingDialog();
						break;
					
					case 2: //PPPOE
						showPPPOESettingDialog();
						break;
				}
			}
		});
		
		// Besides drawing the panel, this sets isEncode from the extras even when the panel stays
		// hidden, and the OK checks rely on that.
		updateListView2();
		// The hotspot panel appears only for install app type 11 with ip_mode 0, and its switch
		// starts off.
		if(RegisterTools.getInstance().getInstallAppType() == 11 && ipMode == 0){
			updateWifiToggle(false);
			
			SharedPreferences preferences = getSharedPreferences("last_location_info", Context.MODE_PRIVATE);
			String lastLocationName = preferences.getString("locationName", null);
			// The hotspot name is S2001, or S2001_ plus the stored location name when one exists.
			// For example, location A1 gives S2001_A1.
			if(lastLocationName==null){
				hotspotName = "S2001";
			}else{
				hotspotName = "S2001" + "_" + lastLocationName;
			}
			// This assigns hotspotLayout, which the switch row's click handler uses, so it has to
			// run before any tap on the switch.
			updateListView3();
		}
	}
	
	/**
	 * Builds a new adapter each time and ticks the row equal to selectIndex. Call it after every
	 * change to selectIndex, or the tick goes stale.
	 */
	private void updateListView(){
		Resources res = getResources();
		
		int count = titleIds.length;
		// The wifi path drops the last row (PPPoE), so count goes from 3 to 2.
		if(startBy.equals(IpSettingSelectActivity.START_BY_WIFI_SETTING))
		{
			count--;
		}
		
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("title", res.getString(titleIds[i]));
			// With selectIndex at -1, no row is ticked.
			if(i == selectIndex){
				map.put("select", R.drawable.btn_select);
			}
			else{
				map.put("select", R.drawable.btn_unselect);
			}
		    map.put("more", morePics[i]);
		    listItem.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this,
				listItem,
				R.layout.list_select_item,
				new String[]{"title","select", "more"},
				new int[]{R.id.title, R.id.select_btn, R.id.image_view}
		);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Draws the name and password rows from nameString and passwdString. It returns early and
	 * leaves the panel untouched unless ip_mode is 1 and the network is encoded.
	 */
	private void updateListView2(){
		passwdLayout = (LinearLayout)findViewById(R.id.passwd_layout);
		// isEncode is set before the early return, so OK still knows the encode mode when the
		// panel is hidden.
		isEncode = getIntent().getExtras().getInt("encode_mode");
		if(ipMode != 1 || isEncode == 0){
			return ;
		}
		passwdLayout.setVisibility(View.VISIBLE);
		Resources res = getResources();
		
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// Without a preset SSID the name row comes first and the password is at position 1.
		// Otherwise the password row is the only one.
		if(startSSid == null)
		{
			Map<String, Object> map = new HashMap<String, Object>();
		    map.put("title", res.getString(R.string.network_ip_setting_6));
		    map.put("content", nameString);
		    listItem.add(map);
		}
		
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("title", res.getString(R.string.network_ip_setting_4));
	    map.put("content", passwdString);
	    listItem.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this,
				listItem,
				R.layout.list_normal_item,
				new String[]{"title","content"},
				new int[]{R.id.title, R.id.content}
		);
		ListView listView2 = (ListView)findViewById(R.id.listview2);
		listView2.setAdapter(adapter);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(startSSid != null)
				{
					//已配置的wifi名称不可修改，只能改密码
					showModifyPasswdDialog(passwdString, "pwd");
				}
				else{
					if(position == 0 ){
						showModifyPasswdDialog(nameString, "name");
					}
					else{
						showModifyPasswdDialog(passwdString, "pwd");
					}
				}
			}
		});
	}
	
	/**
	 * Edits one value as plain text. A type of "pwd" writes passwdString, and any other type
	 * writes nameString.
	 */
	private void showModifyPasswdDialog(final String content, final String type){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.dialog_modify_data, null);
		EditText etEditor = (EditText)layout.findViewById(R.id.edit);
		etEditor.setInputType(InputType.TYPE_CLASS_TEXT);
		etEditor.setText(content);
		etEditor.selectAll();
		
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				EditText etEditor = (EditText)layout.findViewById(R.id.edit);
				String str = etEditor.getText().toString();
				
				// Buttons set on the builder close the dialog after this handler in both branches,
				// so empty input drops the edit. It also resets selectIndex to lastSelectIndex.
				if(str == null || str.isEmpty()){
					Toast.makeText(IpSettingSelectActivity.this, "输入数据不可为空", Toast.LENGTH_SHORT).show();
					selectIndex = lastSelectIndex;
					updateListView();
				}
				else{
					if(type.equals("pwd")){
						passwdString = str;
					}
					else{
						nameString = str;
					}
					// Redraws the password panel so the new value shows, then the mode list.
					updateListView2();
					dialogInterface.dismiss();
					updateListView();
				}
			}
		});
		
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		dialog.create().show();
	}
		
	/**
	 * Draws the single hotspot switch row, showing the open or closed image for status, and makes
	 * the list and its notice visible. Each tap flips isHotspotOpen, shows or hides hotspotLayout,
	 * and calls this method again to redraw the icon and rebind the listener.
	 */
	private void updateWifiToggle(boolean status) {
		ListView listView = (ListView)findViewById(R.id.listview1);
		TextView tvTips = (TextView)findViewById(R.id.hotspot_notice);
		listView.setVisibility(View.VISIBLE);
		tvTips.setVisibility(View.VISIBLE);
		
		Resources res = getResources();
		
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("title", "S2001WiFi热点");
	    map.put("content", "");
	    if(status)
	    	map.put("more", R.drawable.btn_open);
	    else
	    	map.put("more", R.drawable.btn_close);
	    
	    listItem.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this,
				listItem,
				R.layout.list_normal_item,
				new String[]{"title","content","more"},
				new int[]{R.id.title, R.id.content, R.id.image_view}
		);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isHotspotOpen) {
					isHotspotOpen = false;
					hotspotLayout.setVisibility(View.GONE);
				}
				else {
					isHotspotOpen = true;
					hotspotLayout.setVisibility(View.VISIBLE);
				}
				updateWifiToggle(isHotspotOpen);
			}
		});
	}
	
	/**
	 * Draws the hotspot name and password rows for install app type 11. It runs at start and after
	 * each hotspot edit. It shows the layout only when the hotspot is already on; the switch
	 * handles the later showing and hiding.
	 */
	private void updateListView3(){
		hotspotLayout = (LinearLayout)findViewById(R.id.hotspot_layout);
		
		if(RegisterTools.getInstance().getInstallAppType() == 11){
			if(isHotspotOpen)
				hotspotLayout.setVisibility(View.VISIBLE);
			
			Resources res = getResources();
			
			ArrayList<Map<String, Object>> listSourceItem = new ArrayList<Map<String, Object>>();
			
			// The name row is shown only without a preset SSID, so position 0 is the name only in
			// that case, as the click handler checks.
			if(startSSid == null){
				Map<String, Object> map = new HashMap<String, Object>();
			    map.put("title", "热点名称:");
			    map.put("content", hotspotName);
			    listSourceItem.add(map);
			}
			
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("title", "热点密码:");
		    map.put("content", hotspotPw);
		    listSourceItem.add(map);
			
			SimpleAdapter adapter = new SimpleAdapter(this,
					listSourceItem,
					R.layout.list_normal_item,
					new String[]{"title","content"},
					new int[]{R.id.title, R.id.content}
			);
			ListView listView3 = (ListView)findViewById(R.id.listview3);
			listView3.setAdapter(adapter);
			listView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (startSSid == null && position == 0) {
						showModifyHotspotDialog(hotspotName, "name");
					} else {
						showModifyHotspotDialog(hotspotPw, "pwd");
					}
				}
			});
		}
	}
		
	/**
	 * Same editor as the password dialog, but it writes hotspotPw or hotspotName. It stores any
	 * text, including empty text, and never touches selectIndex.
	 */
	private void showModifyHotspotDialog(final String content, final String type){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.dialog_modify_data, null);
		EditText etEditor = (EditText)layout.findViewById(R.id.edit);
		etEditor.setInputType(InputType.TYPE_CLASS_TEXT);
		etEditor.setText(content);
		etEditor.selectAll();

		dialog.setView(layout);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				EditText etEditor = (EditText)layout.findViewById(R.id.edit);
				String str = etEditor.getText().toString();

				if (type.equals("pwd")) {
					hotspotPw = str;
				} else {
					hotspotName = str;
				}
				// Redraws so the rows show the new value, which the wired request reads on OK.
				updateListView3();
				dialogInterface.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Pre-fills the four fields from the current values, with the netmask starting at
	 * 255.255.255.0. The fields are committed only together: if any one of them fails isIPAddress,
	 * none is stored.
	 */
	private void showStaticIpSettingDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.dialog_static_ip, null);
		setEditorText(layout, R.id.edit1, mStaticIp);
		setEditorText(layout, R.id.edit2, mNetmask);
		setEditorText(layout, R.id.edit3, mGateway);
		setEditorText(layout, R.id.edit4, mDns);
		
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String ip = getEditorText(layout, R.id.edit1);
				String netmask = getEditorText(layout, R.id.edit2);
				String gatway = getEditorText(layout, R.id.edit3);
				String dns = getEditorText(layout, R.id.edit4);
				if (isIPAddress(ip) && isIPAddress(netmask) && isIPAddress(gatway) && isIPAddress(dns)) {
					mStaticIp = ip;
					mNetmask = netmask;
					mGateway = gatway;
					mDns = dns;
					dialogInterface.dismiss();
					updateListView();
				} else {
					Toast.makeText(IpSettingSelectActivity.this, R.string.ip_format_error, Toast.LENGTH_SHORT).show();
					selectIndex = lastSelectIndex;
					updateListView();
				}
			}
		});
		
		// Cancel also restores the earlier mode, because the tap had already set selectIndex to 1.
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				selectIndex = lastSelectIndex;
				updateListView();
				dialogInterface.dismiss();
			}
		});
		dialog.create().show();
	}
	
	
	/**
	 * Both the user and the password must be non-empty to be stored. Otherwise, and on cancel,
	 * selectIndex goes back to lastSelectIndex.
	 */
	private void showPPPOESettingDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.dialog_pppoe, null);
		setEditorText(layout, R.id.edit1, pppoeUserName);
		setEditorText(layout, R.id.edit2, pppoePassWd);
		
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String user = getEditorText(layout, R.id.edit1);
				String passwd = getEditorText(layout, R.id.edit2);
				if (user==null || user.isEmpty() || passwd==null || passwd.isEmpty()) {
					Toast.makeText(IpSettingSelectActivity.this, "输入数据不能为空!", Toast.LENGTH_SHORT).show();
					selectIndex = lastSelectIndex;
					updateListView();
				} else {
					pppoeUserName = user;
					pppoePassWd = passwd;

					dialogInterface.dismiss();
					updateListView();
				}
			}
		});
		
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				selectIndex = lastSelectIndex;
				updateListView();
				dialogInterface.dismiss();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Forces plain text input, so every value, passwords included, is shown unmasked. A null text
	 * leaves the field empty.
	 */
	private void setEditorText(View layout, int res, String text){
		EditText editor = (EditText)layout.findViewById(res);
		editor.setInputType(InputType.TYPE_CLASS_TEXT);
		editor.setText(text);
	}
	
	private String getEditorText(View layout, int res){
		EditText editor = (EditText)layout.findViewById(res);
		return editor.getText().toString();
	}
	
	public static boolean isIPAddress(String str) {
		if(str==null || str.isEmpty()){
			return false;
		}
		Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
		return pattern.matcher(str).matches();
	}
}
