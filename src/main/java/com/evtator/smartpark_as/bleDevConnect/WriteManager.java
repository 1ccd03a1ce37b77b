/*
 * Wraps the FastBle BleManager singleton to connect to one BLE peripheral, find its service and
 * characteristics, turn on notifications and send data, reporting each outcome to
 * BleServiceObserverManager. Control runs from connect to onConnectSuccess, then an MTU request,
 * then checkCharacteristics, which caches the device, service and characteristics that
 * setNofityCharistic and both write methods later read. The UUIDs it looks for are the instance
 * fields set by resetUUIDs, so the choice has to be made before connecting. Disconnect callbacks
 * and clearCacheDevice null the cached state, after which writes return false. One busy flag
 * allows only a single write in flight.
 */
package com.evtator.smartpark_as.bleDevConnect;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.utils.HexUtil;

import java.util.List;

public class WriteManager {
    /**
     * Lock profile UUIDs. The notify and write UUIDs are the same string, so one characteristic
     * matches both lookups. All UUID strings are lowercased because checkCharacteristics compares
     * them with java.util.UUID.toString(), which prints lowercase hex.
     */
    public static String ServiceUUIDString_LOCK = "00000b0b-0000-1000-8000-00805f9b34fb".toLowerCase();
    public static String NofiyCharacteristic_LOCK = "00000b0c-0000-1000-8000-00805f9b34fb".toLowerCase();
    public static String WriteCharacteristic_LOCK = "00000b0c-0000-1000-8000-00805f9b34fb".toLowerCase();

    /**
     * PL2112 profile UUIDs. As with the lock set, service, notify and write share one value.
     */
    public static String ServiceUUIDString_PL2112 = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public static String NofiyCharacteristic_PL2112 = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public static String WriteCharacteristic_PL2112 = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();


    /**
     * UUIDs that checkCharacteristics actually searches for. They start out equal to the PL2112
     * set and are replaced by resetUUIDs. An empty notify or write string makes
     * checkCharacteristics accept a device that has only the other characteristic.
     */
    public String ServiceUUIDString = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public String NofiyCharacteristic = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();
    public String WriteCharacteristic = "00001101-0000-1000-8000-00805F9B34FB".toLowerCase();

    /**
     * Set only when checkCharacteristics finds a usable characteristic layout. Both write methods
     * return false while it is null.
     */
    public BleDevice mConnectedDevice = null;
    private BluetoothGattService mservice = null;
    private BluetoothGattCharacteristic write_characteristic = null;
    private BluetoothGattCharacteristic notify_characteristic = null;

    /**
     * True from the moment a write is handed to BleManager until its last chunk succeeds or it
     * fails. While it is set, both write methods return false at once and the caller must retry
     * later.
     */
    private boolean isWriteBusy=false;//指示写数据是否忙线中
    private static String Tag = "WriteManager";
    /**
     * Eagerly built singleton. resetUUIDs and the notify thread reach the state through
     * getInstance(), which returns this same object.
     */
    private static WriteManager instance = new WriteManager();
    /**
     * Negotiated MTU. It stays at 20 until onMtuChanged reports a value and is used to size write
     * chunks.
     */
    private int gMtu = 20;
    /**
     * Passed as the last argument of every BleManager.write call made here.
     */
    public int writeWaitIntelval= 30;
    private WriteManager(){}
    public static WriteManager getInstance(){
        return instance;
    }

    private Handler mHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BleLog.e("handleMessage " + msg.what);
            switch (msg.what){

            }
        }
    };
    /**
     * Chunk size used for split writes. An MTU above 23 loses 3 bytes, and anything else gives 20.
     * For example 183 gives 180, while 23 and the default 20 both give 20.
     */
    public int getSplitSize(){
        int writesize = gMtu;
        if (writesize > 23)writesize -= 3;
        else writesize = 20;
        return  writesize;
    }

    public void enableBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    /**
     * Hands the Application to BleManager, then turns on its logging, allows up to 7 connections
     * and sets the operation timeout to 5000.
     */
    public void init(Application app) {
        BleManager.getInstance().init(app);
        BleManager.getInstance()
                .enableLog(true)
                .setMaxConnectCount(7)
                .setOperateTimeout(5000);
    }

    /**
     * Only changes which UUIDs the next checkCharacteristics call looks for. A device that is
     * already connected keeps the characteristics it has cached.
     */
    public void resetUUIDs(boolean isPl1122) {
        Log.d(Tag, "resetUUIDs " + isPl1122);
        if(isPl1122) {
            WriteManager.getInstance().ServiceUUIDString = WriteManager.ServiceUUIDString_PL2112;
            WriteManager.getInstance().NofiyCharacteristic = WriteManager.NofiyCharacteristic_PL2112;
            WriteManager.getInstance().WriteCharacteristic = WriteManager.WriteCharacteristic_PL2112;
        }
        else {
            WriteManager.getInstance().ServiceUUIDString = WriteManager.ServiceUUIDString_LOCK;
            WriteManager.getInstance().NofiyCharacteristic = WriteManager.NofiyCharacteristic_LOCK;
            WriteManager.getInstance().WriteCharacteristic = WriteManager.WriteCharacteristic_LOCK;
        }
        Log.d(Tag, "serid:" + WriteManager.getInstance().ServiceUUIDString + "notify: " + WriteManager.getInstance().NofiyCharacteristic + "wc:" + WriteManager.getInstance().WriteCharacteristic);
    }

    /**
     * Starts a connection and drives everything after it from callbacks. Observers learn about
     * success from checkCharacteristics or from the notify callback, not from this method.
     */
    public void connect(final BleDevice bleDevice){
        BleManager.getInstance().connect(bleDevice,new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(Tag,"onStartConnect");
                // Observers are told when the connection starts. Of the two failure overloads,
                // only the one taking just an exception forwards the failure to them.
                BleServiceObserverManager.getInstance().onStartConnect();
            }
            @Override
            public void onConnectFail(BleException exception){
                Log.e(Tag, "onConnectFail");
                BleServiceObserverManager.getInstance().onConnectFail();
            }
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(Tag, "onConnectFail");
            }
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(Tag, "onConnectSuccess");
                // Asks for a 183-byte MTU before touching the characteristics. Lookup and
                // notification setup run from onMtuChanged, or with the default MTU if the
                // MTU request fails.
                BleManager.getInstance().setMtu(bleDevice, 183, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        Log.e(Tag,"onSetMTUFailure :" + exception);
                        // A failed MTU request still moves on to the characteristic lookup, with
                        // gMtu left at its old value, so chunks stay at 20 bytes.
                        checkCharacteristics(bleDevice);
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        // Stored before the lookup so that any write sent after this uses a chunk
                        // size based on the negotiated MTU.
                        gMtu = mtu;
                        Log.e(Tag,"onMtuChanged :" + gMtu);
                        checkCharacteristics(bleDevice);
                    }
                });
            }
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice disdevice, BluetoothGatt gatt, int status) {
                Log.e(Tag,"onDisConnected");
                // Clears every cached reference, so the write methods and setNofityCharistic stop
                // at their null checks until a new lookup succeeds.
                WriteManager.this.mConnectedDevice = null;
                WriteManager.this.mservice = null;
                WriteManager.this.write_characteristic = null;
                WriteManager.this.notify_characteristic = null;
                BleServiceObserverManager.getInstance().onDisConnected();
            }
        });
    }

    /**
     * Drops the cached device and characteristics, disconnects every device BleManager holds, and
     * tells observers about the disconnect itself rather than waiting for a callback.
     */
    public void clearCacheDevice(){
        mConnectedDevice = null;
        mservice = null;
        write_characteristic = null;
        notify_characteristic = null;
        BleManager.getInstance().disconnectAllDevice();
        BleServiceObserverManager.getInstance().onDisConnected();
    }

    /**
     * Searches the connected GATT for the service and characteristics named by the current UUID
     * fields, then picks one of three accepted layouts. If none applies, it disconnects and
     * reports failure.
     */
    public void checkCharacteristics(BleDevice device) {
        device.getName();
        device.getMac();
        boolean formatOk = false;

        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);
        // With no GATT it returns quietly, so observers get neither a success nor a failure from
        // this call.
        if(gatt== null)return;
        List<BluetoothGattService> services = gatt.getServices();
        for(BluetoothGattService service:services){
            if(service== null)continue;
            Log.e(Tag, "service uuid "+ service.getUuid()+ "dst:" + ServiceUUIDString );
            // If several services match, each overwrites mservice, and the last one wins. A
            // characteristic matching both UUIDs is stored in both fields.
            if(service.getUuid().toString().equals(ServiceUUIDString)) {
                mservice = service;
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Log.e(Tag, "characteristic uuid " + characteristic.getUuid());
                    if (characteristic.getUuid().toString().equals(NofiyCharacteristic)) {
                        Log.e(Tag, "found NofiyCharacteristic" + WriteCharacteristic);
                        notify_characteristic = characteristic;
                    }
                    if (characteristic.getUuid().toString().equals(WriteCharacteristic)) {
                        Log.e(Tag, "found WriteCharacteristic" + WriteCharacteristic);
                        write_characteristic = characteristic;
                    }
                }
            }
        }
        // Both characteristics present. Notifications are turned on after a one-second sleep on a
        // new thread, so the callback thread is not blocked. Success reaches observers later
        // through notifyObserverNotifySuccess in setNofityCharistic.
        if((write_characteristic != null) && (notify_characteristic != null)) {
            mConnectedDevice = device;
            formatOk = true;
            Log.e(Tag, "mConnectedDevice true");
            Thread notifyThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WriteManager.getInstance().setNofityCharistic();
                }
            };
            notifyThread.start();

        }
        else if((write_characteristic != null) && (NofiyCharacteristic.isEmpty())){
            // Write-only layout, accepted only when the notify UUID is configured as empty. There
            // is nothing to subscribe to, so success is reported right away.
            mConnectedDevice = device;
            formatOk = true;
            Log.e(Tag, "mConnectedDevice true " + "only write enable");
            BleServiceObserverManager.getInstance().onConnectSuccess();//直接回调连接成功

        }
        else if((notify_characteristic != null) && (WriteCharacteristic.isEmpty())) {
            // Notify-only layout, accepted only when the write UUID is empty. Notifications are
            // enabled after the same delay, but writes still return false because
            // write_characteristic is null.
            mConnectedDevice = device;
            formatOk = true;
            Log.e(Tag, "mConnectedDevice true "+ "only read enable");
            Thread notifyThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WriteManager.getInstance().setNofityCharistic();
                }
            };
            notifyThread.start();
        }

        // None of the three layouts applied. The link is dropped and observers are told the
        // connection failed, although mservice and any characteristic found may still be cached.
        if(formatOk == false){
            Log.e(Tag, "can not find characteristic ");
            BleManager.getInstance().disconnect(device);
            BleServiceObserverManager.getInstance().onConnectFail();
        }
    }


    /**
     * Reads mConnectedDevice and mservice, which checkCharacteristics sets before it starts the
     * thread that calls this method. Each incoming notification is logged as hex and handed to
     * BleServiceObserverManager through receiveData.
     */
    public void setNofityCharistic(){
        if(notify_characteristic==null) {
            return;
        }
        BleLog.d("setNofityCharistic:"+ notify_characteristic.getUuid().toString() );
        BleManager.getInstance().notify(
                mConnectedDevice,
                mservice.getUuid().toString(),
                notify_characteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.e(Tag, "111 onNotifySuccess");
                        // This is the only success signal observers get for layouts that include a
                        // notify characteristic. A failure here is only logged.
                        BleServiceObserverManager.getInstance().notifyObserverNotifySuccess();
                    }
                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(Tag, "onNotifyFailure"+ exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String hexData = HexUtil.formatHexString(data);
                        Log.e(Tag, "onCharacteristicChanged Len:"+data.length+"data:"+hexData);
                        receiveData(data);
                    }
                });
    }

    private void receiveData(byte[] data){
        BleServiceObserverManager.getInstance().receiveData(data);
    }


    /**
     * Same rules as writeToPeripheral, except it passes false and 0 where that method passes true
     * and the computed chunk size. A null uuid targets the cached write characteristic, while any
     * other uuid is lowercased and written in the cached service.
     */
    public boolean writeToPeripheralWithNoSplit(final byte[] packet,String uuid, boolean isNoresponse) {
        if(isWriteBusy){
            Log.d(Tag,"isWriteBusy");
            return false;//忙线中。稍后重试
        }
        if(mConnectedDevice== null) {
            Log.d(Tag, "mConnectedDevice null");
            return false;
        }
        if((write_characteristic!= null)&&(uuid==null)) {
            // A null or empty packet falls through to the final return false without marking the
            // manager busy.
            if (packet != null && packet.length > 0) {
                Log.e(Tag, "writeToPeripheral toSend:");
                printHexString(packet);
                isWriteBusy = true;
                BleManager.getInstance().write(
                        mConnectedDevice,
                        mservice.getUuid().toString(),
                        write_characteristic.getUuid().toString(),
                        packet,
                        false,0,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Log.e(Tag, "writeToPeripheral onWriteSuccess current" + current + "total " + total);
                                String strJustWrite = HexUtil.formatHexString(justWrite);
                                Log.e(Tag, "writeToPeripheral send: " + strJustWrite + " len:" + (strJustWrite.length() / 2));
                                // The busy flag and the success report wait for current to equal
                                // total, so earlier progress callbacks only log.
                                if(current == total){
                                    isWriteBusy = false;
                                    BleServiceObserverManager.getInstance().onWriteOk("");
                                }
                            }
                            @Override
                            public void onWriteFailure(BleException exception) {
                                Log.e(Tag, "writeToPeripheral onWriteFailure" + exception.toString()+ "bytes:" + HexUtil.formatHexString(packet));
                                BleServiceObserverManager.getInstance().onWriteFail();
                                isWriteBusy = false;
                            }
                        }, isNoresponse, writeWaitIntelval);
                return true;
            }
        }
        else if(uuid != null) {
            // This branch runs whenever a uuid is given, even if no write characteristic was
            // found. It does not check the packet for null or empty.
            isWriteBusy = true;
            BleManager.getInstance().write(
                    mConnectedDevice,
                    mservice.getUuid().toString(),
                    uuid.toLowerCase(),
                    packet,
                    false, 0,
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e(Tag, "writeToPeripheral onWriteSuccess current" + current + "total " + total);
                            String strJustWrite = HexUtil.formatHexString(justWrite);
                            Log.e(Tag, "writeToPeripheral send: " + strJustWrite + " len:" + (strJustWrite.length() / 2));
                            if(current == total){
                                isWriteBusy = false;
                                BleServiceObserverManager.getInstance().onWriteOk("");
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.e(Tag, "writeToPeripheral onWriteFailure" + exception.toString() + "bytes:" + packet.length);
                            BleServiceObserverManager.getInstance().onWriteFail();
                            isWriteBusy = false;
                        }
                    }, isNoresponse, writeWaitIntelval);
            return true;
        }
        return  false;
    }

    /**
     * Returns true once the write is handed to BleManager, not when it completes. The result
     * arrives later through onWriteOk or onWriteFail. It returns false when busy, when nothing is
     * connected, or when there is neither a write characteristic nor a uuid to use.
     */
    public boolean writeToPeripheral(final byte[] packet, String uuid,boolean isNoresponse) {
        if(isWriteBusy){
            return false;//忙线中。稍后重试
        }
        if(mConnectedDevice== null) return false;
        // Same formula as getSplitSize. With an MTU of 183, a 400-byte packet goes out as chunks
        // of 180, 180 and 40.
        int writesize = this.gMtu;
        if (writesize > 23)writesize -= 3;
        else writesize = 20;
        // A null uuid selects the cached write characteristic. An empty or null packet is refused
        // here and the method returns false.
        if((write_characteristic!= null)&&(uuid==null)) {
            if (packet != null && packet.length > 0) {
                Log.e(Tag, "writeToPeripheral toSend:");
                printHexString(packet);
                // Set before calling BleManager, so a second call made while this write is in
                // progress is turned away.
                isWriteBusy = true;
                BleManager.getInstance().write(
                mConnectedDevice,
                mservice.getUuid().toString(),
                write_characteristic.getUuid().toString(),
                packet,
                true,writesize,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(Tag, "writeToPeripheral onWriteSuccess current" + current + "total " + total);
                        String strJustWrite = HexUtil.formatHexString(justWrite);
                        Log.e(Tag, "writeToPeripheral send: " + strJustWrite + " len:" + (strJustWrite.length() / 2));
                        if(current == total){
                            isWriteBusy = false;
                            BleServiceObserverManager.getInstance().onWriteOk("");
                        }
                    }
                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(Tag, "writeToPeripheral onWriteFailure" + exception.toString()+ "bytes:" + HexUtil.formatHexString(packet));
                        BleServiceObserverManager.getInstance().onWriteFail();
                        // The flag is cleared after the observer is told, so a new write started
                        // from inside onWriteFail is still refused.
                        isWriteBusy = false;
                    }
                },isNoresponse,writeWaitIntelval);
                return true;
            }
        }
        else if(uuid != null) {
            // Writes to the characteristic named by uuid, lowercased to match the form used by the
            // UUID fields, inside the cached service. Chunking and busy handling are the same as
            // in the branch above.
            isWriteBusy = true;
            BleManager.getInstance().write(
                    mConnectedDevice,
                    mservice.getUuid().toString(),
                    uuid.toLowerCase(),
                    packet,
                    true,writesize,
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e(Tag, "writeToPeripheral onWriteSuccess current" + current + "total " + total);
                            String strJustWrite = HexUtil.formatHexString(justWrite);
                            Log.e(Tag, "writeToPeripheral send: " + strJustWrite + " len:" + (strJustWrite.length() / 2));
                            if(current == total){
                                isWriteBusy = false;
                                BleServiceObserverManager.getInstance().onWriteOk("");
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.e(Tag, "writeToPeripheral onWriteFailure" + exception.toString() + "bytes:" + packet.length);
                            BleServiceObserverManager.getInstance().onWriteFail();
                            isWriteBusy = false;
                        }
                    },isNoresponse,writeWaitIntelval
            );
            return true;
        }
        return  false;
    }

    /** 打印16进制数据 */
    public static void printHexString(byte[] msg) {
        // Masking each byte with 0xFF turns negative values into 0–255 before conversion. A single
        // digit gets a leading zero, so -1 prints as "ff" and 10 as "0a". The array must be
        // non-null, and callers check that before calling.
        String output = "";

        for (int i = 0; i < msg.length; i++) {
            String stmp = Integer.toHexString(msg[i] & 0xFF);
            if(stmp.length() == 1){
                stmp = "0"+stmp;
            }
            output += (stmp);
        }
        Log.e(Tag, "" + output);
    }


}
