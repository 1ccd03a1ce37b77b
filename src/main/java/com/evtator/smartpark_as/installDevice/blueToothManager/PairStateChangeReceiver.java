/*
 * Reacts to system bond-state broadcasts. It replaces the device-list row the user last clicked
 * with a fresh entry for the broadcast device and refreshes the list. When a bond completes, it
 * sends message 1 to the Handler if one was given. The AdapterManager and the shared TouchObject
 * come from the BluetoothApplication singleton, fetched on the first bond broadcast. The shared
 * object's clickDeviceItemId selects which row is replaced.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PairStateChangeReceiver extends BroadcastReceiver {

    /**
     * The "what" value sent to the Handler once bonding completes.
     */
    private final int BOND_STATE_OK = 1;//配对完成
    private TouchObject mTouchObject; //用来存储当前点击的设备项--点击到设备的item了
    private AdapterManager mAdapterManager;
    private BluetoothApplication mApplication;
    private Activity mActivity;
    private Handler mHandler;

    public PairStateChangeReceiver(Activity activity) {
        super();
        mApplication = BluetoothApplication.getInstance();
        mActivity = activity;

    }

    public PairStateChangeReceiver(Activity activity, Handler handler) {
        super();
        mApplication = BluetoothApplication.getInstance();
        mActivity = activity;
        mHandler = handler;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            // Fetched lazily, so the application singleton is queried only once a bond broadcast
            // arrives.
            if (mAdapterManager == null) {
                mAdapterManager = mApplication.getAdapterManager();
            }

            if (mTouchObject == null) {
                mTouchObject = mApplication.getTouchObject();
            }

            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            //更新adapter中的device的配对状态
            BluetoothDeviceNew bdn = new BluetoothDeviceNew();
            // This entry's TouchObject carries only the address; no connection status is set here.
            TouchObject touchObject = new TouchObject();
            touchObject.mConnectDevice = device.getAddress();
            bdn.mDevice = device;
            bdn.mTObj = touchObject;

            //每次进都要看哪个设备呀
            mAdapterManager.changeDevice(mTouchObject.clickDeviceItemId, bdn);
            mAdapterManager.updateDeviceAdapter();
            //用完置为0
            mTouchObject.clickDeviceItemId = 0;

            // The state is read from the device object, not from the broadcast's extras.
            int state = device.getBondState();

            switch (state) {
                case BluetoothDevice.BOND_BONDING:
                    Log.d("BlueToothTestActivity", "正在配对......");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Log.d("BlueToothTestActivity", "完成配对");
                    Message msg = new Message();
                    // The single-argument constructor leaves mHandler null, so in that case the
                    // completion message is skipped.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(BOND_STATE_OK);
                    }
                    break;
                case BluetoothDevice.BOND_NONE:
                    Log.d("BlueToothTestActivity", "取消配对");
                default:
                    break;
            }
        }
    }
}
