package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a whitelist fee's personGroupList: the personGroupName it applies to, and its personGroupId.
 */
public class ChargeSitFeeDataPersonGroupList {
    @SerializedName("personGroupId")
    private int personGroupId;
    @SerializedName("personGroupName")
    private String personGroupName;

    public int getPersonGroupId() {
        return personGroupId;
    }

    public String getPersonGroupName() {
        return personGroupName;
    }

    /**
     * A null object, such as a non-object array element, leaves personGroupName null and personGroupId 0.
     */
    public ChargeSitFeeDataPersonGroupList(JSONObject object) {
        if (object == null) {
            return;
        }
        this.personGroupId = object.optInt("personGroupId");
        this.personGroupName = object.optString("personGroupName");
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("personGroupId", personGroupId);
            object.put("personGroupName", personGroupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
