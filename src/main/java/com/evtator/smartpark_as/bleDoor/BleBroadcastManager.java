/*
 * Runs BLE advertising as a single shared instance. initBleAdapter looks up the system
 * BluetoothManager and adapter, and each start method then gets a BluetoothLeAdvertiser from that
 * adapter and caches it. Each start method asks BleUtil for an AdvertiseData and copies only its
 * manufacturer-specific entries into a new payload that leaves out the device name. It then starts
 * connectable, low-latency, high-power advertising with no timeout. Every start and stop call uses
 * the same mAdvCallback, which is how stopAdvertising cancels the running advertisement.
 * stopAdvertising() also drops the adapter, so initBleAdapter has to run again before the next
 * start.
 */
package com.evtator.smartpark_as.bleDoor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.Log;

import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;
import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.utils.HexUtil;

import java.util.UUID;

public class BleBroadcastManager {
    public static final int DEFAULT_SCAN_TIME = 10000;     // 默认扫描周期
    public static final String TAG="lock_mock_manager";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private BluetoothLeAdvertiser mBluetoothAdvertiser ;

    /**
     * These values feed the payload built by startAdvertising(). setMajor and setMinor narrow an
     * int to short and keep only its low 16 bits, so 70000 is stored as 4464.
     */
    private short mMajor = 10001;
    private short mMinor = 12345;
    /**
     * Kept as a positive number and negated when passed to BleUtil, so the default 59 goes in as
     * the byte -59.
     */
    private int mTxPower = 59;
    /**
     * Replaced by setUUID and also by startAdvertising(String), so it stays in effect for later
     * startAdvertising() calls.
     */
    private UUID mBleUUid = BluetoothUUID.bleServerUUID;
    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class.
     */
    private static class SingletonHolder {
        static final BleBroadcastManager instance = new BleBroadcastManager();
    }

    public static synchronized BleBroadcastManager getInstance() {
        return BleBroadcastManager.SingletonHolder.instance;
    }

    private BleBroadcastManager() {

    }

    /**
     * False before initBleAdapter runs, and false again after stopAdvertising(), which nulls the
     * adapter.
     */
    public boolean isBlueEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    private BleScanner bleScanner = BleScanner.getInstance();
    private BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig();

    public BleScanner getBleScanner() {
        return bleScanner;
    }

    public void cancelScan() {
        if (bleScanner == null) {
            BleLog.d("bleScanner == null");
            return;
        }
        BleLog.d("bleScanner.stopLeScan");
    }

    /**
     * Stores the context, then looks up the manager and the adapter only while each is still null.
     * Repeat calls just swap the context. If the system service is missing, the adapter stays
     * null, and the start methods need a non-null adapter.
     */
    public void initBleAdapter(Context context) {
        mContext = context;

        if (mBluetoothManager == null) {
            // Get BluetoothManager
            mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                BleLog.d("mBluetoothManager == null");
            }
        }
        // Also runs after stopAdvertising() has nulled the adapter, fetching it again from the
        // kept manager.
        if (mBluetoothManager != null && mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                BleLog.d("mBluetoothAdapter == null");
            }
        }
    }


    public void setMajor(int major) {
        this.mMajor = (short)major;
    }

    public void setMinor(int minor) {
        this.mMinor = (short)minor;
    }

    public void setTxPower(int txPower) {
        this.mTxPower = txPower;
    }
    public void setUUID(UUID uuID) {
        this.mBleUUid = uuID;
    }
    //广播请求mac用于生成广播的手机mac
    public void start14TGRequestMac(){

        // The advertiser is cached across calls. mBluetoothAdapter must already be set by
        // initBleAdapter, because this call sits outside the try and throws on a null adapter.
        if(mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (mBluetoothAdvertiser != null) {
            try {
                // BleUtil builds the payload. A null result skips advertising without any log.
                AdvertiseData advertiseData = BleUtil.createIBeaconAdvertiseDataForRequestMac();

                AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                        .setConnectable(true)
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTimeout(0)//0表示不断的广播
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //设置广播功率的大小
                        .build();

                boolean includeDeviceName = false;
                // Only manufacturer data is carried over and the device name is left out. This
                // keeps the packet small, since data over the size limit fails with
                // ADVERTISE_FAILED_DATA_TOO_LARGE.
                AdvertiseData.Builder builder = new AdvertiseData.Builder().setIncludeDeviceName(includeDeviceName);

                if (advertiseData != null) {
                    int size = advertiseData.getManufacturerSpecificData().size();
                    int manufacturer;
                    byte[] data;
                    // Copies each manufacturer id and its bytes from the BleUtil payload into the
                    // fresh builder, logging each one in hex. No other field of that payload is
                    // copied.
                    for (int i = 0; i < size; i++) {
                        manufacturer = advertiseData.getManufacturerSpecificData().keyAt(i);
                        data = advertiseData.getManufacturerSpecificData().get(manufacturer);
                        builder.addManufacturerData(manufacturer, data);
                        BleLog.e(" Manufacturer id:" + manufacturer + " data:" + HexUtil.formatHexString(data));
                    }
                    AdvertiseData build = builder.build();
                    // The outcome arrives later on mAdvCallback. Any exception thrown inside the
                    // try is only logged.
                    mBluetoothAdvertiser.startAdvertising(advertiseSettings, build, mAdvCallback);
                }

            } catch (Exception e) {
                Log.e(TAG, "Fail to setup BleService", e);
            }
        }
    }
    /**
     * Same flow as start14TGRequestMac, but the payload is built from the given phone string and
     * secret code.
     */
    public void startAdvertisingEncrpt(String broadcastingPhone,String secretCode) {

        if(mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (mBluetoothAdvertiser != null) {
            try {
                AdvertiseData advertiseData = BleUtil.createIBeaconAdvertiseDataForEncryptMac(broadcastingPhone,secretCode);

                AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                        .setConnectable(true)
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTimeout(0)//0表示不断的广播
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //设置广播功率的大小
                        .build();

                boolean includeDeviceName = false;
                AdvertiseData.Builder builder = new AdvertiseData.Builder().setIncludeDeviceName(includeDeviceName);

                if (advertiseData != null) {
                    int size = advertiseData.getManufacturerSpecificData().size();
                    int manufacturer;
                    byte[] data;
                    for (int i = 0; i < size; i++) {
                        manufacturer = advertiseData.getManufacturerSpecificData().keyAt(i);
                        data = advertiseData.getManufacturerSpecificData().get(manufacturer);
                        builder.addManufacturerData(manufacturer, data);
                        BleLog.e(" Manufacturer id:" + manufacturer + " data:" + HexUtil.formatHexString(data));
                    }
                    AdvertiseData build = builder.build();
                    mBluetoothAdvertiser.startAdvertising(advertiseSettings, build, mAdvCallback);
                }

            } catch (Exception e) {
                Log.e(TAG, "Fail to setup BleService", e);
            }
        }
    }

    public void startAdvertising() {

        if(mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (mBluetoothAdvertiser != null) {
            try {
                // Uses the configured UUID, major, minor and negated tx power. This method has no
                // null check on the payload, so a null result ends in the catch block and is only
                // logged.
                AdvertiseData advertiseData = BleUtil.createIBeaconAdvertiseData(mBleUUid, mMajor, mMinor, (byte) -mTxPower);

                AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                        .setConnectable(true)
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTimeout(0)//0表示不断的广播
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //设置广播功率的大小
                        .build();

                boolean includeDeviceName = false;
                AdvertiseData.Builder builder = new AdvertiseData.Builder().setIncludeDeviceName(includeDeviceName);

                int size = advertiseData.getManufacturerSpecificData().size();
                int manufacturer;
                byte[] data;
                for (int i = 0; i < size; i++) {
                    manufacturer = advertiseData.getManufacturerSpecificData().keyAt(i);
                    data = advertiseData.getManufacturerSpecificData().get(manufacturer);
                    builder.addManufacturerData(manufacturer, data);
                    BleLog.e(" Manufacturer id:" + manufacturer + " data:" + HexUtil.formatHexString(data));
                }
                AdvertiseData build = builder.build();
                mBluetoothAdvertiser.startAdvertising(advertiseSettings, build, mAdvCallback);
            } catch (Exception e) {
                Log.e(TAG, "Fail to setup BleService", e);
            }
        }
    }

    /**
     * UUID.fromString runs outside any try, so a string not in UUID form throws
     * IllegalArgumentException to the caller.
     */
    public void startAdvertising(String broadcastingPhone) {
        setUUID(UUID.fromString(broadcastingPhone));
        startAdvertising();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** the adapter of this context; the advertising timeout stays 0 (until stopped) */
    public void init(Context context, int timeout) {
        initBleAdapter(context);
    }

    /**
     * Builds settings in balanced mode with the caller's connectable flag and timeout. The start
     * methods instead use fixed low-latency settings with no timeout.
     */
    public AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        builder.setConnectable(connectable);
        builder.setTimeout(timeoutMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);

        AdvertiseSettings mAdvertiseSettings = builder.build();
        if (mAdvertiseSettings == null)
            Log.e(TAG, "mAdvertiseSettings == null");

        return mAdvertiseSettings;
    }

    /**
     * Stops through the same callback object used to start, then drops both the advertiser and the
     * adapter, so any later start needs initBleAdapter first.
     */
    public void stopAdvertising() {
        if (mBluetoothAdvertiser != null) {
            mBluetoothAdvertiser.stopAdvertising(mAdvCallback);
            mBluetoothAdvertiser = null;

        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter = null;
        }
    }
    /**
     * Stops advertising but keeps the adapter, so a start can follow without calling
     * initBleAdapter.
     */
    public void stopAdvertising(boolean saveAdapter) {
        if (mBluetoothAdvertiser != null) {
            mBluetoothAdvertiser.stopAdvertising(mAdvCallback);
            mBluetoothAdvertiser = null;

        }
    }
    /**
     * Every start and stop call shares this one instance. Android matches stopAdvertising to the
     * advertisement that was started with the same callback object.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (settingsInEffect != null) {
                Log.d( TAG,"onStartSuccess TxPowerLv="
                        + settingsInEffect.getTxPowerLevel()
                        + " mode=" + settingsInEffect.getMode()
                        + " timeout=" + settingsInEffect.getTimeout());
            } else {
                Log.d( TAG,"onStartSuccess, settingInEffect is null");
            }

        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.d( TAG,"onStartFailure errorCode=" + errorCode);

            // Only five error codes get a specific message; any other code is logged just by the
            // line above.
            if (errorCode == ADVERTISE_FAILED_DATA_TOO_LARGE) {
                Log.e( TAG,"Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                Log.e( TAG,"Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                Log.e( TAG,"Failed to start advertising as the advertising is already started");
            } else if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR) {
                Log.e( TAG,"Operation failed due to an internal error");
            } else if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                Log.e( TAG,"This feature is not supported on this platform");
            }
        }
    };
    public void initScanRule(BleScanRuleConfig bleScanRuleConfig) {
        this.bleScanRuleConfig = bleScanRuleConfig;
    }
    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }
}
