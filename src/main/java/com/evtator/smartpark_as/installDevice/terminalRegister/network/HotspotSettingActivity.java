/*
 * Lets the user send a 4G WAN configuration request, with or without a wifi_ap name, over the
 * shared BluetoothChatService. The hotspot name is derived from the terminal type and id in
 * RegisterTools and is shown only while the switch is on. Sending sets the inherited
 * beenSendNetConfig flag, shows a progress dialog that ignores back, and schedules the inherited
 * runnable on mHandler two minutes later.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;

public class HotspotSettingActivity extends CommonNetworkActivity {
    /**
     * Starts true, so the screen opens with the hotspot on and its name shown; only the switch
     * changes it afterwards.
     */
    private boolean isOpen = true ;
    private ToggleButton switchButton;
    private TextView hotspotName;
    private String typeId;
    private int networkSelectMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotspotset);
        // Requires extras on the starting intent; a null from getExtras() would throw here during
        // onCreate.
        networkSelectMode = getIntent().getExtras().getInt("network_mode");
        initView();
    }

    private void initView() {
        String typeStr = RegisterTools.getInstance().getTerminalType();
        String temp = RegisterTools.getInstance().getTerminalId();
        // Example: type "P" and id "A0012345" give "P_4G_2345". The id needs at least four
        // characters, otherwise substring throws during onCreate.
        typeId = typeStr + "_4G_" + temp.substring(temp.length()-4, temp.length());

        TextView titleView = (TextView)this.findViewById(R.id.title);
        titleView.setText("热点设置");

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next_step);
        nextButton.setImageResource(R.drawable.ok);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String cfgRequestString = null;
                // Both branches share the same one-shot guard and differ only in the data: on
                // sends "type=wan&line=4G&wifi_ap=<name>", off sends "type=wan&line=4G".
                if (isOpen){
                    if (beenSendNetConfig) {
                        Toast.makeText(HotspotSettingActivity.this,
                                R.string.bt_connect_info_6,Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // The flag is set before sending, so later taps only show the toast; nothing
                    // in this activity clears it again.
                    beenSendNetConfig = true;
                    cfgRequestString = "type=wan&line=4G&wifi_ap=" + typeId;
                    Log.i("HotspotSettingActivity", "---------id: "+cfgRequestString);
                } else {
                    if (beenSendNetConfig) {
                        Toast.makeText(HotspotSettingActivity.this,
                                R.string.bt_connect_info_6,Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    beenSendNetConfig = true;
                    cfgRequestString = "type=wan&" + "line=4G";
                }

                Bundle mSendBundle = new Bundle();
                mSendBundle.putString("action", "cfg_net_req");
                mSendBundle.putString("data", cfgRequestString);
                BluetoothChatService instance = BluetoothChatService.getInstance();
                // The request goes out first, then init hands this activity and mHandler to the
                // same shared service instance.
                instance.cfg_net_req(mSendBundle);
                instance.init(HotspotSettingActivity.this,mHandler);
                progressDialog = ProgressDialog.show(HotspotSettingActivity.this,
                        "", getResources().getString(R.string.bt_connect_info_3));
                // Consuming back keeps the dialog up while waiting; other keys return false and
                // are handled normally.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            return true;
                        }
                        return false;
                    }
                });
                // Schedules the inherited runnable on mHandler 120000 ms (two minutes) after the
                // send.
                mHandler.postDelayed(runnable, 120000);
            }
        });

        hotspotName = (TextView) this.findViewById(R.id.hotspot_text);
        switchButton = (ToggleButton) this.findViewById(R.id.switch_but);
        // Sets the switch look and hotspot text from isOpen at startup; with its initial true
        // value the open branch is the one that runs.
        if (isOpen) {
            isOpen = true;
            switchButton.setBackgroundResource(R.drawable.btn_open);
            hotspotName.setText(typeId);
        }else {
            isOpen = false;
            switchButton.setBackgroundResource(R.drawable.btn_close);
            hotspotName.setText("");
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            //通过不断的切换false和true设置ToggleButton的不同效果
            public void onClick(View v) {
                // isChecked already holds the new state when the click arrives, so isOpen, the
                // background and the name text all follow it, and the name is blanked while off.
                if (switchButton.isChecked()) {
                    isOpen = true;
                    switchButton.setBackgroundResource(R.drawable.btn_open);
                    hotspotName.setText(typeId);
                    Toast.makeText(HotspotSettingActivity.this, "开启热点",
                            Toast.LENGTH_SHORT).show();
                }else {
                    isOpen = false;
                    switchButton.setBackgroundResource(R.drawable.btn_close);
                    hotspotName.setText("");
                    Toast.makeText(HotspotSettingActivity.this, "关闭热点",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
