/*
 * Top screen for choosing the terminal's network setup from two rows. The first row records its
 * title as the network type in RegisterTools and opens ConnectSelectActivity with network_mode 0.
 * The second row records its own title and at once sends a "type=hostap" cfg_net_req over
 * BluetoothChatService. That send is guarded by the inherited beenSendNetConfig flag and followed
 * by a progress dialog and a two-minute runnable. A RESULT_OK from a started child finishes this
 * screen with RESULT_OK, while leaving goes through showQuitSelectDialog.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

public class NetworkSettingActivity extends CommonNetworkActivity {

    private String TAG = "NetworkSettingActivity";
    /**
     * Row i shows titleIds[i] and is handled by case i below, so reordering the array changes
     * which action each row runs.
     */
    private int[] titleIds = {R.string.network_setting_1,R.string.network_setting_3};

    /**
     * Any of these codes returning RESULT_OK ends this screen the same way; row 0 starts its child
     * with REQUEST_CODE_INTERNET.
     */
    private int REQUEST_CODE_INTERNET = 0;
    private int REQUEST_CODE_INTENEL = 1;
    private int REQUEST_CODE_4G = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network);

        initView();
    }

    private void initView() {
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.network_setting);

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button never closes the screen directly; it always goes through
                // showQuitSelectDialog.
                showQuitSelectDialog();
            }
        });
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next_step);
        nextButton.setVisibility(View.INVISIBLE);

        Resources resources = this.getResources();

        List<Map<String,String>> data = new ArrayList<>();
        for(int i=0;i<titleIds.length;i++){
            Map<String,String> params = new HashMap<String, String>();
            params.put("title",resources.getString(titleIds[i]));
            data.add(params);
        }

        SimpleAdapter adapter = new SimpleAdapter(this,
                data, R.layout.list_normal_item,
                new String[] { "title"},
                new int[] { R.id.title});
        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0:
                        // Stores the row's displayed resource text rather than a code, so the
                        // stored value is whatever that string resource resolves to.
                        RegisterTools.getInstance().setTerminalnetWorkType(getResources().getString(R.string.network_setting_1));
                        Intent intent0 = new Intent(NetworkSettingActivity.this,ConnectSelectActivity.class);
                        // Mode 0 makes ConnectSelectActivity use its first title and offer up to
                        // three rows, subject to the install app type.
                        intent0.putExtra("network_mode",0);
                        startActivityForResult(intent0,REQUEST_CODE_INTERNET);
                        break;
                    case 1:
                        // One send per activity instance: once the flag is set, further taps only
                        // show the toast and no request goes out.
                        if (beenSendNetConfig) {
                            Toast.makeText(NetworkSettingActivity.this,
                                    R.string.bt_connect_info_6,Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        beenSendNetConfig=true;
                        RegisterTools.getInstance().setTerminalnetWorkType(getResources().getString(R.string.network_setting_3));
                        Bundle mSendBundle = new Bundle();
                        mSendBundle.putString("action", "cfg_net_req");
                        // Unlike the wan requests sent from HotspotSettingActivity, the hostap
                        // request carries no further fields.
                        String cfgRequestString = "type=hostap";
                        mSendBundle.putString("data", cfgRequestString);
                        BluetoothChatService instance = BluetoothChatService.getInstance();
                        instance.cfg_net_req(mSendBundle);
                        // Same order as in HotspotSettingActivity: the request is sent first, then
                        // the shared service is given this activity and mHandler.
                        instance.init(NetworkSettingActivity.this,mHandler);
                        Log.i(TAG, "cfgRequestString-------"+cfgRequestString);
                        progressDialog = ProgressDialog.show(NetworkSettingActivity.this,
                                "", getResources().getString(R.string.bt_connect_info_3));
                        // Back is swallowed so the waiting dialog can't be closed by it; other
                        // keys pass on.
                        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return true;
                                }
                                return false;
                            }
                        });
                        // Runs the inherited runnable on mHandler two minutes (120000 ms) later.
                        mHandler.postDelayed(runnable, 120000);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A showing progress dialog is closed first; otherwise back goes to
            // showQuitSelectDialog instead of finishing.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }else {
                showQuitSelectDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK propagates; a cancelled child leaves this list on screen.
        if(requestCode == REQUEST_CODE_INTERNET && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        if(requestCode == REQUEST_CODE_INTENEL && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        if(requestCode == REQUEST_CODE_4G && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
