/*
 * Runs the QR scanner for terminal registration and acts on the result according to the install
 * type in RegisterTools. For the CI type, the decoded termType and btMac are stored and
 * LocationActivityFor1909 opens. For types 1701, 1703 and 1910 the scanned text supplies the
 * terminal id, and the flow moves to the Bluetooth list or to LocationActivityFor1701. For type
 * 1801 the code reads a platform address from JSON and, after the user confirms, saves it as the
 * app's base URL.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import com.evtator.smartpark_as.utils.HttpUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.evtator.smartpark_as.installDevice.scanner.CaptureActivity;
import com.evtator.smartpark_as.installDevice.scanner.CaptureCompleteListener;
import com.evtator.smartpark_as.installDevice.scanner.CaptureResultListener;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalScannerActivity extends CaptureActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read once here and captured by the listeners below, so later changes in
		// RegisterTools do not change the branch they take.
		int type = RegisterTools.getInstance().getInstallAppType();
		if(type==RegisterTools.INSTALL_APP_TYPE_CI){
			setCaptureCompleteListerner(new CaptureCompleteListener(){
				@Override
				public void onCapture(String termType, 
						String btMac,String termName) {
					RegisterTools tools = RegisterTools.getInstance();
					tools.setTerminalType(termType);
					tools.setTerminalBtMac(btMac);
					Intent intent = new Intent(TerminalScannerActivity.this, LocationActivityFor1909.class);
					startActivity(intent);
				}
			});
		}
		
		// The range 1 to 4 covers exactly 1701, 1703, 1910 and 1801. Types other than these and CI
		// get no listener here.
		if(type>=RegisterTools.INSTALL_APP_TYPE_1701&&type<=RegisterTools.INSTALL_APP_TYPE_1801){
			if(type==RegisterTools.INSTALL_APP_TYPE_1701){
				setCustomTitle("S1701二维码");
			}
			if(type==RegisterTools.INSTALL_APP_TYPE_1703){
				setCustomTitle("S1703二维码");
			}
			if(type==RegisterTools.INSTALL_APP_TYPE_1910){
				setCustomTitle("S1910二维码");
			}
			if(type==RegisterTools.INSTALL_APP_TYPE_1801){
				setCustomTitle("平台地址二维码");
			}
			setCaptureResultListener(new CaptureResultListener(){
				@Override
				public void onCapture(String result) {			
					Log.i("onCaptureResult", result);
					
					RegisterTools tools = RegisterTools.getInstance();

					if(type==RegisterTools.INSTALL_APP_TYPE_1701){
				    	tools.setTerminalType("S1701");
				    	tools.setTerminalId(result);
				    	// Unlike the other two id types, 1701 goes on to pick the terminal over
				    	// Bluetooth before any location page.
				    	Intent intent = new Intent(TerminalScannerActivity.this, BlueToothListActivity.class);
				    	startActivity(intent);
					}else if(type==RegisterTools.INSTALL_APP_TYPE_1703){
				    	tools.setTerminalType("S1703");
				    	// The id is the text before the first ';', e.g. AB12;xyz gives AB12, while
				    	// text with no ';' is used whole.
				    	String id = result.split(";")[0];
				    	tools.setTerminalId(id);
				    	Intent intent = new Intent(TerminalScannerActivity.this, LocationActivityFor1701.class);
				    	startActivity(intent);
					}else if(type==RegisterTools.INSTALL_APP_TYPE_1910){
				    	tools.setTerminalType("S1910");
				    	tools.setTerminalId(result);
				    	Intent intent = new Intent(TerminalScannerActivity.this, LocationActivityFor1701.class);
				    	startActivity(intent);
					}else if(type==RegisterTools.INSTALL_APP_TYPE_1801){//改平台
						JSONObject jsonObject;  
						String platform=null, mqtt=null;
						Map<String, String> map = new HashMap<String,String>();
						try {  
							// If the text is not JSON or lacks platform, the exception is only
							// printed and platform stays null, which the dialog then shows as its
							// message. A missing mqtt on its own leaves platform set.
							jsonObject= new JSONObject(result);  
							platform=jsonObject.getString("platform");
							map.put("platform", platform);
							mqtt=jsonObject.getString("mqtt");
							map.put("mqtt", mqtt);
						} catch (JSONException e) {  
							e.printStackTrace();  
						}
						AlertDialog.Builder builder = new  AlertDialog.Builder(TerminalScannerActivity.this);
						builder.setTitle("切换平台到");
						builder.setMessage(platform);
						final String finalPlatform = platform;
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							 
							@Override
							public void onClick(DialogInterface dialog, int which) {

								SharedPreferences.Editor configEdit=getSharedPreferences("config", MODE_PRIVATE).edit();
								configEdit.putString("basicUrl",finalPlatform );
								// commit writes before it returns, so the new basicUrl is stored
								// before test_server_address is recomputed through
								// HttpUtil.platform.
								configEdit.commit();
								HttpUtil.test_server_address = HttpUtil.platform(TerminalScannerActivity.this);
								finish();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Cancelling resumes the camera preview after 100 ms so that
								// another code can be scanned.
								restartPreviewAfterDelay(100);
							}
						});
						builder.show();
					}
				}				
			});		
		}		
	}	
}
