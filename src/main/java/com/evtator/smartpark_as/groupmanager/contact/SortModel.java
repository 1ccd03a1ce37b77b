/*
 * A serializable contact record filled from a JSON object, where each field reads a primary key
 * and falls back to an alternate one.
 */
package com.evtator.smartpark_as.groupmanager.contact;

import java.io.Serializable;

import org.json.JSONObject;

public class SortModel implements Serializable {

    public int sId;
    public int friendId;
    public String name;
    public String phone;
    public String photo;
    public String letter;

    //构造方法
    public SortModel() {

    }

    /**
     * A null object leaves every field at its default. optInt gives 0 for a missing key, so a sid
     * or friendId that is absent or not positive falls back to userId. optString gives an empty
     * string for a missing key, so name falls back to userName and phone falls back to mphone.
     */
    public SortModel(JSONObject object) {
        if (object == null) {
            return;
        }

        this.sId = object.optInt("sid");
        if (this.sId <= 0) {
            this.sId = object.optInt("userId");
        }
        this.friendId = object.optInt("friendId");
        if (this.friendId <= 0) {
            this.friendId = object.optInt("userId");
        }

        this.name = object.optString("name");
        if (this.name == null || this.name.isEmpty()) {
            this.name = object.optString("userName");
        }

        this.photo = object.optString("photo");

        this.phone = object.optString("phone");
        if (this.phone == null || this.phone.isEmpty()) {
            this.phone = object.optString("mphone");
        }
    }
}
