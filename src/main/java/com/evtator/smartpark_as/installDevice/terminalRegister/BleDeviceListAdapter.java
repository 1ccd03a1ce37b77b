/*
 * Turns a list of BluetoothDeviceNew into ListView rows, each showing the device name, its RSSI in
 * dBm and a signal-strength icon. The list is held by reference, so changes the owner makes show
 * after notifyDataSetChanged, while setDevices swaps in a new list and refreshes at once. Rows are
 * recycled through a Device holder stored as the view tag.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothDeviceNew;
import com.evtator.smartpark_as.installDevice.blueToothManager.Device;

import java.util.List;

public class BleDeviceListAdapter extends BaseAdapter {

	private List<BluetoothDeviceNew> mDeviceList;
	private Context mContext;
	
	public BleDeviceListAdapter(Context context,List<BluetoothDeviceNew> deviceList) {
		mDeviceList = deviceList;
		mContext = context;
	}
	
	/**
	 * Stores the given list itself rather than a copy, then redraws.
	 */
	public void setDevices(List<BluetoothDeviceNew> list){
		mDeviceList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode, so equal items share an id.
		return mDeviceList.get(position).hashCode();
	}
	
	/**
	 * Maps RSSI to one of four icons: above -70 gives scale0, -70 to -79 gives scale1, -80 to -89
	 * gives scale2, and anything else gives scale3. For example, -75 gives index 1, and -100 or 0
	 * keep the default 3.
	 */
	private int getBlueTScaleImageSrc(int rssi){
		int scale = 3;
		int blueTScaleImageSrcs[] = new int[]{
    			R.drawable.bluet_scale0,
    			R.drawable.bluet_scale1,
    			R.drawable.bluet_scale2,
    			R.drawable.bluet_scale3};
		if(rssi < 0){  //负数
			if(rssi > -100){
				if(rssi > -70){
					scale = 0;
				}else if(rssi > -80){
					scale = 1;
				}else if(rssi > -90){
					scale = 2;
				}else{
					scale = 3;
				}
			}
		} 
		
		return blueTScaleImageSrcs[scale];
	}
	 
	
	/**
	 * White by default; setDefaultTextColor affects only rows drawn after the change.
	 */
	private int mTextDefaultColor = Color.parseColor("#FFFFFF");
    public void setDefaultTextColor(int color){
        mTextDefaultColor = color;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Device holder;
        //1.Get the device objects of the corresponding position
		BluetoothDeviceNew device = mDeviceList.get(position);
        //2.初始化holder对象
        if (convertView == null) {
        	holder = new Device();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, null);
            holder.mDeviceNameTV = (TextView) convertView.findViewById(R.id.deviceName); 
            holder.mSingleCount = (TextView) convertView.findViewById(R.id.singleData);
            holder.mImageBlutScale = (ImageView) convertView.findViewById(R.id.image_blt_scale);
            convertView.setTag(holder);
        } else {
        	holder = (Device)convertView.getTag();
        }
        try {
            //3. use holder object assignment
            holder.mDeviceNameTV.setText(device.getName());
		}catch (Exception e){
			// If reading the name throws, the row shows the text null.
			holder.mDeviceNameTV.setText("null");
		}
        //4.show bluetooth scale image
		int id = getBlueTScaleImageSrc(device.getRSSI());
		holder.mImageBlutScale.setImageResource(id);
		//设置不同信号时，文本显示数值不同
		holder.mSingleCount.setText(""+device.getRSSI()+" dBm");
		//set color
		holder.mDeviceNameTV.setTextColor(mTextDefaultColor);
		
		return convertView;
	}
}
