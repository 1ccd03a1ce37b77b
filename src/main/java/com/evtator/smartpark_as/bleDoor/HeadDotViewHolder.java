/*
 * View holder for a whitelist section header. It finds the title view once, in the constructor,
 * and bindView copies the row data's title into it.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtator.smartpark_as.R;

/**
 * Header row of the whitelist: its title only.
 */
public class HeadDotViewHolder extends BaseViewHolder {

    private TextView titleView;

    public HeadDotViewHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.mainTitle);
    }

    public void bindView(WhiteListDataBean data, int position) {
        titleView.setText(data.title);
    }
}
