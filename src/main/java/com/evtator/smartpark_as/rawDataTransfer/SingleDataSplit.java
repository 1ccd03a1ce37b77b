/*
 * Splits a byte array into numbered BLE write packets and hands them out one at a time. splitWrite
 * checks its input and fills a queue, starting with a 3-byte header: the data packet count, low
 * byte first, then the low byte of the CRC from DataUtil.CRC_Table. Data packets follow, each led
 * by a 2-byte sequence number counting from 1 and carrying up to count minus 2 bytes. getPackData
 * polls the queue and returns null once it is empty. The getters need splitWrite to have run,
 * since the queue is created there.
 */
package com.evtator.smartpark_as.rawDataTransfer;

import com.clj.fastble.utils.BleLog;
import com.clj.fastble.utils.HexUtil;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;

import java.util.LinkedList;
import java.util.Queue;

public class SingleDataSplit {
    // 蓝牙分包发送：每包前两个字节为包序，首包为包数和CRC校验结果
    private byte[] mData;
    private int mCount;
    private Queue<byte[]> mDataQueue;
    private int mTotalNum;

    public  void splitWrite(byte[] data, int count ) {
        mData     = data;
        mCount    = count;
        splitWrite();
    }

    private void splitWrite() {
        if (mData == null) {
            throw new IllegalArgumentException("data is Null!");
        }

        if (mCount < 1) {
            throw new IllegalArgumentException("split count should higher than 0!");
        }

        mDataQueue = splitByte(mData, mCount);
        // The total includes the header packet.
        mTotalNum = mDataQueue.size();

    }

    public int getRetainPackCount(){
        return mDataQueue.size();
    }

    public int getTotalPackCount(){
        return mTotalNum;
    }

    public byte[] getPackData(){
        if(mDataQueue.peek() == null)
            return null;
        byte[] data = mDataQueue.poll();
        BleLog.d("getPackData bytes:" + HexUtil.formatHexString(data).length()/2);
        return data;
    }

    private static Queue<byte[]> splitByte(byte[] data, int count) {
        Queue<byte[]> dataQueue = new LinkedList<>();
        if(data != null){
            byte[] dataPart;
            int j = 0;
            int l = 0;
            // Ceiling division by the payload size: 45 bytes with count 20 give (45 + 17) / 18 = 3
            // data packets carrying 18, 18 and 9 bytes, sized 20, 20 and 11.
            int totalNum = (data.length + count - 3)/(count - 2 );
            int crc = 0;
            //发送第一包数据，表示数据包数和CRC校验结果
            dataPart = new byte[3];
            l = totalNum & 0xFF;
            dataPart[j++] = (byte) l;
            l = (totalNum & 0xFF00) >> 8;
            dataPart[j++] = (byte) l;
            crc = DataUtil.CRC_Table(data);
            // Only the low 8 bits of the CRC are kept.
            dataPart[j] = (byte) crc;
            dataQueue.offer(dataPart);
            int curCnt = 0;
            int seqIdx = 1;
            // A do-while runs at least once, so empty data still yields one packet holding only
            // the two sequence bytes.
            do {
                j = 0;
                // 包序
                l = seqIdx & 0xFF;
                byte seq_l = (byte) l;
                l = (seqIdx & 0xFF00) >> 8;
                byte seq_h = (byte) l;
                //取出数据
                byte[] tempData = new byte[ data.length - curCnt ];
                System.arraycopy(data, curCnt, tempData, 0, data.length - curCnt );
                if (tempData.length <= (count - 2)) {
                    //剩余长度小于单包数据
                    dataPart = new byte[tempData.length + 2];
                    dataPart[j++] = seq_l;
                    dataPart[j++] = seq_h;
                    System.arraycopy(tempData, 0, dataPart, 2, tempData.length );
                    curCnt += tempData.length ;
                }
                else {
                    //剩余长度大于单包数据
                    dataPart = new byte[count];
                    dataPart[j++] = seq_l;
                    dataPart[j++] = seq_h;
                    System.arraycopy(data, curCnt, dataPart, 2, (count - 2));
                    curCnt += (count - 2);
                }

                // 入队列
                dataQueue.offer(dataPart);
                seqIdx++;
            } while (curCnt < data.length);
        }
        return dataQueue;
    }

    private void release(){
    }
}
