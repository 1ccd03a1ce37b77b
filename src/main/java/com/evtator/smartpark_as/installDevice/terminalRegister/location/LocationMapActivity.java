package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Where the terminal is being installed: the located point (Baidu coordinates) the install
 * screen passes as "latitude" and "longitude". No map renderer here, so the point is shown as text.
 */
public class LocationMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("安装位置");
        TextView text = new TextView(this);
        double lat = getIntent().getDoubleExtra("latitude", 0), lon = getIntent().getDoubleExtra("longitude", 0);
        text.setText(String.format("纬度：%.6f\n经度：%.6f", lat, lon));
        text.setPadding(32, 32, 32, 32);
        setContentView(text);
    }
}
