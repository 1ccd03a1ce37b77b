/*
 * Models the operating mode of a charging terminal as an id, a mode string and a socket count,
 * convertible from and back to JSON and passed through a Parcel in the order id, mode, socketNum.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeTerminalListBeanChargingTerminalMode implements Parcelable {
    private int id;
    private String mode;
    private int socketNum;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setSocketNum(int socketNum) {
        this.socketNum = socketNum;
    }

    public int getSocketNum() {
        return socketNum;
    }

    /**
     * A null argument leaves id and socketNum 0 and mode null; a present object with no "mode" key
     * gives an empty string instead.
     */
    public ChargeTerminalListBeanChargingTerminalMode(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        id = jsonObject.optInt("id");
        mode = jsonObject.optString("mode");
        socketNum = jsonObject.optInt("socketNum");
    }

    /**
     * Writes the same three keys the JSON constructor reads, so feeding the result back in
     * restores equal fields when mode is not null. If mode is null, put removes the "mode" key
     * instead of storing a null, so the output then has only id and socketNum and reparsing gives
     * mode "".
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("mode", mode);
            jsonObject.put("socketNum", socketNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.mode);
        dest.writeInt(this.socketNum);
    }

    protected ChargeTerminalListBeanChargingTerminalMode(Parcel in) {
        this.id = in.readInt();
        this.mode = in.readString();
        this.socketNum = in.readInt();
    }

    public static final Parcelable.Creator<ChargeTerminalListBeanChargingTerminalMode> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanChargingTerminalMode>() {
        @Override
        public ChargeTerminalListBeanChargingTerminalMode createFromParcel(Parcel source) {
            return new ChargeTerminalListBeanChargingTerminalMode(source);
        }

        @Override
        public ChargeTerminalListBeanChargingTerminalMode[] newArray(int size) {
            return new ChargeTerminalListBeanChargingTerminalMode[size];
        }
    };
}
