/*
 * Binds one list row that shows a whitelist entry's title and a signal icon chosen from the
 * entry's RSSI.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;

public class WhitleListOnLineViewHolder extends BaseViewHolder{

    private TextView titleView;
    private ImageButton signalBtn;

    public WhitleListOnLineViewHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.mainTitle);
        signalBtn = itemView.findViewById(R.id.imageSignal);
    }

    /**
     * The RSSI buckets have inclusive lower bounds. OpenRssi up to below 0 gets signal1, -65 up to
     * below OpenRssi gets signal2, and -80 up to below -65 gets signal3. Anything else, including
     * 0 or above and below -80, hides the icon. Visibility is reset first so a row hidden by an
     * earlier bind shows again.
     */
    public void bindView(WhiteListDataBean data, int position) {
        titleView.setText (data.title);
        signalBtn.setVisibility(View.VISIBLE);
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
