/*
 * Shows a pull-to-refresh list of terminals, with three tabs that filter all, online or offline
 * terminals, and a scan button that opens a QR scanner and looks up the scanned terminal.
 * onActivityCreated binds the views and builds a TerminalAdapter and a TerminalListHelper. The
 * helper is kept in a static field, and the adapter reads its row count and row data from it. Tab
 * clicks and onResume reload the list through the helper. A scan result gives a terminal id or
 * Bluetooth MAC that becomes a query URL. The first matching terminal, like a tapped row, opens in
 * TerminalDetailActivity as a Parcelable extra.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.library.PullToRefreshListView;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class TerminalListFragment extends BaseFragment {

	private static final String TAG="terminalList";

	/**
	 * These three views act as filter tabs; the helper's state type uses the same indexes: 0 for
	 * all, 1 for online, 2 for offline.
	 */
	private TextView tv_all; //所有终端button
	private TextView tv_online;  //在线终端button
	private TextView tv_offline; //离线终端button
	private PullToRefreshListView lv_terminal;

	/**
	 * Request code that onActivityResult checks to recognise a result coming back from
	 * ScannerActivity.
	 */
	private static final int REQUEST_QRCODE_SCAN = 2; // 二维码扫描

	/**
	 * Static, so the adapter, the click listeners and the lifecycle methods all reach the same
	 * helper. It stays null until onActivityCreated assigns it.
	 */
	public static TerminalListHelper mTerminalHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_terminallist, container, false);
	}

	//刷新终端状态标签
	private void initView(int level){
		tv_all.setTextColor(getResources().getColor(R.color.gray));
		tv_online.setTextColor(getResources().getColor(R.color.gray));
		tv_offline.setTextColor(getResources().getColor(R.color.gray));

		if(level==0){
			tv_all.setTextColor(getResources().getColor(R.color.blue));
		}else if(level==1){
			tv_online.setTextColor(getResources().getColor(R.color.blue));
		}else{
			tv_offline.setTextColor(getResources().getColor(R.color.blue)); 		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_all = (TextView) getView().findViewById(R.id.tv_all);
		tv_online = (TextView) getView().findViewById(R.id.tv_online);
		tv_offline = (TextView) getView().findViewById(R.id.tv_offline);

		UserInfoData userInfoData = new UserInfoData(this.getActivity().getApplicationContext());
		// For this install device type the online and offline tabs are relabelled "normal" and
		// "fault"; only the text changes, and the filter indexes 1 and 2 stay the same.
		if(userInfoData.getInstallDeviceType().equalsIgnoreCase("PL2112")){
			tv_online.setText("正常");
			tv_offline.setText("故障");
		}

		setTitleNextImageBtnClickListener(R.drawable.ic_scan, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getOwnActivity(), ScannerActivity.class);//扫二维码界面
				startActivityForResult(intent, REQUEST_QRCODE_SCAN); 				
			}
		});
		initTitleBar(R.string.terminal_list_title);
		initView(0);
		// One listener serves all three tabs; any view that is neither tv_all nor tv_online falls
		// through to filter 2.
		View.OnClickListener oListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v==tv_all){					
					mTerminalHelper.setTerminalStateType(0);
					initView(0);
				}else if(v==tv_online){
					mTerminalHelper.setTerminalStateType(1);
					initView(1);
				}else{
					mTerminalHelper.setTerminalStateType(2);
					initView(2);
				}	
				// The new state type only takes effect once the helper reloads, so reload must
				// follow setTerminalStateType.
				mTerminalHelper.reload();
			}
		};

		tv_all.setOnClickListener(oListener);
		tv_online.setOnClickListener(oListener);
		tv_offline.setOnClickListener(oListener);

		lv_terminal = (PullToRefreshListView) getView().findViewById(R.id.lv_terminal);
		TerminalAdapter mTerminalAdapter = new TerminalAdapter(getActivity());
		// The adapter is attached before the helper exists, which is why getCount returns 0 while
		// mTerminalHelper is null.
		lv_terminal.setAdapter(mTerminalAdapter);
		mTerminalHelper = new TerminalListHelper(lv_terminal,mTerminalAdapter,this.getActivity());
		mTerminalHelper.isAppType="SmartPark";
		mTerminalHelper.setOnTerminalListItemClickListener(
			new TerminalListHelper.onTerminalListItemClickListener() {

            @Override
            public void onTerminalListItemClick(int pos, TerminalListdatasBean item) {
                showTerminalDetail(item);
            }
        });
	}

	//二维码扫描返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_QRCODE_SCAN){
			if(resultCode==Activity.RESULT_OK){
				// The scanner returns both extras; requestTerminalInfoWidthBtMac prefers termId
				// and falls back to blueMac.
				String scanBlueMacStr = data.getStringExtra("blueMac");
				String scanTerminalId = data.getStringExtra("termId");
				Log.v(TAG,"onQRCodeScan: "+scanBlueMacStr+",terminalId:"+scanTerminalId);
				requestTerminalInfoWidthBtMac(scanBlueMacStr,scanTerminalId);
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTerminalHelper!=null){
			// Clears messages the helper has queued so they are not handled after the fragment is
			// gone.
			mTerminalHelper.cancelAllHandlerMsg();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list refreshes after returning from the detail or
		// scanner screen; it relies on onActivityCreated having already created the helper.
		mTerminalHelper.reload();
	}

	//根据终端ID或蓝牙mac地址显示终端详细信息
	private void requestTerminalInfoWidthBtMac(String scanBlueMacStr, String scanTerminalId) {
		String urlString = null;
		//检查termId是否存在
		if(scanTerminalId != null && !scanTerminalId.isEmpty()){
			urlString = UrlUtils.getTerminalListUrl(1,1,10,null,
					scanTerminalId,null, null, null,null);
		}else if(scanBlueMacStr!=null && !scanBlueMacStr.isEmpty()){
			urlString = UrlUtils.getTerminalListUrl(1,1,10,null,
					null,null, null, scanBlueMacStr,null);
		}
		Log.d(TAG,"URL:"+urlString);

		// Modal loading dialog, dismissed in both onSuccess and onFail.
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                "",
                "...Loading...");
		NetWorkManager.get(urlString, null,new NetWorkManager.NetWorkCallBack(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody){
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					String str = new String(responseBody);		
					JSONObject reponse = new JSONObject(str);
					Log.d(TAG,"response="+reponse);
					TerminalListBean terminalBean = TerminalListBeanParser.parseTerminalListBean(reponse, getActivity());
					// If parsing yields no bean, the toast stays at fail_query_terminal. A bean
					// with an empty or null data list switches to no_right_manage_terminal, since
					// the server answered but returned nothing this user can manage.
					int toastStrId=R.string.fail_query_terminal;
					if(terminalBean==null || terminalBean.datas==null
							|| terminalBean.datas.size()==0){
						if(terminalBean!=null){
							toastStrId = R.string.no_right_manage_terminal;
						}						
						Toast.makeText(getContext(),
								toastStrId, Toast.LENGTH_SHORT).show();
					}else{
						// For several matches, for example 3, a toast reads "get" + 3 +
						// "terminals", and then only the first terminal's detail is opened.
						if(terminalBean.datas.size()>1){
							Toast.makeText(getContext(), 
									getContext().getResources().getString(R.string.get)+
									terminalBean.datas.size()+
									getContext().getResources().getString(R.string.terminals)
									, Toast.LENGTH_SHORT).show();
						}
						TerminalListdatasBean terminalDetail = terminalBean.datas.get(0);
						showTerminalDetail(terminalDetail);
					}

				} catch (Exception e) {
					// Any exception from decoding the body, parsing JSON or reading the bean is
					// logged and shown as a query failure.
					Log.e(TAG, "parse terminal info failed", e);
					Toast.makeText(getContext(),
							R.string.fail_query_terminal, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
				Toast.makeText(getContext(), R.string.fail_connect_network, Toast.LENGTH_LONG).show();
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		});
	}

	/**
	 * Shared by list-row clicks and scan results; the bean goes to TerminalDetailActivity under
	 * the key "detail" and must therefore be Parcelable.
	 */
	public void showTerminalDetail(TerminalListdatasBean terminalDetail){
		Intent intent = new Intent();
		intent.setClass(getOwnActivity(), TerminalDetailActivity.class);
		Bundle mbundle = new Bundle();
		mbundle.putParcelable("detail", terminalDetail);
		intent.putExtras(mbundle);
		startActivity(intent);
	}

	/**
	 * Caches a row's text views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tv_id;
		public TextView tv_team;
		public TextView tv_area;
		public TextView tv_online;
		public TextView tv_version;
		public TextView tv_remark;
	}

	/**
	 * Adapter with no data of its own; every count and row is read from the static helper.
	 */
	public class TerminalAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private Context mContext = null;

		public TerminalAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			if(mTerminalHelper==null){
				return 0;
			}
			return mTerminalHelper.getDataSize();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the terminal bean; row data comes from
			// mTerminalHelper.getTerminalData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = convertView;
			if(mTerminalHelper==null || mTerminalHelper.getDataSize()==0){				
				return null;
			}
			if (convertView == null) {
				holder = new ViewHolder();	
				v = mInflater.inflate(R.layout.item_terminal, null);	
				holder.tv_id= (TextView) v.findViewById(R.id.tv_terminal_id);
				holder.tv_team= (TextView) v.findViewById(R.id.tv_terminal_team);
				holder.tv_area = (TextView) v.findViewById(R.id.tv_terminal_area);
				holder.tv_online= (TextView) v.findViewById(R.id.tv_terminal_linestate);
				holder.tv_remark= (TextView) v.findViewById(R.id.tv_terminal_remark);
				holder.tv_version = (TextView) v.findViewById(R.id.tv_terminal_version);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			}
			TerminalListdatasBean resultBean = mTerminalHelper.getTerminalData(position);
			// The install device type is re-read for every row and picks between the two row
			// layouts below.
			UserInfoData userInfoData = new UserInfoData(TerminalListFragment.this.getActivity().getApplicationContext());
			// For the "normal" type, tv_version and tv_remark are not touched. The state text
			// comes from olstate, and state 1 is shown in black, anything else in red.
			if(userInfoData.getInstallDeviceType().equalsIgnoreCase("normal")) {
				holder.tv_id.setText("智慧屏ID:"+resultBean.terminalid);
				holder.tv_team.setText("分  组:"+resultBean.bsgroup);
				holder.tv_area.setText("安装地点:"+resultBean.installplace);
				holder.tv_online.setText(resultBean.olstate);

				if(resultBean.txtTerminalState== 1){
					holder.tv_online.setTextColor(mContext.getResources().getColor(R.color.black));
				}else{
					holder.tv_online.setTextColor(mContext.getResources().getColor(R.color.red));
				}
			}else{
				// The group name is used as the site name when it is non-empty; otherwise
				// terplace2 is shown instead.
				if(resultBean.bsgroup!=null && !resultBean.bsgroup.isEmpty()) {
					holder.tv_id.setText("站点名称: "+resultBean.bsgroup);
				} else {
					holder.tv_id.setText("站点名称: "+resultBean.terplace2);
				}
				holder.tv_team.setText("安装时间: "+resultBean.createtime);
				// In this layout the MAC label is filled from the areastr field.
				holder.tv_area.setText("设备MAC: "+resultBean.areastr);

				// Here the meaning is reversed from the normal layout: state 0 shows "normal" in
				// black, and any other value shows "fault" in red.
				if(resultBean.txtTerminalState== 0){
					holder.tv_online.setText("正常");
					holder.tv_online.setTextColor(mContext.getResources().getColor(R.color.black));
				}else{
					holder.tv_online.setText("故障");
					holder.tv_online.setTextColor(mContext.getResources().getColor(R.color.red));
				}
				holder.tv_version.setVisibility(View.VISIBLE);
				// Builds the version label from deviceModel and swversion, skipping null or the
				// literal text "null". For example, "A1" and "2.0" give "A1 - 2.0"; swversion
				// "2.0" alone gives "2.0"; neither gives an empty label.
				String oldv = "";
				String nv = "";
				if(resultBean.deviceModel != null&&!resultBean.deviceModel.equalsIgnoreCase("null")){
					oldv = resultBean.deviceModel;
				}
				if(resultBean.swversion != null&&!resultBean.swversion.equalsIgnoreCase("null")){
					if(oldv.equals("")){
						oldv = resultBean.swversion;
					} else{
						oldv = oldv + " - "+resultBean.swversion;
					}
				}

				holder.tv_version.setText("版本信息: "+oldv);

				holder.tv_remark.setVisibility(View.VISIBLE);
				// softver fills the number row under the same rule: null or "null" leaves it
				// blank.
				if(resultBean.softver != null&&!resultBean.softver.equalsIgnoreCase("null")){
					nv = resultBean.softver;
				}
				holder.tv_remark.setText("编        号: "+nv);

			}

			return v;
		}
	}
}
