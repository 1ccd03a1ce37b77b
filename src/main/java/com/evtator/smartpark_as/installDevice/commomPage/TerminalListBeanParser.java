/*
 * Turns a terminal-list JSON reply into a TerminalListBean whose datas list holds one
 * TerminalListdatasBean per array element. The status is read first through BaseBeanParser, and
 * only a code of 0 leads on to the paging fields and rows, so callers get either a full page or
 * null. Missing text fields fall back to the org.json opt default of an empty string, and missing
 * numbers to 0.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;

import com.evtator.smartpark_as.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class TerminalListBeanParser {
    /**
     * One page of the terminal list. null when the reply is not a success (code -2, a lost
     * login, also tells the user to log in again).
     */
    public static TerminalListBean parseTerminalListBean(JSONObject obj, Activity activity) throws JSONException {
        if (obj == null)
            return null;
        // The status comes from the shared code and msg fields; any non-zero code ends parsing
        // before the paging fields are read.
        BaseBean base = BaseBeanParser.parseBaseBean(obj);
        if (base.code != 0) {
            // With a null activity, a -2 reply still returns null, but no redirect to login
            // happens.
            if (base.code == -2 && activity != null) {
                BaseApplication.getInstance().returnToLogin(activity);
            }
            return null;
        }
        TerminalListBean bean = new TerminalListBean();
        bean.code = base.code;
        bean.msg = base.msg;
        bean.page = obj.optInt("page");
        bean.pageSize = obj.optInt("pageSize");
        bean.fullListSize = obj.optInt("fullListSize");
        // datas is never null on a success: an absent "datas" entry, or one that is not an array,
        // leaves it empty.
        bean.datas = new ArrayList<>();
        JSONArray datas = obj.optJSONArray("datas");
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, so one bad
                // row makes the whole page fail in the caller.
                bean.datas.add(parseTerminalListdatasBean(datas.getJSONObject(i), activity));
            }
        }
        return bean;
    }

    public static TerminalListdatasBean parseTerminalListdatasBean(JSONObject obj, Activity activity) throws JSONException {
        if (obj == null)
            return null;
        TerminalListdatasBean data = new TerminalListdatasBean();
        data.terminalid = obj.optString("terminalid");
        data.areastr = obj.optString("areastr");
        data.bsgroup = obj.optString("bsgroup");
        data.createtime = obj.optString("createtime");
        data.deviceModel = obj.optString("deviceModel");
        data.firstcommtime = obj.optString("firstcommtime");
        data.holidayonofftime = obj.optString("holidayonofftime");
        data.installplace = obj.optString("installplace");
        data.lastcomutime = obj.optString("lastcomutime");
        data.logintime = obj.optString("logintime");
        data.olstate = obj.optString("olstate");
        data.onofftime = obj.optString("onofftime");
        data.softver = obj.optString("softver");
        data.swversion = obj.optString("swversion");
        data.terplace2 = obj.optString("terplace2");
        data.zwUserName = obj.optString("zwUserName");
        data.zwUserPhone = obj.optString("zwUserPhone");
        // optInt gives 0 for a value that is missing or cannot be read as a number.
        data.archiveid = obj.optInt("archiveid");
        data.lineNumer = obj.optInt("lineNumer");
        data.terminalAble = obj.optInt("terminalAble");
        data.txtTerminalState = obj.optInt("txtTerminalState");
        return data;
    }
}
