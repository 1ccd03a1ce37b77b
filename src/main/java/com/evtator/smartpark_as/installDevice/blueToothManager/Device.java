/*
 * Holds the three row views that DeviceListAdapter keeps in each row's tag.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.widget.ImageView;
import android.widget.TextView;

public class Device {
	public TextView mDeviceNameTV;
	public TextView mSingleCount;
	public ImageView mImageBlutScale;
}
