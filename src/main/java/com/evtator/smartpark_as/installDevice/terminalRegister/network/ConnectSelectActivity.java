/*
 * Shows a list of connection choices and opens the setup screen for the tapped row with
 * startActivityForResult, passing on the network_mode extra it was started with. How many rows
 * appear depends on that mode and on the install app type held by RegisterTools, and the rows are
 * always a leading slice of titleIds. When a started child screen returns RESULT_OK, this activity
 * also returns RESULT_OK and finishes. Back cancels, unless a progress dialog is showing or the
 * app type calls for the quit dialog.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.app.Activity;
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
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectSelectActivity extends CommonNetworkActivity {

    private String TAG = "ConnectSelectActivity";
    /**
     * Order matters: row i shows titleIds[i] and is handled by case i of the click switch, so
     * trimming the row count drops entries from the end.
     */
    private int[] titleIds = {R.string.network_select_2,R.string.network_select_1,R.string.network_select_3};

    /**
     * These request codes only tell apart which child screen answered; onActivityResult treats a
     * RESULT_OK from each of them the same way.
     */
    private int REQUEST_CODE_WIRED = 0;
    private int REQUEST_CODE_WIFI = 1;
    private int REQUEST_CODE_4G = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "------------------keyCode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open progressDialog; only a back with no dialog showing returns
            // RESULT_CANCELED and finishes.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        // The starter must put extras on the intent, or getExtras() returns null and this throws;
        // with extras but no network_mode key, getInt yields 0.
        final int selectMode = getIntent().getExtras().getInt("network_mode");

        TextView titleView = (TextView) this.findViewById(R.id.title);
        if(selectMode == 0){
            titleView.setText(R.string.network_setting_1);
        }else {
            titleView.setText(R.string.network_setting_2);
        }

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int appType=RegisterTools.getInstance().getInstallAppType();
                // Install app types 4, 8 and 11 ask through showQuitSelectDialog instead of
                // closing directly; every other type cancels at once.
                if (appType == 4 || appType == 8 || appType == 11) {
                    showQuitSelectDialog();
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next_step);
        // Hidden because tapping a row is what moves the flow on.
        nextButton.setVisibility(View.INVISIBLE);

        Resources resources = this.getResources();

        // Example: mode 0 gives 3 rows and any other mode gives 2, dropping the last title; then
        // app type 1 forces 1 row, and types 4, 8 and 11 force 2 rows whatever the mode.
        int dataLength = selectMode==0?titleIds.length:titleIds.length-1;
        RegisterTools registerTools = RegisterTools.getInstance();

        if(registerTools.getInstallAppType() == 1){
            dataLength = 1;
        }else if(registerTools.getInstallAppType() == 4
                || registerTools.getInstallAppType() == 8
                || registerTools.getInstallAppType() == 11)
            dataLength =2;

        List<Map<String,String>> data = new ArrayList<>();
        for(int i=0;i<dataLength;i++){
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
                    case 0://WIFI
                        Intent intent0 = new Intent(ConnectSelectActivity.this,ApListActivity.class);
                        intent0.putExtra("network_mode",selectMode);
                        startActivityForResult(intent0,REQUEST_CODE_WIFI);
                        break;
                    case 1://WIRED
                        Intent intent1 = new Intent(ConnectSelectActivity.this,IpSettingSelectActivity.class);
                        intent1.putExtra("start_by","wired");
                        intent1.putExtra("ip_mode",0);
                        intent1.putExtra("network_mode",selectMode);
                        startActivityForResult(intent1,REQUEST_CODE_WIRED);
                        break;
                    case 2://4G
                        RegisterTools registerTools = RegisterTools.getInstance();
                        // An empty terminal id stops here with a toast; HotspotSettingActivity
                        // builds its hotspot name from the id's last four characters.
                        if(registerTools.getTerminalId().length() == 0){
                            Toast.makeText(ConnectSelectActivity.this,"设备ID为空,请检查是否注册成功",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent intent2 = new Intent(ConnectSelectActivity.this,HotspotSettingActivity.class);
                        intent2.putExtra("network_mode",selectMode);
                        startActivityForResult(intent2,REQUEST_CODE_4G);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three results, if RESULT_OK, passes RESULT_OK up to this screen's caller and
        // closes it; a cancelled result leaves the list open for another choice.
        if(requestCode == REQUEST_CODE_WIFI && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        if(requestCode == REQUEST_CODE_WIRED && resultCode == Activity.RESULT_OK){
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
