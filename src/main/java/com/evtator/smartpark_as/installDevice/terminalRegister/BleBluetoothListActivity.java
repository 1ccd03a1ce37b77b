/*
 * Lists nearby BLE devices for terminal installation and passes the chosen one on to a detail or
 * location screen. onCreate wires the views and calls start19073Broadcast, which stops any earlier
 * advertising and scan, starts advertising through BleBroadcastManager and then runs
 * startScanBleDevice. Each scan result reaches sancallBack, which filters by name, skips repeats,
 * sorts by signal and pushes the shared devices list into BleDeviceListAdapter. A tap stores the
 * MAC, and in order mode the terminal type, in the RegisterTools singleton, then either asks the
 * server for the terminal via getTerminalDetail or opens LocationActivityFor1909. The devices list
 * is shared by the callback, the adapter and the tap handler, so a row position indexes the list
 * the adapter last received.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothDeviceNew;
import com.evtator.smartpark_as.installDevice.commomPage.InstallBaseActivity;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalDetailActivity;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListBeanParser;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.bleDoor.BleBroadcastManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

public class BleBluetoothListActivity extends InstallBaseActivity{

	/**
	 * Set in onCreate and again in checkPermission; it is null on a device without Bluetooth,
	 * which start19073Broadcast checks before scanning.
	 */
	BluetoothAdapter mBluetoothAdapter;
	public Context mContext;
	public ProgressBar mProgressBar;
	public LinearLayout layout;
	/**
	 * Cleared at each scan start and appended and re-sorted by the scan callback. In order mode it
	 * is replaced by a new filtered list, and the adapter is pointed at whichever list is current.
	 */
	public List<BluetoothDeviceNew> devices = new ArrayList<>();
	//定义一个listView
	public ListView mDeviceListView;
	public Button mReturnBtn;
	public Button mSearchDeviceBtn;
	public Button mSetVisibleBtn;
	public BleDeviceListAdapter listAdapter;
	private final String TAG = "BleBluetoothListActivity";
	/**
	 * Receives every BLE scan result. Nameless results are dropped, and the rest are filtered by
	 * RegisterTools' install type or, in order mode, by its terminal type list. onScanFailed only
	 * shows a toast, so the list keeps what it already had.
	 */
	ScanCallback sancallBack = new ScanCallback() {
		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			Toast.makeText(mContext, "扫描Ble蓝牙设备失败！", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			Log.i(TAG,"~~~~~获取设备 ---- ble搜索  " + result.getDevice().getName() + ": " + result.getDevice().getAddress());
			//获取信号强度
			int rssi =result.getRssi();
			//获取设备名称
			String name = result.getDevice().getName();
			// Every filter below and the repeat check need the name, so unnamed advertisers never
			// reach the list.
			if (name == null || name.isEmpty()) {
				return;
			}
			RegisterTools tool = RegisterTools.getInstance();
			int type = tool.getInstallAppType();
			// In order mode every named device passes here and is filtered after insertion against
			// the comma-separated terminal type string. Otherwise the install type fixes one
			// required name prefix: type 10 keeps "SZB01" and drops "SZM01", and types without a
			// branch keep every named device.
			if (tool.getSourceType().equalsIgnoreCase("order")) {
				Log.i("搜索","显示所有可搜索到名称的设备!");
			} else {
				//根据type区分安装的是哪一种设备
				if(type == 6&&!name.startsWith("SZM")){
					return;
				}else if(type == 10&&!name.startsWith("SZB")){
					return;
				}else if(type == 12&&!name.startsWith("SZN")){
					return;
				}else if(type == 9&&!name.startsWith("S1911")&&!name.startsWith("s1911")){
					return;
				}else if(type == 13 && !(name.startsWith("PL2112") || name.startsWith("pl2112") || name.startsWith("Pl2112") || name.startsWith("pL2112"))) {
					return;
				}
			}

			Log.i(TAG,"-----------find device:  "+ name);
			//判断
			Boolean isExists = false;
			// A device counts as already listed only if both its address (compared ignoring case)
			// and its name match, so a device that changes its advertised name is listed again.
			for (BluetoothDeviceNew existing : devices) {
				if (existing.getAddress().equalsIgnoreCase(result.getDevice().getAddress()) && existing.getName().equals(name))
					isExists = true;
			}
			if(isExists==false){

				BluetoothDeviceNew bleDeviceInfo = new BluetoothDeviceNew();
				bleDeviceInfo.mDevice = result.getDevice();
				bleDeviceInfo.rssi = rssi;
				devices.add(bleDeviceInfo);
				//添加数据
				if (tool.getSourceType().equalsIgnoreCase("order")) {
					// Each comma-separated entry collects devices whose name contains its alias:
					// S1910 → SZK, S1912 → SZS, S1907_3 → SZM, S1907B → SZB, S2007 → SZN or S2007,
					// and anything else → the entry text itself. For example, "S1910,S2001" keeps
					// "SZK-7" and "S2001A" and drops "SZM-3".
					String str = tool.getTerminalTypeString();
					String[] strArr = str.split(",");
					List<BluetoothDeviceNew> list = new ArrayList<BluetoothDeviceNew>();
					for(String str_item: strArr){
						if(str_item.equals("S1910")) {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains("SZK")) {
									list.add(item);
								}
							}
						} else if(str_item.equals("S1912")) {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains("SZS")) {
									list.add(item);
								}
							}
						} else if(str_item.equals("S1907_3")) {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains("SZM")) {
									list.add(item);
								}
							}
						} else if(str_item.equals("S1907B")) {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains("SZB")) {
									list.add(item);
								}
							}
						} else if(str_item.equals("S2007")) {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains("SZN") || item.getName().contains("S2007")) {
									list.add(item);
								}
							}
						} else {
							for (BluetoothDeviceNew item : devices) {
								if (item.getName().contains(str_item)) {
									list.add(item);
								}
							}
						}
					}
					// A device matched by two entries is in list twice; the LinkedHashSet drops
					// repeats by BluetoothDeviceNew's equality while keeping first-seen order.
					// Devices that match no entry leave devices here, so the repeat check no
					// longer sees them.
					devices = new ArrayList<BluetoothDeviceNew>(new LinkedHashSet<BluetoothDeviceNew>(list));
					// Strongest signal first: RSSI -55 sorts before -80. Equal values keep their
					// relative order because Collections.sort is stable.
					Collections.sort(devices,new Comparator<BluetoothDeviceNew>() {
						public int compare(BluetoothDeviceNew bluetoothDevice1,
								BluetoothDeviceNew bluetoothDevice2) {
							if(bluetoothDevice1.getRSSI() > bluetoothDevice2.getRSSI()) {
								return -1;
							}
							else if(bluetoothDevice1.getRSSI() < bluetoothDevice2.getRSSI()) {
								return 1;
							}
							else {
								return 0;
							}

						}
					});

					// devices now refers to a new list, so the adapter must be given it, or taps
					// would index a list the rows no longer show.
					listAdapter.setDevices(devices);
					mDeviceListView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				} else {
					// Same descending-RSSI order as in the order branch, applied to the whole
					// unfiltered list.
					Collections.sort(devices,new Comparator<BluetoothDeviceNew>() {
						public int compare(BluetoothDeviceNew bluetoothDevice1,
								BluetoothDeviceNew bluetoothDevice2) {
							if(bluetoothDevice1.getRSSI() > bluetoothDevice2.getRSSI()) {
								return -1;
							}
							else if(bluetoothDevice1.getRSSI() < bluetoothDevice2.getRSSI()) {
								return 1;
							}
							else {
								return 0;
							}

						}
					});
					listAdapter.setDevices(devices);
					mDeviceListView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};

    @Override
    public void onCreate ( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_blutooth_list_activity);
		mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is missing this finishes the activity, but onCreate carries on, so the
        // views below are still set up.
        checkPermission();
 
        // Used by the toasts, the adapter and the intents started from callbacks.
        mContext = BleBluetoothListActivity.this;

        layout = (LinearLayout)findViewById(R.id.layout);
        //初始化视图
        mDeviceListView = (ListView) findViewById(R.id.deviceListView);
        mSearchDeviceBtn = (Button) findViewById(R.id.btn_refresh);
        mReturnBtn = (Button) findViewById(R.id.back_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar01_id) ;

        // 自定义适配器
        listAdapter = new BleDeviceListAdapter(mContext,devices);
        //设置适配器
        mDeviceListView.setAdapter(listAdapter);

        //返回按钮处理
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
         //搜索按钮处理
        mSearchDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start19073Broadcast();
            }
        });

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //使用位置获得 ble 对象
                BluetoothDeviceNew mDevice = devices.get(position);
                RegisterTools tools_all = RegisterTools.getInstance();
				// The chosen MAC is kept in the RegisterTools singleton and is the key that
				// getTerminalDetail sends.
				tools_all.setTerminalBtMac(mDevice.getAddress());
				Log.e("调试打印","mac:"+mDevice.getAddress());
                UserInfoData userInfoData = new UserInfoData(getApplication());
                if (tools_all.getSourceType().equalsIgnoreCase("order")) {
                    String str = tools_all.getTerminalTypeString();
                    String[] strArr = str.split(",");
                    // Every entry is checked, and each match overwrites the install type and
                    // terminal type, so with several matching entries the last one wins. An entry
                    // that matches but has no case falls to default and is stored as type 4,
                    // S1801; if no entry matches, the earlier values stay.
                    for(String str_item: strArr) {
                        if (nameMatchesEntry(mDevice.getName(), str_item)) {
                            switch (str_item) {
                                case "S1801": {
                                    tools_all.setInstallAppType(4);
                                    tools_all.setTerminalType("S1801");
                                    break;
                                }
                                case "S1907B": {
                                    tools_all.setInstallAppType(10);
                                    tools_all.setTerminalType("S1907B");
                                    break;
                                }
                                case "S1907_3": {
                                    tools_all.setInstallAppType(6);
                                    // The stored terminal type uses a hyphen, S1907-3, while the
                                    // list entry uses an underscore.
                                    tools_all.setTerminalType("S1907-3");
                                    break;
                                }
                                case "S1909": {
                                    tools_all.setInstallAppType(7);
                                    tools_all.setTerminalType("S1909");
                                    break;
                                }
                                case "S1910": {
                                    tools_all.setInstallAppType(3);
                                    tools_all.setTerminalType("S1910");
                                    break;
                                }
                                case "S1912": {
                                    tools_all.setInstallAppType(5);
                                    tools_all.setTerminalType("S1912");
                                    break;
                                }
                                case "S2007C": {
                                    tools_all.setInstallAppType(12);
                                    tools_all.setTerminalType("S2007C");
                                    break;
                                }
                                case "S2001": {
                                    tools_all.setInstallAppType(11);
                                    tools_all.setTerminalType("S2001");
                                    break;
                                }
                                case "S1911B": {
                                    tools_all.setInstallAppType(9);
                                    tools_all.setTerminalType("S1911B");
                                    break;
                                }
                                case "S2116": {
                                    tools_all.setInstallAppType(8);
                                    tools_all.setTerminalType("S2116");
                                    break;
                                }
                                case "PL2112": {
                                    tools_all.setInstallAppType(13);
                                    tools_all.setTerminalType("PL2112");
                                    break;
                                }
                                default: {
                                    tools_all.setInstallAppType(4);
                                    tools_all.setTerminalType("S1801");
                                    break;
                                }
                            }
                        }
                    }
                    // Order mode asks the server whether or not any entry matched.
                    getTerminalDetail(tools_all.getTerminalBtMac());
                } else if (userInfoData.getInstallDeviceType().equalsIgnoreCase("normal")) {
                    //跳转到地位Activit
                    Intent intent = new Intent(mContext, LocationActivityFor1909.class);
                    mContext.startActivity(intent);
                }
                else {
					getTerminalDetail(tools_all.getTerminalBtMac());
                }

                // The list closes right after the request is sent, and the next screen is opened
                // later from the network callback.
                finish();
            }
        });
        // Types 6, 9, 10, 7, 12 and 13 trigger an extra broadcast start before the unconditional
        // one; each call first stops the previous advertising and scan.
        int type = RegisterTools.getInstance().getInstallAppType();
        if(type == 6||type == 9||type == 10 || type == 7 || type == 12 || type == 13) {
			start19073Broadcast();
        }
		start19073Broadcast();
    }

	/**
	 * Fetches the terminal registered under btMac and opens TerminalDetailActivity with it. A
	 * resultCode other than SUCCESS, or a failed request, opens LocationActivityFor1701 instead.
	 * The progress dialog shown here is hidden first in both callbacks.
	 */
	void getTerminalDetail(final String btMac)
    {
        showProgressDialog("");
        NetWorkManager.get(HttpUtil.getChargeTerminalDetailUrl(btMac),null, new NetWorkManager.NetWorkCallBack(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                try {
                    hideProgressDialog();

                    String result_info = new String(data);
                    JSONObject jsonObject = new JSONObject(result_info);
                    Log.d(TAG, "onSuccess: " + jsonObject);

                    // Only a resultCode of SUCCESS, in any letter case, counts as found.
                    if (jsonObject.getString("resultCode").equalsIgnoreCase("SUCCESS")) {
                        final TerminalListdatasBean item = TerminalListBeanParser.parseTerminalListdatasBean(jsonObject.getJSONObject("terminal"), BleBluetoothListActivity.this);
						// These fields are optional. The first missing one throws and is
						// swallowed, and the fields after it keep what the parser gave them.
						try{
							item.terminalAble =jsonObject.getInt("terminalAble");
							item.zwUserName =  jsonObject.getJSONObject("terminalZwUser").getString("realName");
							item.zwUserPhone =  jsonObject.getJSONObject("terminalZwUser").getString("phoneNumber");
						}catch (Exception e){}
						UserInfoData userInfoData = new UserInfoData(BleBluetoothListActivity.this.getApplicationContext());
						// Records that the detail screen was reached from the BLE list.
						userInfoData.setIntoTerminalDetailType("ble");

                        Intent intent = new Intent();
                        intent.setClass(mContext, TerminalDetailActivity.class);
                        Bundle bundle = new Bundle();
                        //将获取到的个人详情数据对象传递给它
                        bundle.putParcelable("detail", item);
                        intent.putExtras(bundle);
                        // Tells the detail screen to hide its next button.
                        intent.putExtra("titlebar_next_btn_visible",false);
                        startActivity(intent);
                    } else {
                        Log.d(TAG, "onSuccess: 数据获取失败");
                        getTerminalInfoFailToTurn();
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or that lacks resultCode or terminal, ends here;
                    // the dialog is already hidden but no screen is opened.
                    Log.d(TAG, "onSuccess: 数据解析失败");
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] data, Throwable e) {
                Log.d("TAG", "onFail: ");
                hideProgressDialog();
                getTerminalInfoFailToTurn();
            }
        });
    }

	/**
	 * Fallback screen when no terminal is found for the MAC or the request fails.
	 */
	void getTerminalInfoFailToTurn()
	{
		Intent intent = new Intent(mContext, LocationActivityFor1701.class);
		startActivity(intent);
	}

	/**
	 * True if the device name contains the entry text, or, for four entries, a name alias: S1910 →
	 * SZK, S1912 → SZS, S1907_3 → SZM, S1907B → SZB. For example, ("SZB-12", "S1907B") is true and
	 * ("SZB-12", "S1910") is false.
	 */
	private static boolean nameMatchesEntry(String name, String entry) {
		if (name.contains(entry)) return true;
		if (entry.equals("S1910")) return name.contains("SZK");
		if (entry.equals("S1912")) return name.contains("SZS");
		if (entry.equals("S1907_3")) return name.contains("SZM");
		if (entry.equals("S1907B")) return name.contains("SZB");
		return false;
	}

	/**
	 * Restarts advertising and scanning. Stopping first means a second start does not meet a scan
	 * already running on sancallBack, and it drops the previous advertisement. The manager gets
	 * this activity as context and is initialised with 999 before major, minor and TX power are
	 * set; then advertising starts with a fixed UUID string.
	 */
	void start19073Broadcast() {
		stopS1907_3Broadcast();
		BleBroadcastManager.getInstance().setContext(this);
		BleBroadcastManager.getInstance().init(this, 999);
		//设置主值
		BleBroadcastManager.getInstance().setMajor(1);
		//设置次值
		BleBroadcastManager.getInstance().setMinor(1);
		//设置发射功率
		BleBroadcastManager.getInstance().setTxPower(-69 + 128);
		//开启广播
		BleBroadcastManager.getInstance().startAdvertising("04ff0187-5000-0000-0000-000000000000");
		// Scanning needs an enabled adapter, while the advertising above is attempted either way.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			startScanBleDevice();
		}
	}

	/**
	 * Checks for Bluetooth support and asks for it to be turned on. A missing adapter shows a
	 * toast and finishes the activity, and a disabled one launches the system enable dialog with
	 * request code 1.
	 */
	void checkPermission(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//如果设备不支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(BleBluetoothListActivity.this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            BleBluetoothListActivity.this.finish();
            return;
        }

		//启动弹出打开蓝牙对话框请求用户允许
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } 

    }

	/**
	 * Empties devices and refreshes the adapter so that each scan starts from a blank list, then
	 * starts an LE scan that feeds sancallBack.
	 */
	void startScanBleDevice(){
		//每次扫描前重置它的扫描信息。
		devices.clear();
		listAdapter.setDevices(devices);
		listAdapter.notifyDataSetChanged();

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//如果设备不支持蓝牙
		if (mBluetoothAdapter == null) {
			Toast.makeText(BleBluetoothListActivity.this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			BleBluetoothListActivity.this.finish();
			return;
		}

		//启动弹出打开蓝牙对话框请求用户允许
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}

		//监听不限制
		mBluetoothAdapter.getBluetoothLeScanner().startScan(sancallBack);
	}

	/**
	 * Stops advertising, then stops the scan only when an adapter exists and is turned on.
	 */
	void stopS1907_3Broadcast() {
		BleBroadcastManager.getInstance().stopAdvertising();
		if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(sancallBack);
		}
	}

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
		// Scanning and advertising end when the screen is no longer visible; the search button
		// restarts both.
		stopS1907_3Broadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		stopS1907_3Broadcast();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
