/*
 * Base for the network-setup screens: holds the progress dialog, the beenSendNetConfig flag, the
 * handler for the device's cfg_net_ack reply and the timeout runnable. A subclass sends a request,
 * shows progressDialog and posts runnable on mHandler. A reply removes that runnable and checks
 * the result. On success it stores the reported AP and IP in RegisterTools and moves to
 * RegisterCompleteActivity; on failure it clears the flag so the request can be sent again. If no
 * reply comes first, runnable records a network failure and moves on.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.bt.DataParser;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterCompleteActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;

import java.util.Map;

public class CommonNetworkActivity extends Activity {

	public ProgressDialog progressDialog;

	/**
	 * Set by the subclass when a request goes out. Only a failed acknowledgement clears it.
	 */
	public boolean beenSendNetConfig = false;
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("CommonNetworkActivity", "----------------------msg.what:"+ msg.what);
			switch (msg.what) {
			case 2:
				Bundle bundle = msg.getData();
				// Message 2 carries a bundle with an action, and only cfg_net_ack is handled. Its
				// data field is parsed into key/value pairs.
				if (bundle.getString("action").equals("cfg_net_ack")) {
					String result ;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Map<String, String> resultMap = DataParser.parseData2Map(bundle.getString("data"));
					result = resultMap.get("result");
					Log.v("CommonNetworkActivity", "result: " + result);
					// Cancels the pending timeout so it cannot also fire after this reply.
					mHandler.removeCallbacks(runnable);
					if ("success".equals(result)) {
						RegisterTools.getInstance().setNetWorkOK(true);
						String apName = resultMap.get("AP");
						if(apName != null) {
							RegisterTools.getInstance().setConfiguredTerminalAP(apName);
						}else {
							RegisterTools.getInstance().setConfiguredTerminalAP(null);
						}
						String ipAddress = resultMap.get("ip");
						if(ipAddress != null) {
							RegisterTools.getInstance().setConfiguredTerminalIP(ipAddress);
						}else {
							RegisterTools.getInstance().setConfiguredTerminalIP(null);
						}
						
						Toast.makeText(CommonNetworkActivity.this, R.string.network_setting_success,Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(CommonNetworkActivity.this,RegisterCompleteActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					} else {
						// Clearing the flag lets the OK button or nextStep send a new request.
						beenSendNetConfig = false;
						RegisterTools.getInstance().setConfiguredTerminalAP(null);
						RegisterTools.getInstance().setConfiguredTerminalIP(null);
						Toast.makeText(CommonNetworkActivity.this, R.string.network_setting_failed,Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Expects progressDialog to have been shown before the runnable was posted, which the
			// send code does.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(CommonNetworkActivity.this, R.string.bt_connect_info_4,Toast.LENGTH_LONG).show();
			RegisterTools.getInstance().setNetWorkOK(false);
			Intent intent = new Intent(CommonNetworkActivity.this,RegisterCompleteActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		}
	};
	
	/**
	 * Leaves setup without a network: records the network as not OK and opens
	 * RegisterCompleteActivity. Cancel only closes the dialog.
	 */
	public void showQuitSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.network_setting_quit);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(CommonNetworkActivity.this,RegisterCompleteActivity.class);
				startActivity(intent);
				RegisterTools.getInstance().setNetWorkOK(false);
				finish() ;
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
