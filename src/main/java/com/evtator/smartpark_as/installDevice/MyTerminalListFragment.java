/*
 * Adds a device-list screen whose add button starts the terminal install flow. The button first
 * checks camera and location permissions and, on Android M and later, that GPS is on. When all
 * pass, it opens AutoScanDeviceActivity. Otherwise it either asks for the missing permissions or
 * sends the user to the location settings screen. The permission callback runs startInstall, which
 * resets the shared RegisterTools singleton and opens the registration screen that matches
 * selectedInstallId. Tapping a list item opens TerminalDetailActivity with the item passed as a
 * Parcelable.
 */
package com.evtator.smartpark_as.installDevice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalDetailActivity;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListFragment;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.installDevice.terminalRegister.BlueToothListActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.TerminalScannerActivity;

public class MyTerminalListFragment extends TerminalListFragment {
    /**
     * One value serves as both the permission request code and the request code for the
     * location-settings activity, so onRequestPermissionsResult recognises only requests made with
     * it.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Resource id that picks the branch in startInstall; the initial 0 matches none of the R.id
     * constants compared there, so with it startInstall only clears RegisterTools and opens no
     * screen.
     */
    int selectedInstallId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTitleBar("设备列表");
        // Resets the source type on the shared RegisterTools singleton each time this screen is
        // created, so a value left by an earlier flow does not carry over.
        RegisterTools.getInstance().setSourceType("");
        setTitleNextImageBtnClickListener(R.drawable.ic_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CAMERA comes first in this array, so grantResults[0] in
                // onRequestPermissionsResult reports the camera grant, not location.
                String perms[] = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        &&(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        &&(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)){
                    Log.e("checkGPSIsOpen","checkGPSIsOpen is"+checkGPSIsOpen());
                    Log.e("checkGPSIsOpen","Build.VERSION.SDK_INT "+Build.VERSION.SDK_INT);
                    Log.e("checkGPSIsOpen","Build.VERSION_CODES.M "+Build.VERSION_CODES.M);
                    // The GPS check applies only from Android M on; older versions go straight to
                    // the scanner once the permissions are granted.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!checkGPSIsOpen())) {
                        // setCancelable(false) means only the two buttons close this dialog; the
                        // cancel button just dismisses it and starts nothing.
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.notifyTitle).setMessage(R.string.gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks for the permissions again before opening location settings;
                                // the settings result is delivered to the host activity, because
                                // getActivity() starts it, not this fragment.
                                requestPermissions(perms, MY_PERMISSIONS_REQUEST_LOCATION);
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivityForResult(intent, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }).setCancelable(false).show();
                    } else {
                        Intent intent = new Intent(getOwnActivity(), AutoScanDeviceActivity.class);
                        startActivity(intent);
                    }
                }else{
                    // Without all three permissions a toast is shown and the request is made; the
                    // install flow then continues only from onRequestPermissionsResult.
                    Toast.makeText(getActivity(),"装维程序需要开启定位权限和摄像头权限，请确认权限开启后重试！",2000).show();
                    requestPermissions(perms, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
        });
    }

    // GPS counts as open only when the GPS provider itself is enabled
    private boolean checkGPSIsOpen() {
        LocationManager locationManager
            = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With no location service available, GPS is reported as off, which makes the click
        // handler show the settings dialog.
        if (locationManager == null) {
            Log.e("checkGPSIsOpen","locationManager is NULL");
            return false;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return false;

        // At this point the GPS provider is known to be enabled, so this combined check evaluates
        // to true.
        return locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER)
            || locationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(
            LocationManager.PASSIVE_PROVIDER);
    }


    public void startInstall()
    {
        RegisterTools data = RegisterTools.getInstance();
        // Clears all earlier registration state before the install type and terminal type are set
        // for the new flow.
        data.clear();
        int id = selectedInstallId;
        // The CI branch sets only the install app type (0) and leaves the terminal type empty
        // after clear(); the S1703 branch also uses the code-scanner screen.
        if(id == R.id.type_ci14t){ //CI setting
            data.setInstallAppType(0);
            startActivity(new Intent(getOwnActivity(),TerminalScannerActivity.class));
        }else if (id ==R.id.type_1703){
            data.setInstallAppType(2);
            data.setTerminalType("S1703");
            startActivity(new Intent(getOwnActivity(),TerminalScannerActivity.class));
        } else if (id ==R.id.type_1910){
            // S1910, S1801 and S2116 install through the Bluetooth device list instead of the
            // scanner, with install app types 3, 4 and 8.
            data.setInstallAppType(3);
            data.setTerminalType("S1910");
            startActivity(new Intent(getOwnActivity(),BlueToothListActivity.class));

        }else if (id ==R.id.type_1801){
            data.setInstallAppType(4);
            data.setTerminalType("S1801");
            startActivity(new Intent(getOwnActivity(),BlueToothListActivity.class));
        }  else if (id ==R.id.type_2116){
            data.setInstallAppType(8);
            data.setTerminalType("S2116");
            startActivity(new Intent(getOwnActivity(),BlueToothListActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults)
    {
        if(code == MY_PERMISSIONS_REQUEST_LOCATION){
            // Only the first result, the camera grant, decides between continuing and showing
            // "Permission Denied"; an empty result array counts as denied.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Both screens can open here: startInstall may start a registration screen, and
                // AutoScanDeviceActivity is then started as well when fine location is granted and
                // GPS passes the same version-gated check as the click handler.
                startInstall();
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || checkGPSIsOpen())) {
                    startActivity(new Intent(getOwnActivity(), AutoScanDeviceActivity.class));
                }
            }else{
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Requests with any other code are left to the parent fragment.
            super.onRequestPermissionsResult(code,permissions,grantResults);
        }
    }

    @Override
    public void showTerminalDetail(TerminalListdatasBean data){
        UserInfoData userInfoData = new UserInfoData(getActivity().getApplicationContext());
        // Records that the detail screen was entered from the list, stored through UserInfoData
        // with the application context.
        userInfoData.setIntoTerminalDetailType("list");

        Intent terminalSystemIntent = new Intent();
        terminalSystemIntent.setClass(getOwnActivity(), TerminalDetailActivity.class);
        Bundle bd1 = new Bundle();
        // The detail activity reads the selected item from the "detail" key, so the bean must stay
        // Parcelable.
        bd1.putParcelable("detail",data);
        terminalSystemIntent.putExtras(bd1);

        // Hides the title bar's next button on the detail screen when it is opened from this list.
        terminalSystemIntent.putExtra("titlebar_next_btn_visible", false);
        startActivity(terminalSystemIntent);
    }
}
