/*
 * Holds one entry of a fee's univalent list, with start and end times kept as strings and integer
 * ids and univalent value. It maps to and from a JSONObject with org.json, and the fee classes
 * call it once per element of their univalentList arrays.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataUnivalentList {
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("feeId")
    private int feeId;
    @SerializedName("id")
    private int id;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("univalent")
    private int univalent;

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getEndTime() {
        return endTime;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }
    public int getFeeId() {
        return feeId;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getStartTime() {
        return startTime;
    }

    public void setUnivalent(int univalent) {
        this.univalent = univalent;
    }
    public int getUnivalent() {
        return univalent;
    }

    /**
     * The fee classes pass null here for a non-object array element. That null returns early and
     * leaves the strings null and the ints 0.
     */
    public ChargeSitFeeDataUnivalentList(JSONObject object) {
        if (object == null) {
            return;
        }
        // optString and optInt turn a missing key into "" or 0. A univalent of 250.6 or "250.6" is
        // truncated to 250.
        this.endTime = object.optString("endTime");
        this.feeId = object.optInt("feeId");
        this.id = object.optInt("id");
        this.startTime = object.optString("startTime");
        this.univalent = object.optInt("univalent");
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // Null strings can only arise from a null input or a setter, and put drops them
            // instead of writing JSON null.
            object.put("endTime", endTime);
            object.put("feeId", feeId);
            object.put("id", id);
            object.put("startTime", startTime);
            object.put("univalent", univalent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
