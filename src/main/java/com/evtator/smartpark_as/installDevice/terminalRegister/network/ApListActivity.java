/*
 * Lists nearby Wi-Fi access points, lets the installer choose one and fill in IP settings in
 * IpSettingSelectActivity, then sends the finished configuration through the Bluetooth chat
 * service. A broadcast receiver registered in wifiInit passes Wi-Fi events to handleEvent.
 * handleEvent drives the Scanner handler's periodic startScan calls and merges fresh scan results
 * into filterResults, the list that ApListAdapter draws. Tapping a network, or the manual-entry
 * text, opens the settings screen for a result. onActivityResult builds settingString as key=value
 * pairs joined by '&', and the OK button or nextStep adds the type and line fields and sends it.
 * The inherited mHandler and runnable handle the reply and a 120-second timeout.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * Uses beenSendNetConfig, progressDialog, mHandler and runnable from CommonNetworkActivity, which
 * share the send state with the acknowledgement handler there.
 */
public class ApListActivity extends CommonNetworkActivity {

	private String TAG = "ApListActivity";

	private WifiManager mWifiManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Scanner mScanner;
	private ApListAdapter apListAdapter ;
	private ListView apListView ;
	private String selectSSID ;
	private int encodeMode ;
	
	/**
	 * Indexed by the SECURITY_* constants below, so SECURITY_PSK (2) maps to "psk". The chosen
	 * entry is stored through RegisterTools.setEncode_type and later sent as wifi_security.
	 */
	private String[] securityString = new String[] { "none", "wep", "psk", "eap" };
	
	/**
	 * Taken from the launching intent's network_mode extra. 0 makes the request start with
	 * type=wan, and any other value gives type=lan.
	 */
	private int networkSelectMode = -1;  //0 wan , 1 lan
	private int IPSETTING_REQUEST_CODE = 0;
	/**
	 * Built by onActivityResult from the settings screen's result and null until then. A null or
	 * empty value blocks sending.
	 */
	private String settingString ;
	
	/**
	 * Scan results with one entry per non-empty SSID, keeping the strongest signal. The adapter
	 * holds this same list, so changes appear after notifyDataSetChanged. Entries are only added
	 * or replaced, never cleared.
	 */
	final ArrayList<ScanResult> filterResults = new ArrayList<ScanResult>();
	
	static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1; 
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;
	/**
	 * Delay between scans while the Scanner runs: 10 × 1000 = 10 000 ms.
	 */
	private static final int WIFI_RESCAN_INTERVAL_MS = 10 * 1000;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_aplist);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the intent to carry extras. A missing network_mode key yields 0, the wan mode.
        networkSelectMode = bundle.getInt("network_mode");
        // wifiInit must run before initView, because initView reads mWifiManager to draw the
        // toggle.
        wifiInit();
        initView() ;

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:" + keyCode);
		// Key code 4 is the Back key. If the progress dialog is showing, it is only dismissed;
		// otherwise the activity finishes with RESULT_CANCELED. Returning true skips the default
		// Back handling in both cases.
		if(keyCode == 4) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss(); 
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true; 
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initView() {
		
		TextView titleTextView = (TextView) findViewById(R.id.title) ;
		titleTextView.setText("无线设置");
		ImageButton imageButton = (ImageButton) findViewById(R.id.back_btn) ;
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Install app type 1 asks for confirmation through showQuitSelectDialog, which
				// goes on to RegisterCompleteActivity. Other types just cancel back to the caller.
				if(RegisterTools.getInstance().getInstallAppType() == 1) {
					showQuitSelectDialog() ;
				}else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
		ImageButton attachedCreateImageButton = (ImageButton) findViewById(R.id.next_step) ;
	    attachedCreateImageButton.setVisibility(View.VISIBLE);
	    attachedCreateImageButton.setImageResource(R.drawable.ok);
	    attachedCreateImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same send logic as nextStep. beenSendNetConfig is set before sending, so a
				// second tap only shows a toast until a failed acknowledgement clears it.
				if(beenSendNetConfig) {
					Toast.makeText(ApListActivity.this, R.string.bt_connect_info_6, Toast.LENGTH_LONG).show();
				}else if(settingString == null || settingString.isEmpty()) {
					Toast.makeText(ApListActivity.this, "无线网络配置不成功", Toast.LENGTH_SHORT).show();
				}else {
					beenSendNetConfig = true ;
					// Example: wan mode, network net1, psk and DHCP give
					// type=wan&line=wifi&wifi_ap=net1&wifi_security=psk&wifi_pw=…&connect=dhcp.
					String cfgRequestString = "type=" ;
					if(networkSelectMode == 0) {
						cfgRequestString += "wan" + "&";
					}else {
						cfgRequestString += "lan" + "&";
					}
					cfgRequestString += "line=wifi" + "&";
					cfgRequestString += settingString ;
					Log.i(TAG,"cfgRequestString-------"+cfgRequestString);
					Bundle bundle = new Bundle();
					bundle.putString("action", "cfg_net_req");
					bundle.putString("data", cfgRequestString);
					BluetoothChatService blueMgrService = BluetoothChatService.getInstance();
					blueMgrService.cfg_net_req(bundle); 
		        	// mHandler is handed to the service; its handler in CommonNetworkActivity
		        	// processes a cfg_net_ack reply.
		        	blueMgrService.init(ApListActivity.this, mHandler);
		        	progressDialog = ProgressDialog.show(ApListActivity.this,"", getResources().getString(R.string.bt_connect_info_3));
		        	// Consumes Back (key 4) so the dialog stays up while the reply is awaited.
		        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							if(keyCode == 4) {
								return true ;
							}else {
								return false ;
							}
						}
					});
		        	// Arms the 120 × 1000 = 120 000 ms timeout. mHandler removes it when a
		        	// cfg_net_ack arrives; otherwise runnable records a network failure and moves
		        	// on.
		        	mHandler.postDelayed(runnable,120*1000);
				}
			}
		});
	    
	    TextView bottomTextView = (TextView) findViewById(R.id.bottom_text) ;
	    bottomTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Manual-entry path: no SSID is preselected, WEP is stored as the default
				// security, and type 1 is passed to the settings screen. onActivityResult treats a
				// returned type of 1 as a typed SSID to look up in filterResults.
				selectSSID = null ;
				Intent intent = new Intent(ApListActivity.this, IpSettingSelectActivity.class);
				intent.putExtra("start_by", "wifi");
				intent.putExtra("type",1 );
				intent.putExtra("wifi_ssid", selectSSID);
				intent.putExtra("ip_mode", 1);
				intent.putExtra("network_mode",networkSelectMode);
				intent.putExtra("encode_mode", SECURITY_WEP);
				RegisterTools.getInstance().setEncode_type(securityString[SECURITY_WEP]);
				startActivityForResult(intent, IPSETTING_REQUEST_CODE);
			}
		});
	    
	    // Draws the toggle from the current state. Later WIFI_STATE_CHANGED broadcasts redraw it
	    // through updateWifiState.
	    updateWifiToggle(mWifiManager.isWifiEnabled());
	    
	    apListView = (ListView) findViewById(R.id.listview2) ;
	    if(apListAdapter == null) {
	    	apListAdapter = new ApListAdapter(this) ;
	    }
	    apListView.setAdapter(apListAdapter);
	    // The adapter gets filterResults itself, so later merges into that list are what it shows.
	    apListAdapter.setDatas(filterResults);
	}
	
	/**
	 * Rebuilds the one-row list that shows the Wi-Fi switch. Each call creates a new SimpleAdapter
	 * and click listener instead of updating the old ones.
	 */
	private void updateWifiToggle(boolean enabled) {
		ListView listView = (ListView) findViewById(R.id.listview1) ;
		getResources();
		
		List<Map<String,Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("title", "无线局域网");
		map.put("content", "");
		if(enabled){
			map.put("more", R.drawable.btn_open);
		}else {
			map.put("more", R.drawable.btn_close);
		}
		listData.add(map) ;
        SimpleAdapter listViewAdapter = new SimpleAdapter(this, listData, R.layout.list_normal_item,
				new String[] { "title", "content", "more" },
				new int[] { R.id.title, R.id.content, R.id.image_view });
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles from the live state. ENABLING and DISABLING match no case, so taps
				// during a transition do nothing. The icon is redrawn at once rather than waiting
				// for the broadcast.
				final int wifiState = mWifiManager.getWifiState();

		        switch (wifiState) {
		            case WifiManager.WIFI_STATE_ENABLED:
		            	mWifiManager.setWifiEnabled(false);
		            	updateWifiToggle(false);
		            	break ;
		            case WifiManager.WIFI_STATE_DISABLED:
		            case WifiManager.WIFI_STATE_UNKNOWN:
		            	mWifiManager.setWifiEnabled(true);
		            	updateWifiToggle(true);
		            	break ;
		        }
			}

		});
	}
	

	/**
	 * Registers the receiver for six Wi-Fi actions, and it stays registered until onDestroy, so
	 * the register and unregister calls must stay paired. The Scanner is created here, but it only
	 * starts ticking when a state or connection event calls resume.
	 */
	public void wifiInit() {
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);
		mScanner = new Scanner();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        RegisterTools.getInstance().setEncode_type("");
        // Scanner.pause removes queued scan messages, which would otherwise keep calling startScan
        // after the activity is gone.
        unregisterReceiver(mReceiver);
        mScanner.pause();
	}
	
	/**
	 * Sends each Wi-Fi broadcast to the state or connection update it needs, then refreshes the
	 * list for every action. That is why the scan-results branch has no body of its own.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, "action:" + intent.getAction());
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN));
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info= (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			updateConnectionState(info.getDetailedState());
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			// RSSI changes carry no detailed state. Passing null resumes scanning when Wi-Fi is
			// on.
			updateConnectionState(null);
		}
		updateAccessPoints();
	}
	
	/**
	 * Only WIFI_STATE_ENABLED resumes scanning and returns early. Every other state reaches the
	 * pause below.
	 */
	private void updateWifiState(int state) {
		switch (state) {
		case WifiManager.WIFI_STATE_ENABLED:
			updateWifiToggle(true);
			mScanner.resume();
			return;
		case WifiManager.WIFI_STATE_ENABLING:
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			break;
		case WifiManager.WIFI_STATE_DISABLED:

		default:
			break;
		}
		mScanner.pause();
	}
	
	/**
	 * Scanning pauses while Wi-Fi is off or while an address is being obtained, and resumes for
	 * any other state, null included.
	 */
	private void updateConnectionState(NetworkInfo.DetailedState state) {
		if (!mWifiManager.isWifiEnabled()) {
			mScanner.pause();
		} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			mScanner.pause();
		} else {
			mScanner.resume();
		}
	}
	
	/**
	 * Handler whose message 0 is one scan tick. The methods below keep at most one tick queued at
	 * a time.
	 */
	private class Scanner extends Handler {
		private int mRetry = 0;

		Scanner() {
		}

		public Scanner(Handler.Callback callback) {
			super(callback);
		}

		/**
		 * Queues a tick only if none is pending, so repeated events don't stack up extra scans.
		 */
		void resume() {
			if (!hasMessages(0)) {
				sendEmptyMessage(0);
			}
		}

		void forceScan() {
			removeMessages(0);
			sendEmptyMessage(0);
		}

		void pause() {
			// Resetting the failure count gives the next resume a fresh three attempts.
			mRetry = 0;
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			// A successful startScan resets the failure count. After three failures in a row the
			// loop stops without rescheduling until resume is called again; otherwise the next
			// tick is queued 10 s later.
			if (mWifiManager.startScan()) {
				mRetry = 0;
			} else if (++mRetry >= 3) {
				mRetry = 0;
				return;
			}
			sendEmptyMessageDelayed(0, WIFI_RESCAN_INTERVAL_MS);
		}
	}
	
	/**
	 * Only ENABLED and DISABLING touch the list, and ENABLING and DISABLED leave it as it is. The
	 * DISABLING branch passes an empty list, which merges nothing, so filterResults keeps its
	 * entries.
	 */
	private void updateAccessPoints() {
		final int wifiState = mWifiManager.getWifiState();

        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                updateApListView((ArrayList<ScanResult>)mWifiManager.getScanResults()) ;
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                break;

            case WifiManager.WIFI_STATE_DISABLING:
            	updateApListView(new ArrayList<ScanResult>()) ;
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                break;
        }
	}
	
	/**
	 * Merges the scan into filterResults by SSID. Entries with a null or empty SSID are skipped. A
	 * repeat SSID replaces the kept entry only when its level is higher, e.g. a kept -70 dBm entry
	 * gives way to a -55 dBm one. The replacement moves to the end of the list.
	 */
	private void updateApListView(ArrayList<ScanResult> list) {
		//过滤相同的SSID
		ScanResult sameResult ;
		for (ScanResult scanResult : list) {
			if(scanResult.SSID == null || scanResult.SSID.length() == 0){
				continue ;
			}
			sameResult = getSameSSIDInScanList(scanResult,filterResults) ;
			if(sameResult != null) {
				//信号强度高于已有的，进行更新
				if(sameResult.level < scanResult.level) {
					filterResults.remove(sameResult) ;
					filterResults.add(scanResult) ;
				}
			}else {
				filterResults.add(scanResult) ;
			}
		}
		
		// 更新列表
		apListAdapter.notifyDataSetChanged();
		// The click listener is attached again on every refresh, replacing the previous one.
		apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes filterResults directly, which matches because the adapter shows
				// that same list in order.
				selectSSID = filterResults.get(position).SSID ;
			     
			     Intent intent = new Intent(ApListActivity.this,IpSettingSelectActivity.class);
			     intent.putExtra("start_by", "wifi");
				 intent.putExtra("wifi_ssid",selectSSID);
				 intent.putExtra("ip_mode", 1);
				 intent.putExtra("network_mode",networkSelectMode);
				 // The index from getSecurity picks the matching securityString name for
				 // RegisterTools, which onActivityResult later writes as wifi_security.
				 int encode_mode = getSecurity(filterResults.get(position)) ;
				 intent.putExtra("encode_mode",encode_mode);
				 RegisterTools.getInstance().setEncode_type(securityString[encode_mode]);
				 startActivityForResult(intent,IPSETTING_REQUEST_CODE);
			     
			     // Redraws the rows so the tick mark follows selectSSID.
			     apListAdapter.notifyDataSetChanged();  
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with extras rebuilds settingString. A cancel instead clears the selection
		// and the tick mark.
		if(requestCode == IPSETTING_REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if(bundle != null ) {
					// Starts empty, so a typed SSID that is not in the list returns below with
					// settingString empty, and sending stays blocked.
					settingString = new String();
					boolean breakFor = false;
					int setting_network_mode = networkSelectMode;
					String wifiSSID = bundle.getString("wifi_ssid");
					selectSSID = wifiSSID ;
					// Decides whether wifi_pw is added. For a typed SSID the lookup below
					// overrides it with the scanned network's security.
					encodeMode = bundle.getInt("encode_mode");
					
					int type = bundle.getInt("type") ;
					if(type == 1) {   //SSID entered manually, look it up in the scan list
						breakFor = false;
						// Checks every entry. Because filterResults holds one entry per SSID, at
						// most one can match.
						for (int i = 0; i < filterResults.size(); i++) {
							if(filterResults.get(i).SSID.equals(wifiSSID)) {
								encodeMode = getSecurity(filterResults.get(i));
								RegisterTools.getInstance().setEncode_type(securityString[encodeMode]);
								breakFor = true;
							}
						}
						if (breakFor == false) {
							Toast.makeText(ApListActivity.this, "找不到网络'"+wifiSSID+"'", Toast.LENGTH_LONG).show();
							return;
						}
					}
						
					settingString +=  "wifi_ap=" + wifiSSID + "&";
					// wifi_security comes from RegisterTools, set when a network was tapped or by
					// the lookup above, not from encodeMode.
					settingString += "wifi_security=" + RegisterTools.getInstance().getEncode_type() +"&";
					// SECURITY_NONE (0) sends no password field.
					if(encodeMode != 0 ) {
						String password = bundle.getString("passWord") ;
						settingString += "wifi_pw=" + password + "&";
					}
					
					int ipSetting = bundle.getInt("ip_setting");
					// ip_setting 0 ends the string with connect=dhcp, and 1 adds static addressing
					// as connect=static&ip=…&mask=…&gw=…&dns1=…. Any other value leaves the string
					// ending in '&'.
					switch (ipSetting) {
					case 0:
						settingString +=  "connect=dhcp";
						// Only a typed SSID with DHCP is sent right away. Other results wait for
						// the OK button.
						if(type == 1) {
							nextStep();
						}
						break;
					case 1:
						settingString += "connect=static" + "&" ;
						String ip = bundle.getString("static_ip") ;
						settingString += "ip=" + ip + "&" ;
						String netmask  = bundle.getString("netmask") ;
						settingString += "mask=" + netmask + "&" ;
						String getway = bundle.getString("getway") ;
						settingString += "gw=" + getway + "&" ;
						String dns = bundle.getString("dns") ;
						settingString += "dns1=" +dns ;
						break;
					default:
						break;
					}
				}
			}else if(resultCode == RESULT_CANCELED){
				selectSSID = null ;
				apListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends settingString once, then waits on the progress dialog for the acknowledgement or the
	 * 120-second timeout. The OK button runs the same steps.
	 */
	private void nextStep() {
		if(beenSendNetConfig) {
			Toast.makeText(ApListActivity.this, R.string.bt_connect_info_6, Toast.LENGTH_LONG).show();
		}else if(settingString == null || settingString.isEmpty()) {
			Toast.makeText(ApListActivity.this, "无线网络配置不成功", Toast.LENGTH_SHORT).show();
		}else {
			beenSendNetConfig = true ;
			String cfgRequestString = "type=" ;
			if(networkSelectMode == 0) {
				cfgRequestString += "wan" + "&";
			}else {
				cfgRequestString += "lan" + "&";
			}
			cfgRequestString += "line=wifi" + "&";
			cfgRequestString += settingString ;
			Log.i(TAG,"cfgRequestString-------"+cfgRequestString);
			Bundle bundle = new Bundle();
			bundle.putString("action", "cfg_net_req");
			bundle.putString("data", cfgRequestString);
			BluetoothChatService blueMgrService = BluetoothChatService.getInstance();
			blueMgrService.cfg_net_req(bundle); 
        	blueMgrService.init(ApListActivity.this, mHandler);
        	progressDialog = ProgressDialog.show(ApListActivity.this,"", getResources().getString(R.string.bt_connect_info_3));
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if(keyCode == 4) {
						return true ;
					}else {
						return false ;
					}
				}
			});
        	mHandler.postDelayed(runnable,120*1000);
		}
	}
	
	/**
	 * Linear search by exact SSID match. Returns the first hit, or null when none matches.
	 */
	private ScanResult getSameSSIDInScanList(ScanResult scanResult, ArrayList<ScanResult> list) {
		for (ScanResult result : list) {
			if(result.SSID.equals(scanResult.SSID)) {
				return result ;
			}
		}
		return null ;
	}

    /**
     * Checks the capabilities text in the order WEP, PSK, EAP, so a network listing both PSK and
     * EAP counts as PSK. A network with none of them is treated as open.
     */
    private static int getSecurity(ScanResult scanResult) {
        if (scanResult.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (scanResult.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (scanResult.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
    
    /**
     * Maps the dBm level onto 4 bars, 0 to 3, which index the icon table. Integer.MAX_VALUE yields
     * -1.
     */
    private int getLevel(ScanResult scanResult) {
        if (scanResult.level == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(scanResult.level, 4);
    }
    
    /**
     * Row 0 holds icons for open networks and row 1 for locked ones, each indexed by the bar count
     * from getLevel. For example, a secured network at bar 3 uses ic_wifi_lock_signal_4.
     */
    private int getWifiIcon(ScanResult scanResult) {
        int[][] WIFI_SIGNAL = new int[][] {
                {R.drawable.ic_wifi_signal_1,
                        R.drawable.ic_wifi_signal_2,
                        R.drawable.ic_wifi_signal_3,
                        R.drawable.ic_wifi_signal_4},
                        {R.drawable.ic_wifi_lock_signal_1,
                                R.drawable.ic_wifi_lock_signal_2,
                                R.drawable.ic_wifi_lock_signal_3,
                                R.drawable.ic_wifi_lock_signal_4}
            };
            if (scanResult.level == -1) {
                return -1;
            }
            if (getSecurity(scanResult) != SECURITY_NONE) {
                return (WIFI_SIGNAL[1][getLevel(scanResult)]);
            } else {
                return (WIFI_SIGNAL[0][getLevel(scanResult)]);
            }
    }
	
	/**************************************************************************************************************/
	public class ApListAdapter extends BaseAdapter {

		private final String TAG = "TextSelAdapter";
		private LayoutInflater mInflater;
		private Context mContext;

		private ArrayList<ScanResult> datas = null;

		public ApListAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setDatas(ArrayList<ScanResult> datas) {
			// Keeps the caller's list by reference, so notifyDataSetChanged is enough after that
			// list changes.
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// Before setDatas the list reports zero rows instead of failing.
			if (datas == null) {
				return 0 ;
			}else {
				return this.datas.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (datas == null){
				return null ;
			}else{
				return datas.get(position);
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView textView;
			ImageView signalImageView;
			ImageView selectImageView;
		}

		public View getView(int position, View convertView,ViewGroup parent) {

			ViewHolder holder ;
			View view = convertView ;
			// A recycled view already holds its ViewHolder in the tag, which saves repeating the
			// findViewById lookups.
			if(convertView == null) {
				holder = new ViewHolder() ;
				view = mInflater.inflate(R.layout.ap_list_item, null);
				holder.textView = (TextView) view.findViewById(R.id.title);
				holder.signalImageView = (ImageView) view.findViewById(R.id.signal_image);
				holder.selectImageView = (ImageView) view.findViewById(R.id.select_btn) ;
				view.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			ScanResult scanResult = datas.get(position) ;
			
			holder.textView.setText(scanResult.SSID);
			holder.signalImageView.setImageResource(getWifiIcon(scanResult));
			// Compares selectSSID by value. A null selection marks every row as unselected.
			if(selectSSID != null && selectSSID.equals(scanResult.SSID)) {
				holder.selectImageView.setImageResource(R.drawable.btn_select);
			}else {
				holder.selectImageView.setImageResource(R.drawable.btn_unselect);
			}
			
			return view;
		}
	}

}
