/*
 * Turns JSON text or a JSONObject into a BaseBean, reading only the code and msg keys and leaving
 * url unset.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBeanParser {
    public static BaseBean parseBaseBean(String content) {
        try {
            // Malformed text prints its stack trace and yields null instead of throwing.
            JSONObject joContent = new JSONObject(content);
            return parseBaseBean(joContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BaseBean parseBaseBean(JSONObject object)
            throws JSONException {
        if (object == null) return null;
        BaseBean proInfo = new BaseBean();
        // optInt and optString return default values for absent keys, so missing fields never
        // throw.
        proInfo.code = object.optInt("code");
        proInfo.msg = object.optString("msg");
        return proInfo;
    }
}
