/*
 * Scans a QR code holding JSON and, after the user confirms, switches the app's server by storing
 * the code's "platform" value as "basicUrl" in the "config" preferences. The capture callback
 * parses the text and shows the platform in a confirm dialog. Confirming saves it, refreshes
 * HttpUtil.test_server_address and closes the activity; cancelling resumes scanning.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import com.evtator.smartpark_as.utils.HttpUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evtator.smartpark_as.installDevice.scanner.CaptureActivity;
import com.evtator.smartpark_as.installDevice.scanner.CaptureResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class platformScannerActivity extends CaptureActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitle("平台地址二维码");
		nextBtn.setVisibility(View.VISIBLE);//显示右侧按钮
		setCaptureResultListener(new CaptureResultListener() {
			
			public void onCapture(String result) {
				Log.i("onCaptureResult",result);
				RegisterTools.getInstance();
				Map<String, String> resultMap = new HashMap<String, String>();
				JSONObject jsonResult;
				String platform = null;
		        try {
					// A "platform" key is required; getString throws JSONException when it is
					// missing.
					jsonResult = new JSONObject(result);
					platform = jsonResult.getString("platform");
					resultMap.put("platform", platform);
					// The contains check runs on the raw text, so "mqtt" anywhere, even inside
					// another value, leads to getString, which throws when the key itself is
					// absent and sends control to the catch.
					if(result.contains("mqtt"))
					resultMap.put("mqtt", jsonResult.getString("mqtt"));
					if(result.contains("scheme"))
					resultMap.put("scheme", jsonResult.getString("scheme"));
				} catch (JSONException e) {
					// On malformed JSON or a missing "platform" key, no dialog is shown and the
					// camera preview resumes to scan again.
					e.printStackTrace();
					restartPreviewAfterDelay(100);
					return;
				}
		        
		        final String finalPlatform = platform;
				AlertDialog.Builder dlg = new AlertDialog.Builder(platformScannerActivity.this);
				dlg.setTitle("切换平台到");
				dlg.setMessage(platform);
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        SharedPreferences config = platformScannerActivity.this.getSharedPreferences(
				                "config", 0);
				        SharedPreferences.Editor editor = config.edit();
				        editor.putString("basicUrl", finalPlatform);
				        editor.commit();
				        HttpUtil.test_server_address = HttpUtil.platform(platformScannerActivity.this);
						finish();
				       }
				   });
				dlg.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//重新扫描当前页面
						restartPreviewAfterDelay(100);
					}
				});
				dlg.show();
			}
		});
	}

}
