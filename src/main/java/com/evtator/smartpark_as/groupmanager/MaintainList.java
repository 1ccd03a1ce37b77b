/*
 * Holds one maintenance contact: record id, name, phone and user id. It can be built from a JSON
 * object, turned back into one with the same four keys so the two round-trip, and sent between
 * Android components as a Parcelable.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainList implements Parcelable {
    private int id;
    private String maintainName;
    private String maintainPhone;
    private int userId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMaintainName(String maintainName) {
        this.maintainName = maintainName;
    }

    public String getMaintainName() {
        return maintainName;
    }

    public void setMaintainPhone(String maintainPhone) {
        this.maintainPhone = maintainPhone;
    }

    public String getMaintainPhone() {
        return maintainPhone;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * A null object leaves every field at its default: ids 0, strings null. Missing keys fall back
     * to the opt getters' defaults instead of throwing.
     */
    public MaintainList(JSONObject data) {
        if (data == null) return;

        this.id = data.optInt("id");
        this.maintainName = data.optString("maintainName");
        this.maintainPhone = data.optString("maintainPhone");
        this.userId = data.optInt("userId");
    }

    /**
     * Writes the same keys the JSON constructor reads, so new MaintainList(m.toJsonObject()) gives
     * back the same field values. A JSONException is only logged, and the partly filled object is
     * still returned.
     */
    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("maintainName",maintainName);
            jsonObject.put("maintainPhone",maintainPhone);
            jsonObject.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static final Creator<MaintainList> CREATOR = new Creator<MaintainList>() {
        @Override
        public MaintainList createFromParcel(Parcel in) {
            return new MaintainList(in);
        }

        @Override
        public MaintainList[] newArray(int size) {
            return new MaintainList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order exactly: int, string, string,
        // int.
        dest.writeInt(this.id);
        dest.writeString(this.maintainName);
        dest.writeString(this.maintainPhone);
        dest.writeInt(this.userId);
    }

    protected MaintainList(Parcel in) {
        this.id = in.readInt();
        this.maintainName = in.readString();
        this.maintainPhone = in.readString();
        this.userId = in.readInt();
    }
}
