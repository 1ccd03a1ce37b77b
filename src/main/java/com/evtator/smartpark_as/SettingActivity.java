/*
 * Builds the settings screen, showing one row for each park or charge permission the server grants
 * the signed-in user. onCreate first binds and hides every row, then sends two requests. Each
 * reply fills a model list and calls updateList, which reveals and relabels the rows whose codes
 * came back. Each click opens a native screen, a web page whose address carries the token, user
 * id, merchant id and encrypted user info from MemoryUserInfo, or a Bluetooth upgrade scan through
 * UpgradeManager. The install flow also reads both permission lists to work out and save an
 * install role.
 */
package com.evtator.smartpark_as;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.evtator.smartpark_as.base.SettingChargeModel;
import com.evtator.smartpark_as.base.SettingYuanQuModel;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.InstallMainActivity;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.GroupActivity;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager;
import com.evtator.smartpark_as.utils.AES;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogFileBeanSmartcharge;
import com.evtator.smartpark_as.utils.LogFileUpload;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.smartpark_as.webViewWrapper.WebBusinessType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Park permission rows, shown by updateList(1) for server codes 1 to 6 in this field order.
	 */
	private ImageView title_back_img;
	private LinearLayout device_manage;
	private LinearLayout device_install;
	private LinearLayout account_manage;
	private LinearLayout white_manage;
	private LinearLayout open_record;
	private LinearLayout about;
	private LinearLayout device_update;

	/**
	 * Charge permission rows, shown by updateList(2) for codes 101, 102, 103, 104, 109, 106, 107,
	 * 123, 124, 133, 135, 136 and 144, in this field order.
	 */
	private LinearLayout cd_device_manage;
	private LinearLayout cd_device_install;
	private LinearLayout cd_people_manage;
	private LinearLayout cd_fl_manage;
	private LinearLayout cd_device_update;
	private LinearLayout cd_elec_orders;
	private LinearLayout cd_pay_orders;
	private LinearLayout cd_admin_profit;
	private LinearLayout cd_user_profit;
	private LinearLayout cd_merchant_info;
	private LinearLayout cd_device_update_mesh;
	private LinearLayout cd_merchant_amountmanage;
	private LinearLayout cd_merchant_discount;

	private ImageView iv_s_01;
	private ImageView iv_s_02;
	private ImageView iv_s_03;
	private ImageView iv_s_04;
	private ImageView iv_s_05;
	private ImageView iv_s_06;
	/**
	 * Labels of the park rows; tv_s_01 to tv_s_06 take the server name for codes 1 to 6.
	 */
	private TextView tv_s_01;
	private TextView tv_s_02;
	private TextView tv_s_03;
	private TextView tv_s_04;
	private TextView tv_s_05;
	private TextView tv_s_06;


	private ImageView iv_c_01;
	private ImageView iv_c_02;
	private ImageView iv_c_03;
	private ImageView iv_c_04;
	private ImageView iv_c_05;
	private ImageView iv_c_06;
	private ImageView iv_c_07;
	/**
	 * Labels of the charge rows; the suffix follows the row order, not the code, so tv_c_05
	 * belongs to code 109.
	 */
	private TextView tv_c_01;
	private TextView tv_c_02;
	private TextView tv_c_03;
	private TextView tv_c_04;
	private TextView tv_c_05;
	private TextView tv_c_06;
	private TextView tv_c_07;
	private TextView tv_c_08;
	private TextView tv_c_09;
	private TextView tv_c_10;
	private TextView tv_c_11;
	private TextView tv_c_12;
	private TextView tv_c_13;

	/**
	 * Park permissions from the last successful park request; null until that reply arrives with
	 * at least one entry.
	 */
	private List<SettingYuanQuModel> settingYuanQuModels;
	/**
	 * Full, unfiltered charge menu; getInstallRoleMathod scans it for codes 114 and 115.
	 */
	private List<SettingChargeModel> settingChargeModelList;
	/**
	 * Charge menu kept to display types 1 and 3; only this list drives which charge rows become
	 * visible.
	 */
	private List<SettingChargeModel> afterFiltersettingChargeModelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Views must be bound before the requests go out, because both reply callbacks call
		// updateList, which writes to these fields.
		initCommmon();
		// The two requests run independently and may answer in either order. Each updates its own
		// set of rows, so the order makes no difference.
		requesrPowerListFromCharge();
		requestPowerListFromYuanqu();
	}

	/**
	 * Binds every row and label, hides all rows, and makes this activity the click handler. A row
	 * stays hidden unless a later reply names its code. If a request fails, its rows stay hidden.
	 */
	private void initCommmon(){
		ImmersionBar.with(this).statusBarColor("#18B1ED").init();

		title_back_img = findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);

		device_manage = findViewById(R.id.device_manage);
		device_install = findViewById(R.id.device_install);
		account_manage = findViewById(R.id.account_manage);
		white_manage = findViewById(R.id.white_manage);
		open_record = findViewById(R.id.open_record);
		device_update = findViewById(R.id.device_update);

		iv_s_01 = findViewById(R.id.iv_s_01);
		iv_s_02 = findViewById(R.id.iv_s_02);
		iv_s_03 = findViewById(R.id.iv_s_03);
		iv_s_04 = findViewById(R.id.iv_s_04);
		iv_s_05 = findViewById(R.id.iv_s_05);
		iv_s_06 = findViewById(R.id.iv_s_06);
		tv_s_01 = findViewById(R.id.tv_s_01);
		tv_s_02 = findViewById(R.id.tv_s_02);
		tv_s_03 = findViewById(R.id.tv_s_03);
		tv_s_04 = findViewById(R.id.tv_s_04);
		tv_s_05 = findViewById(R.id.tv_s_05);
		tv_s_06 = findViewById(R.id.tv_s_06);
		// Park rows start hidden; updateList(1) only ever makes rows visible and never hides them
		// again.
		device_manage.setVisibility(View.GONE);
		device_install.setVisibility(View.GONE);
		account_manage.setVisibility(View.GONE);
		white_manage.setVisibility(View.GONE);
		open_record.setVisibility(View.GONE);
		device_update.setVisibility(View.GONE);

		device_manage.setOnClickListener(this);
		device_install.setOnClickListener(this);
		account_manage.setOnClickListener(this);
		white_manage.setOnClickListener(this);
		open_record.setOnClickListener(this);
		device_update.setOnClickListener(this);

		cd_device_manage = findViewById(R.id.cd_device_manage);
		cd_device_install = findViewById(R.id.cd_device_install);
		cd_people_manage = findViewById(R.id.cd_people_manage);
		cd_fl_manage = findViewById(R.id.cd_fl_manage);
		cd_device_update = findViewById(R.id.cd_device_update);
		cd_elec_orders = findViewById(R.id.cd_elec_orders);
		cd_pay_orders = findViewById(R.id.cd_pay_orders);
		cd_admin_profit = findViewById(R.id.cd_admin_profit);
		cd_user_profit = findViewById(R.id.cd_user_profit);
		cd_merchant_info = findViewById(R.id.cd_merchant_info);
		cd_device_update_mesh = findViewById(R.id.cd_device_update_mesh);
		cd_merchant_amountmanage = findViewById(R.id.cd_merchant_amountmanage);
		cd_merchant_discount = findViewById(R.id.cd_merchant_discount);
		iv_c_01 = findViewById(R.id.iv_c_01);
		iv_c_02 = findViewById(R.id.iv_c_02);
		iv_c_03 = findViewById(R.id.iv_c_03);
		iv_c_04 = findViewById(R.id.iv_c_04);
		iv_c_05 = findViewById(R.id.iv_c_05);
		iv_c_06 = findViewById(R.id.iv_c_06);
		iv_c_07 = findViewById(R.id.iv_c_07);
		tv_c_01 = findViewById(R.id.tv_c_01);
		tv_c_02 = findViewById(R.id.tv_c_02);
		tv_c_03 = findViewById(R.id.tv_c_03);
		tv_c_04 = findViewById(R.id.tv_c_04);
		tv_c_05 = findViewById(R.id.tv_c_05);
		tv_c_06 = findViewById(R.id.tv_c_06);
		tv_c_07 = findViewById(R.id.tv_c_07);
		tv_c_08 = findViewById(R.id.tv_c_08);
		tv_c_09 = findViewById(R.id.tv_c_09);
		tv_c_10 = findViewById(R.id.tv_c_10);
		tv_c_11 = findViewById(R.id.tv_c_11);
		tv_c_12 = findViewById(R.id.tv_c_12);
		tv_c_13 = findViewById(R.id.tv_c_13);

		// Charge rows start hidden for the same reason as the park rows.
		cd_device_manage.setVisibility(View.GONE);
		cd_device_install.setVisibility(View.GONE);
		cd_people_manage.setVisibility(View.GONE);
		cd_fl_manage.setVisibility(View.GONE);
		cd_device_update.setVisibility(View.GONE);
		cd_elec_orders.setVisibility(View.GONE);
		cd_pay_orders.setVisibility(View.GONE);
		cd_admin_profit.setVisibility(View.GONE);
		cd_user_profit.setVisibility(View.GONE);
		cd_merchant_info.setVisibility(View.GONE);
		cd_device_update_mesh.setVisibility(View.GONE);
		cd_merchant_amountmanage.setVisibility(View.GONE);
		cd_merchant_discount.setVisibility(View.GONE);
		cd_device_manage.setOnClickListener(this);
		cd_device_install.setOnClickListener(this);
		cd_people_manage.setOnClickListener(this);
		cd_fl_manage.setOnClickListener(this);
		cd_device_update.setOnClickListener(this);
		cd_elec_orders.setOnClickListener(this);
		cd_pay_orders.setOnClickListener(this);
		cd_admin_profit.setOnClickListener(this);
		cd_user_profit.setOnClickListener(this);
		cd_merchant_info.setOnClickListener(this);
		cd_device_update_mesh.setOnClickListener(this);
		cd_merchant_amountmanage.setOnClickListener(this);
		cd_merchant_discount.setOnClickListener(this);

		// The about row is never hidden, so it shows even when both requests fail.
		about = findViewById(R.id.about);
		about.setOnClickListener(this);

	}

	/***
	 * 请求园区权限列表
	 */
	private void requestPowerListFromYuanqu(){
		// Success needs code 0 and a non-empty "datas" array, and anything else leaves the park
		// rows as they are. org.json's getInt and getJSONArray throw on a missing key rather than
		// returning null. A missing field therefore lands in the catch, where it is logged.
		String url = HttpUtil.getYuanquPowerList();
		// The progress dialog is hidden in both onSuccess and onFail, so a reply of either kind
		// ends it.
		showProgressDialog();
		NetWorkManager.get(url,null,new NetWorkManager.NetWorkCallBack(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();
				try {
					// The body is decoded with the platform default charset before it is parsed as
					// JSON.
					String jsonObj = new String(responseBody);
					JSONObject json = new JSONObject(jsonObj);
					if (json.getInt("code") == 0) {
						if (json.getJSONArray("datas") != null) {
							List<SettingYuanQuModel> settingYuanQuModelList = JSON.parseArray(json.getJSONArray("datas").toString(), SettingYuanQuModel.class);
							// An empty array keeps the earlier list and rows as they are, so a
							// later empty reply never clears rows already shown.
							if (settingYuanQuModelList != null && settingYuanQuModelList.size() > 0) {
								// The list is stored before updateList(1) reads it, and
								// getInstallRoleMathod reads the same field later.
								settingYuanQuModels = settingYuanQuModelList;
								updateList(1);
							}
						}
					}
				}catch (Exception e)
				{
					Log.e("debugtag", "park permission response parse failed", e);
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDialog();
			}
		});
	}

	/**
	 * Requests the charge menu for the current merchant, sending an empty merchantId when there is
	 * no merchant info. Success here means resultCode "SUCCESS", unlike the park list, which
	 * checks code 0. Parse failures are logged in the same way.
	 */
	private void requesrPowerListFromCharge(){
		Map<String,String>params = new HashMap<>();
		// With no merchant info, merchantId is sent as an empty string rather than left out.
		params.put("merchantId",MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"");
		String url = HttpUtil.getChargePowerList(params);
		showProgressDialog();
		// The params go to HttpUtil.getChargePowerList; the post itself is sent with null params.
		NetWorkManager.post(url,null,new NetWorkManager.NetWorkCallBack(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();
				try {
					String jsonObj = new String(responseBody);
					JSONObject json = new JSONObject(jsonObj);
					if (TextUtils.equals(json.getString("resultCode"),"SUCCESS")) {
						if (json.getJSONArray("menu") != null) {
							List<SettingChargeModel> settingChargeModelList = JSON.parseArray(json.getJSONArray("menu").toString(), SettingChargeModel.class);
							if (settingChargeModelList != null && settingChargeModelList.size() > 0) {
								List<SettingChargeModel> settingChargeModelLists = new ArrayList<>();
								// Each entry is kept only for display type 1 or 3. For example,
								// display types [1, 2, 3] keep the first and third entries.
								for (int i = 0; i<settingChargeModelList.size();i++ ){
									//只保留显示类型为 1 和 3 的菜单
									if (settingChargeModelList.get(i).getDisplayType() == 1 || settingChargeModelList.get(i).getDisplayType() == 3) {
										settingChargeModelLists.add(settingChargeModelList.get(i));
									}
								}
								// Both lists are replaced together, so the filtered list always
								// comes from the same reply as the full menu.
								SettingActivity.this.settingChargeModelList = settingChargeModelList;
								afterFiltersettingChargeModelList = settingChargeModelLists;
								updateList(2);
							}
						}
					}
				}catch (Exception e)
				{
					Log.e("debugtag", "charge permission response parse failed", e);
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDialog();
			}
		});
	}

	/**
	 * 设置布局显示
	 * @param index 1 园区权限, 2 充电权限
	 */
	private void updateList(int index){
		if (index == 1) {
			// Walks the park list and shows the row for each known code, setting its label when
			// the server name is not empty. An empty name keeps the layout's own text. Unknown
			// codes and null entries are skipped. If a code appears twice, the later name wins.
			if (settingYuanQuModels != null && settingYuanQuModels.size() > 0) {
				for (int i = 0; i < settingYuanQuModels.size(); i++) {
					SettingYuanQuModel settingYuanQuModel = settingYuanQuModels.get(i);
					if (settingYuanQuModel != null) {
						if (settingYuanQuModel.getCode()==1) {
							device_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_01.setText(settingYuanQuModel.getName());
							}
						}else if (settingYuanQuModel.getCode()==2) {
							device_install.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_02.setText(settingYuanQuModel.getName());
							}
						} else if (settingYuanQuModel.getCode()==3) {
							account_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_03.setText(settingYuanQuModel.getName());
							}
						} else if (settingYuanQuModel.getCode()==4) {
							white_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_04.setText(settingYuanQuModel.getName());
							}
						} else if (settingYuanQuModel.getCode()==5) {
							open_record.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_05.setText(settingYuanQuModel.getName());
							}
						}else if (settingYuanQuModel.getCode()==6) {
							device_update.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingYuanQuModel.getName())){
								tv_s_06.setText(settingYuanQuModel.getName());
							}
						}
					}
				}
			}
			//charge
		}else if (index == 2) {
			// Same walk over the filtered charge list. Codes outside the thirteen handled here,
			// such as 114 or 115, show no row.
			if (afterFiltersettingChargeModelList != null && afterFiltersettingChargeModelList.size() > 0) {
				for (int i = 0; i < afterFiltersettingChargeModelList.size(); i++) {
					SettingChargeModel settingChargeModel = afterFiltersettingChargeModelList.get(i);
					if (settingChargeModel != null) {
						if (settingChargeModel.getCode()==101) {
							cd_device_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_01.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==102) {
							cd_device_install.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_02.setText(settingChargeModel.getName());
							}
						} else if (settingChargeModel.getCode()==103) {
							cd_people_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_03.setText(settingChargeModel.getName());
							}
						} else if (settingChargeModel.getCode()==104) {
							cd_fl_manage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_04.setText(settingChargeModel.getName());
							}
						} else if (settingChargeModel.getCode()==109) {
							// Code 109 maps to the fifth row and label, while code 106 takes the
							// sixth.
							cd_device_update.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_05.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==106) {
							cd_elec_orders.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_06.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==107) {
							cd_pay_orders.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_07.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==123) {
							cd_admin_profit.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_08.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==124) {
							cd_user_profit.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_09.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==133) {
							cd_merchant_info.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_10.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==135) {
							cd_device_update_mesh.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_11.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==136) {
							cd_merchant_amountmanage.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_12.setText(settingChargeModel.getName());
							}
						}else if (settingChargeModel.getCode()==144) {
							cd_merchant_discount.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(settingChargeModel.getName())){
								tv_c_13.setText(settingChargeModel.getName());
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Sends each row to its screen. Charge rows except install and charge orders first check
	 * isUserCanUseThisFunction. Park rows run with no check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_img:
				finish();
				break;
			case R.id.device_manage:
				//设备管理
				startDeviceGroupManage();
				break;
			case R.id.device_install:
				//安装设备
				installChargeDevice("normal");
				break;
			case R.id.about:
				//关于
				showNormalDialog();
				// Opening the about dialog also starts a log upload in the background when a phone
				// number is stored.
				uploadFiles();
				break;
			case R.id.account_manage:
				//账户管理
				startPersonManage();
				break;
			case R.id.open_record:
				//蓝牙门禁开锁记录
				startOpenRecord();
				break;
			case R.id.white_manage:
				//白名单管理
				startWhiteManage();
				break;
			case R.id.device_update:
				//升级园区设备(门禁)
				UpgradeManager.getInstance().resetVars();
				UpgradeManager.getInstance().deInitBleScan();
				UpgradeManager.getInstance().setContext(getApplication(),getApplicationContext(),SettingActivity.this);
				UpgradeManager.getInstance().initBleScan(EvtatorBleManager.ScanMode.UPGRADE,false);
				break;
			case R.id.cd_device_manage:
				if(isUserCanUseThisFunction()){
					startChargeGroupManage();
				}
				break;
			case R.id.cd_device_install:
				// The charge install row is not guarded by isUserCanUseThisFunction.
				installChargeDevice("PL2112");
				break;
			case R.id.cd_people_manage:
				if(isUserCanUseThisFunction()){
					startChargePersonManage();
				}
				break;
			case R.id.cd_fl_manage:
				if(isUserCanUseThisFunction()){
					jumpToChargeFlActivity();
				}
				break;
			case R.id.cd_elec_orders:
				// The charge orders row opens with no permission check.
				jumpToChargeElecOrdersActivity();
				break;
			case R.id.cd_pay_orders:
				if(isUserCanUseThisFunction()){
					jumpToChargePayOrdersActivity();
				}
				break;
			case R.id.cd_device_update:
				//升级设备
				if(isUserCanUseThisFunction()){
					upgradeChargeDevice();
				}
				break;
			case R.id.cd_admin_profit:
				if(isUserCanUseThisFunction()){
					jumpToChargeServerProfitManageActivity();
				}
				break;

			case R.id.cd_user_profit:
				if(isUserCanUseThisFunction()){
					jumpToChargeUserProfitManageActivity();
				}
				break;
			case R.id.cd_merchant_info:
				if(isUserCanUseThisFunction()){
					jumpToMerchantInfo();
				}
				break;
			case R.id.cd_device_update_mesh:
				if(isUserCanUseThisFunction()){
					upgradeChargeDeviceBymesh();
				}
				break;
			case R.id.cd_merchant_amountmanage:
				if(isUserCanUseThisFunction()){
					jumpToChargeAmountManage();
				}
				break;
			case R.id.cd_merchant_discount:
				if(isUserCanUseThisFunction()){
					jumpToChargeDiscountPage();
				}
				break;
			default:
				break;

		}

	}

	/**
	 * Returns the last install site id saved for the current merchant, or null. The key is
	 * prefixed with the merchant id, so merchant "M1" reads "M1installSiteID". With no merchant
	 * info, the bare key is used.
	 */
	public String getSaveSiteId() {
		String saveKey = "installSiteID";
		if (MemoryUserInfo.merchantInfo!=null){
			saveKey = MemoryUserInfo.merchantInfo.getMerchantId()+saveKey;
		}
		SharedPreferences reader = getSharedPreferences("config", Context.MODE_PRIVATE);
		return reader.getString(saveKey, null);
	}

	/**
	 * Same lookup for the site name, with key "installSiteName" under the same merchant prefix.
	 */
	public String getSaveSiteName() {
		String savekey = "installSiteName";
		if (MemoryUserInfo.merchantInfo!=null){
			savekey = MemoryUserInfo.merchantInfo.getMerchantId()+savekey;
		}
		SharedPreferences reader = getSharedPreferences("config", Context.MODE_PRIVATE);
		return reader.getString(savekey, null);
	}

	/**
	 * Reads the last city stored in the "last_location_info" preferences, or null if none is
	 * stored.
	 */
	public String getSaveCity() {
		SharedPreferences reader = getSharedPreferences("last_location_info", Context.MODE_PRIVATE);
		return reader.getString("city", null);
	}

	/**
	 * 安装充电桩
	 */
	private void installChargeDevice(String type){
		// the install pages read the device type and the role from the menu (as MainActivity's
		// installChargeDevice stores them); the H5 page installs charge terminals only, so the
		// park's older terminals go to the native install home
		new UserInfoData(getApplicationContext()).setInstallDeviceType(type);
		// The role is worked out and saved before either branch opens a page, so both install
		// paths can read it.
		getInstallRoleMathod(type);
		if (type.equalsIgnoreCase("normal")) {
			startActivity(new Intent(this, InstallMainActivity.class));
			return;
		}
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// The charge install page takes the token, user id, page name, merchant id and encrypted
		// user info as query values.
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/installOrNotDevice/installOrNotDevice?";

		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s="+"installOrNotDevice");
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&user="+aes_usrinfo);

		String lastLocationCity = getSaveCity();
		int lastInstallSiteID = -1;
		String lastInstallSiteName = null;
		// The saved id is parsed as an int, so a stored value that is not a number throws
		// NumberFormatException here.
		if (getSaveSiteId() != null){
			lastInstallSiteID = Integer.parseInt(getSaveSiteId());
		}
		lastInstallSiteName = getSaveSiteName();

		// The last site goes into the address only when a positive id and a name are both saved.
		// For example, id "12" and a stored name add lastCity, lastGroupId=12 and lastGroupName.
		// Id "0" adds none of them. City and name are URL-encoded, and a missing city becomes
		// empty.
		if (lastInstallSiteID > 0 && lastInstallSiteName != null){
			stringBuilder.append("&"+"lastCity="+Uri.encode(lastLocationCity != null ? lastLocationCity : ""));
			stringBuilder.append("&"+"lastGroupId="+lastInstallSiteID);
			stringBuilder.append("&"+"lastGroupName="+Uri.encode(lastInstallSiteName));
		}

		// Only the base address is logged, not the built query.
		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this, BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}

	/**
	 * Sets the install role from permission codes: 114 sets the manager flag and 115 sets the
	 * installer flag. Both flags save "BothRole", 114 alone saves "Manager", and anything else,
	 * including neither, saves "Installer".
	 */
	void getInstallRoleMathod(String type){
		boolean isManage = false;
		boolean isInstaller = false;
		if (type.equalsIgnoreCase("normal")){
			// For "normal", the park list filled by requestPowerListFromYuanqu is scanned.
			for (SettingYuanQuModel settingYuanQuModel : settingYuanQuModels) {
				int auth_code = settingYuanQuModel.getCode();
				if (auth_code == 114) {
					isManage = true;
				}

				if (auth_code == 115) {
					isInstaller = true;
				}
			}
		}

		if (type.equalsIgnoreCase("PL2112")){
			// For "PL2112", the unfiltered charge menu is scanned, so codes 114 and 115 count even
			// when their display type kept them off the screen.
			List<SettingChargeModel> settingChargeModels = settingChargeModelList;
			for (SettingChargeModel settingChargeModel : settingChargeModels) {
				int auth_code = settingChargeModel.getCode();
				if (auth_code == 114) {
					isManage = true;
				}

				if (auth_code == 115) {
					isInstaller = true;
				}
			}
		}

		//保存用户安装角色
		UserInfoData userInfoData = new UserInfoData(getApplicationContext());
		if (isManage && isInstaller){
			userInfoData.setInstallRole("BothRole");
		}else if(isManage){
			userInfoData.setInstallRole("Manager");
		}else{
			userInfoData.setInstallRole("Installer");
		}
	}

	/**
	 * 拆除充电桩
	 */
	private  void unInstallChargeDevice(){
		SettingBleInstallProxy settingBleInstallProxy = new SettingBleInstallProxy(SettingActivity.this,getApplicationContext(),getApplication());
		settingBleInstallProxy.setInstallParam(false, true);
		settingBleInstallProxy.initScan(EvtatorBleManager.ScanMode.PL2112);
	}

	/**
	 * 升级充电桩
	 */
	private void upgradeChargeDevice(){
		// Same reset, unbind, bind and scan order as the park upgrade row, but scans in PL2112
		// mode.
		UpgradeManager.getInstance().resetVars();
		UpgradeManager.getInstance().deInitBleScan();
		UpgradeManager.getInstance().setContext(getApplication(),getApplicationContext(),SettingActivity.this);
		UpgradeManager.getInstance().initBleScan(EvtatorBleManager.ScanMode.PL2112,false);
	}

	/**
	 * 通过mesh升级
	 */
	private void upgradeChargeDeviceBymesh(){
		// Opens the mesh upgrade page in ChargeWebActivity with type "charge_client" rather than
		// the usual web activity, and sends no merchant id.
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String baseInstallUrl = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/smartCharge-user/h5/#/pages/upgradeTerminal/upgradeTerminal?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&user="+aes_usrinfo);
		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);
		Intent intentInstall = new Intent(this, ChargeWebActivity.class);
		intentInstall.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intentInstall.putExtra("CommonWebViewActivity.TYPE","charge_client");
		intentInstall.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intentInstall.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intentInstall);

	}



	/**
	 * 启动设备分组管理页面
	 */
	private void startDeviceGroupManage(){
		// Opens the group screen without the "isCharge" extra; startChargeGroupManage sets it to
		// true.
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, GroupActivity.class);
		startActivity(intent);
	}

	/**
	 * 启动账户管理页面
	 */
	private void startPersonManage(){
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getUserInfoPhoneData();
		String userPwd = userInfoData.getUserInfoPasswordData();
		// The user value is encrypted here from the stored phone and password with mode 2, unlike
		// the charge pages, which take NetWorkManager.getAesUserInfo.
		String aes_usrinfo =  AES.toJsonEncrypt_aes(userPhone, userPwd, 2);

		String g ="";
		if (MemoryUserInfo.merchantInfo!=null){
			g = MemoryUserInfo.merchantInfo.getMerchantId();
		}

		String baseInstallUrl = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/SmartBleDoor/personManagement/index.html?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		String aesUserStr = "user="+aes_usrinfo;
		String g1 = "&g="+g;
		// The query starts directly with "user=" and then "&g=", which is empty when there is no
		// merchant info.
		stringBuilder.append(aesUserStr+g1);

		Log.d("debug",baseInstallUrl);

		Intent intent = new Intent(this,BaseUseWebViewActivity.class);
		intent.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent.putExtra("CommonWebViewActivity.STATUS_BAR_COLOR","#18B1ED");
		intent.putExtra("CommonWebViewActivity.TYPE",WebBusinessType.CZY);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 1 and 2 go on to the Bluetooth manager; other results go only to the
		// base class.
		if (requestCode == 1 || requestCode == 2){
			EvtatorBleManager.getInstance().onActivityResult(requestCode,resultCode,data);
		}
	}

	/***
	 * 启动单价列表页面
	 */
	private void jumpToChargeFlActivity(){
		// Opens the unit price list page full screen, without cache, on the manager host, with
		// merchant id and page name "unitPriceListPage".
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/unitPriceListPage/unitPriceListPage?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&s="+"unitPriceListPage");
		stringBuilder.append("&user="+aes_usrinfo);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this,BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}

	/***
	 * 启动充电订单页面
	 */
	private void jumpToChargeElecOrdersActivity(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// Same pattern as the price list, with page name "elecOrderListPage".
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/elecOrderListPage/elecOrderListPage?";

		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&s="+"elecOrderListPage");
		stringBuilder.append("&user="+aes_usrinfo);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this, BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}


	/***
	 * 充电管理人员管理
	 */
	private void startChargePersonManage(){

		UserInfoData userInfoData = new UserInfoData(this);
		userInfoData.getUserInfoPhoneData();
		userInfoData.getUserInfoPasswordData();

		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		String aes_usrinfos =  NetWorkManager.getAesUserInfo();


		// The charge role page lives on the other H5 host and opens with a status bar color
		// instead of full screen.
		String baseInstallUrl = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/chargeRoleManage/index.html?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&user="+aes_usrinfos);
		stringBuilder.append("&g="+merchantId);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent = new Intent(this,BaseUseWebViewActivity.class);
		intent.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent.putExtra("CommonWebViewActivity.STATUS_BAR_COLOR","#18B1ED");
		intent.putExtra("CommonWebViewActivity.TYPE",WebBusinessType.CZY);
		startActivity(intent);
	}

	/***
	 * 充电管理设备分组
	 */
	private void startChargeGroupManage(){
		// The "isCharge" extra set to true opens the group screen in its charge mode.
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, GroupActivity.class);
		intent.putExtra("isCharge",true);
		startActivity(intent);
	}

	/***
	 * 启动蓝牙门禁开锁信息页面
	 */
	private void startOpenRecord(){
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getUserInfoPhoneData();
		String userPwd = userInfoData.getUserInfoPasswordData();
		Intent intent = new Intent(this, BaseUseWebViewActivity.class);
		// The unlock record page takes only the encrypted user value, built from the stored phone
		// and password.
		String aesP = AES.toJsonEncrypt_aes(userPhone, userPwd, 2);
		String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/SmartBleDoor/openDoorRecord/index.html?";
		StringBuilder stringBuilder = new StringBuilder(url);
		String aesUserStr = "user="+aesP;
		stringBuilder.append(aesUserStr);
		intent.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent.putExtra("CommonWebViewActivity.TYPE","BleDoor");
		intent.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		// The door pages load with cache on, unlike the charge pages, which turn it off.
		intent.putExtra("CommonWebViewActivity.UseCache",true);
		startActivity(intent);
	}

	/***
	 * 启动蓝牙门禁白名单管理页面
	 */
	private void startWhiteManage(){
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getUserInfoPhoneData();
		String userPwd = userInfoData.getUserInfoPasswordData();
		Intent intent = new Intent(this, BaseUseWebViewActivity.class);
		String aesP = AES.toJsonEncrypt_aes(userPhone, userPwd, 2);
		// The whitelist page uses the same user value and web settings as the unlock record page.
		String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/SmartBleDoor/whitelistManage/index.html?";
		StringBuilder stringBuilder = new StringBuilder(url);
		String aesUserStr = "user="+aesP;
		stringBuilder.append(aesUserStr);
		intent.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent.putExtra("CommonWebViewActivity.TYPE","BleDoor");
		intent.putExtra("CommonWebViewActivity.UseCache",true);
		startActivity(intent);
	}

	/***
	 * 启动服务商收益管理页面
	 */
	private void jumpToChargeServerProfitManageActivity(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		// The service provider profit page sends no merchant id.
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/adminServiceList/adminServiceList?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s="+"adminServiceList");
		stringBuilder.append("&user="+aes_usrinfo);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this,BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}

	/***
	 * 启动用户收益管理页面
	 */
	private void jumpToChargeUserProfitManageActivity(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// The user profit page adds the merchant id as g, empty when there is no merchant info.
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/profitList/profitList?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s="+"profitList");
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&user="+aes_usrinfo);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this,BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}

	/**
	 * 充电商户 信息
	 */
	private void jumpToMerchantInfo(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// The merchant info page is the one charge page opened with a title bar and status bar
		// color instead of full screen.
		String baseInstallUrl = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/PuliRegister/index.html?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&user="+aes_usrinfo);
		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent3 = new Intent(SettingActivity.this,BaseUseWebViewActivity.class);
		intent3.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent3.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent3.putExtra("CommonWebViewActivity.FULLSCREEN",false);
		intent3.putExtra("CommonWebViewActivity.STATUS_BAR_COLOR","#18B1ED");
		intent3.putExtra("CommonWebViewActivity.TITLE_BAR",true);
		intent3.putExtra("CommonWebViewActivity.TITLE_BAR_TITLE_DESC","商户信息");
		intent3.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent3);
	}

	/**
	 * 充电商户 金额管理
	 */
	private void jumpToChargeAmountManage(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// The amount page uses the manager host and page name "amountManage", with the merchant
		// id.
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/amountManage/amountManage?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s=amountManage");
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&user="+aes_usrinfo);
		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent3 = new Intent(SettingActivity.this,BaseUseWebViewActivity.class);
		intent3.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent3.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent3.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent3.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent3);
	}

	/**
	 * 充电商户 优惠活动
	 */
	private void jumpToChargeDiscountPage(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();
		String merchantId = MemoryUserInfo.merchantInfo!=null?MemoryUserInfo.merchantInfo.getMerchantId():"";
		// The discount page follows the amount page, with page name "discountList".
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/discountList/discountList?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s=discountList");
		stringBuilder.append("&g="+merchantId);
		stringBuilder.append("&user="+aes_usrinfo);
		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent3 = new Intent(SettingActivity.this,BaseUseWebViewActivity.class);
		intent3.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent3.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent3.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent3.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent3);
	}

	/***
	 * 启动支付订单页面
	 */
	private void jumpToChargePayOrdersActivity(){
		String token =MemoryUserInfo.token;
		String user = MemoryUserInfo.userid;
		String aes_usrinfo =  NetWorkManager.getAesUserInfo();

		// The pay order page sends no merchant id.
		String baseInstallUrl = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/payOrderListPage/payOrderListPage?";
		StringBuilder stringBuilder = new StringBuilder(baseInstallUrl);
		stringBuilder.append("&t="+token);
		stringBuilder.append("&u="+user);
		stringBuilder.append("&s="+"payOrderListPage");
		stringBuilder.append("&user="+aes_usrinfo);

		Log.d("debugtag", "H5 请求地址：" + baseInstallUrl);

		Intent intent5 = new Intent(this,BaseUseWebViewActivity.class);
		intent5.putExtra("CommonWebViewActivity.URL",stringBuilder.toString());
		intent5.putExtra("CommonWebViewActivity.TYPE","charge_manage");
		intent5.putExtra("CommonWebViewActivity.FULLSCREEN",true);
		intent5.putExtra("CommonWebViewActivity.UseCache",false);
		startActivity(intent5);
	}

	/***
	 * 上传日志文件到服务器
	 */
	private void uploadFiles(){
		// Uploads nothing when no phone number is stored. Otherwise it asks LogFileUpload for the
		// "smartCharge" log info for that user.
		final UserInfoData userInfoData = new UserInfoData(getApplicationContext());
		String userName = userInfoData.getUserInfoPhoneData();
		if (!TextUtils.isEmpty(userName)) {
			LogFileUpload.getUploadJsonInfo("smartCharge", userName, new LogFileUpload.LogFileBeanSmartchargeCallBack() {
				@Override
				public void onGetData(LogFileBeanSmartcharge logFileBean) {
					LogHelper.d("LogFileBeanSmartcharge " + logFileBean.getDiffDay() + " " + logFileBean.getFileCount());
					// Files are uploaded only when the reported count is above zero.
					if (logFileBean.getFileCount() > 0) {
						LogFileUpload.uploadFiles(logFileBean, userInfoData);
					}
				}
			});
		}
	}

	/**
	 * Builds the about dialog from fixed text. Both buttons have empty handlers, so pressing
	 * either one only closes the dialog.
	 */
	private void showNormalDialog(){
		final AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(SettingActivity.this);
		normalDialog.setTitle("关于");
		StringBuffer buffer = new StringBuffer();
		buffer.append("版权所有: 示例公司\n");
		buffer.append("当前APP版本: "+"2.3.1");
		// The extra build line is added only when HttpUtil.hostType is not 0.
		if (HttpUtil.hostType!=0){
			buffer.append("\n");
			buffer.append("2022-09-16 09:34:37 r672");
		}
		normalDialog.setMessage(buffer.toString());
		normalDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDialog.setNegativeButton("关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.show();
	}


	/**
	 * Returns true on every call, so each guarded branch in onClick always goes ahead.
	 */
	private boolean isUserCanUseThisFunction(){
		return true;
	}


}
