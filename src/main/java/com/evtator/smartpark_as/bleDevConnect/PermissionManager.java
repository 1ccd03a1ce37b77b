/*
 * Works out whether Bluetooth is on and location is usable, and reports the result to observers
 * through BleServiceObserverManager.onPermissioned. One path needs an Activity from setActivity.
 * checkPermissions turns the adapter on and asks for fine location; once that is granted, it
 * checks the GPS provider and offers the location settings screen when it is off. The host
 * Activity must forward its results to onRequestPermissionsResult and onBleActivityResult. The
 * other path needs mContext: the register methods listen for location-provider and adapter-state
 * broadcasts and keep gpsOpen and bleOpen current. checkPermission then reports true only when
 * both flags are set.
 */
package com.evtator.smartpark_as.bleDevConnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.utils.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
* 该接口设计思路:
*   本类通过系统动作的广播接收者(GPS开启状态)，蓝牙开启状态广播接受者,动态权限，
*   列出三个项目的状态组来通知观察者相关权限状态
* */
public class PermissionManager {
    /**
     * Must be set before the register and unregister methods, which otherwise do nothing;
     * receiverGPs also reads location state through it.
     */
    public Context mContext;
    /**
     * Held weakly so this object does not keep a finished Activity alive; each user checks get()
     * and returns early when it is gone.
     */
    private WeakReference<Activity> mActivityForRequest;
    /**
     * The host must pass results carrying these request codes back here unchanged.
     */
    public static final int REQUEST_CODE_OPEN_GPS = 1;
    public static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    /**
     * checkPermissions does nothing until this has been called with a live Activity.
     */
    public void setActivity(Activity mActivity) {
        this.mActivityForRequest = new WeakReference<>(mActivity);
    }

    //每个属性分别代表不同的权限状态
    private boolean gpsOpen = false;
    /**
     * Both flags start false, so checkPermission reports false until each one has been seen on.
     */
    private boolean bleOpen = false;

    public void checkPermissions() {
        LogHelper.d("checkPermissions");
        if (mActivityForRequest == null || mActivityForRequest.get() == null) {
            return;
        }

        final Activity mActivity = mActivityForRequest.get();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts switching the adapter on; bleOpen is set later by receiverBle on
        // STATE_ON, if that receiver is registered.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            bleOpen = true;
        }


        // Each permission that is already granted is handled at once, and the rest are requested
        // together in one batch.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(mActivity, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            // The answer arrives in the Activity's onRequestPermissionsResult, which must forward
            // it here for the flow to continue.
            ActivityCompat.requestPermissions(mActivity, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Checks only the GPS provider. isLocServiceEnable and receiverGPs accept either provider.
     */
    private boolean checkGPSIsOpen() {
        // With no Activity, the provider is treated as off.
        if (mActivityForRequest == null || mActivityForRequest.get() == null) {
            return false;
        }
        Activity mActivity = mActivityForRequest.get();
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Only fine location is handled, and other names fall through. The GPS check runs on API 23
     * and up; below that, or with GPS on, this reports true straight away without looking at
     * bleOpen.
     */
    private void onPermissionGranted(String permission) {
        if (mActivityForRequest == null || mActivityForRequest.get() == null) {
            return;
        }

        Activity mActivity = mActivityForRequest.get();
        if (mActivity == null || mActivity.isFinishing() || permission == null) return;
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= 23 && !checkGPSIsOpen()) {
                    BleLog.d("onPermissionGranted dialog ");
                    // Back or an outside tap cannot dismiss the dialog, so the user must choose:
                    // cancel closes the Activity, and the settings button opens the location
                    // settings.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The return from settings carries
                                            // REQUEST_CODE_OPEN_GPS and must reach
                                            // onBleActivityResult.
                                            mActivity.startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    BleLog.e("onPermissionGranted ...");
                    BleServiceObserverManager.getInstance().onPermissioned(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only the first result is checked, which matches the single permission requested. A denial,
     * or an empty result array from an interrupted request, sends no callback at all.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Returns true when it handled the request code, so the host can tell whether to process the
     * result itself. resultCode plays no part here; the GPS provider is checked again, and if it
     * is still off only a toast is shown and the dialog is not reopened.
     */
    public boolean onBleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityForRequest == null || mActivityForRequest.get() == null) {
            return false;
        }
        Activity mActivity = mActivityForRequest.get();
        BleLog.e("onBlePermissionOpenResult " + requestCode + "result " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                if (!checkGPSIsOpen()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.gpsNotifyMsg), Toast.LENGTH_LONG).show();
                } else {
                    BleServiceObserverManager.getInstance().onPermissioned(true);
                }
                return true;
        }
        return false;
    }

    /**
     * PROVIDERS_CHANGED fires for any provider. The state is taken from either provider, as in
     * isLocServiceEnable, and reported on every broadcast, changed or not.
     */
    private BroadcastReceiver receiverGPs = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // 根据定位服务是否开启更新定位状态
            if (!isLocServiceEnable(mContext)) {
                // Each branch updates the flag before checkPermission runs, so the report reflects
                // the new state.
                gpsOpen = false;
                checkPermission();
                BleLog.d("receiverGPs disabled");
            } else {
                BleLog.d("receiverGPs isEnabled");
                gpsOpen = true;
                checkPermission();
            }
        }
    };

    private BroadcastReceiver receiverBle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches none of the four cases and changes
                    // nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Only the settled STATE_ON and STATE_OFF update bleOpen and trigger a report;
                    // the turning states only log.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BleLog.d("onReceive---------蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            BleLog.d("onReceive---------蓝牙已经打开");
                            bleOpen = true;
                            checkPermission();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BleLog.d("onReceive---------蓝牙正在关闭中");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            BleLog.d("onReceive---------蓝牙已经关闭");
                            bleOpen = false;
                            checkPermission();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The broadcast fires only on a later change, so a delayed check after registering catches
     * location that is already on. If location is off, the flag stays false and nothing is
     * reported until a broadcast arrives.
     */
    void registerGPSReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            mContext.registerReceiver(receiverGPs, filter);

            //如果当前是开启状态
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isLocServiceEnable(mContext)) {
                        gpsOpen = true;
                        checkPermission();
                    }
                }
            };
            // The no-argument Handler posts to the calling thread's Looper, so registration must
            // happen on a thread that has one; the check runs 100 ms later on that thread.
            handler.postDelayed(runnable, 100);
        }
    }

    /**
     * Android throws when unregistering a receiver that is not registered, so call this only after
     * registerGPSReceiver with the same mContext.
     */
    void unRegisterGPSReceiver() {
        if (mContext != null) {
            mContext.unregisterReceiver(receiverGPs);
        }
    }

    /**
     * Follows registerGPSReceiver's pattern: the receiver tracks later adapter changes, and the
     * delayed check picks up an adapter that is already on.
     */
    void registerBleReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(receiverBle, filter);

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter.isEnabled()) {
                        bleOpen = true;
                        checkPermission();
                    }
                }
            };

            handler.postDelayed(runnable, 100);
        }
    }

    void unRegisterBleReceiver() {
        if (mContext != null) {
            mContext.unregisterReceiver(receiverBle);
        }
    }

    //判断定位是否打开。
    public static boolean isLocServiceEnable(Context context) {
        // Either provider is enough: GPS off with network location on gives true here, where
        // checkGPSIsOpen would give false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //GPS定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //网络定位
        return (gps || network);
    }

    /**
     * Sends a report on every call, changed or not, and sends true only when both flags are set;
     * for example, gpsOpen true with bleOpen false sends false.
     */
    private void checkPermission() {
        BleLog.d("gpsOpen " + gpsOpen + "bleOpen " + bleOpen);
        if (gpsOpen && bleOpen) {
            BleServiceObserverManager.getInstance().onPermissioned(true);
        } else {
            BleServiceObserverManager.getInstance().onPermissioned(false);
        }
    }

}
