/*
 * Shows the final registration summary and tells the terminal over Bluetooth that registration has
 * ended. onCreate builds the text from the RegisterTools singleton, then sends a terminal_reg_end
 * action through the BluetoothChatService singleton. It stops that service two seconds later on a
 * Timer thread. Leaving through the back key or the back button sends the
 * TERMINAL_REGISTAR_COMPLETE broadcast; only the button also clears RegisterTools.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterCompleteActivity extends Activity {
	/**
	 * Action string of the broadcast sent when this screen is left.
	 */
	public static String TERMINAL_REGISTAR_COMPLETE = "terminal.register.complete";
	private String TAG = "RegisterCompleteActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terminal_register);
		initView();
		
		//通知终端注册完成
        BluetoothChatService btService = BluetoothChatService.getInstance();
		Bundle data = new Bundle();
        data.putString("action", "terminal_reg_end");		
		// The end-of-registration action goes out through terminal_reg_start, carried in the
		// Bundle under the key action.
		btService.terminal_reg_start(data);		
		// The Timer runs its task on its own thread after 2000 ms, and cancelling inside the task
		// ends that thread once the service is stopped.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {		
				btService.stop();
				timer.cancel();
			}
		}, 2000);            
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "------------------keyCode:"+keyCode);
		// 返回键,结束Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(TERMINAL_REGISTAR_COMPLETE);
			sendBroadcast(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("注册完成");
		ImageButton mBackBt = (ImageButton) findViewById(R.id.back_btn);
		mBackBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TERMINAL_REGISTAR_COMPLETE);
				sendBroadcast(intent);
				clearRegTools();
				finish();
			}
		}); 
	
		ImageButton mNextStep = (ImageButton) findViewById(R.id.next_step);	
		mNextStep.setVisibility(View.INVISIBLE);
		
		RegisterTools mTools = RegisterTools.getInstance();
		TextView location = (TextView) findViewById(R.id.location_info);
		// An empty location hides the sentence; otherwise it shows the terminal type and location,
		// both taken from RegisterTools.
		if(!mTools.getTerminalLocation().equals("")){
			location.setVisibility(View.VISIBLE);
			location.setText(String.format("设备%1$s已成功安装于%2$s!",mTools.getTerminalType(),mTools.getTerminalLocation()));			
		}else{
			location.setVisibility(View.INVISIBLE);
		}
		
		TextView admin = (TextView) findViewById(R.id.admin_info);
		admin.setVisibility(View.GONE);
		
		TextView network = (TextView) findViewById(R.id.network_info);
		String mode = mTools.getTerminalnetWorkType();
		// getTerminalnetWorkType returns an empty string unless the network was marked OK. An
		// unconfirmed network therefore shows terminal_network_info2 and skips the AP/IP line.
		if(mode.isEmpty()){
			network.setText(R.string.terminal_network_info2);
		}else{
			String str = getString(R.string.terminal_network_info);
			// The CI type keeps terminal_network_info; every other type uses
			// terminal_network_info3.
			if(mTools.getInstallAppType()!=RegisterTools.INSTALL_APP_TYPE_CI){
				str = getString(R.string.terminal_network_info3);
			}
			network.setText(String.format(str, mTools.getTerminalnetWorkType()));
			
			updateApIpTextview();
		}
	}
	
	/**
	 * Picks one of three format strings by which of the configured AP and IP are non-null. With
	 * both null the view is hidden and its text set to an empty string.
	 */
	void updateApIpTextview(){
		RegisterTools mTools = RegisterTools.getInstance();
		TextView ipTextview = (TextView) findViewById(R.id.network_ap_ip);
		String ipInfo = new String();
		String ap = mTools.getConfiguredTerminalAP();
		String ip = mTools.getConfiguredTerminalIP();
		if(ap!=null&&ip!=null){
			ipInfo = String.format(getString(R.string.terminal_configure_info1), ap,ip);
		}else if(ap==null&&ip!=null){
			String str = getString(R.string.terminal_configure_info2);
			ipInfo = String.format(str, ip);
		}else if(ap!=null&&ip==null){
			ipInfo = String.format(getString(R.string.terminal_configure_info3), ap);
		}else{
			ipTextview.setVisibility(View.GONE);
		}
		
		ipTextview.setText(ipInfo);
	}
	
	private void clearRegTools(){
		RegisterTools tools = RegisterTools.getInstance();
		tools.clear();
	}
}
