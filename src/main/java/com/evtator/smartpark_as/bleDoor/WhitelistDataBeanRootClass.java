/*
 * Top-level parsed whitelist reply: the result code, the array of door entries, the message and
 * the phone number, all filled in by the JSON constructor.
 */
package com.evtator.smartpark_as.bleDoor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhitelistDataBeanRootClass {
    private int code;
    private WhitelistDataBeanData[] datas;
    private String msg;
    private String phone;

    /**
     * 设置
     *
     * @param code
     */
    public void setCode(int code){this.code = code;}

    /**
     * 获取
     * @return code
     */
    public int getCode(){return code;}

    /**
     * 设置
     *
     * @param datas
     */
    public void setDatas(WhitelistDataBeanData[] datas) {
        this.datas = datas;
    }

    public WhitelistDataBeanData[] getDatas() {
        return this.datas;
    }

    /**
     * 设置
     *
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * 设置
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Missing keys give code 0 and an empty msg and phone, and a missing "datas" array leaves
     * datas null; a null object leaves every field at its default. WhitelistDataBeanData parses
     * each array element in order, and non-object elements arrive as null.
     */
    public WhitelistDataBeanRootClass(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        code = jsonObject.optInt("code");

        JSONArray dataArray = jsonObject.optJSONArray("datas");
        if (dataArray != null) {
            ArrayList<WhitelistDataBeanData> dataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataojb = dataArray.optJSONObject(i);
                WhitelistDataBeanData data = new WhitelistDataBeanData(dataojb);
                dataList.add(data);
            }
            this.datas = dataList.toArray(new WhitelistDataBeanData[0]);
        }
        msg = jsonObject.optString("msg");
        phone = jsonObject.optString("phone");
    }
}
