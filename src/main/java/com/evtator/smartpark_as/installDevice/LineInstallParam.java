/*
 * Holds the settings for installing one line (ids, names, location, group, power limits and
 * flags), built empty, from a JSON object, or from a Parcel so it can pass between Android
 * components. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.evtator.smartpark_as.installDevice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LineInstallParam implements Parcelable{
    public int lineId = 0;
    public int lineNumber = 0;
    public String lineName;
    public String city;
    public String area;
    public String address;
    public int groupId = 0;
    public String groupName;
    public int deviceIdNumber = 0;
    public int maxPowerCharger = 0;
    //for group
    public boolean groupEditable = false;
    //for city
    public boolean cityEditable = false;
    // watts
    public int maxWatt = 2000;
    /**
     * Stay -1.0 only with the no-argument constructor or a null JSON object; otherwise the JSON
     * constructor replaces them.
     */
    public Double lng = -1.0, lat = -1.0;
    public boolean install = false;


    public LineInstallParam() {
    }

    public LineInstallParam(JSONObject json) {
        // A null JSON object leaves every field at its default.
        if (json != null) {
            lineId = json.optInt("lineId");
            lineNumber = json.optInt("lineNumber");
            lineName = json.optString("lineName");
            city = json.optString("city");
            area = json.optString("area");
            address = json.optString("address");
            groupId = json.optInt("groupId");
            // A groupId sent as text is parsed and overrides the optInt value; when parsing fails,
            // as with the empty string optString returns for a missing key, the optInt value
            // stays.
            try{
                groupId = Integer.parseInt(json.optString("groupId"));
            }
            catch (Exception e){
            }
            groupName = json.optString("groupName");
            deviceIdNumber = json.optInt("deviceIdNumber");
            maxPowerCharger = json.optInt("maxPowerCharger");
            groupEditable = false;
            cityEditable = false;
            // A missing key keeps the 2000 default. For example, {"lineId":5} gives
            // maxWatt 2000.
            maxWatt = json.optInt("maxWatt", maxWatt);
            // optDouble returns NaN for a missing or non-numeric key, so an absent lng becomes NaN
            // rather than -1.0.
            lng = json.optDouble("lng");
            lat = json.optDouble("lat");
            install = json.optBoolean("install");
        }
    }

    /**
     * Must mirror writeToParcel field by field; adding, removing or reordering a field on one side
     * only shifts every later read.
     */
    protected LineInstallParam(Parcel in) {
        lineId = in.readInt();
        lineNumber = in.readInt();
        lineName = in.readString();
        city = in.readString();
        area = in.readString();
        address = in.readString();
        groupId = in.readInt();
        groupName = in.readString();
        deviceIdNumber = in.readInt();
        maxPowerCharger = in.readInt();
        // Booleans travel as one byte each, any nonzero byte reading as true.
        groupEditable = in.readByte() != 0;
        cityEditable = in.readByte() != 0;
        maxWatt = in.readInt();
        // readValue pairs with writeValue so a null Double survives the round trip.
        lng = (Double) in.readValue(Double.class.getClassLoader());
        lat = (Double) in.readValue(Double.class.getClassLoader());
        install = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lineId);
        dest.writeInt(lineNumber);
        dest.writeString(lineName);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(deviceIdNumber);
        dest.writeInt(maxPowerCharger);
        dest.writeByte((byte) (groupEditable ? 1 : 0));
        dest.writeByte((byte) (cityEditable ? 1 : 0));
        dest.writeInt(maxWatt);
        dest.writeValue(lng);
        dest.writeValue(lat);
        dest.writeByte((byte) (install ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineInstallParam> CREATOR = new Creator<LineInstallParam>() {
        @Override
        public LineInstallParam createFromParcel(Parcel in) {
            return new LineInstallParam(in);
        }

        @Override
        public LineInstallParam[] newArray(int size) {
            return new LineInstallParam[size];
        }
    };
}
