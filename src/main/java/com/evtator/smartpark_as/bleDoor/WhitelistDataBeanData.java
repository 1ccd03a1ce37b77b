/*
 * Holds one door entry from the whitelist reply: location, MAC, terminal ID, broadcast flag,
 * version strings, and arrays of allowed and refused time windows. Values are read with org.json's
 * opt methods, so a missing string key becomes "" rather than an error. The JSON constructor fills
 * everything; a few setters allow later changes.
 */
package com.evtator.smartpark_as.bleDoor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhitelistDataBeanData {
    private String installPlace;
    private String mac;
    private String terminalId;

    /**
     * Set to "1" when the key is absent or empty.
     */
    private String ifbroadcast;
    /**
     * Set to "0" when the key is absent or empty.
     */
    private String versionDiff;


    private String whitelistsVersionHex;
    private String tacticVersionHex;
    private String modetacticVersionHex;

    /**
     * Both arrays stay null when the reply lacks them; WhiteListDataBean treats a null timeallow
     * as having no windows.
     */
    private WhitelistDataBeanTimeallow[] timeallow;
    private WhitelistDataBeanTimeallow[] timerefuse;

    public String getVersionDiff() {
        return versionDiff;
    }

    /** 
     * @return String whitelistsVersionHex
     */
    public String getWhitelistsVersionHex() {
        return whitelistsVersionHex;
    }

    /** 
     * @return String tacticVersionHex
     */
    public String getTacticVersionHex() {
        return tacticVersionHex;
    }

    /** 
     * @return String modetacticVersionHex
     */
    public String getModetacticVersionHex() {
        return modetacticVersionHex;
    }

    /**
     * 获取
     * @return installPlace
     */
    public String getInstallPlace() {
        return installPlace;
    }
    public void setInstallPlace(String installPlace) {
        this.installPlace = installPlace;
    }

    /**
     * 获取
     * @return mac
     */
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 获取
     * @return terminalId
     */
    public String getTerminalId() {
        return terminalId;
    }
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }


    /** 
     * @return String ifbroadcast
     */
    public String getIfbroadcast() {
        return ifbroadcast;
    }

    /**
     * 获取
     * @return timeallow
     */
    public WhitelistDataBeanTimeallow[] getTimeallow() {
        return timeallow;
    }
    public void setTimeallow(WhitelistDataBeanTimeallow[] timeallow) {
        this.timeallow = timeallow;
    }

    /**
     * 获取
     * @return timerefuse
     */
    public WhitelistDataBeanTimeallow[] getTimerefuse() {
        return timerefuse;
    }
    public void setTimerefuse(WhitelistDataBeanTimeallow[] timerefuse) {
        this.timerefuse = timerefuse;
    }

    /**
     * With a null object every field stays null, unlike a missing key, which yields "".
     */
    public WhitelistDataBeanData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        installPlace = jsonObject.optString("installPlace");
        mac = jsonObject.optString("mac");
        terminalId = jsonObject.optString("terminalId");

        ifbroadcast = jsonObject.optString("ifbroadcast");
        if (ifbroadcast != null && ifbroadcast.isEmpty()){
            ifbroadcast = "1";
        }
        
        versionDiff = jsonObject.optString("versionDiff");
        if (versionDiff!=null && versionDiff.isEmpty()){
            versionDiff = "0";
        }

        // The three version hex values are kept as text, "" when absent; nothing here parses them.
        whitelistsVersionHex = jsonObject.optString("whitelistsVersionHex");
        tacticVersionHex = jsonObject.optString("tacticVersionHex");
        modetacticVersionHex = jsonObject.optString("modetacticVersionHex");



        // Each element becomes a WhitelistDataBeanTimeallow in array order, and elements that are
        // not JSON objects are passed on as null. The refused windows below are read the same way
        // and use the same type.
        JSONArray allowArray = jsonObject.optJSONArray("timeallow");
        if (allowArray != null) {
            ArrayList<WhitelistDataBeanTimeallow> allowArrayList = new ArrayList<>();
            for (int i = 0; i < allowArray.length(); i++) {
                JSONObject allowObject = allowArray.optJSONObject(i);
                WhitelistDataBeanTimeallow temp = new WhitelistDataBeanTimeallow(allowObject);
                allowArrayList.add(temp);
            }
            this.timeallow = allowArrayList.toArray(new WhitelistDataBeanTimeallow[0]);
        }

        JSONArray refuseArray = jsonObject.optJSONArray("timerefuse");
        if (refuseArray != null) {
            ArrayList<WhitelistDataBeanTimeallow> refuseArrayList = new ArrayList<>();
            for (int i = 0; i < refuseArray.length(); i++) {
                JSONObject refuseObject = refuseArray.optJSONObject(i);
                WhitelistDataBeanTimeallow temp = new WhitelistDataBeanTimeallow(refuseObject);
                refuseArrayList.add(temp);
            }
            this.timerefuse = refuseArrayList.toArray(new WhitelistDataBeanTimeallow[0]);
        }
    }
}
