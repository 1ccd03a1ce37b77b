package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a whitelist fee's groupNameList: the groupName it applies to, and its groupId.
 */
public class ChargeSitFeeDataGroupNameList {
    @SerializedName("groupId")
    private int groupId;
    @SerializedName("groupName")
    private String groupName;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * A null object, such as a non-object array element, leaves groupName null and groupId 0.
     */
    public ChargeSitFeeDataGroupNameList(JSONObject object) {
        if (object == null) {
            return;
        }
        this.groupId = object.optInt("groupId");
        this.groupName = object.optString("groupName");
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupId);
            object.put("groupName", groupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
