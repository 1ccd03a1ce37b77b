/*
 * Staff member built from one JSON object: real name, phone number and user id.
 */
package com.evtator.smartpark_as.groupmanager.contact;

import org.json.JSONObject;

/**
 * A staff member of the merchant (users[] of the admin list).
 */
public class ChargeAdminUser {
    private String realName;
    private String phoneNumber;
    private int userId;

    /**
     * A null object leaves both strings null and the id 0. With org.json, a missing key gives an
     * empty string for the strings and 0 for the id.
     */
    public ChargeAdminUser(JSONObject object) {
        if (object == null) {
            return;
        }
        this.realName = object.optString("realName");
        this.phoneNumber = object.optString("phoneNumber");
        this.userId = object.optInt("userId");
    }

    public String getRealName() {
        return realName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getUserId() {
        return userId;
    }
}
