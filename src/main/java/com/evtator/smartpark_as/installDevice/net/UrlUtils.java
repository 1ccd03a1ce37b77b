/*
 * Builds request URLs for device-installation operations. Each static method puts its arguments
 * into a string map under the server's parameter names, then passes the map and an endpoint path
 * to a URL builder inherited from HttpUtil. Most methods also pass MemoryUserInfo.isCharge as read
 * at call time, so changing that flag before a call changes the URL produced. The S1701
 * registration and the charge terminal list use makeUrl, which takes no such flag. Optional int
 * arguments use -1 to mean "leave out", and optional strings use null; the class keeps no state of
 * its own.
 */
package com.evtator.smartpark_as.installDevice.net;

import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils extends HttpUtil{

	public static String getZwRegUrl(String userName,String pwd,String phone,String orderId,String verifyCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        addParam(map, "userName", userName);
        addParam(map, "pwd", pwd);
        addParam(map, "phone", phone);
        addParam(map, "orderId", orderId);
        addParam(map, "verifyCode", verifyCode);
        // Uses the command-style builder, like the menu list and school list, while the other
        // flag-aware methods use makeInstallUrl.
        return makeInstallCmdUrl("/zwreg.htm", map, MemoryUserInfo.isCharge);
	}
	
	public static String getMenuListUrl() {
		return makeInstallCmdUrl("/terminalmode/query/list.htm", null, MemoryUserInfo.isCharge);
	}
	
	public static String getCityUrl(String code) {
		// A null or empty code sends no map at all, rather than an empty code parameter.
		if(code==null || code.isEmpty()){
			return makeInstallUrl("/city.htm", null, MemoryUserInfo.isCharge);
		}
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        return makeInstallUrl("/city.htm", map, MemoryUserInfo.isCharge);
	}
	
	public static String getCompanyUrl() {
        Map<String, String> map = new HashMap<String, String>();
        // The qname parameter is always sent with an empty string value.
        map.put("qname", "");
        return makeInstallUrl("/company.htm", map, MemoryUserInfo.isCharge);
	}

/*****注册绑定终端******/
	public static String getTerminalRegUrl(String code, String lanmac,
			String btmac, String company, String location,
			String termode, double lat, double lon, int businessType, 
			String[] paramIds, String[] paramValues, String phone) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		// lanmac and btmac go into the map directly, and only when they are non-null; the
		// remaining fields all pass through addParam.
		if (null != lanmac) {
			map.put("lanmac", lanmac);
		}
		if (null != btmac) {
			map.put("btmac", btmac);
		}
		addParam(map, "company", company);
		addParam(map, "location", location);
		addParam(map, "termode", termode);
		// Coordinates are formatted with String.valueOf(double), so 30.5 becomes "30.5", and 0.0
		// is still sent as "0.0".
		addParam(map, "lat", String.valueOf(lat));
		addParam(map, "lon", String.valueOf(lon));
		// Always sends useTerModePrefix with the value "1".
		addParam(map, "useTerModePrefix", String.valueOf(1));
		// A businessType of -1 means it is left out; any other value, including 0, is sent as a
		// decimal string.
		if (businessType !=-1){
            addParam(map, "businessType", ""+businessType);
        }
        // If paramIds is non-null, paramValues must also be non-null, because the second loop
        // iterates over it. Each id and value is added under a shared key, one addParam call per
        // element.
        if (paramIds != null){
            for (String paramId : paramIds){
                addParam(map, "paramId", ""+paramId);
            }
            for (String paramValue : paramValues){
                addParam(map, "paramValue", ""+paramValue);
            }
        }
        if (phone != null){
            addParam(map, "phone", ""+phone);
        }
		return makeInstallUrl("/regterminal.htm", map, MemoryUserInfo.isCharge);
	}
	
	public static String getSchoolListUrl(String groupName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupName", groupName);
        return makeInstallCmdUrl("/getschoolgroup.htm", map, MemoryUserInfo.isCharge);
	}


private static String String(int pagesize) {
	return null;
}

/*****注册S1701新盒子******/
	public static String getS1701RegUrl(String name, int groupId,
			String btmac, String location, String termode,
			 double lat, double lon, String cardNumber, int businessType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", Integer.toString(groupId));
		if (null != btmac) {
			map.put("btmac", btmac);
		}
		if(null != location) {
			addParam(map, "location", location);
		}
		addParam(map, "termode", termode);
		addParam(map, "lat", String.valueOf(lat));
		addParam(map, "lon", String.valueOf(lon));
		// The card number is sent as iot_cardnumber only when it is non-null and non-empty.
		if(null != cardNumber && cardNumber.length() > 0) {
			addParam(map, "iot_cardnumber", cardNumber);
		}
		if (businessType !=-1){
            addParam(map, "businessType", ""+businessType);
        }
		// Unlike the other registration URLs, this one goes through makeUrl without the charge
		// flag.
		return makeUrl("/regdev.htm", map);
	}
	
	/******绑定新盒子终端S1703系列******/
	public static String getS1703RegUrl(String terminalId, int groupId, String location, 
			  String termode, String sid, double lat, double lon, int swtchCount, 
			  String btmac, String remark,int equipmentType, int doorType) {
	    Map<String, String> map = new HashMap<String, String>();
	    if(null != terminalId) {
	    	map.put("terminalId", terminalId);
	    }
		map.put("groupId", Integer.toString(groupId));
		if(null != location) {
			addParam(map, "location", location);
		}
		addParam(map, "termode", termode);
		if(null != sid) {
			addParam(map, "sid", sid);
		}
		addParam(map, "lat", String.valueOf(lat));
		addParam(map, "lon", String.valueOf(lon));
		// The swtchCount, equipmentType and doorType arguments each use -1 to mean "not given", so
		// none of them can send -1 as a real value.
		if(-1 != swtchCount) {
			addParam(map, "swtchCount", String.valueOf(swtchCount));
		}
		if(null != btmac) {
			addParam(map, "btmac", btmac);
		}
		if(null != remark) {
			addParam(map, "remark", remark);
		}
		if(-1 != equipmentType) {
			addParam(map, "equipmentType", String.valueOf(equipmentType));
		}
		if(-1 != doorType) {
			addParam(map, "doorType", String.valueOf(doorType));
		}
	    return makeInstallUrl("/binddev.htm", map, MemoryUserInfo.isCharge);
	}
	
	/******删除终端******/
	public static String getDelDeviceUrl(String terminalId) {
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("terminalId", terminalId);
	    return makeInstallUrl("/terminal/uninstall.htm", map, MemoryUserInfo.isCharge);
	}
	
	public static String getPlanAssignUrl() {
		return makeInstallUrl("/planassign.htm", null, MemoryUserInfo.isCharge);
	}
	
	public static String getTerminalListUrl(int pagelist, int page, int pageSize, String groups, String terminalId, 
			String installPlace, String terminalState, String btmac, String flagId) {
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("pagelist", Integer.toString(pagelist));
	    map.put("page", Integer.toString(page));
	    map.put("pageSize", Integer.toString(pageSize));
	    addParam(map, "groups", groups);
	    // The server keys differ from the argument names: terminalId is sent as "terminalID" and
	    // terminalState as "txtTerminalState".
	    addParam(map, "terminalID", terminalId);
	    addParam(map, "installPlace", installPlace);
	    addParam(map, "txtTerminalState", terminalState);
	    addParam(map, "btmac", btmac);
	    addParam(map, "flagId", flagId);
		return makeInstallUrl("/terminal/list.htm", map, MemoryUserInfo.isCharge);
	}
	
	public static String getChargeTerminalListUrl(int page, int size, String pid) {
		Map<String, String> map = new HashMap<String, String>();
	    map.put("page", Integer.toString(page));
	    map.put("size", Integer.toString(size));
	    // Only an exactly empty pid is left out. A null pid is still put into the map, with a null
	    // value.
	    if(!"".equals(pid)) {
	    	map.put("pid", pid);
	    }
	    return makeUrl("/admin/api/v1/terminal/list", map);
	}

}
