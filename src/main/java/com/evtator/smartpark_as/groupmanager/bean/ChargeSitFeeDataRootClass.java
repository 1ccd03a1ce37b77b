/*
 * Wraps one response envelope. The constructor reads resultCode and resultMessage as strings and
 * passes the data object to ChargeSitFeeDataData's JSONObject constructor; toJsonObject reverses
 * this by delegating to that object's toJsonObject.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataRootClass {
    @SerializedName("data")
    private com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataData data;
    @SerializedName("resultCode")
    private String resultCode;
    @SerializedName("resultMessage")
    private String resultMessage;

    public void setData(ChargeSitFeeDataData data) {
        this.data = data;
    }
    public ChargeSitFeeDataData getData() {
        return data;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
    public String getResultCode() {
        return resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * A null argument leaves all three fields null. Otherwise a missing resultCode or
     * resultMessage becomes "" through optString.
     */
    public ChargeSitFeeDataRootClass(JSONObject object) {
        if (object == null) {
            return;
        }
        // Always constructed for non-null input, even when the data key is missing or not an
        // object, in which case optJSONObject passes null.
        this.data = new ChargeSitFeeDataData(object.optJSONObject("data"));
        this.resultCode = object.optString("resultCode");
        this.resultMessage = object.optString("resultMessage");
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // data must be non-null, which the constructor ensures only for a non-null input.
            object.put("data", data.toJsonObject());
            object.put("resultCode", resultCode);
            object.put("resultMessage", resultMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
