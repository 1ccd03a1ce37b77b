/*
 * Binds a two-line list row: the entry's title and subtitle texts, plus a signal icon chosen from
 * its RSSI.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;

class WhitleListTwoLinesViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView subTitleView;
    private ImageButton signalBtn;
    private Context mContext;
    private View view;

    public WhitleListTwoLinesViewHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.mainTitle);
        subTitleView = itemView.findViewById(R.id.subTitle);
        signalBtn = itemView.findViewById(R.id.imageSignal);
    }

    public void bindView(WhiteListDataBean data, int position) {
        titleView.setText (data.title);
        subTitleView.setText (data.subTitle);
        signalBtn.setVisibility(View.VISIBLE);
        // The branches are tried in order with inclusive lower bounds, so the result depends on
        // where EvtatorBleManager.OpenRssi sits relative to -65. A value of 0 or more, or below
        // -80, hides the icon. Visibility is set to VISIBLE first because the same holder may be
        // bound again after a bind that hid the icon.
        if( data.rssi>= EvtatorBleManager.OpenRssi &&
                data.rssi < 0 ){
            signalBtn.setBackgroundResource(R.mipmap.signal1);
        }else if( data.rssi>=-65 &&
                data.rssi < EvtatorBleManager.OpenRssi ){
            signalBtn.setBackgroundResource(R.mipmap.signal2);
        }else if( data.rssi>=-80 &&
                data.rssi < -65 ){
            signalBtn.setBackgroundResource(R.mipmap.signal3);
        }else{
            signalBtn.setVisibility(View.INVISIBLE);
        }
    }
}
