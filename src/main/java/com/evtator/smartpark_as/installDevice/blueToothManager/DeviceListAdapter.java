/*
 * Feeds a list of BluetoothDeviceNew entries to an AdapterView, one row per entry. Each row shows
 * the name, the signal strength in dBm followed by a pairing or connection label, and, for
 * Bluetooth entries, a signal-bars image. A row is inflated once and then recycled, with the
 * Device holder in its tag keeping the looked-up child views. Labels come from each entry's
 * TouchObject: its mConnectDevice address must match the entry, and mConnectStatus 2 or 3 then
 * picks connecting or connected. The scan and pair receivers fill these fields in. The list is
 * held by reference, not copied.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.netUtils.NetServerDevice;

import java.util.List;

/**
 * Android的adapterView必须使用adapter函数为adapterView
 * 提供要显示的数据项和将每个数据项转换为视图，Android中最为常见的adapterView是由
 * ListView、GridView、Spinner来为每个子项提供UI界面
 * 本类继承BaseAdapter，BaseAdapter 是一个通用的Adapter，在GridView 和ListView 中都是用到
 */

public class DeviceListAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    private List<BluetoothDeviceNew> mDeviceList;
    private int mLayoutId;
    private Context mContext;
    /**
     * Text color set on every Bluetooth row before a connected row may override it;
     * setDefaultTextColor changes it.
     */
    private int mTextDefaultColor = Color.parseColor("#FFFFFF");

    /**
     * Scratch label shared across getView calls; each branch below assigns it before it is
     * appended.
     */
    private String pairInfo;

    public DeviceListAdapter(Context context, List<BluetoothDeviceNew> devices,
            int layoutId) {
        mDeviceList = devices; //列出所有的设备名称
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mContext = context;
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
        // The id is the entry's hashCode, not its position.
        return mDeviceList.get(position).hashCode();
    }
    /**
     * Maps RSSI to one of four bar images, where index 0 is the strongest. Only values strictly
     * between -100 and 0 are graded: -69 to -1 gives 0, -79 to -70 gives 1, and -89 to -80 gives
     * 2. Everything else, including 0, positive values and -90 or lower, stays 3. Example: -75
     * fails > -70 but passes > -80, so it gets index 1.
     */
    private int getBlueTScaleImageSrc(int rssi){
        int [] imgs = {
                R.drawable.bluet_scale0,
                R.drawable.bluet_scale1,
                R.drawable.bluet_scale2,
                R.drawable.bluet_scale3,
        };
        int index = 3;
        if(rssi < 0 && rssi > -100){
            if(rssi > -70){
                index = 0;
            }
            else if(rssi > -80){
                index = 1;
            }
            else if(rssi > -90){
                index = 2;
            }
        }

        return imgs[index];
    }

    public void setDefaultTextColor(int color){
        this.mTextDefaultColor = color;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device;
        View view;
        BluetoothDeviceNew bdn = mDeviceList.get(position);

        // No recycled view is available, so inflate a row and cache its children in a new holder
        // so reuse skips the findViewById lookups.
        if (convertView == null) {
            device = new Device();
            view = mLayoutInflater.inflate(mLayoutId, null);
            device.mDeviceNameTV = (TextView) view.findViewById(R.id.deviceName);
            device.mSingleCount = (TextView) view.findViewById(R.id.singleData);
            device.mImageBlutScale = (ImageView) view.findViewById(R.id.image_blt_scale);

            view.setTag(device);
        }
        else {
            view = convertView;
            device = (Device) view.getTag();
        }

        // If getName throws, the row shows the text "null" instead of failing.
        try {
            device.mDeviceNameTV.setText(bdn.getName());
        } catch (Exception e) {
            device.mDeviceNameTV.setText("null");
        }

        // setText replaces the whole line, so the label appended at the end never stacks onto a
        // recycled row's old text.
        device.mSingleCount.setText(bdn.getRSSI() + " dBm");

        TouchObject mTObj = bdn.mTObj;
        // Network server entries take their label from string resources and leave the image and
        // text color as they are.
        if (bdn instanceof NetServerDevice) {
            if (mTObj.mConnectDevice != null
                    && mTObj.mConnectDevice.equals(bdn.getAddress())) {
                if (mTObj.mConnectStatus == 3) {
                    pairInfo = mContext.getResources().getString(R.string.connected);
                } else if (mTObj.mConnectStatus == 2) {
                    pairInfo = mContext.getResources().getString(R.string.connecting);
                } else {
                    pairInfo = mContext.getResources().getString(R.string.not_connect);
                }
            } else {
                pairInfo = "未连接";
            }
        }else {
            // Bluetooth entries always reset the bars image and the text color, so a recycled row
            // does not keep a previous row's connected color.
            int blueTScaleImageSrc = getBlueTScaleImageSrc(bdn.getRSSI());
            device.mImageBlutScale.setImageResource(blueTScaleImageSrc);
            device.mDeviceNameTV.setTextColor(mTextDefaultColor);

            // Only bonded devices can show a connected or connecting label. The status counts only
            // when mConnectDevice equals this device's address; otherwise the label is "已配对".
            if (bdn.getBondState() == BluetoothDevice.BOND_BONDED) {
                if (mTObj.mConnectDevice != null && mTObj.mConnectDevice.equals(bdn.getAddress())) {
                    if (mTObj.mConnectStatus == 3) {
                        device.mDeviceNameTV.setTextColor(Color.parseColor("#458B00"));
                        pairInfo = "已连接";
                    } else if (mTObj.mConnectStatus == 2) {
                        pairInfo = "正在连接";
                    } else {
                        pairInfo = "已配对";
                    }
                } else {
                    pairInfo = "已配对";
                }
            } else {
                pairInfo = "未配对";
            }
        }
        // The state follows the signal strength, for example "-72 dBm  已配对".
        device.mSingleCount.append("  " + pairInfo);

        return view;
    }
}
