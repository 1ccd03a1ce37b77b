/*
 * Turns JSON response text into an AppVersionBean. The string entry point builds a JSONObject and
 * passes it to the object overload, which fills code and msg and hands the nested obj to the inner
 * parser for its url. Malformed text is printed and yields null rather than an exception.
 */
package com.evtator.smartpark_as.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionBeanParser {
    public static AppVersionBean parseAppVersionBean(String text) {
        if (text == null)
            return null;
        AppVersionBean response = null;
        try {
            JSONObject obj = new JSONObject(text);
            response = parseAppVersionBean(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static AppVersionBean parseAppVersionBean(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        AppVersionBean data = new AppVersionBean();
        // A missing or non-object obj leaves data.obj null, so callers must check it before
        // reading url.
        data.obj = parseAppVersionobjBean(obj.optJSONObject("obj"));
        data.code = obj.optInt("code");
        data.msg = obj.optString("msg");
        return data;
    }

    public static AppVersionobjBean parseAppVersionobjBean(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        AppVersionobjBean data = new AppVersionobjBean();
        data.url = obj.optString("url");
        return data;
    }
}
