/*
 * Builds command frames for the native security layer, sends each through
 * SecurityNDK.sendCmdDefaultKey on the given serial port, and returns the reply as a hex string.
 * Each frame starts with a one-byte transaction type (1 for the install methods, 3 for uninstall)
 * and ends with a six-byte time block. The card-id methods put a 16-byte card id after the type
 * byte, then any caller data. The money overload packs its arguments into a data block and hands
 * it to chargeAesInstallRaw, which stamps the current local time. The other two methods use a
 * fixed time block.
 */
package com.evtator.security;

import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.utils.HexUtil;
import com.evtator.smartpark_as.utils.LogHelper;

import java.util.Arrays;
import java.util.Calendar;

public class SecurityUtils 
{    
	/**
	 * Called when money is an int, which selects this overload over the all-byte one. Builds a
	 * 5-byte prefix (type, 3 money bytes, sendType), adds data, and delegates to
	 * chargeAesInstallRaw.
	 */
	public static String chargeAesInstall(String uart, String cardId,byte type, int money, byte sendType, byte[] data)
	{
        // Money goes out as 3 bytes, low byte first, and bits above 24 are dropped; e.g. 0x012345
        // gives m1=0x45, m2=0x23, m3=0x01.
        byte m3 = (byte)((money&0xFF0000)>>16);
        byte m2 = (byte)((money&0xFF00)>>8);
        byte m1 = (byte)(money&0xFF);
		
        int resultLen = 5;
        boolean dataAvilable = false;
        // Null and empty data are treated the same: nothing is appended after the 5-byte prefix.
        if(data!=null && data.length>0)
        {
        	resultLen = resultLen+data.length;
        	dataAvilable = true;
        }
		
        byte[] resultData = new byte[resultLen];
        resultData[0] = type;		
        resultData[1] = m1;		
        resultData[2] = m2;		
        resultData[3] = m3;
        resultData[4] = sendType;		
        if(dataAvilable)
        	System.arraycopy(data, 0, resultData, 5, data.length);
		
        return chargeAesInstallRaw(uart, cardId, resultData);
	}
	
	public static String chargeAesInstallRaw(String uart, String cardId, byte[] data)
	{
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0 and needs the +1.
        int mouth = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
		
		// The year is sent as its offset from 2000 so it fits in one byte.
		byte yearb 	= DataUtil.intToByte(year-2000);
        byte mouthb = DataUtil.intToByte(mouth);
        byte dayb 	= DataUtil.intToByte(day);
        
       	int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
		
        byte hourb 	 = DataUtil.intToByte(hour);
        byte minuteb = DataUtil.intToByte(minute);
        byte secondb = DataUtil.intToByte(second);
        
        byte[] time = new byte[6];
        time[0] = yearb;
        time[1] = mouthb;
        time[2] = dayb;

        time[3] = hourb;
        time[4] = minuteb;
        time[5] = secondb;      

        LogHelper.d("chargeAesInstallRaw time " + HexUtil.formatHexString(time));
		
        // 1 type byte + 16 card-id bytes + 6 time bytes = 23, before any caller data.
        int len = 23;
        boolean dataAvilable = false;
        if(data!=null && data.length>0)
        {
        	len = len + data.length;
        	dataAvilable = true;
        }
		
        byte[] resultData = new byte[len];
		
        byte[] transactionType = new byte[1];
        transactionType[0] = 1;
        System.arraycopy(transactionType, 0, resultData, 0, 1);
		
        // cardId must decode to at least 16 bytes (32 hex characters), or the copy below throws;
        // only the first 16 bytes are used.
        byte[] cardIdData = HexUtil.hexStringToBytes(cardId);
        System.arraycopy(cardIdData, 0, resultData, 1, 16);
        
        // Layout is [0]=1, [1..16]=card id, then data, then time; e.g. 5 data bytes put the time
        // at offsets 22..27 of a 28-byte frame.
        int currPos = 17;
        if(dataAvilable)
        {
	        System.arraycopy(data, 0, resultData, currPos, data.length);
	        currPos += data.length;
        }
        System.arraycopy(time, 0, resultData, currPos, 6);
        
        // The native call writes its reply here and returns the reply length. That length must be
        // between 0 and 1024, or the array allocation or the copy below throws.
        byte[] receive = new byte[1024];	
        Arrays.fill(receive, (byte) 0);
        int calRet = SecurityNDK.sendCmdDefaultKey(uart, resultData,resultData.length,receive);
		byte[] resp = new byte[calRet];
		System.arraycopy(receive, 0, resp, 0, calRet);
        return HexUtil.formatHexString(resp);
	}
	
	/**
	 * Like the money overload, but takes the three bytes after the card id directly and uses a
	 * fixed time block instead of the clock.
	 */
	public static String chargeAesInstall(String uart, String cardId, byte b0, byte b1, byte sendType, byte[] data)
	{
        byte[] time = new byte[6];
		
        time[0] = 0x15;
        time[1] = 0x06;
        time[2] = 0x0b;

        time[3] = 0x0d;
        time[4] = 0x0a;
        time[5] = 0x00;
        
        
        // 1 type + 16 card id + 3 argument bytes + 6 time bytes = 26, before any data.
        int len = 17+3+6;
        boolean dataAvilable = false;
        if(data!=null && data.length>0)
        {
        	len = len + data.length;
        	dataAvilable = true;
        }
		
        byte[] resultData = new byte[len];
		
        byte[] transactionType = new byte[1];
        transactionType[0] = 1;
        System.arraycopy(transactionType, 0, resultData, 0, 1);
		
        byte[] cardIdData = HexUtil.hexStringToBytes(cardId);
        System.arraycopy(cardIdData, 0, resultData, 1, 16);
		
        int currPos = 17;

        // b0, b1 and sendType fill offsets 17, 18 and 19, so caller data starts at 20.
        resultData[currPos++] = b0;
        resultData[currPos++] = b1;
        resultData[currPos++] = sendType;		


        if(dataAvilable)
        {
	        System.arraycopy(data, 0, resultData, currPos, data.length);
	        currPos += data.length;
        }
        System.arraycopy(time, 0, resultData, currPos, 6);
		
        byte[] receive = new byte[1024];

        Arrays.fill(receive, (byte) 0);
        int calRet = SecurityNDK.sendCmdDefaultKey(uart, resultData,resultData.length,receive);
		byte[] resp = new byte[calRet];
		System.arraycopy(receive, 0, resp, 0, calRet);
        return HexUtil.formatHexString(resp);
	}
	
	/**
	 * Builds a type-3 frame with no card id: type byte, optional data, then the fixed time block.
	 */
	public static String chargeAesUnInstall(String uart, byte[] data)
	{
        byte[] time = new byte[6];
		
        time[0] = 0x15;
        time[1] = 0x06;
        time[2] = 0x0b;
        time[3] = 0x0d;
        time[4] = 0x0a;
        time[5] = 0x00;
        
        
        // 1 type byte + 6 time bytes; e.g. 4 data bytes make an 11-byte frame with the time at
        // offsets 5..10.
        int len = 1+6;
        boolean dataAvilable = false;
        if(data!=null && data.length>0)
        {
        	len = len + data.length;
        	dataAvilable = true;
        }
		
        byte[] resultData = new byte[len];
        byte[] transactionType = new byte[1];
        transactionType[0] = 3;
        System.arraycopy(transactionType, 0, resultData, 0, 1);
        
        int currPos = 1;
        if(dataAvilable)
        {
	        System.arraycopy(data, 0, resultData, currPos, data.length);
	        currPos += data.length;
        }
        System.arraycopy(time, 0, resultData, currPos, 6);
		
        byte[] receive = new byte[1024];

        Arrays.fill(receive, (byte) 0);
        int calRet = SecurityNDK.sendCmdDefaultKey(uart, resultData,resultData.length,receive);
		byte[] resp = new byte[calRet];
		System.arraycopy(receive, 0, resp, 0, calRet);
        return HexUtil.formatHexString(resp);
	}
}
