/*
 * Carries one command exchanged with Bluetooth devices: a function name and arguments, plus
 * optional device address, signal strength, version and size strings, free content and a list of
 * Prog entries. It is built from arguments, from a JSONObject or from a Parcel, and goes back out
 * through toJsonObject or writeToParcel. The JSON and Parcel paths cover different field sets, so
 * a value set through one may not survive the other.
 */
package com.evtator.smartpark_as.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleWebCmd implements Parcelable {
    private String args;
    private String funcname;
    private String type;
    private int rssi;
    private String mac;
    private String version;
    private String size;
    private String stackVerison;
    private String stackSize;
    private String content;
    /**
     * Filled only by the JSON constructor or setProgs; it stays null when the input had no progs
     * array.
     */
    private Prog[] progs;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProgs(Prog[] progs) {
        this.progs = progs;
    }

    public Prog[] getProgs() {
        return progs;
    }

    public String getStackVerison() {
        return stackVerison;
    }

    public void setStackVerison(String stackVerison) {
        this.stackVerison = stackVerison;
    }

    public String getStackSize() {
        return stackSize;
    }

    public void setStackSize(String stackSize) {
        this.stackSize = stackSize;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getArgs() {
        return args;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getFuncname() {
        return funcname;
    }


    /**
     * Leaves rssi at 0 and every other field null; toJsonObject treats an rssi of 0 as absent.
     */
    public BleWebCmd(String funcname, String args) {
        this.funcname = funcname;
        this.args = args;
    }

    /**
     * A received signal strength is normally negative; toJsonObject drops a value of zero or
     * above.
     */
    public BleWebCmd(String funcname, String args, String mac, int rssi, String type) {
        this.funcname = funcname;
        this.args = args;
        this.mac = mac;
        this.rssi = rssi;
        this.type = type;
    }

    /**
     * A null object leaves all fields unset. optString and optInt never throw: a missing key gives
     * a non-null string or 0. So after parsing, these five string fields are non-null and
     * toJsonObject writes them back even when the key was absent.
     */
    public BleWebCmd(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        args = jsonObject.optString("args");
        funcname = jsonObject.optString("funcname");
        rssi = jsonObject.optInt("rssi");
        mac = jsonObject.optString("mac");
        version = jsonObject.optString("version");

        JSONArray array = jsonObject.optJSONArray("progs");
        if (array != null) {
            ArrayList<Prog> list = new ArrayList<>();
            // Each array slot becomes one Prog, so three slots give three entries. A slot that is
            // not an object yields null from optJSONObject, and Prog(null) makes an entry whose
            // fields are all null, so the count still matches.
            for (int j = 0; j < array.length(); j++) {
                JSONObject childObj = array.optJSONObject(j);
                Prog prog = new Prog(childObj);
                list.add(prog);
            }

            // An empty array gives a zero-length progs, which toJsonObject then leaves out.
            progs = list.toArray(new Prog[0]);
        }
    }

    /**
     * Only non-null fields are written, so a field that was never set does not appear as a key. A
     * JSONException is printed, and the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {

            if (args != null) {
                jsonObject.put("args", args);
            }

            if (funcname != null) {
                jsonObject.put("funcname", funcname);
            }

            if (type != null) {
                jsonObject.put("type", type);
            }

            //如果是负数默认有值
            if (rssi < 0) {
                // Example: an rssi of -67 is written, while the default 0 from a missing key is
                // left out.
                jsonObject.put("rssi", rssi);
            }

            if (mac != null) {
                jsonObject.put("mac", mac);
            }

            if (version != null) {
                jsonObject.put("version", version);
            }

            if (size != null) {
                jsonObject.put("size", size);
            }

            if (stackVerison != null) {
                jsonObject.put("stackVerison", stackVerison);
            }

            if (stackSize != null) {
                jsonObject.put("stackSize", stackSize);
            }

            if (content != null) {
                jsonObject.put("content", content);
            }

            // A null or empty progs adds no key; otherwise each entry is serialized by
            // Prog.toJsonObject in array order.
            if (progs != null && progs.length > 0) {
                JSONArray array = new JSONArray();
                for (Prog prog : progs) {
                    array.put(prog.toJsonObject());
                }

                jsonObject.put("progs", array);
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
     * Writes ten values in a fixed order. The Parcel constructor must read them in exactly this
     * order and with the same types, or later fields pick up the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.args);
        dest.writeString(this.funcname);
        dest.writeInt(this.rssi);
        dest.writeString(this.mac);
        dest.writeString(this.type);
        dest.writeString(this.version);
        dest.writeString(this.size);
        dest.writeString(this.stackVerison);
        dest.writeString(this.stackSize);
        dest.writeString(this.content);
    }

    /**
     * Reads back the writeToParcel sequence; progs is not in the parcel and stays null.
     */
    protected BleWebCmd(Parcel in) {
        this.args = in.readString();
        this.funcname = in.readString();
        this.rssi = in.readInt();
        this.mac = in.readString();
        this.type = in.readString();
        this.version = in.readString();
        this.size = in.readString();
        this.stackVerison = in.readString();
        this.stackSize = in.readString();
        this.content = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor and allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<BleWebCmd> CREATOR = new Parcelable.Creator<BleWebCmd>() {
        @Override
        public BleWebCmd createFromParcel(Parcel source) {
            return new BleWebCmd(source);
        }

        @Override
        public BleWebCmd[] newArray(int size) {
            return new BleWebCmd[size];
        }
    };
}
