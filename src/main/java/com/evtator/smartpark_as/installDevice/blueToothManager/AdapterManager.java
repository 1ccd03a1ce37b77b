/*
 * Keeps the list of scanned Bluetooth devices shown by a DeviceListAdapter and decides which
 * devices may appear in it. isMatchFilter admits a device only when its name matches the prefix or
 * suffix patterns of the current filterType. In CI mode it also accepts model names fetched from
 * the platform and cached in BluetoothApplication. addDevice and addBonedDevice update the signal
 * of a known name/address pair, or else insert the new device in signal order. setDeviceStatus
 * moves an entry that reaches connect status 3 to the front. getDeviceListAdapter creates the
 * backing list, so it must run before the other list methods, and updateDeviceAdapter sends change
 * notifications to the main thread.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterManager {

    public String TAG = "AdapterManager";

    /**
     * Name patterns for CI mode; isMatchFilter accepts a device whose name starts or ends with any
     * of these, for example "S1913-01" or "XX-evtator".
     */
    public static final String[]mFilterArray = new String[]{"CI","ICI", "evtator","S1913","S1915","B1913","B1915"};
    public static final String[]m1701FilterArray = new String[]{"1701","S1701","s1701"};
    public static final String[]m1801FilterArray = new String[]{"1801","S1801","s1801"};
    public static final String[]m2001FilterArray = new String[]{"2001","S2001","s2001"};
    public static final String[]m1703FilterArray = new String[]{"1703","S1703","s1703"};
    public static final String[]m1701a1801FilterArray = new String[]{"1701","S1701","s1701","1801","S1801","s1801"};
    /**
     * The single-entry S-prefixed arrays (SZK, SZS, SZM, SZB) are matched as name prefixes only,
     * while SZN for 2007_C and the numeric model arrays also match as suffixes.
     */
    public static final String[]m1910FilterArray = new String[]{"SZK"};
    public static final String[]m1912FilterArray = new String[]{"SZS"};

    public static final String[]m1907_3FilterArray = new String[]{"SZM"};
    public static final String[]m2007_CFilterArray = new String[]{"SZN"};


    public static final String[]m1909FilterArray = new String[]{"1909","s1909","S1909"};
    public static final String[]m2116FilterArray = new String[]{"2116","s2116","S2116"};
    public static final String[]m2112FilterArray = new String[]{"PL2112","Pl2112","pL2112","pl2112"};
    public static final String[]m1911FilterArray = new String[]{"1911","s1911","S1911"};
    public static final String []m1907_BFilterArray = new String []{"SZB"};


    /**
     * Host read from a string resource once, when the class is first loaded.
     */
    public static String PlatFormUrl = BaseApplication.getInstance().getString(R.string.remote_platform_host);
    String getPlatFormUrl(){
        // Builds a plain http query URL on that host with the fixed parameter brc=1.
        return "http://" + PlatFormUrl + "/easyad/cmd/client" + "/terminalmode/query/list.htm" + "?brc="+"1";
    }

    public static final int FILTER_TYPE_All = 0;
    public static final int FILTER_TYPE_CI = 1;
    public static final int FILTER_TYPE_1701 = 2;
    public static final int FILTER_TYPE_1703 = 3;
    public static final int FILTER_TYPE_1801 = 4;
    public static final int FILTER_TYPE_1701_1801 = 6;
    public static final int FILTER_TYPE_1910 = 7;
    public static final int FILTER_TYPE_1912 = 8;

    public static final int FILTER_TYPE_1907_3 = 9;
    public static final int FILTER_TYPE_1907_B = 13;
    public static final int FILTER_TYPE_1909 = 10;
    public static final int FILTER_TYPE_2116 = 11;
    public static final int FILTER_TYPE_1911_B = 12;
    public static final int FILTER_TYPE_2001 = 14;
    public static final int FILTER_TYPE_2007_C = 15;

    /**
     * Chooses which pattern array isMatchFilter applies; it starts in CI mode and is public so
     * callers can switch it before devices are added.
     */
    public int filterType = FILTER_TYPE_CI;

    /**
     * Created only by getDeviceListAdapter; until then it is null, and methods that iterate it
     * without a null check will throw.
     */
    private List<BluetoothDeviceNew>mDeviceList ;
    private DeviceListAdapter mDeviceListAdapter;
    private Context mContext;

    private Handler mainHandler;

    /**
     * May be replaced by the list object held in BluetoothApplication, so after getBrcList the two
     * can share one instance.
     */
    private List<String> mBrcRemoteList = new ArrayList<String>();


    public AdapterManager(Context context){
        mContext = context;
        // Starts loading the remote model names at construction, so CI filtering may not include
        // them until the request completes.
        getBrcList();
    }

    public void getBrcList(){
        List<String> getList = BluetoothApplication.getInstance().getmBrcRemoteList();
        // A non-empty cached list is reused as is and no request is sent; an empty cache triggers
        // a new fetch.
        if (!getList.isEmpty()){
            mBrcRemoteList = getList;
            return;
        }

        String mUrl = getPlatFormUrl();
        NetWorkManager.get(mUrl, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    JSONObject response = new JSONObject(json);
                    int code = response.getInt("code");
                    // Only response code 0 replaces the list; any other code leaves the previous
                    // names in place.
                    if (code == 0) {//success
                        mBrcRemoteList.clear();
                        JSONArray datas = response.optJSONArray("datas");
                        int len = datas.length();
                        for (int index = 0; index < len; index++) {
                            JSONObject obj = (JSONObject) datas.get(index);
                            Integer brc = obj.optInt("brc");
                            String item = obj.optString("terModeName");
                            // Only non-empty terModeName values are kept, so entries without a
                            // name never become match patterns.
                            if (!item.isEmpty()){
                                mBrcRemoteList.add(item);
                            }
                        }
                        Log.i(TAG,"mBrcRemoteList len:"+mBrcRemoteList.size());
                        // Stores the list in the application singleton, so later AdapterManager
                        // instances skip the network request.
                        BluetoothApplication.getInstance().setmBrcRemoteList(mBrcRemoteList);
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
              Log.w(TAG, "onErrorResponse" + error.getLocalizedMessage());
            }
        });

    }

    public void updateItemSSID(BluetoothDeviceNew device){
        if (device != null){
            // Readings outside the open range -100 to 0 are ignored, so 0 or -100 never overwrite
            // a stored value.
            if (device.rssi < 0 && device.rssi >-100){
                Iterator it = mDeviceList.iterator();
                while(it.hasNext()){
                    BluetoothDeviceNew dev = (BluetoothDeviceNew)it.next();
                    String name = dev.getName();
                    String add = dev.getAddress();

                    String newName = device.getName();
                    String newAdd = device.getAddress();
                    // Matches on both name and address; the stored RSSI is updated in place and
                    // the list is not re-sorted.
                    if (name.equals(newName) && add.equals(newAdd)){
                        dev.rssi = device.rssi;
                        break;
                    }//if name

                }//while
            }//if rssi
        }//if
    }

    public void addItemSortBySSID(BluetoothDeviceNew device){
        //list is sort by SSID, from big to small
        //connected BLE will first put on the list
        getConnectedDevice();
        int i = 0;
        Iterator it = mDeviceList.iterator();
        while(it.hasNext()){
            BluetoothDeviceNew dev = (BluetoothDeviceNew)it.next();
            // Entries with no TouchObject, or with status 3, are never insertion points, so the
            // new device always lands after them. Example: for [A(status 3), B(-60), C(-80)], a
            // device at -70 skips A, fails at B (-70 < -60), and goes in before C.
            if ((dev.mTObj != null) && (dev.mTObj.mConnectStatus != 3)){
                if (device.getRSSI() >= dev.getRSSI()){
                    // The loop breaks right after this insert, so the iterator is never advanced
                    // after the list changes.
                    mDeviceList.add(i, device);
                    break;
                }
            }
            i++;
        }//while
        // i reaches the size only when nothing was inserted; after an insert the list has grown,
        // so i is always smaller and the device is not added twice.
        if (i == mDeviceList.size()){
            mDeviceList.add(device);
        }
    }


    public DeviceListAdapter getDeviceListAdapter() {
        if (mDeviceListAdapter == null) {
            mDeviceList = new ArrayList<BluetoothDeviceNew>();
            mDeviceListAdapter = new DeviceListAdapter(mContext, mDeviceList, R.layout.device_list_item);
        }
        return mDeviceListAdapter;
    }

    public void setDeviceStatus(TouchObject tObj){
        Iterator it = mDeviceList.iterator();
        int i = 0;
        while(it.hasNext()){
            BluetoothDeviceNew dev = (BluetoothDeviceNew)it.next();
            if (dev.mTObj != null && dev.mTObj.mConnectDevice != null) {
                // Copies the status to every entry with the same connect device until one reaches
                // status 3, where the loop stops with i at that entry.
                if (dev.mTObj.mConnectDevice.equals(tObj.mConnectDevice)) {
                    dev.mTObj.mConnectStatus = tObj.mConnectStatus;
                    if (dev.mTObj.mConnectStatus == 3){
                        break;
                    }
                }
            }
            i++;
        }//while
        // i is smaller than the size only if the loop broke, so only an entry whose status became
        // 3 is moved to the front; otherwise the order is unchanged.
        if (i < mDeviceList.size()){
            BluetoothDeviceNew dev = mDeviceList.remove(i);
            mDeviceList.add(0, dev);
        }
    }

    /**
     * Returns the connect device of the first entry with status 3, or null if none has it.
     */
    public String getConnectedDevice(){
        Iterator it = mDeviceList.iterator();
        while(it.hasNext()){
            BluetoothDeviceNew dev = (BluetoothDeviceNew)it.next();
            if (dev.mTObj != null) {
                if (dev.mTObj.mConnectDevice != null) {
                    if (dev.mTObj.mConnectStatus == 3) {
                        return dev.mTObj.mConnectDevice;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isMainLoop(){
        return Looper.getMainLooper() == Looper.myLooper();
    }


    public void updateDeviceAdapter(){

        // Adapter notifications must run on the UI thread, so calls from other threads are posted
        // through a Handler on the context's main looper.
        if (isMainLoop()){

            if (mDeviceListAdapter != null)
               mDeviceListAdapter.notifyDataSetChanged();

        } else{

            // The Handler is created lazily on the first call from a background thread and reused
            // afterwards.
            if (mainHandler == null)
                mainHandler = new Handler(mContext.getMainLooper());

            mainHandler.post(new  Runnable() {
                @Override
                public void run() {
                    if (mDeviceListAdapter != null)
                       mDeviceListAdapter.notifyDataSetChanged();

                }
            });

        }

    }


    public void clearDevice(){
        if (mDeviceList != null)
            mDeviceList.clear();
    }

    public boolean mycontains(Object object) {
        // A null or empty list always reports false, so a device is then treated as new.
        if (mDeviceList == null || mDeviceList.isEmpty()) return false;

        if ((object instanceof BluetoothDeviceNew)) {
            BluetoothDeviceNew testDevice = (BluetoothDeviceNew)object;
            String name = testDevice.getName();
            String add = testDevice.getAddress();
            Iterator it = mDeviceList.iterator();
            while(it.hasNext()){
                BluetoothDeviceNew dev = (BluetoothDeviceNew)it.next();
                // A device with a null name never matches, so such devices are never reported as
                // already listed.
                if ( name != null && name.equals(dev.getName()) && add.equals(dev.getAddress()) ){
                    return true;
                }//if name
            }//while
        }

        return false;
    }


    private boolean isMatchFilter(BluetoothDeviceNew device){
       // Every branch also requires a non-null device name, so an unnamed device is rejected under
       // any filter type.
       if (device == null)
           return false;
        if (mFilterArray.length == 0)
          return true;

        if (filterType == FILTER_TYPE_CI) {
            for (String filter : mFilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    // Example: in CI mode "ICI_100" starts with "ICI" and "room-S1915" ends with
                    // "S1915", so both pass.
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
            //update from brc
            if (!mBrcRemoteList.isEmpty()) {
                // Remote model names follow the same prefix-or-suffix rule, but only in CI mode.
                for (String filter : mBrcRemoteList) {
                    if (device.mDevice != null && device.mDevice.getName() != null) {
                        if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter))
                            return true;
                    }
                }
            }
        } else if (filterType == FILTER_TYPE_1701) {
            for (String filter : m1701FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        }else if (filterType == FILTER_TYPE_1703) {
            for (String filter : m1703FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        }else if (filterType == FILTER_TYPE_1801) {
            for (String filter : m1801FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        }else if (filterType == FILTER_TYPE_1701_1801) {
            for (String filter : m1701a1801FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        }else if (filterType == FILTER_TYPE_All) {
            // FILTER_TYPE_All accepts any device that has a name, without checking patterns.
            if (device.mDevice != null && device.mDevice.getName() != null)
                return true;
        } else if (filterType == FILTER_TYPE_1910) {
            for (String filter : m1910FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    // Prefix only: "SZK12" passes but "AB-SZK" does not.
                    if (device.mDevice.getName().startsWith(filter))
                        return true;
                }
            }
        } else if (filterType == FILTER_TYPE_1912) {
            for (String filter : m1912FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) )
                        return true;
                }
            }
        } else  if (filterType == FILTER_TYPE_1907_3) {
            for (String filter : m1907_3FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) )
                        return true;
                }
            }
        } else  if (filterType == FILTER_TYPE_1907_B) {
            for (String filter : m1907_BFilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) )
                        return true;
                }
            }
        } else  if (filterType == FILTER_TYPE_1911_B) {
            for (String filter : m1911FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) )
                        return true;
                }
            }
        } else if (filterType == FILTER_TYPE_1909) {
            for (String filter : m1909FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        } else if (filterType == FILTER_TYPE_2116) {
            // Example: in 2116 mode "Lock-S2116" passes by suffix and "2116A" by prefix.
            for (String filter : m2116FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        } else if (filterType == FILTER_TYPE_2001) {
            for (String filter : m2001FilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        } else  if (filterType == FILTER_TYPE_2007_C) {
            for (String filter : m2007_CFilterArray ) {
                if (device.mDevice != null && device.mDevice.getName() != null) {
                    if (device.mDevice.getName().startsWith(filter) || device.mDevice.getName().endsWith(filter) )
                        return true;
                }
            }
        }
        // A filterType with no branch above rejects every device.
        return false;
    }

    /**
     * Unlike addDevice this does not check that the list exists, so getDeviceListAdapter must have
     * been called first.
     */
    public void addBonedDevice(BluetoothDeviceNew addtem){
        if ( addtem != null && isMatchFilter(addtem) ){
            if (mycontains(addtem)){
                updateItemSSID(addtem);
                return;
            }
            addItemSortBySSID(addtem);
        }
    }

    public void addDevice(BluetoothDeviceNew addtem){

        // A device already listed under the same name and address only has its signal strength
        // refreshed; otherwise it is inserted in signal order.
        if (addtem != null && isMatchFilter(addtem)) {
            if (mycontains(addtem)){
                updateItemSSID(addtem);
                return;
            }

            // Insertion is skipped while the list has not been created by getDeviceListAdapter.
            if (mDeviceList != null) {
                addItemSortBySSID(addtem);
            }
        }

    }

    public void changeDevice(int location, BluetoothDeviceNew addtem){
        if(addtem != null){
            if(mDeviceList != null){
                // location must be an existing index, or remove throws IndexOutOfBoundsException;
                // the replacement keeps the position.
                mDeviceList.remove(location);
                mDeviceList.add(location, addtem);
            }
        }
    }

    public List<BluetoothDeviceNew> getDeviceList() {
            // Returns the internal list itself, not a copy, so changes made through it affect what
            // the adapter is built on.
            return mDeviceList;
    }

}
