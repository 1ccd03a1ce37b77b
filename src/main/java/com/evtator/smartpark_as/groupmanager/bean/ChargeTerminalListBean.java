/*
 * Models a list response for charging terminals: four result and error strings, an array of
 * terminal records and a total count. It is filled either from a JSONObject, where each element of
 * the "terminals" array is passed to ChargeTerminalListBeanTerminal's JSON constructor, or from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must handle the same six fields
 * in the same order, since the Parcel carries no field names.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeTerminalListBean implements Parcelable {
    private String errorCode;
    private String errorDescription;
    private String resultCode;
    private String resultMessage;
    private ChargeTerminalListBeanTerminal[] terminals;
    private int totalSize;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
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

    public void setTerminals(ChargeTerminalListBeanTerminal[] terminals) {
        this.terminals = terminals;
    }

    public ChargeTerminalListBeanTerminal[] getTerminals() {
        return terminals;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * A null argument returns at once, leaving every string and the terminals array null and
     * totalSize 0. For a present object, optString turns a missing key into an empty string and
     * optInt turns it into 0.
     */
    public ChargeTerminalListBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        errorCode = jsonObject.optString("errorCode");
        errorDescription = jsonObject.optString("errorDescription");
        resultCode = jsonObject.optString("resultCode");
        resultMessage = jsonObject.optString("resultMessage");
        JSONArray jsonArray = jsonObject.optJSONArray("terminals");
        // When "terminals" is absent or not an array, terminals stays null instead of becoming
        // empty; an empty JSON array gives a zero-length array.
        if (jsonArray != null) {
            ArrayList<ChargeTerminalListBeanTerminal> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object; the terminal
                // constructor then returns early, so that element still becomes a terminal with
                // default fields and the result keeps the JSON array's length.
                JSONObject itemJson = jsonArray.optJSONObject(i);

                ChargeTerminalListBeanTerminal item = new ChargeTerminalListBeanTerminal(itemJson);
                arrayList.add(item);
            }
            terminals = arrayList.toArray(new ChargeTerminalListBeanTerminal[0]);
        }
        totalSize = jsonObject.optInt("totalSize");
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorCode);
        dest.writeString(this.errorDescription);
        dest.writeString(this.resultCode);
        dest.writeString(this.resultMessage);
        // A null terminals array is written as a length of -1, which createTypedArray in the
        // Parcel constructor turns back into null.
        dest.writeTypedArray(this.terminals, flags);
        dest.writeInt(this.totalSize);
    }

    protected ChargeTerminalListBean(Parcel in) {
        this.errorCode = in.readString();
        this.errorDescription = in.readString();
        this.resultCode = in.readString();
        this.resultMessage = in.readString();
        this.terminals = in.createTypedArray(ChargeTerminalListBeanTerminal.CREATOR);
        this.totalSize = in.readInt();
    }

    public static final Parcelable.Creator<ChargeTerminalListBean> CREATOR = new Parcelable.Creator<ChargeTerminalListBean>() {
        @Override
        public ChargeTerminalListBean createFromParcel(Parcel source) {
            return new ChargeTerminalListBean(source);
        }

        @Override
        public ChargeTerminalListBean[] newArray(int size) {
            return new ChargeTerminalListBean[size];
        }
    };

}
