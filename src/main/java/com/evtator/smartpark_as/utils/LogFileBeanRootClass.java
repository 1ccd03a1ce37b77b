/*
 * Holds a parsed upload-config response: a result code, a message, a count, and two arrays of
 * per-app entries under the keys smartcharge and smartpark, both built as LogFileBeanSmartcharge.
 * The JSON constructor fills the object from a JSONObject and toJsonObject writes it back. The two
 * keys and their element handling must therefore stay in step between those two methods.
 */
package com.evtator.smartpark_as.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFileBeanRootClass {
    private int code;
    private String msg;
    private int resultCount;
    private LogFileBeanSmartcharge[] smartcharge;
    private LogFileBeanSmartcharge[] smartpark;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setSmartcharge(LogFileBeanSmartcharge[] smartcharge) {
        this.smartcharge = smartcharge;
    }

    public LogFileBeanSmartcharge[] getSmartcharge() {
        return smartcharge;
    }

    public void setSmartpark(LogFileBeanSmartcharge[] smartpark) {
        this.smartpark = smartpark;
    }

    public LogFileBeanSmartcharge[] getSmartpark() {
        return smartpark;
    }

    /**
     * A null object leaves code and resultCount at 0 and every other field null. Missing numeric
     * keys read as 0, and a missing msg reads as an empty string.
     */
    public LogFileBeanRootClass(JSONObject obj) {
        if (obj == null) return;
        code = obj.optInt("code");
        msg = obj.optString("msg");
        resultCount = obj.optInt("resultCount");
        JSONArray chargeArray = obj.optJSONArray("smartcharge");
        // A missing key leaves the field null, while a present but empty array yields an empty
        // Java array.
        if (chargeArray != null) {
            List<LogFileBeanSmartcharge> list = new ArrayList<>();
            for (int i = 0; i < chargeArray.length(); i++) {
                // A non-object element gives null here, and the bean constructor then keeps its
                // defaults, so the array still gets one entry per element.
                JSONObject info = chargeArray.optJSONObject(i);
                LogFileBeanSmartcharge bean = new LogFileBeanSmartcharge(info);
                list.add(bean);
            }
            smartcharge = list.toArray(new LogFileBeanSmartcharge[0]);
        }
        JSONArray parkArray = obj.optJSONArray("smartpark");
        if (parkArray != null) {
            List<LogFileBeanSmartcharge> list = new ArrayList<>();
            for (int i = 0; i < parkArray.length(); i++) {
                JSONObject info = parkArray.optJSONObject(i);
                LogFileBeanSmartcharge bean = new LogFileBeanSmartcharge(info);
                list.add(bean);
            }
            smartpark = list.toArray(new LogFileBeanSmartcharge[0]);
        }
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
            obj.put("resultCount", resultCount);
            // Null and empty arrays are both left out, so an empty array that was read in comes
            // back without its key.
            if (smartcharge != null && smartcharge.length > 0) {
                JSONArray array = new JSONArray();
                for (LogFileBeanSmartcharge bean : smartcharge) {
                    array.put(bean.toJsonObject());
                }
                obj.put("smartcharge", array);
            }
            if (smartpark != null && smartpark.length > 0) {
                JSONArray array = new JSONArray();
                for (LogFileBeanSmartcharge bean : smartpark) {
                    array.put(bean.toJsonObject());
                }
                obj.put("smartpark", array);
            }
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }
}
