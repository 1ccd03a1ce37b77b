/*
 * Describes one entry of a BleWebCmd's progs list, with fileMode, filetype, local, md5, meshSlots,
 * name, size and version, all kept as strings. An entry arrives through the JSONObject constructor
 * and leaves through toJsonObject, or travels through a Parcel via writeToParcel, the Parcel
 * constructor and CREATOR. No field is validated or converted, so size and version stay as the
 * text received.
 */
package com.evtator.smartpark_as.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Prog implements Parcelable {
    private String fileMode;
    private String filetype;
    private String local;
    private String md5;
    private String meshSlots;
    private String name;
    private String size;
    private String version;

    public void setFileMode(String fileMode) {
        this.fileMode = fileMode;
    }

    public String getFileMode() {
        return fileMode;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getLocal() {
        return local;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setMeshSlots(String meshSlots) {
        this.meshSlots = meshSlots;
    }

    public String getMeshSlots() {
        return meshSlots;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Leaves every field null, so toJsonObject then returns an empty object.
     */
    public Prog() {
    }

    /**
     * A null object leaves all fields null; BleWebCmd passes null for a progs slot that is not an
     * object. Otherwise optString fills all eight fields with non-null strings, whether or not
     * each key is present, so each one is written back by toJsonObject.
     */
    public Prog(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        fileMode = jsonObject.optString("fileMode");
        filetype = jsonObject.optString("filetype");
        local = jsonObject.optString("local");
        md5 = jsonObject.optString("md5");
        meshSlots = jsonObject.optString("meshSlots");
        name = jsonObject.optString("name");
        size = jsonObject.optString("size");
        version = jsonObject.optString("version");
    }

    /**
     * Adds only non-null fields, under the same keys the JSON constructor reads, so a parsed entry
     * serializes with all eight keys. A JSONException is printed, and the partial object is
     * returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (fileMode != null) {
                jsonObject.put("fileMode", fileMode);
            }

            if (filetype != null) {
                jsonObject.put("filetype", filetype);
            }

            if (local != null) {
                jsonObject.put("local", local);
            }

            if (md5 != null) {
                jsonObject.put("md5", md5);
            }

            if (meshSlots != null) {
                jsonObject.put("meshSlots", meshSlots);
            }

            if (name != null) {
                jsonObject.put("name", name);
            }

            if (size != null) {
                jsonObject.put("size", size);
            }

            if (version != null) {
                jsonObject.put("version", version);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight strings in a fixed order. The Parcel constructor reads them in the same order,
     * so any change must be made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileMode);
        dest.writeString(this.filetype);
        dest.writeString(this.local);
        dest.writeString(this.md5);
        dest.writeString(this.meshSlots);
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.version);
    }

    protected Prog(Parcel in) {
        this.fileMode = in.readString();
        this.filetype = in.readString();
        this.local = in.readString();
        this.md5 = in.readString();
        this.meshSlots = in.readString();
        this.name = in.readString();
        this.size = in.readString();
        this.version = in.readString();
    }

    /**
     * Used by Android to rebuild Prog values and Prog arrays from a Parcel.
     */
    public static final Creator<Prog> CREATOR = new Creator<Prog>() {
        @Override
        public Prog createFromParcel(Parcel source) {
            return new Prog(source);
        }

        @Override
        public Prog[] newArray(int size) {
            return new Prog[size];
        }
    };
}
