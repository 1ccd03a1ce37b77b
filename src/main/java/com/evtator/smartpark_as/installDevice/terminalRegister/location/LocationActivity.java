/*
 * Runs the location step of terminal installation. The installer picks a province, a city and a
 * district from lists loaded with getCitys, enters a company and an install location, and submits
 * them to register a terminal. Each pick goes through one shared popup whose callbacks update the
 * selection fields and then rebuild the row list with updateLocationListView. The confirm button
 * checks the coordinates, the district, both text fields and the bluetooth state before
 * registerTerminal posts the request. On success the registration string is sent to the device
 * over bluetooth, the terminal details are stored in RegisterTools, and the flow moves on to
 * network setup.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.ConnectSelectActivity;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends CommonLocationActivity {

	private String TAG = "LocationActivity";

	private String SHARED_DB = "last_location_info";
	/**
	 * Preference keys that saveLocationInfo uses to store the chosen province, city and district
	 * (each as a name and an sid) along with the company and install location in the inherited
	 * mSharedPreferences.
	 */
	private String LAST_PROVINCE = "province";
	private String LAST_PROVINCE_CODE = "province_code";
	private String LAST_CITY = "city";
	private String LAST_CITY_CODE = "city_code";
	private String LAST_DISTRICT = "district";
	private String LAST_DISTRICT_CODE = "district_code";
	private String LAST_COMPANY = "company";
	private String LAST_INSTALL_LOCATION = "install_location";
	/**
	 * These values match the level argument passed to getCitys (0 for provinces, 1 for cities, 2
	 * for districts) and the listType given to showCitySelectPopupWindow for the same lists.
	 */
	protected final int LEVEL_PROVINCE = 0;
	protected final int LEVEL_CITY = 1;
	protected final int LEVEL_DISTRICT = 2;
	//省，市，区分为三级
	protected SelectGroupInfo mSelectProvince = null;
	/**
	 * Current selections. Choosing a new province resets the city and district to null, and
	 * choosing a new city resets the district, so a lower level is never left pointing under a
	 * different parent.
	 */
	protected SelectGroupInfo mSelectCodeCity = null;
	protected SelectGroupInfo mSelectDistrict = null;
	/**
	 * Filled by getCompany. Its size decides whether onCompanyBtnClicked offers a list choice,
	 * prefills the only entry, or opens a plain editor.
	 */
	protected ArrayList<String> companyList = new ArrayList<String>();
	protected String mInputCompany = "";
	protected String mInputLocation = "";
	protected String mInputPhone = "";

	/**
	 * Previous selection. If all three sids equal the current ones, updateInstallInfoByLocation
	 * copies mLastInputCompany and mLastInputLocation back into the inputs.
	 */
	protected SelectGroupInfo mLastProvince = null;
	protected SelectGroupInfo mLastCodeCity = null;
	protected SelectGroupInfo mLastDistrict = null;
	protected String mLastInputCompany = "";
	protected String mLastInputLocation = "";

	/**
	 * Kept from the registerTerminal argument so the success callback can hand the same value to
	 * RegisterTools.setTerminalType.
	 */
	protected String mTermode;


	@Override
	protected void onCreate(Bundle savedInterceState) {
		super.onCreate(savedInterceState);

		//部分安装类型上来就直接连接蓝牙
		if(RegisterTools.getInstance().getInstallAppType()==7
				|| RegisterTools.getInstance().getInstallAppType()==8
				|| RegisterTools.getInstance().getInstallAppType()==0){
			startConnectBluetooth();
		}
		if(
				RegisterTools.getInstance().getInstallAppType()==6
						|| RegisterTools.getInstance().getInstallAppType()==10
						|| RegisterTools.getInstance().getInstallAppType()==12
		){
			startBleConnect();//BLE蓝牙连接
		}

		//初始化省市等信息
		getCitys(null, 0);
	}

	public void initTitles() {
		// Types 9 to 13 are the province, city, district, company and install location rows. The
		// order of these adds fixes the row order, because the click handler uses the list
		// position as an index into titleIds.
		titleIds.add(new TitleInfo(9));
		titleIds.add(new TitleInfo(10));
		titleIds.add(new TitleInfo(11));
		titleIds.add(new TitleInfo(12));
		titleIds.add(new TitleInfo(13));
	}

	public void getTerminalInfo() {
		// Once the superclass has fetched the terminal info, the bluetooth timer started in
		// initView is stopped.
		super.getTerminalInfo();
		/**
		 * 停止定时器
		 */
		stopBuletoothTimer();
	}

	public void initCitySelectPopupWindow() {
		// Builds the single popup that every selection list reuses, sized to 80% of the screen
		// width and 70% of the height. For example, a 1080x1920 display gives an 864x1344 popup.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenHeight = dm.heightPixels;
		final int screenWidth = dm.widthPixels;


		//加载布局文件
        View popupViewGroup = LayoutInflater.from(this).inflate(R.layout.city_select_list, null);
        selectPopupWin = new CitySelectPopupWindow((int) (screenWidth*0.8), (int) (screenHeight * 0.7), popupViewGroup);
        selectPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Undoes the 0.3 dimming applied when the popup is shown, whichever way the popup
                // closes.
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });


        selectPopupWin.setOnItemSelectListener(new CitySelectPopupWindow.OnItemSelectListener() {


			@Override
			public void onProvinceSelect(SelectGroupInfo info) {
				mSelectProvince = info;

				//界面初始化时，没有数据，所以此处不知道；
				//如果更新了省,则更新市
				if (cityArrayList.size() != 0) {
					if (cityArrayList.get(0).getParent()
							.getSid() != mSelectProvince.getSid()) {

						cityArrayList.clear();
						districtArrayList.clear();
						mSelectCodeCity = null;
						mSelectDistrict = null;
						mInputCompany = "";
						mInputLocation = "";

						getCitys("" + mSelectProvince.getSid(), 1);

						currentProvince = mSelectProvince.getName();
					}
				}
				updateLocationListView();
				selectPopupWin.dismiss();
			}

			@Override
			public void onCitySelect(SelectGroupInfo info) {
				mSelectCodeCity = info;

				//如果更新了市，则更新区
				if (districtArrayList.size() != 0) {
					if (districtArrayList.get(0).getParent()
							.getSid() != mSelectCodeCity.getSid()) {
						districtArrayList.clear();
						mSelectDistrict = null;
						mInputCompany = "";
						mInputLocation = "";

						getCitys("" + mSelectCodeCity.getSid(), 2);
					}
				}

				updateLocationListView();
				selectPopupWin.dismiss();
			}

			@Override
			public void onDistrictSelect(SelectGroupInfo info) {

				//只有在更改了区选项时，清空输入框
				if (null == mSelectDistrict || mSelectDistrict.getSid() != info.getSid()) {
					mInputCompany = "";
					mInputLocation = "";
				}
				mSelectDistrict = info;

				updateInstallInfoByLocation();

				updateLocationListView();
				selectPopupWin.dismiss();
			}

			@Override
			public void onCompanySelect(String company) {
				mInputCompany = company;

				updateLocationListView();
				selectPopupWin.dismiss();
			}

			@Override
			public void onOtherStringSelect(int itemID) {

				// For list type 5, entries are split by whether their name contains the office
				// keyword: itemID 0 keeps those entries and any other itemID keeps the rest. An
				// empty result shows a toast and returns without dismissing the popup.
				if (selectPopupWin.getListType() == 5) {
					//选择职位类型办公室或教室
					ArrayList<SelectGroupInfo> infos = new ArrayList<SelectGroupInfo>();;

					if (itemID == 0) {
						//筛选出办公室项目
						for(SelectGroupInfo info :officeArrayList){
							if(info.getName().contains("办公室")){
								infos.add(info);
							}
						}
					} else {
						//筛选出教室
						for(SelectGroupInfo info :officeArrayList){
							if(!info.getName().contains("办公室")){
								infos.add(info);
							}
						}
					}

					if (0 == infos.size()) {
						if (itemID == 0) {
							Toast.makeText(mContext, "办公室列表为空", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, "教室列表为空", Toast.LENGTH_LONG).show();
						}
						return;
					}

					//选择楼层列表
					showGroupSelectPopupWindow(4, infos);
				} else if(selectPopupWin.getListType()== 6){
					selectPopupWin.dismiss();
					//选择教师
					if (teacherArrayList.get(itemID).getSid() == OTHER_TEACHER_ID) {
						getTeacherList(mCurrentSchoolInfo.getSid());//获取在职老师列表
					} else {
						mCurrentTeacherInfo = teacherArrayList.get(itemID);
						updateLocationListView();
					}
				} else if(selectPopupWin.getListType()== 7){
					selectPopupWin.dismiss();
					// List types 7, 8 and 9 store the entry at itemID from the business type,
					// equipment type and door type lists. The business type and door type are
					// later read by registerTerminal.
					mSelectBusinessType = businesstypeArrayList.get(itemID);
					updateLocationListView();//刷新界面

				} else if(selectPopupWin.getListType()== 8){
					selectPopupWin.dismiss();
					mSelectEquipmentType = equipmentTypeArrayList.get(itemID);
					updateLocationListView();//刷新界面

				}
				else if(selectPopupWin.getListType()== 9){
					selectPopupWin.dismiss();
					mSelectDoorType = doorTypes.get(itemID);
					updateLocationListView();//刷新界面

				}
			}

			@Override
			public void onDetailLocationSelect(SelectGroupInfo info) {
			}

			@Override
			public void onSchoolGroupSelect(SelectGroupInfo info) {
			}
		});
	}

	void showCitySelectPopupWindow(int listType, ArrayList<SelectGroupInfo> citys) {

		// The list type must be set before the data, because the popup's item callbacks dispatch
		// on getListType.
		selectPopupWin.setListType(listType);
		selectPopupWin.setCityInfos(citys);
		selectPopupWin.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}
	void showCompanySelectPopupWindow(ArrayList<String> company) {

		// Company names are shown as plain strings under list type 6.
		selectPopupWin.setListType(6);
		selectPopupWin.setStrings(company);
		selectPopupWin.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}


	/*
	 * 将当前的省、市、区名称转换成对应的地区编码信息，缺少的级别数据则重新请求
	 */
	public void updateProvinceCode() {
		// Matches the current names to loaded entries level by level, case-insensitively, and the
		// last match wins. If a name matches nothing, the earlier selection is kept rather than
		// cleared. A missing list, or one loaded under a different parent, triggers getCitys for
		// that level and returns early, so the levels below are not matched on this call.
		if (provinceArrayList.size() > 0) {
			for (SelectGroupInfo node : provinceArrayList) {
				if (currentProvince != null
						&& node.getName().equalsIgnoreCase(
								currentProvince)) {
					mSelectProvince = node;
				}
			}
			if (null == mSelectProvince)
				return;

			if (cityArrayList.size() > 0) {

				if (null != mSelectProvince
						&& mSelectProvince.getSid() != cityArrayList
								.get(0).getParent().getSid()) {
					getCitys("" + mSelectProvince.getSid(), 1);
					return;

				}
				for (SelectGroupInfo node : cityArrayList) {
					if (currentCity != null
							&& node.getName()
									.equalsIgnoreCase(
											currentCity)) {
						mSelectCodeCity = node;
					}
				}
				if (null == mSelectCodeCity)
					return;

				if (districtArrayList.size() > 0) {

					// For the city whose sid is 820100 the parent check is skipped, and the loaded
					// district list is matched as it is. For any other city, a district list under
					// a different parent is requested again.
					if ((null == mSelectCodeCity || mSelectCodeCity.getSid() != 820100)
							&& null != mSelectCodeCity
							&& mSelectCodeCity.getSid() != districtArrayList.get(0)
									.getParent().getSid()) {
						getCitys("" + mSelectCodeCity.getSid(), 2);
						return;
					}

					for (SelectGroupInfo node : districtArrayList) {
						if (currentStreet != null
								&& node.getName()
										.equalsIgnoreCase(
												currentStreet)) {
							mSelectDistrict = node;
						}
					}

				} else {
					getCitys(
							""
									+ mSelectCodeCity.getSid(), 2);
				}
			} else {
				getCitys("" + mSelectProvince.getSid(), 1);
			}
		} else {
			// An empty parent string requests the top level, just as null does in onCreate.
			getCitys("", 0);
		}
	}
	@Override
	public void initView() {
		super.initView();

		// While this timer runs, isBluetoothTimerStarting blocks the confirm button.
		// getTerminalInfo stops it.
		startBuletoothTimer();//启动蓝牙连接定时器

		initTitleBar(R.string.location_title);

		setTitleBackBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Leaving through the back button also stops the bluetooth service and clears
				// RegisterTools, so the next install starts empty.
				BluetoothChatService.getInstance().stop();//关闭连接
				RegisterTools.getInstance().clear();
			}
		});

		setTitleNextImageBtnClickListener(R.drawable.ok, true,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "-------------------nextBtn onClick");
				// isRegisting is set in registerTerminal and reset in both of its callbacks, so a
				// second tap during a request does nothing.
				if (isRegisting)
					return;

				// -1 in either coordinate means no position fix yet.
				if (currentLatitude == -1 || currentLongitude == -1)  {
					Toast.makeText(mContext, "定位信息不完整，请重新定位！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A district sid of zero or below counts as not selected. The checks run in order,
				// and only the first failure is shown.
				if (null == mSelectDistrict || 0 >= mSelectDistrict.getSid()) {
					Toast.makeText(mContext, R.string.location_error_3,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mInputCompany == null || mInputCompany.isEmpty()
						|| mInputLocation == null || mInputLocation.isEmpty()) {
					Toast.makeText(mContext, R.string.location_error_2,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (isBluetoothTimerStarting){
					Toast.makeText(mContext, "正在配置蓝牙，请稍等……",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isBtConnect){
					Toast.makeText(mContext, "蓝牙连接失败！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				RegisterTools instance = RegisterTools.getInstance();
				String districtId = ""+ mSelectDistrict.getSid();
				// terminalId and imei are passed as null, and the terminal type comes from
				// RegisterTools.
				registerTerminal( districtId, null,
						instance.getTerminalBtMac(), mInputCompany, mInputLocation,
						instance.getTerminalType(), currentLatitude,
						currentLongitude, null);
			}
		});

			//初始化列表数据，没有数据
			int nSize = titleIds.size();
			// Rows start with empty content. updateLocationListView fills them in after each
			// selection.
			locationItems.clear();
			for (int i = 0; i < nSize; i++) {
				LocationItem item = new LocationItem();
				item.isSelected = false;
				item.isShowSelectedBtn = false;
				item.content = "";
				item.titleID = titleIds.get(i).nameRes;
				item.isSwitch = false;
				locationItems.add(item);
			}

			locationAdapter = new LocationListAdapter(
					this, locationItems);
			locationAdapter.setListener(new LocationListAdapter.OnItemBtnClickedListener() {
				@Override
				public void onSwitchSelected(int position, int isSelected) {

				}

				@Override
				public void onImageBtnClicked(int position, boolean isDefault) {

				}
			});

			locationList = (ListView) findViewById(R.id.listview1);
			locationList.setAdapter(locationAdapter);

			locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int position, long index) {

					TitleInfo titleInfo = titleIds.get(position);


					switch (titleInfo.type) {
						case 9:
						case 10:
						case 11:
							// The three location rows share one handler that switches on the type
							// again. Any type not listed falls through to onOtherPositionClicked,
							// which is empty here and protected so a subclass can handle extra
							// rows.
							onLocationListItemClicked(titleInfo.type);
							break;
						case 12:
							onCompanyBtnClicked();
							break;
						case 13:
							onEditorLocationClicked();
							break;
						default:
							onOtherPositionClicked(titleInfo.type);
							break;
					}
				}
			});

		Resources res = getResources();

		List<Map<String, Object>> lstItems = new ArrayList<Map<String, Object>>();
		// A second list with a single location row. The first tap sets needShowMap and starts the
		// location client, and later taps return early because the flag stays true.
		Map<String, Object> item = new HashMap<String, Object>();


		item.put("title", res.getString(R.string.location));
		item.put("image", null);
		lstItems.add(item);

		SimpleAdapter adapter = new SimpleAdapter(this, lstItems,
				R.layout.list_normal_item, new String[] { "title", "image" },
				new int[] { R.id.title, R.id.image_view });

		ListView listView = (ListView) findViewById(R.id.listview2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {

					if (needShowMap) {
						return;
					}

					needShowMap = true;
					if (null != mLocationClient) {
						mLocationClient.start();
					}


				}

			}
		});
	}

	void getCompany(){
		// Fetches company names. The body is parsed both as an object and as an array: an object
		// is only logged as bad data, and the name of each array entry is appended to companyList.
		// The list is not cleared first, so each call adds to the names already there.
		String apiUrl = UrlUtils.getCompanyUrl();
		Log.i(TAG, "urlString:" + apiUrl);

		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "正在获取单位列表...");
		NetWorkManager.get(apiUrl, null, new NetWorkManager.NetWorkCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}

				// new String(bytes) decodes with the platform default charset.
				String response = new String(responseBody);

				JSONObject jsonobject = null;
				JSONArray jsonArray = null;
				try {
					jsonobject = new JSONObject(response);
				} catch (JSONException e) {
				}

				try {
					jsonArray = new JSONArray(response);
				} catch (JSONException e) {
				}

				if (jsonobject != null) {
					Log.d(TAG, "获取数据有误");
				}else if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = null;
						// An entry that fails to parse is logged and skipped, and the loop
						// continues with the next index.
						try {
							temp = jsonArray.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String name = null;
						try {
							name = temp.getString("name");
							companyList.add(name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(mContext, "单位列表数据获取失败!", Toast.LENGTH_LONG).show();
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}


	@Override
	public void onCompanyBtnClicked() {
		// With more than one company, a dialog offers typing or picking from the list. With
		// exactly one, that name is written to mInputCompany before the editor opens, so it stays
		// even if the dialog is cancelled. With none, the editor opens on the current value.
		if (companyList.size()>1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择填写单位方式");
			builder.setNegativeButton("输入", new DialogInterface.OnClickListener() {

				@Override

				public void onClick(DialogInterface dialogInterface, int i) {

					showLocationEditorDialog(mInputCompany, new onLocationEditorListener() {
						@Override
						public void onOKClick(String content) {
							// Empty input is rejected with a toast, and the previous company is
							// kept.
							if (null == content || content.isEmpty()) {
								Toast.makeText(mContext, "输入数据不能为空!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							mInputCompany = content;
							updateLocationListView();
						}
					});
				}

			});
			builder.setPositiveButton("列表选择", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showCompanySelectPopupWindow(companyList);
				}
			});
			builder.show();
		}else if(companyList.size()==1){
				mInputCompany = companyList.get(0);
			showLocationEditorDialog(mInputCompany, new onLocationEditorListener() {
				@Override
				public void onOKClick(String content) {
					if (null == content || content.isEmpty()) {
						Toast.makeText(mContext, R.string.data_is_null,
								Toast.LENGTH_SHORT).show();
						return;
					}
					mInputCompany = content;
					updateLocationListView();
				}
			});
		}else {
			showLocationEditorDialog(mInputCompany, new onLocationEditorListener() {
				@Override
				public void onOKClick(String content) {
					if (null == content || content.isEmpty()) {
						Toast.makeText(mContext, R.string.data_is_null,
								Toast.LENGTH_SHORT).show();
						return;
					}
					mInputCompany = content;
					updateLocationListView();
				}
			});
		}

	}

	@Override
	public void onEditorLocationClicked() {
		showLocationEditorDialog(mInputLocation, new onLocationEditorListener() {
			@Override
			public void onOKClick(String content) {
				// Same rule as for the company: empty text leaves mInputLocation unchanged.
				if (null == content || content.isEmpty()) {
					Toast.makeText(mContext, R.string.data_is_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				mInputLocation = content;
				updateLocationListView();
			}
		});
	}
	@Override
	public void onLocationListItemClicked(int type) {
		switch (type) {

			case 9:
				// An empty list shows a toast and starts loading. The user has to tap the row
				// again once the data arrives.
				if (provinceArrayList.size() == 0) {
					Toast.makeText(this, R.string.location_error_1,
							Toast.LENGTH_SHORT).show();
					//首次
					getCitys(null, 0);
					return;
				}
				showCitySelectPopupWindow(0, provinceArrayList);

				break;
			case 10:
				if (cityArrayList.size() == 0) {
					Toast.makeText(this, R.string.location_error_1,
							Toast.LENGTH_SHORT).show();
					// Cities are requested only for a selected province with a positive sid.
					// Otherwise only the toast is shown.
					if (null != mSelectProvince) {
						if (mSelectProvince.getSid() > 0) {
							getCitys("" + mSelectProvince.getSid(), 1);
						}
					}
					return;
				}
				showCitySelectPopupWindow(1, cityArrayList);

				break;
			case 11:
				if (districtArrayList.size() == 0) {
					Toast.makeText(this, R.string.location_error_1,
							Toast.LENGTH_SHORT).show();
					// Districts likewise need a selected city with a positive sid.
					if (null != mSelectCodeCity) {
						if (mSelectCodeCity.getSid() > 0) {
							getCitys("" + mSelectCodeCity.getSid(), 2);
						}
					}
					return;
				}

				showCitySelectPopupWindow(2, districtArrayList);

				break;
			default:
				break;
		}
	}

	protected void onOtherPositionClicked(int type) {

	}

	public void updateLocationListView() {
		// Rebuilds every row from the current selections and inputs, mapping types 9 to 13 to
		// province, city, district, company and location. Missing selections show as empty text. A
		// new adapter is created on each call.
		int nSize = titleIds.size();
		locationItems.clear();

		for (int i = 0; i < nSize; i++) {
			LocationItem item = new LocationItem();
			item.titleID = titleIds.get(i).nameRes;
			item.isSelected = false;
			item.isShowSelectedBtn = false;
			switch (titleIds.get(i).type) {
				case 9:
					item.content = mSelectProvince != null ? mSelectProvince.getName() : "";
					break;
				case 10:
					item.content = mSelectCodeCity != null ? mSelectCodeCity.getName() : "";
					break;
				case 11:
					item.content = mSelectDistrict != null ? mSelectDistrict.getName() : "";
					break;
				case 12:
					item.content = mInputCompany;
					break;
				case 13:
					item.content = mInputLocation;
					break;
				default:
					break;
			}

			locationItems.add(item);
		}

		locationAdapter = new LocationListAdapter(
				this, locationItems);
		locationList = (ListView) findViewById(R.id.listview1);
		locationList.setAdapter(locationAdapter);
	}

	private void updateInstallInfoByLocation() {
		// All three previous sids must be present and equal to the current ones. For example, a
		// matching province and city but a different district keeps the cleared inputs.
		boolean isSame = false;
		//地理位置信息没有变化，恢复上次的单位及安装位置
		if (null!=mSelectProvince && null != mSelectCodeCity && null != mLastProvince
			&& null != mLastCodeCity
			&& null != mSelectDistrict && null != mLastDistrict
			&& mSelectProvince.getSid() == mLastProvince.getSid()
			&& mSelectCodeCity.getSid() == mLastCodeCity.getSid()
			&& mSelectDistrict.getSid() == mLastDistrict.getSid()) {
			isSame = true;
		}

		if (isSame) {
			mInputCompany = mLastInputCompany;
			mInputLocation = mLastInputLocation;
		}
	}
	public void registerTerminal( String districtId, String terminalId, String btMac, String company, String location,
                                  String mTermode, double lat, double lng, String imei) {

		Log.i(TAG, "-------------------registerTerminal");
		// The location is saved before the request, so it is stored even if registration fails.
		// saveLocationInfo reads all three selections, which the confirm button's checks are meant
		// to have set.
		isRegisting = true;
		saveLocationInfo();
		// -1 stands for no business type. In that case the success path leaves businessType out of
		// the bluetooth string.
		int businessType=-1;
		if(mSelectBusinessType!=null){
			businessType=mSelectBusinessType.getSid();
		}else {
			businessType = -1;
		}

		String[] key=new String[]{};
		String[] value=new String[]{};
		// A chosen door type adds one extra key and value pair, carrying its sid, to the request
		// URL.
		if(mSelectDoorType!=null){

			key=new String[]{"9009"};
			value=new String[]{String.valueOf(mSelectDoorType.getSid())};
		}


		String apiUrl = UrlUtils.getTerminalRegUrl(districtId, terminalId, btMac,
				company, location, mTermode, lat, lng, businessType,key, value, imei);
		Log.i(TAG, "urlString:" + apiUrl);
		this.mTermode = mTermode;

		final int finalBusinessType = businessType;
		final ProgressDialog progressDialog = ProgressDialog.show(LocationActivity.this, "", "正在注册...");
		NetWorkManager.post(apiUrl, null, new NetWorkManager.NetWorkCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog.isShowing()&&progressDialog!=null) {
					progressDialog.dismiss();
				}

				try {
					String response = new String(responseBody);
					JSONObject jsonobject = new JSONObject(response);

					Log.d(TAG, "response=" + jsonobject);

					// optInt returns 0 when code is absent, so such a response also takes the
					// success path.
					int result = jsonobject.optInt("code");
					if (result == 0) {

						String obj1 = jsonobject.getString("obj1");// 终端id

						String regString = "id=" + obj1 + "&";
						regString += "area="+mSelectProvince.getName()+mSelectCodeCity.getName()+mSelectDistrict.getName() + "&";
						regString += "company="+mInputCompany+"&";
						regString += "location="+mInputLocation+"&";
						regString += "platform=http://"+UrlUtils.test_server_address;
						if(UrlUtils.mqtt_server_address!=null&&!UrlUtils.mqtt_server_address.isEmpty()){
							regString+="&mqtt="+UrlUtils.mqtt_server_address;
						}

						if(finalBusinessType!=-1){
							regString+="&businessType="+finalBusinessType;
						}
						// Install type 0 appends a second platform entry. Two known addresses get
						// explicit ports, and any other address is repeated as it is.
						if (RegisterTools.getInstance().getInstallAppType()==0){
							regString+="&";
							if (UrlUtils.test_server_address.equals("testad.platform.example/ad")){
								regString+="platform=http://testad.platform.example:80/ad";
							}else if (UrlUtils.test_server_address.equals("edu.platform.example/edu")){
								regString+="platform=http://edu.platform.example:8086/edu";
							}else {
								regString+="platform=http://"+UrlUtils.test_server_address;
							}
						}

						Bundle bundle = new Bundle();
						bundle.putString("action", "terminal_reg_req");
						bundle.putString("data", regString);
						Log.i(TAG, "regString:--" + regString);
						// The device is sent the string before the phone, user name and password
						// fields are read. If one of those fields is missing, the catch shows a
						// failure toast even though the device already received its data.
						BluetoothChatService.getInstance().terminal_reg(bundle);

						String terminalLoction=mSelectProvince.getName()+""+mSelectCodeCity.getName()+""+mSelectDistrict.getName()
								+mInputCompany+""+mInputLocation;
						RegisterTools.getInstance().setTerminalLocation(terminalLoction);

						//设置终端电话号码、用户名
						JSONObject temp = jsonobject.getJSONObject("obj");
						RegisterTools.getInstance().setTerminalPhone(temp
								.getString("phoneNum"));
						RegisterTools.getInstance().setTerminalUserName(temp
								.getString("userName"));
						RegisterTools.getInstance().setTerminalPasswd(temp
								.getString("pwd"));
						RegisterTools.getInstance().setTerminalType(LocationActivity.this.mTermode);
						RegisterTools.getInstance().setTerminalId(obj1);

						// Moves on to network setup, which also finishes this activity.
						gotoNetworkSetting();
					} else {
						Log.e(TAG, jsonobject.getString("msg"));
						Toast.makeText(LocationActivity.this, jsonobject.getString("msg"),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LocationActivity.this, "注册失败!", Toast.LENGTH_LONG).show();
				}

				// Reached after both success and caught exceptions, so a failed parse still
				// unlocks the confirm button.
				isRegisting = false;

			}

			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(),
						R.string.fail_connect_network, Toast.LENGTH_LONG).show();

				if (progressDialog.isShowing()&&progressDialog!=null) {
					progressDialog.dismiss();
				}
				isRegisting = false;
			}
		});
	}
	/**
	 * 注册终端，成功后提示并关闭页面
	 * */
	public void registerDoorTypeTerminal(String districtId, String terminalId, String btMac, String company, String location,
								  String mTermode, double lat, double lng, String imei) {

		Log.i(TAG, "-------------------registerTerminal");
		// Builds the same request as registerTerminal, including the business type and door type
		// pair. On success it only shows a confirmation dialog whose button finishes the activity:
		// nothing is sent over bluetooth and RegisterTools is not updated.
		isRegisting = true;
		saveLocationInfo();
		int businessType=-1;
		if(mSelectBusinessType!=null){
			businessType=mSelectBusinessType.getSid();
		}else {
			businessType = -1;
		}

		String[] key=new String[]{};
		String[] value=new String[]{};
		if(mSelectDoorType!=null){

		 key=new String[]{"9009"};
		 value=new String[]{String.valueOf(mSelectDoorType.getSid())};
		}


		String apiUrl = UrlUtils.getTerminalRegUrl(districtId, terminalId, btMac,
				company, location, mTermode, lat, lng, businessType,key, value, imei);
		Log.i(TAG, "urlString:" + apiUrl);
		this.mTermode = mTermode;

		final ProgressDialog progressDialog = ProgressDialog.show(LocationActivity.this, "", "正在注册...");
		NetWorkManager.post(apiUrl, null, new NetWorkManager.NetWorkCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog.isShowing()&&progressDialog!=null) {
					progressDialog.dismiss();
				}

				try {
					String response = new String(responseBody);
					JSONObject jsonobject = new JSONObject(response);

					Log.d(TAG, "response=" + jsonobject);

					int result = jsonobject.optInt("code");
					if (result == 0) {

						AlertDialog.Builder bulder = new AlertDialog.Builder(LocationActivity.this);
						bulder.setTitle("设备装维成功!");
						bulder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();

					} else {
						Log.e(TAG, jsonobject.getString("msg"));
						Toast.makeText(LocationActivity.this, jsonobject.getString("msg"),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LocationActivity.this, "注册失败!", Toast.LENGTH_LONG).show();
				}

				isRegisting = false;

			}

			@Override
			public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(),
						R.string.fail_connect_network, Toast.LENGTH_LONG).show();

				if (progressDialog.isShowing()&&progressDialog!=null) {
					progressDialog.dismiss();
				}
				isRegisting = false;
			}
		});
	}


	@Override
	public void saveLocationInfo() {
		// Writes the name and sid for each of the three levels plus both text inputs, so all three
		// selections must be non-null here. commit writes synchronously before the request is
		// posted.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(LAST_PROVINCE, mSelectProvince.getName());
		editor.putInt(LAST_PROVINCE_CODE, mSelectProvince.getSid());
		editor.putString(LAST_CITY, mSelectCodeCity.getName());
		editor.putInt(LAST_CITY_CODE, mSelectCodeCity.getSid());
		editor.putString(LAST_DISTRICT, mSelectDistrict.getName());
		editor.putInt(LAST_DISTRICT_CODE, mSelectDistrict.getSid());
		editor.putString(LAST_COMPANY, mInputCompany);
		editor.putString(LAST_INSTALL_LOCATION, mInputLocation);

		editor.commit();
	}

	@Override
	public void gotoNetworkSetting() {
		// Records the first network option as the chosen network type, opens the connection
		// selection screen in mode 0, then finishes this screen so back navigation does not return
		// to it.
		RegisterTools.getInstance().setTerminalnetWorkType(
				this.getResources().getString(
						R.string.network_setting_1));
		Intent intent = new Intent(LocationActivity.this,
				ConnectSelectActivity.class);
		intent.putExtra("network_mode", 0);
		startActivityForResult(intent, REQUEST_CODE_INTERNET);
		this.finish();
	}
}
