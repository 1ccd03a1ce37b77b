/*
 * One per-app entry of the upload config: which app and phone it applies to, how many days back
 * the wanted log file is, file counters, and a flag that forces re-upload. LogFileBeanRootClass
 * builds it from JSON, toJsonObject writes it back, and it travels between components as a
 * Parcelable.
 */
package com.evtator.smartpark_as.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFileBeanSmartcharge implements Parcelable {
    private String app;
    private int diffDay;
    private int fileCount;
    private int fileIndex;
    private String phone;
    /**
     * 0 means log files already recorded as uploaded are skipped; any other value makes
     * uploadFiles send them again.
     */
    private int forceReupload = 0;

    public int getForceReupload() {
        return forceReupload;
    }

    public void setForceReupload(int forceReupload) {
        this.forceReupload = forceReupload;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: app, diffDay, fileCount,
     * fileIndex, forceReupload, phone. A mismatch shifts every later value.
     */
    protected LogFileBeanSmartcharge(Parcel in) {
        app = in.readString();
        diffDay = in.readInt();
        fileCount = in.readInt();
        fileIndex = in.readInt();
        forceReupload = in.readInt();
        phone = in.readString();
    }

    /**
     * A null object keeps every field at its default; missing string keys become empty strings and
     * missing ints become 0.
     */
    public LogFileBeanSmartcharge(JSONObject obj) {
        if (obj == null) return;
        app = obj.optString("app");
        diffDay = obj.optInt("diffDay");
        fileCount = obj.optInt("fileCount");
        fileIndex = obj.optInt("fileIndex");
        phone = obj.optString("phone");
        forceReupload = obj.optInt("forceReupload");
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getApp() {
        return app;
    }

    public void setDiffDay(int diffDay) {
        this.diffDay = diffDay;
    }

    public int getDiffDay() {
        return diffDay;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Writes app, diffDay, fileCount, fileIndex and phone. forceReupload is not among them, so a
     * bean rebuilt from this JSON has it at 0.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app", app);
            obj.put("diffDay", diffDay);
            obj.put("fileCount", fileCount);
            obj.put("fileIndex", fileIndex);
            obj.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app);
        dest.writeInt(diffDay);
        dest.writeInt(fileCount);
        dest.writeInt(fileIndex);
        dest.writeInt(forceReupload);
        dest.writeString(phone);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<LogFileBeanSmartcharge> CREATOR = new Parcelable.Creator<LogFileBeanSmartcharge>() {
        @Override
        public LogFileBeanSmartcharge createFromParcel(Parcel in) {
            return new LogFileBeanSmartcharge(in);
        }

        @Override
        public LogFileBeanSmartcharge[] newArray(int size) {
            return new LogFileBeanSmartcharge[size];
        }
    };
}
