/*
 * Models one socket of a charging terminal as four ints: its own id, a socket number, a status
 * code and the id of the terminal it belongs to. It is read from JSON, written back to JSON by
 * toJsonObject, and passed through a Parcel in the order id, socketNo, status, terminalId.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeTerminalListBeanChargingTerminalSocketList implements Parcelable {
    private int id;
    private int socketNo;
    private int status;
    private int terminalId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setSocketNo(int socketNo) {
        this.socketNo = socketNo;
    }

    public int getSocketNo() {
        return socketNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getTerminalId() {
        return terminalId;
    }

    /**
     * Every field is an int read with optInt, so a null argument and a missing key give the same
     * 0; a socket built from a non-object array element therefore reports terminalId 0.
     */
    public ChargeTerminalListBeanChargingTerminalSocketList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        id = jsonObject.optInt("id");
        socketNo = jsonObject.optInt("socketNo");
        status = jsonObject.optInt("status");
        terminalId = jsonObject.optInt("terminalId");
    }

    /**
     * Uses the same four keys the JSON constructor reads, so passing x.toJsonObject() to the JSON
     * constructor reproduces x; all values are ints, so no key is dropped for being null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("socketNo", socketNo);
            jsonObject.put("status", status);
            jsonObject.put("terminalId", terminalId);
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
        dest.writeInt(this.socketNo);
        dest.writeInt(this.status);
        dest.writeInt(this.terminalId);
    }

    protected ChargeTerminalListBeanChargingTerminalSocketList(Parcel in) {
        this.id = in.readInt();
        this.socketNo = in.readInt();
        this.status = in.readInt();
        this.terminalId = in.readInt();
    }

    public static final Parcelable.Creator<ChargeTerminalListBeanChargingTerminalSocketList> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanChargingTerminalSocketList>() {
        @Override
        public ChargeTerminalListBeanChargingTerminalSocketList createFromParcel(Parcel source) {
            return new ChargeTerminalListBeanChargingTerminalSocketList(source);
        }

        @Override
        public ChargeTerminalListBeanChargingTerminalSocketList[] newArray(int size) {
            return new ChargeTerminalListBeanChargingTerminalSocketList[size];
        }
    };
}
