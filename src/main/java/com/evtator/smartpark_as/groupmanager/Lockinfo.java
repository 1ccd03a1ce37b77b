/*
 * Holds a lock record (user name, user id, lock and unlock time strings) built from a JSON object
 * and passed between Android components as a Parcelable.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Lockinfo implements Parcelable{
    public String lockuser;
    public int lockuserid;
    public String locktime;
    public String unlocktime;

    /**
     * Returns null for a null object; absent keys do not throw, since the opt getters fall back to
     * defaults, such as 0 for lockuserid.
     */
    public static Lockinfo parseLockinfoBean(JSONObject data) throws JSONException{
        if (data == null) {
            return null;
        }
        Lockinfo lockinfo = new Lockinfo();
        lockinfo.lockuser = data.optString("lockuser");
        lockinfo.lockuserid = data.optInt("lockuserid");
        lockinfo.locktime = data.optString("locktime");
        lockinfo.unlocktime = data.optString("unlocktime");
        return lockinfo;
    }

    public Lockinfo() {

    }

    public static final Creator<Lockinfo> CREATOR = new Creator<Lockinfo>() {
        @Override
        public Lockinfo createFromParcel(Parcel in) {
            return new Lockinfo(in);
        }

        @Override
        public Lockinfo[] newArray(int size) {
            return new Lockinfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; reordering one
        // side without the other shifts every later value.
        dest.writeString(this.lockuser);
        dest.writeInt(this.lockuserid);
        dest.writeString(this.locktime);
        dest.writeString(this.unlocktime);
    }

    protected Lockinfo(Parcel in) {
        this.lockuser = in.readString();
        this.lockuserid = in.readInt();
        this.locktime = in.readString();
        this.unlocktime = in.readString();
    }
}
