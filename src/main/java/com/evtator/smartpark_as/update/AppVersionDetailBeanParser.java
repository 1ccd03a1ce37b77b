/*
 * Converts an update-description JSON into a list of AppVersionDetailBean entries and accepts two
 * layouts. The object overload looks for a code key. If one is present it defers to the array
 * layout under datas; otherwise it reads one flat object into a single-entry list. The string
 * overload catches JSON errors, prints them and returns null. UpdateManager reads only the first
 * element of the result.
 */
package com.evtator.smartpark_as.update;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionDetailBeanParser {
    private static String Tag = "AppVersionDetailBeanParser";

    public static List<AppVersionDetailBean> parseAppVersionDetailBean(String text) {
        List<AppVersionDetailBean> response = null;
        try {
            JSONObject obj = new JSONObject(text);
            response = parseAppVersionDetailBean(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    public static List<AppVersionDetailBean> parseAppVersionDetailBean(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        // The sentinel -2 marks an absent or non-numeric code, and a literal -2 in the JSON is
        // treated the same way. Any other code, including a nonzero error code, routes to the
        // array layout, which returns null unless the code is 0.
        int code = obj.optInt("code", -2);
        if (code != -2) {
            return parseAppVersionDetailNewBean(obj);
        }


        List<AppVersionDetailBean> listData = new ArrayList<AppVersionDetailBean>();
        AppVersionDetailBean data = new AppVersionDetailBean();
        data.url = obj.optString("url");
        data.version = obj.optString("version");
        data.name = obj.optString("name");
        data.explain = obj.optString("explain");
        data.versionName = obj.optString("versionName");
        data.md5 = obj.optString("md5");
        data.size = obj.optString("size");

        data.fileType = obj.optString("file-type");
        data.fileMode = obj.optString("file-mode");
        data.meshSlots = obj.optString("meshSlots");

        data.force = obj.optInt("force");
        // forceVerisons arrives as one semicolon-separated string, e.g. "105;110" becomes {105,
        // 110}, and "105;" becomes {105} because split drops trailing empty parts.
        String forceVersions = obj.optString("forceVerisons");
        if (forceVersions != null && !forceVersions.isEmpty()){
            Log.d(Tag, "forceVersions " + forceVersions);
            String[] versionsStr = forceVersions.split(";");
            if (versionsStr.length > 0){
                data.forceVerisons = new int[versionsStr.length];
                int index = 0;
                for (String v: versionsStr){
                    try{
                        // An entry that fails to parse, such as the empty middle part of "1;;2",
                        // is printed and leaves its slot at 0. index still advances, so the later
                        // entries keep their positions.
                        data.forceVerisons[index] = Integer.parseInt(v);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    index++;
                }
            }
        }

        // The flat layout appends a hyphen and the version, e.g. name "app" and version "12" give
        // "app-12". UpdateManager later uses this name as the local APK file name.
        if (data.version != null && !data.version.isEmpty()) {
            data.name += "-";
            data.name += data.version;
        }
        listData.add(data);
        return listData;
    }

    public static List<AppVersionDetailBean> parseAppVersionDetailNewBean(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        // Only code 0 counts as success. Any other code returns null, and so does a missing or
        // empty datas array.
        int code = obj.optInt("code");
        if (code != 0)
            return null;
        JSONArray jsonArray = obj.optJSONArray("datas");
        List<AppVersionDetailData> appVersionDetailDatas = new ArrayList<>();

        AppVersionDetailData[] datas = null;
        if (jsonArray != null){
            for(int i = 0; i < jsonArray.length(); ++i){
                // optJSONObject yields null for an element that is not an object.
                // AppVersionDetailData then keeps null and 0 fields, so that element still
                // produces a bean, with null fields.
                JSONObject object = jsonArray.optJSONObject(i);
                AppVersionDetailData appVersionDetailData = new AppVersionDetailData(object);
                appVersionDetailDatas.add(appVersionDetailData);
            }

            datas = (AppVersionDetailData[])(appVersionDetailDatas.toArray(new AppVersionDetailData[0]));
        }

        if (datas == null || datas.length <= 0)
            return null;


        List<AppVersionDetailBean> listData = new ArrayList<AppVersionDetailBean>();
        for (AppVersionDetailData detData: datas){
            AppVersionDetailBean data = new AppVersionDetailBean();
            data.url = detData.getPath();
            data.version = detData.getVersion();
            data.name = detData.getName();
            // Unlike the flat layout, the version is appended with no separator, e.g. "app" and
            // "12" give "app12".
            if (data.version != null && !data.version.isEmpty()) {
                data.name += data.version;
            }
            data.explain = detData.getDesc();
            // version and versionName both take the same version string, while url comes from the
            // path key.
            data.versionName = detData.getVersion();
            data.md5 = detData.getMd5();
            data.size = detData.getSize();
            data.fileType = detData.getFiletype();
            data.fileMode = detData.getFileMode();
            data.meshSlots = detData.getMeshSlots();

            listData.add(data);
        }
        return listData;
    }
}
