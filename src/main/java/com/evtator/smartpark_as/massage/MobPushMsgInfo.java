/*
 * Holds the fields of a push payload parsed from JSON; being Serializable, it can be put into an
 * Intent or Bundle.
 */
package com.evtator.smartpark_as.massage;

import java.io.Serializable;

import org.json.JSONObject;

public class MobPushMsgInfo implements Serializable {
    public int buzId;
    public int type;
    public String routonchannel;
    public String tradeNo;
    public String phoneNum;

    public MobPushMsgInfo(JSONObject jsonObject){
        if(jsonObject == null){
            return;
        }
        // Missing keys give 0 or an empty string rather than an exception; a null object leaves 0
        // and null.
        buzId = jsonObject.optInt("buzId");
        type = jsonObject.optInt("type");
        routonchannel = jsonObject.optString("routonchannel");
        tradeNo = jsonObject.optString("tradeNo");
        phoneNum = jsonObject.optString("phoneNum");
    }

}
