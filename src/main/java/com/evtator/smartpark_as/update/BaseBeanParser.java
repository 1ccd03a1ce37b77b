/*
 * Parses a generic status response into a BaseBean and accepts two conventions: a numeric code
 * with msg, or a resultCode string with resultMessage. The string overload prints JSON errors and
 * returns null.
 */
package com.evtator.smartpark_as.update;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBeanParser {
    public static BaseBean parseBaseBean(String text) {
        BaseBean response = null;
        try {
            JSONObject obj = new JSONObject(text);
            response = parseBaseBean(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    public static BaseBean parseBaseBean(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        BaseBean data = new BaseBean();
        data.code = obj.optInt("code");
        data.msg = obj.optString("msg");

        // A non-empty resultCode overrides code and msg. An exact, case-sensitive "SUCCESS" maps
        // to 0 and any other value maps to -1, while msg always takes resultMessage; e.g. "FAIL"
        // gives code -1.
        String resultCode = obj.optString("resultCode");
        String resultMessage = obj.optString("resultMessage");
        if(!resultCode.isEmpty()){
            if("SUCCESS".equals(resultCode)){//success
                data.code = 0;
                data.msg = resultMessage;
            }else{
                data.code = -1;
                data.msg = resultMessage;

            }
        }

        return data;
    }


}
