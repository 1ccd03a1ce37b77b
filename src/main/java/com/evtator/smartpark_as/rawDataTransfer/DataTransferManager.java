/*
 * Runs one raw-data session with a single BLE door terminal, identified by MAC: it scans, reads
 * version data from the terminal's advertisement, connects only when there is work, and relays
 * data between the terminal and a web server. startDataTransfer moves the shared BLE manager's
 * other listeners aside and starts a scan. The scan listener decides from the advertisement
 * whether to upload card records, push server commands, or stop. After a connect, notify-success,
 * receive and write-ok callbacks move the session along, using the last command sent and the flags
 * set during the scan. One main-looper watchdog timer is re-armed at each step, and exit tears
 * everything down and returns the moved listeners.
 */
package com.evtator.smartpark_as.rawDataTransfer;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.BleLog;
import com.clj.fastble.utils.HexUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evtator.smartBleDoor.rawDataTransfer.TerminalVersionInfo;
import com.evtator.smartpark_as.bleDevConnect.BleNearDevice;
import com.evtator.smartpark_as.bleDevConnect.BleServiceObserver;
import com.evtator.smartpark_as.bleDevConnect.BleServiceObserverManager;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.bleDevConnect.IBleManagerListener;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.bleDevConnect.WriteManager;
import com.evtator.smartpark_as.bleDoor.BleDoorManager;
import com.evtator.smartpark_as.bleDoor.DeviceUtils;
import com.evtator.smartpark_as.bleDoor.WhitelistDataBeanData;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager;
import com.evtator.smartpark_as.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the whole app, and isRunning stops a second session from starting until exit
 * has run.
 */
public class DataTransferManager {
    private String Tag = "DataTransferManager";

    /**
     * No step posts this message, and its handler case does nothing.
     */
    private static final int MSG_SCAN_DOOR = 102;
    /**
     * Watchdog message: whenever it is delivered, the session exits.
     */
    private static final int MSG_CMD_HEARTBIT = 103;

    /**
     * Holds the last command sent to the terminal, so a bare sync byte from the terminal can be
     * matched to the step it acknowledges.
     */
    public enum CMD_STATUS {
        IDLE,
        SCAN_ALL,
        CONNECT,
        SENDQUERYVERSION,
        SENDQUERYRECORDS,
        SENDCONFIRMRECORDS,
        SENDPLATFORMDATA,
    }

    /**
     * Assigned to the write manager's fields of the same names in connectForDev, just before each
     * connect.
     */
    public static String ServiceUUIDString = "00000000-000F-000E-000E-000000000000".toLowerCase();
    public static String NofiyCharacteristic = "00000000-000E-000E-000E-000000000000".toLowerCase();
    public static String WriteCharacteristic = "00000000-000E-000E-000E-000000000000".toLowerCase();

    /**
     * Target MAC for the session: adverts are handled only when their MAC equals this string
     * exactly, so null matches nothing.
     */
    private String m_needTransferMac;

    /**
     * Set when the advert's record flag is nonzero; onConnnected reads it once and clears it.
     */
    private boolean needPushRecords = false;
    /**
     * Set when the terminal's versions differ from the whitelist entry or its clock has drifted;
     * the first report of terminal data to the server clears it.
     */
    private boolean needUpdateVersions = false;
    /**
     * Required by reportRawDatas; set on connect or on the report-only path, and cleared by
     * procDisconnect.
     */
    private String devMac;
    /**
     * Hex text sent to the server: the advert data without its first two bytes, or the full
     * reassembled response frame when card records are uploaded.
     */
    private String versionBroadcastStr = null;
    private CMD_STATUS ota_cmd_status = CMD_STATUS.IDLE;
    private List<BleNearDevice> nearDevices = new ArrayList<>();

    /**
     * Position of the next server command to send; it is reset to 0 each time a new queue is
     * stored.
     */
    private int cmdQuenuIndex = 0;
    private List<String> cmdQueue = new ArrayList<>();

    /**
     * State for reassembling a multi-packet reply: the CRC and packet count from the 3-byte
     * header, the last 1-based packet index accepted, and the payload collected so far.
     */
    int revRawDataCrc8 = 0;
    int revRawDataTotalPacket = 0;
    int revRawDataCurPacket = 0;
    byte[] revRawData = null;

    /**
     * Filled by parseCmdVersionResponse from the advert data and then compared with the whitelist
     * entry.
     */
    TerminalVersionInfo terminalVersionInfo;

    /**
     * Set by initBleScan and cleared by exit; server callbacks check it and drop responses that
     * arrive after the session has ended.
     */
    public boolean isRunning = false;

    /**
     * Set when the server has accepted a report; exit clears it.
     */
    public boolean needUpdateWhiteList = false;

    /**
     * Packets still waiting to be written for the current command; onWriteOk takes the next one
     * and drops the task when none is left.
     */
    private SingleDataSplit curSendTask;

    /**
     * Holds the listeners taken from the shared BLE manager while a session runs.
     */
    private List<IBleManagerListener> m_bleManagerListeners = new ArrayList<>();
    private static DataTransferManager mInstantManager;
    private DataTransferManager(){
    }
    /**
     * Creates the instance lazily on first call, checking again inside the class lock so that
     * concurrent first calls create only one.
     */
    public static DataTransferManager getInstance(){
        if(mInstantManager==null){
            synchronized(DataTransferManager.class) {
                if(mInstantManager==null){
                    mInstantManager = new DataTransferManager();
                }
            }
        }
        return mInstantManager;
    }

    /**
     * Does nothing when a session is already running or when mac is null; otherwise the order is:
     * store the target, move the other listeners aside, then scan, which adds this class's own
     * listener last so that it is not moved.
     */
    public void startDataTransfer(String mac){
        if(isRunning){
            Log.d(Tag, "DataTransferManager is running");
            return;
        }

        if(mac!=null){
            m_needTransferMac = mac;

            pauseOtherEvtatorBleManagerListener();

            initBleScan();
        }
    }

    /**
     * Moves every listener out of the shared manager's list into m_bleManagerListeners, so that
     * only this class reacts to BLE events during the session.
     */
    private void pauseOtherEvtatorBleManagerListener(){
        List<IBleManagerListener> listeners = EvtatorBleManager.getInstance().getBleManagerListenerList();
        if(listeners!=null && listeners.size()>0){
            Iterator<IBleManagerListener> iterator = listeners.iterator();
            while(iterator.hasNext()){
                IBleManagerListener listener = iterator.next();
                m_bleManagerListeners.add(listener);
                // the manager's list is copy-on-write: its iterator can't remove
                listeners.remove(listener);
            }
        }
    }

    /**
     * Re-adds each saved listener to the shared manager and empties the local list; if the shared
     * list is null, the saved listeners stay where they are.
     */
    private void resumeOtherEvtatorBleManagerListener(){
        List<IBleManagerListener> listeners = EvtatorBleManager.getInstance().getBleManagerListenerList();
        if(listeners!=null && m_bleManagerListeners.size()>0){
            Iterator<IBleManagerListener> iterator = m_bleManagerListeners.iterator();
            while(iterator.hasNext()){
                EvtatorBleManager.getInstance().addBleManagerListener(iterator.next());
                iterator.remove();
            }
        }
    }

    /**
     * Ends the session from any step. The service observer and the watchdog go first, so no
     * further callback or timeout re-enters this method mid-teardown. The shared manager's mode
     * and listeners are restored last.
     */
    public void exit(String reason){
        BleServiceObserverManager.getInstance().deleteObserver(bleServiceObserver);
        stopHeartBitTimer();
        WriteManager.getInstance().clearCacheDevice();

        // Clears devMac, so a late reportRawDatas call finds it null.
        procDisconnect();
        deInitBleScan();

        needUpdateWhiteList = false;
        m_needTransferMac = null;

        isRunning = false;
        // Returns the shared scanner to its normal mode, since scanAll had switched it to
        // raw-transfer mode.
        EvtatorBleManager.getInstance().setScanMode(EvtatorBleManager.ScanMode.OPENDOOR);

        resumeOtherEvtatorBleManagerListener();
    }

    /**
     * Removes the scan listener and clears the per-device flags, so a later session starts from
     * nothing.
     */
    private void deInitBleScan(){
        Log.d(Tag, "deInitBleScan");
        EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
        needPushRecords = false;
        needUpdateVersions = false;
        versionBroadcastStr = null;
    }

    /**
     * Marks the session running only after scanning has been set up.
     */
    public void initBleScan(){
        Log.d(Tag, "initBleScan");
        scanAll();

        isRunning = true;
    }

    /**
     * If the shared manager is idle, it is started in raw-transfer mode; otherwise only its mode
     * is switched, so a running scan is not restarted.
     */
    private void scanAll(){
        Log.d(Tag, "scanOTA");
        if(EvtatorBleManager.getInstance().isScanning==false){
            EvtatorBleManager.getInstance().startBle(EvtatorBleManager.ScanMode.TRANSRAW);
        }else{
            EvtatorBleManager.getInstance().setScanMode(EvtatorBleManager.ScanMode.TRANSRAW);
        }
        ota_cmd_status = CMD_STATUS.SCAN_ALL;
        EvtatorBleManager.getInstance().addBleManagerListener(bleManagerListener);
        // If no matching advert leads to a connect or an exit within 3 seconds, the watchdog ends
        // the session.
        startHeartBitTimer(3);
    }

    /**
     * Returns false and changes nothing for a null device. Otherwise it sets the UUIDs on the
     * write manager before connecting, then registers the observer that drives the rest of the
     * session.
     */
    public boolean connectForDev(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            BleLog.d("connectDev bleDevice == null");
            return false;
        }
        WriteManager.getInstance().ServiceUUIDString = ServiceUUIDString;
        WriteManager.getInstance().NofiyCharacteristic = NofiyCharacteristic;
        WriteManager.getInstance().WriteCharacteristic = WriteCharacteristic;
        ota_cmd_status = CMD_STATUS.CONNECT;
        BleDevice bleDevice = new BleDevice(bluetoothDevice);
        WriteManager.getInstance().connect(bleDevice);
        BleServiceObserverManager.getInstance().addObserver(bleServiceObserver);

        devMac = bleDevice.getMac();
        return true;
    }

    /**
     * Posts the terminal data to the server and passes the parsed reply to listener. If
     * versionBroadcastStr or devMac is missing, it ends the session at once and the listener is
     * never called.
     */
    void reportRawDatas(IReportListener listener){
        if(versionBroadcastStr!=null && devMac!=null){
            // Gives the HTTP round trip 5 seconds before the watchdog ends the session.
            startHeartBitTimer(5);

            String url = HttpUtil.makeTerminalReportUrl(devMac, versionBroadcastStr);
            Log.d(Tag, "reportRawDatas url:" + url);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String content = new String(responseBody);
                        JSONObject object = new JSONObject(content);
                        // getInt and getString throw when "code" or "msg" is missing, and that
                        // lands in the failure branch below.
                        int code = object.getInt("code");
                        object.getString("msg");
                        if(code==0) {
                            Log.d(Tag, "reportRawDatas success!!!");
                            JSONObject dataObj;
                            // A missing "datas" object also throws; a missing "data" array inside
                            // it is not an error and yields success with an empty command list.
                            dataObj = object.getJSONObject("datas");

                            ArrayList<String> parsedCmd = new ArrayList<>();
                            if(dataObj!=null) {
                                // Each array element becomes one command as its string form, for
                                // example a JSON string "aa0100..." is added as-is; null elements
                                // are skipped.
                                JSONArray dataArrays = dataObj.optJSONArray("data");
                                if (dataArrays != null){
                                    for (int i=0; i<dataArrays.length(); i++){
                                        Object obj = dataArrays.get(i);
                                        if(obj!=null) {
                                            String str = obj.toString();
                                            Log.d(Tag, "Add :" + str);
                                            parsedCmd.add(str);
                                        }
                                    }
                                }
                            }
                            if(listener!=null)
                                listener.callBack(true, parsedCmd);
                        }else{
                            Log.d(Tag, "reportRawDatas code -1!!!" + content);
                            if(listener!=null)
                                listener.callBack(false, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listener!=null)
                            listener.callBack(false, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(Tag, "reportRawDatas onFailure");
                    if(listener!=null)
                        listener.callBack(false, null);
                }
            });

        }else{
            // Both missing values are logged separately before the session is ended.
            if(versionBroadcastStr==null) {
                Log.d(Tag, "versionBroadcastStr null!!");
            }
            if(devMac==null) {
                Log.d(Tag, "devMac null!!");
            }
            exit(null);
        }
    }

    /**
     * Splits the hex command into chunks of the write manager's split size and writes only the
     * first chunk here. Each later chunk is written from onWriteOk after the previous write
     * succeeds.
     */
    void createSingleSendTask(String cmd){
        int packSize = WriteManager.getInstance().getSplitSize();

        SingleDataSplit task = new SingleDataSplit();
        task.splitWrite(HexUtil.hexStringToBytes(cmd), packSize);

        curSendTask = task;
		// If the command produced no chunk, nothing is written and only the watchdog below runs.
		byte[] data = curSendTask.getPackData();
		if(data!=null){
			// The first write is sent 10 ms later on the main looper instead of from inside the
			// current callback.
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					WriteManager.getInstance().writeToPeripheralWithNoSplit(data, null, false);
				}
			}, 10);
		}

        // Gives the terminal 2 seconds to accept the write or answer before the session ends.
        startHeartBitTimer(2);
    }

    /**
     * Sends command 9 with no data; the state is set after the task is created, ready for the
     * terminal's reply.
     */
    void sendQueryVersion(){
        String dataStr = sendCmdData(9, null);
        createSingleSendTask(dataStr);

        ota_cmd_status = CMD_STATUS.SENDQUERYVERSION;
    }

    /**
     * Sends command 10 with no data; the reassembled reply is handled by parseResponseData, and a
     * bare sync byte in this state is only logged.
     */
    void sendQueryCardRecords(){
        String dataStr = sendCmdData(10, null);
        createSingleSendTask(dataStr);

        ota_cmd_status = CMD_STATUS.SENDQUERYRECORDS;
    }

    /**
     * Sends command 11 with data byte 00 when the server accepted the records and 01 when it did
     * not; a later sync byte in this state moves on to the version report or ends the session.
     */
    void sendConfirmCardRecords(boolean confirm){
        String cmdDataStr = null;
        if(confirm){
            Log.d(Tag, "sendConfirmCardRecords true");
            cmdDataStr = sendCmdData(11, "00");
        }else{
            Log.d(Tag, "sendConfirmCardRecords false");
            cmdDataStr = sendCmdData(11, "01");
        }

        createSingleSendTask(cmdDataStr);

        ota_cmd_status = CMD_STATUS.SENDCONFIRMRECORDS;
    }

    /**
     * Returns the command at cmdQuenuIndex and advances the index. It returns null for an empty
     * list or once the index passes the end, for example after all 3 of 3 commands have been
     * taken.
     */
    String pickCmdQueueData(){
        String result = null;
        if(cmdQueue!=null && cmdQueue.size()>0){
            if(cmdQuenuIndex<0 || cmdQuenuIndex>cmdQueue.size()-1){
                return null;
            }
            result = cmdQueue.get(cmdQuenuIndex);
            cmdQuenuIndex++;
        }
        return result;
    }

    /**
     * Returns false when the queue is exhausted; the callers treat that as "everything sent" and
     * end the session.
     */
    boolean sendPlatformDatas(){
        String cmdStr = pickCmdQueueData();
        if(cmdStr!=null) {
            createSingleSendTask(cmdStr);

            ota_cmd_status = CMD_STATUS.SENDPLATFORMDATA;
            return true;
        }else{
            Log.d(Tag, "sendPlatformDatas find null!");
            return false;
        }
    }

    /**
     * cmd : 命令 长度为1个字节
     * dataStr : hex字符串格式的数据
     * 格式为：aa + 长度（2字节，低位在前，为cmd与data的字节数） + cmd + data + crc
     */
    String sendCmdData(int cmd, String dataStr) {
        // Worked example: cmd 11 with data "00" gives body "0b00" and length 2, so the frame is
        // "aa" "0200" "0b00" plus the CRC byte. Cmd 9 with no data gives "aa" "0100" "09" plus the
        // CRC byte.
        BleLog.d("sendCmdData");
        StringBuffer tempSB = new StringBuffer();
        tempSB.append(String.format("%02x", cmd));

        // When data is absent, the length counts only the command byte; otherwise it counts the
        // command and data bytes from the hex text, two digits per byte.
        int remainLen = 1;
        if(dataStr!=null && !dataStr.isEmpty()){
            tempSB.append(dataStr);
            remainLen = tempSB.length()/2;
        }

        //计算CRC
        byte[] crcArrays = HexUtil.hexStringToBytes(tempSB.toString());
        // The CRC covers only the command and data bytes, not the aa header or the length field.
        byte crc_value = DataUtil.CRC_Table(crcArrays);

        //计算发送数据的长度，单位：byte
        long len = remainLen;
        //位运算，分别取长度的低8位和高8位
        int len_l_byte = (int) ((len) & 0xff);
        // Keeps bits 8 to 15 still in place; the shift in the format call moves them down. For
        // example, a length of 300 (0x012c) is written as "2c01".
        int len_l_byte_byte = (int) ((len) & 0xff00);
        //低字节在前，高字节右移8位在后
        String tempLen = String.format("%02x%02x", len_l_byte, (len_l_byte_byte) >> 8);

        // Appends the CRC byte as two hex digits after the body in the same buffer.
        StringBuffer sendBuffer = tempSB.append(String.format("%02x", crc_value));
        StringBuffer crcSendBuffer = new StringBuffer();
        crcSendBuffer.append("aa");
        crcSendBuffer.append(tempLen);
        crcSendBuffer.append(sendBuffer.toString());

        String hexString = crcSendBuffer.toString();
        Log.d(Tag, "sendCmdData :" + hexString);

        return hexString;
    }

    /**
     * Reads the frame reassembled in revRawData, which is set before this is called: byte 0 is the
     * aa header, bytes 1 and 2 hold the length with the low byte first, and byte 3 is the command.
     */
    void parseResponseData(){
        int head, cmd, lenData;
        if(revRawData.length>3){
            head = DataUtil.byteToInt(revRawData[0]);
            lenData = (DataUtil.byteToInt(revRawData[1]) | DataUtil.byteToInt(revRawData[2]) << 8);
            cmd = DataUtil.byteToInt(revRawData[3]);

            String debugStr = HexUtil.formatHexString(revRawData);
            Log.d(Tag, "parseResponseData ：" + debugStr);
            if(head==0xaa){
                // Commands 129 and 138 carry card records. A frame shorter than 20 bytes is
                // treated as holding no records and goes to the same path as a CRC failure.
                if(cmd==129 || cmd==138){
                    if(revRawData.length<20){
                        Log.d(Tag, "无上报刷卡记录");
                        onCardRecordRevErr();
                    }else{
                        // Assumes one command byte plus 20 bytes per record; for example, lenData
                        // 41 gives 2 records. The count is only logged.
                        int records = (lenData - 1)/20;
                        Log.d(Tag, "上报刷卡记录 :" + records);
                        if(devMac!=null){
                            // The server receives the whole reassembled frame as hex text, header
                            // and CRC included.
                            versionBroadcastStr = debugStr;
                            // The terminal gets the server's verdict as a confirm command, sent 10
                            // ms after the HTTP callback returns.
                            reportRawDatas(new IReportListener() {
                                @Override
                                public void callBack(boolean success, ArrayList<String> cmdQueue) {
                                    if(isRunning==false){
                                        Log.d(Tag, "isRunning false");
                                        return;
                                    }

                                    if(success){
                                        mHander.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendConfirmCardRecords(true);
                                            }
                                        }, 10);
                                    }else{
                                        mHander.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendConfirmCardRecords(false);
                                            }
                                        }, 10);
                                    }
                                }
                            });
                        }else{
                            Log.d(Tag, "devMac == null");
                        }

                    }
                }else if(cmd==137){
                    Log.d(Tag, "回应当前版本号");
                }
            }
        }
    }

    /**
     * Parses version fields from the advert's data bytes into terminalVersionInfo and returns
     * false when the data is too short or byte 5 is not command 137.
     */
    boolean parseCmdVersionResponse(byte[] revRawData){
        String str = HexUtil.formatHexString(revRawData);
        // Requires at least 58 characters of hex text, which is 29 bytes at two digits each, so
        // every offset read below, up to byte 24, exists.
        if(30*2-2>str.length()){
            Log.d(Tag, "len not match!");
            return false;
        }
        int cmd = DataUtil.byteToInt(revRawData[5]);
        if(cmd==137){
            // Drops the first two bytes (four hex digits) and keeps the rest as the text reported
            // to the server.
            versionBroadcastStr = str.substring(4);
            long tv_wlist, tv_model, tv_time;
            // Three 4-byte values read with the low byte first, at offsets 6, 10 and 14, which the
            // scan listener compares with the whitelist entry.
            tv_wlist = UpgradeManager.bytes2IntLittle(revRawData, 6);
            tv_time = UpgradeManager.bytes2IntLittle(revRawData, 10);
            tv_model = UpgradeManager.bytes2IntLittle(revRawData, 14);

            int yy, mm, dd, hh, mi, ss;
            // Six single bytes at offsets 18 to 23 form the terminal clock, with the year stored
            // as an offset from 2000; for example, 0x18 becomes 2024.
            yy = DataUtil.byteToInt(revRawData[18])+2000;
            mm = DataUtil.byteToInt(revRawData[19]);
            dd = DataUtil.byteToInt(revRawData[20]);
            hh = DataUtil.byteToInt(revRawData[21]);
            mi = DataUtil.byteToInt(revRawData[22]);
            ss = DataUtil.byteToInt(revRawData[23]);

            String fullTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, mi, ss);

            // Any nonzero value at offset 24 means the terminal holds records to upload.
            int hasReocrds = DataUtil.byteToInt(revRawData[24]);

            terminalVersionInfo = new TerminalVersionInfo();
            terminalVersionInfo.wlistV = tv_wlist;
            terminalVersionInfo.timeV = tv_time;
            terminalVersionInfo.modelTV = tv_model;
            terminalVersionInfo.fullTimeStr = fullTime;
            terminalVersionInfo.hasRecord = (hasReocrds!=0)?true:false;
        }else{
            return false;
        }
        return true;
    }

    /**
     * Called once per server report with the outcome and the command list, which is null on
     * failure.
     */
    interface IReportListener{
        public void callBack(boolean success, ArrayList<String> cmdQueue);
    }

    /**
     * Runs once notifications are enabled. Records take priority over versions: when both are
     * pending, the version report waits until the records have been confirmed, through syncByteRev
     * or onCardRecordRevErr.
     */
    private void onConnnected(){
        startHeartBitTimer(3);

        if(needPushRecords){
            sendQueryCardRecords();
            needPushRecords = false;
        }else if(needUpdateVersions){
            // Stores the server's commands and starts sending them. The session ends when the
            // report fails or returns no commands.
            reportRawDatas(new IReportListener() {
                @Override
                public void callBack(boolean success, ArrayList<String> cmdQueue) {
                    Log.d(Tag, "reportRawDatas:" + success);

                    if(isRunning==false){
                        Log.d(Tag, "isRunning false");
                        return;
                    }

                    if(success && cmdQueue!=null && cmdQueue.size()>0) {
                        DataTransferManager.this.cmdQueue = cmdQueue;
                        cmdQuenuIndex = 0;
                        DataTransferManager.this.sendPlatformDatas();
                        needUpdateWhiteList = true;
                    }else{
                        exit(null);
                    }
                }
            });
            // Cleared as soon as the request is sent, before its reply, so the same report is not
            // sent twice.
            needUpdateVersions = false;
        }else{
            exit(null);
        }
    }

    /**
     * Handles the single 00 byte the terminal sends after each command, choosing the next step
     * from ota_cmd_status.
     */
    void syncByteRev(){
        // Each sync byte gives the next step 2 more seconds.
        startHeartBitTimer(2);

        Log.d(Tag, "ota_cmd_status：" + ota_cmd_status);

        // Sends the next server command and ends the session once the queue is empty.
        if(ota_cmd_status == CMD_STATUS.SENDPLATFORMDATA){
            boolean result = sendPlatformDatas();
            if(!result){
                Log.d(Tag, "send All datas!");
                exit("同步平台指令成功!");
            }
        }else if(ota_cmd_status == CMD_STATUS.SENDQUERYRECORDS){
            // The answer to a records query arrives as packets through parseCmdRawData, so the
            // sync byte alone does nothing.
            Log.d(Tag, "SENDQUERYRECORDS answer!");
        }else if(ota_cmd_status == CMD_STATUS.SENDCONFIRMRECORDS){
            // After records are confirmed, a pending version report runs next; it behaves the same
            // way as in onCardRecordRevErr.
            if(needUpdateVersions){
                Log.d(Tag, "needUpdateVersions!");
                reportRawDatas(new IReportListener() {
                    @Override
                    public void callBack(boolean success, ArrayList<String> cmdQueue) {

                        if(isRunning==false){
                            Log.d(Tag, "isRunning false");
                            return;
                        }

                        if(success && cmdQueue!=null && cmdQueue.size()>0) {
                            DataTransferManager.this.needUpdateWhiteList = true;
                            DataTransferManager.this.cmdQueue = cmdQueue;
                            cmdQuenuIndex = 0;
                            boolean result = DataTransferManager.this.sendPlatformDatas();
                            if(!result){
                                Log.d(Tag, "send All datas!");
                                exit(null);
                            }
                        }else{
                            exit(null);
                        }
                    }
                });
                needUpdateVersions = false;
            }else{
                Log.d(Tag, "无数据传输，等待命令或者超时返回!");
                exit(null);
            }

        }else{
            // Any other state, including SENDQUERYVERSION, ends the session.
            Log.d(Tag, "ota_cmd_status unkown!");
            exit(null);
        }
    }

    /**
     * Removes any pending timeout first, so only one is ever queued; each call restarts the
     * countdown from the given number of seconds.
     */
    void startHeartBitTimer(int seconds){
        mHander.removeMessages(MSG_CMD_HEARTBIT);
        mHander.sendEmptyMessageDelayed(MSG_CMD_HEARTBIT, seconds*1000);
    }

    void stopHeartBitTimer(){
        mHander.removeMessages(MSG_CMD_HEARTBIT);
    }

    /**
     * Runs on the main looper, so the watchdog's exit runs on the same thread as the posted writes
     * and retries.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            BleLog.d("what:" + msg.what);
            switch (msg.what) {
                case MSG_SCAN_DOOR:
                    break;
                case MSG_CMD_HEARTBIT:{
                    Log.d(Tag, "MSG_CMD_HEARTBIT");
                    DataTransferManager.this.exit(null);
                    break;
                }
            }
        }
    };

    /**
     * Packet protocol: a lone 00 byte is a sync byte; a 3-byte packet starts a reply with the
     * packet count (low byte first) and a CRC; a longer packet carries a 1-based index in its
     * first two bytes followed by payload. Packets of exactly 2 bytes, and single non-zero bytes,
     * are ignored.
     */
    void parseCmdRawData(byte[] revRawData){
        String debugStr = HexUtil.formatHexString(revRawData);
        Log.d(Tag, "parseCmdRawData:" + debugStr);

        int revLen = revRawData.length;
        if(revLen==1 && (DataUtil.byteToInt(revRawData[0]) == 0x00)){
            Log.d(Tag, "terminal sync byte");
            syncByteRev();
        }else if(revLen == 3){
            // A new header throws away any partial reply and resets the expected next index to 1.
            this.revRawDataTotalPacket = (DataUtil.byteToInt(revRawData[0]) | DataUtil.byteToInt(revRawData[1]) << 8);
            this.revRawDataCrc8 = DataUtil.byteToInt(revRawData[2]);
            this.revRawDataCurPacket = 0;
            this.revRawData = null;
        }else if(revLen>3){
            int curIndex = (DataUtil.byteToInt(revRawData[0]) | DataUtil.byteToInt(revRawData[1]) << 8);
            Log.d(Tag, "curIndex " + curIndex + "revRawDataTotalPacket " + revRawDataTotalPacket);
            // A packet is accepted only if its index is exactly one more than the last and no more
            // than the total. A rejected packet is logged and skipped, and the data already
            // collected is kept.
            if(curIndex>revRawDataTotalPacket || curIndex!=(revRawDataCurPacket+1)){
                Log.e(Tag, "cur Index err!!"+curIndex + "revRawDataTotalPacket:"+ revRawDataTotalPacket);
            }else{
                int newLen;
                if(this.revRawData!=null) {
                    newLen = this.revRawData.length;
                }else{
                    newLen = 0;
                }
                // The 2-byte index is dropped and the payload is appended; for example, 18
                // collected bytes plus a 20-byte packet give 36 bytes.
                byte[] tempRevRawData = new byte[newLen + revRawData.length-2];
                if(this.revRawData!=null){
                    System.arraycopy(this.revRawData, 0, tempRevRawData, 0, this.revRawData.length);
                    System.arraycopy(revRawData, 2, tempRevRawData, this.revRawData.length, revRawData.length-2);
                }else{
                    System.arraycopy(revRawData, 2, tempRevRawData, 0, revRawData.length-2);
                }
                this.revRawData = tempRevRawData;
                this.revRawDataCurPacket = curIndex;

                // The CRC is checked only after the last packet; it runs over the payload bytes
                // alone and is compared with the header's CRC.
                if(this.revRawDataCurPacket == this.revRawDataTotalPacket){
                    int crc = DataUtil.byteToInt(DataUtil.CRC_Table(this.revRawData));
                    if(crc != this.revRawDataCrc8){
                        Log.d(Tag, "rev raw data finish! crc err!!!"+"+crc" + crc + "revRawDataCrc8" + this.revRawDataCrc8);
                        String revRawDtata = HexUtil.formatHexString(this.revRawData);
                        Log.d(Tag, "revRawData： " + revRawDtata);
                        // A CRC failure is reported back only while a records query is
                        // outstanding; in other states it is only logged.
                        if(ota_cmd_status == CMD_STATUS.SENDQUERYRECORDS){
                            onCardRecordRevErr();
                        }
                    }else{
                        Log.d(Tag, "rev raw data finish! crc OK!!!");
                        parseResponseData();
                    }
                }
            }
        }
    }

    /**
     * Handles a records reply that is missing or corrupt: it runs any pending version report and
     * sends the server's commands, and otherwise ends the session.
     */
    private void onCardRecordRevErr(){
        Log.d(Tag, "onCardRecordRevErr");
        if(needUpdateVersions){
            Log.d(Tag, "needUpdateVersions!");
            reportRawDatas(new IReportListener() {
                @Override
                public void callBack(boolean success, ArrayList<String> cmdQueue) {

                    if(isRunning==false){
                        Log.d(Tag, "isRunning false");
                        return;
                    }

                    if(success && cmdQueue!=null && cmdQueue.size()>0) {
                        DataTransferManager.this.needUpdateWhiteList = true;
                        DataTransferManager.this.cmdQueue = cmdQueue;
                        cmdQuenuIndex = 0;
                        boolean result = DataTransferManager.this.sendPlatformDatas();
                        if(!result){
                            Log.d(Tag, "send All datas!");
                            exit(null);
                        }
                    }else{
                        exit(null);
                    }
                }
            });
            needUpdateVersions = false;
        }else{
            Log.d(Tag, "无数据传输，等待命令或者超时返回!");
            exit(null);
        }
    }

    /**
     * Clears devMac at once and removes the observer 100 ms later on the main looper.
     */
    private void procDisconnect(){
        devMac = null;

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleServiceObserverManager.getInstance().deleteObserver(bleServiceObserver);
            }
        }, 100);
    }

    /**
     * The first advert byte is taken as the length of the first structure (type byte plus data).
     * Its data, starting after the type byte, must be at least 29 bytes: a length byte of 30
     * (0x1e) gives exactly 29 bytes, or 58 hex characters.
     */
    public boolean checkScanRecord(byte[] scanRecord){
        if(scanRecord.length<2){
            Log.d(Tag, "checkScanRecord record too short");
            return false;
        }
        // The length must fit the record, so that copying len-1 bytes from offset 2 stays within
        // bounds.
        int len = DataUtil.byteToInt(scanRecord[0]);
        if(len<1 || len>(scanRecord.length-1)){
            Log.d(Tag, "checkScanRecord len too bigger" + len);
            return false;
        }

        byte[] newData = new byte[len-1];
        System.arraycopy(scanRecord, 2, newData, 0, newData.length);
        String dataStr = HexUtil.formatHexString(newData);
        if(30*2-2>dataStr.length()){
            Log.d(Tag, "checkScanRecord len not match!"+ dataStr);
            return false;
        }

        Log.d(Tag, "checkScanRecord OK " + dataStr);
        return true;
    }

    /**
     * Compares the last 8 characters of two MAC strings of equal length, at least 10 characters
     * long, with a case-sensitive match; for example, "AA:BB:CC:DD:EE:FF" and "11:22:33:DD:EE:FF"
     * match on "DD:EE:FF".
     */
    public boolean checkMatchMacLst3Bytes(String srcMac, String rspMac){
        if(srcMac==null || rspMac==null){
            return false;
        }

        if(srcMac.length()!=rspMac.length()){
            return false;
        }

        if(srcMac.length()<10){
            return false;
        }

        String srcMacSubstr = srcMac.substring(srcMac.length()-8, srcMac.length());
        String rspMacSubstr = rspMac.substring(rspMac.length()-8, rspMac.length());
        if(srcMacSubstr.equals(rspMacSubstr)){
            return true;
        }
        return false;
    }

    /**
     * Scan listener, registered only from scanAll until the device is chosen or the session ends;
     * the other callbacks are left empty.
     */
    private IBleManagerListener bleManagerListener = new IBleManagerListener() {
        @Override
        public void bleAvail(boolean avail) {

        }

        @Override
        public void scanNearDevice(BleNearDevice bleNearDevice, String mac, int rssi, int gatt_connect_state) {
            Log.d(Tag, "scanNearDevice needMac="+m_needTransferMac+", scanmac="+mac);

            if(bleNearDevice!=null) {
                if (bleNearDevice.bleDevice != null && bleNearDevice.bleDevice.getScanRecord() != null) {
                    // Checked first, so adverts from other devices return before any parsing.
                    if(m_needTransferMac==null || m_needTransferMac.equals(mac)==false){
                        return;
                    }

                    if(checkScanRecord(bleNearDevice.bleDevice.getScanRecord()) == false){
                        return;
                    }

                    WhitelistDataBeanData connectDev =null;
                    boolean matchScanMac = false;
                    // Takes the first whitelist entry whose MAC ends like the scanned one; its
                    // version fields are the platform's side of the comparison below.
                    WhitelistDataBeanData[] whitelistDataBeans = BleDoorManager.getInstance().getFilterWhitelistDataBeans();
                    if(whitelistDataBeans!=null) {
                        for (WhitelistDataBeanData whitelistDataBeansData : whitelistDataBeans) {
                            matchScanMac = checkMatchMacLst3Bytes(whitelistDataBeansData.getMac(), mac);
                            if (matchScanMac) {
                                connectDev = whitelistDataBeansData;
                                break;
                            }
                        }
                    }

                    if(matchScanMac == false){
                        return;
                    }


                    // Extracts the same first-structure data that checkScanRecord validated, so
                    // the offsets in parseCmdVersionResponse refer to it.
                    byte[] data = bleNearDevice.bleDevice.getScanRecord();
                    int len = DataUtil.byteToInt(data[0]);
                    if(len<1 || len>(data.length-1)){
                        Log.d(Tag, "len too bigger" + len);
                        return;
                    }

                    byte[] newData = new byte[len-1];
                    System.arraycopy(data, 2, newData, 0, newData.length);

                    String hexString = HexUtil.formatHexString(newData);
                    Log.d(Tag, "hex " + hexString);

                    if(parseCmdVersionResponse(newData) && terminalVersionInfo!=null && connectDev!=null){
                        long wlistVersion = -1;
                        // The whitelist versions are hex text read with the high byte first, while
                        // the terminal's are read with the low byte first. A null parse leaves -1.
                        byte[] wlistV = HexUtil.hexStringToBytes(connectDev.getWhitelistsVersionHex());
                        if(wlistV!=null){
                            wlistVersion = UpgradeManager.bytes2IntBigger(wlistV, 0);
                        }

                        long timeVersion = -1;
                        byte[] timeV = HexUtil.hexStringToBytes(connectDev.getTacticVersionHex());
                        if(timeV!=null){
                            timeVersion = UpgradeManager.bytes2IntBigger(timeV, 0);
                        }

                        long mitacticV = -1;
                        byte[] mitacticV_byte = HexUtil.hexStringToBytes(connectDev.getModetacticVersionHex());
                        if(mitacticV_byte!=null){
                            mitacticV = UpgradeManager.bytes2IntBigger(mitacticV_byte, 0);
                        }

                        // Adverts whose lock type is INVALID return without changing the flags.
                        UpgradeManager.LOCK_TYPE lock_type = DeviceUtils.getDeviceType(bleNearDevice.bleDevice);
                        if(lock_type == UpgradeManager.LOCK_TYPE.INVALID){
                            Log.d(Tag, "dataTransfer LOCK_TYPE.INVALID");
                            return;
                        }

                        boolean versionNotMatch = false;
                        // For S1907B only the model value is compared, and a platform value of -1
                        // never marks a mismatch.
                        if(lock_type == UpgradeManager.LOCK_TYPE.S1907B){
                            if(mitacticV != terminalVersionInfo.modelTV && mitacticV!=-1){
                                versionNotMatch = true;
                                Log.d(Tag, "need update version " + terminalVersionInfo.wlistV + " " + terminalVersionInfo.timeV + " " + terminalVersionInfo.modelTV);
                                Log.d(Tag, "need platform version " + wlistVersion + " " + timeVersion + " " + mitacticV);
                                needUpdateVersions = versionNotMatch;

                            }else{
                                needUpdateVersions = false;
                                Log.d(Tag, "same version");
                            }
                        }else{
                            // For other types, any of the three values differing marks a mismatch,
                            // including a platform value of -1.
                            if (terminalVersionInfo.wlistV != wlistVersion || terminalVersionInfo.timeV != timeVersion || mitacticV != terminalVersionInfo.modelTV) {
                                versionNotMatch = true;
                                Log.d(Tag, "need update version " + terminalVersionInfo.wlistV + " " + terminalVersionInfo.timeV + " " + terminalVersionInfo.modelTV);
                                Log.d(Tag, "need platform version " + wlistVersion + " " + timeVersion + " " + mitacticV);
                                needUpdateVersions = versionNotMatch;

                            }else{
                                needUpdateVersions = false;
                                Log.d(Tag, "same version");
                            }
                        }


                        // A clock more than 300 seconds off, as measured by getDiffSec, also asks
                        // for an update when the versions already match.
                        if(!needUpdateVersions && terminalVersionInfo.fullTimeStr!=null && TerminalVersionInfo.getDiffSec(terminalVersionInfo.fullTimeStr) > 5*60L){
                            Log.d(Tag, "need update time");
                            needUpdateVersions = true;
                        }

                        if(terminalVersionInfo.hasRecord){
                            Log.d(Tag, "needPushRecords");
                            needPushRecords = true;
                        }

                        // When there is work, the listener is removed before connecting, so later
                        // adverts cannot start a second connect. The 4-second watchdog covers the
                        // connection.
                        if(needPushRecords || needUpdateVersions) {
                            startHeartBitTimer(4);
                            EvtatorBleManager.getInstance().removeBleManagerListener(bleManagerListener);
                            connectForDev(bleNearDevice.bleDevice.getDevice());
                        }else{

                            // Without a connection, a whitelist versionDiff of "1" still sends the
                            // advert data to the server. The session then exits at once without
                            // waiting for the reply, whose success only sets needUpdateWhiteList.
                            if(connectDev!=null && connectDev.getVersionDiff()!=null
                                    && connectDev.getVersionDiff().equals("1")){
                                Log.d(Tag, "need report version!");
                                devMac = bleNearDevice.bleDevice.getDevice().getAddress();
                                reportRawDatas(new IReportListener() {
                                    @Override
                                    public void callBack(boolean success, ArrayList<String> cmdQueue) {
                                        if(success){
                                            needUpdateWhiteList = true;
                                        }
                                    }
                                });
                            }else{
                                Log.d(Tag, "no need trans data!");
                            }
                            exit(null);
                        }
                    }
                }
            }
        }

        @Override
        public void onConnectInfo(String statusInfo, String color, String mainConnectBtnTxt) {

        }

        @Override
        public void onConnectFail(String reason) {

        }

        @Override
        public void onRevData(String revstr, String event) {

        }
    };

    /**
     * Observer for the connection, added in connectForDev; its callbacks move the session through
     * its steps.
     */
    private BleServiceObserver bleServiceObserver = new BleServiceObserver() {
        @Override
        public void onStartConnect() {

        }

        // A failed connect or write ends the session at once.
        @Override
        public void onConnectFail() {
            Log.e(Tag, "onConnectFail");
            exit(null);
        }

        @Override
        public void onConnectSuccess() {

        }

        // Only clears connection state; if nothing else happens, the watchdog ends the session.
        @Override
        public void onDisConnected() {
            Log.d(Tag, "onDisConnected");
            procDisconnect();
        }

        // Each received packet gives 3 more seconds before it is parsed.
        @Override
        public void receiveData(byte[] data) {
            Log.e(Tag, "receiveData :" + data.length);
            startHeartBitTimer(3);
            parseCmdRawData(data);
        }

        @Override
        public void onPermissioned(boolean isPermissioned) {

        }

        // Commands begin only from here, once the terminal's replies can be received.
        @Override
        public void onNotifySuccess() {
            Log.e(Tag, "111 onNotifySuccess");
            onConnnected();
        }

        @Override
        public void onWriteFail() {
            Log.d(Tag, "onWriteFail");
            exit(null);
        }

        // Each confirmed write sends the next chunk of curSendTask 10 ms later; when no chunk is
        // left, the task is dropped and the terminal's sync byte drives the next step.
        @Override
        public void onWriteOk(String str) {
            startHeartBitTimer(2);
            if(curSendTask!=null){
                byte[] data = curSendTask.getPackData();
                if(data!=null){
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WriteManager.getInstance().writeToPeripheralWithNoSplit(data, null, false);
                        }
                    }, 10);
                }else{
                    Log.d(Tag, "cur Task finish");
                    curSendTask = null;
                }
            }
        }
    };
}
