/*
 * Models one charging group as a flat set of strings and ints plus a checked flag, filled from a
 * JSONObject or restored from a Parcel. Every field is read with an opt call, so a missing key
 * never throws: strings become empty, ints 0 and the flag false. The Parcel path writes and reads
 * all eighteen fields in declaration order, so a field added to either writeToParcel or the Parcel
 * constructor must be added at the same position in the other.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChargeTerminalListBeanChargingGroup implements Parcelable {
    private boolean checked;
    private String createTime;
    private int groupId;
    private int id;
    /**
     * Latitude and longitude are kept as text exactly as the JSON gave them; nothing here parses
     * them, and a missing key yields an empty string rather than null.
     */
    private String lat;
    private int leaf;
    private int level;
    private String lng;
    private int merchantId;
    private String modifyTime;
    private String name;
    private int pid;
    private String remark;
    private int showOrder;
    private String state;
    private int status;
    private String text;
    private int type;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLeaf(int leaf) {
        this.leaf = leaf;
    }

    public int getLeaf() {
        return leaf;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLng() {
        return lng;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * The int field is boxed to an Integer on return, so callers receive an Object and need a cast
     * or equals to compare it; for example a stored 7 comes back as Integer 7.
     */
    public Object getMerchantId() {
        return merchantId;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * A null argument returns at once and leaves all strings null, which differs from a present
     * object with missing keys, where optString gives empty strings;
     * ChargeTerminalListBeanTerminal.getInstallPlace checks for null and so sees these two cases
     * differently.
     */
    public ChargeTerminalListBeanChargingGroup(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optBoolean also accepts the strings "true" and "false" ignoring case; any other value or
        // a missing key gives false.
        checked = jsonObject.optBoolean("checked");
        jsonObject.optJSONArray("children");

        createTime = jsonObject.optString("createTime");
        groupId = jsonObject.optInt("groupId");
        id = jsonObject.optInt("id");
        lat = jsonObject.optString("lat");
        leaf = jsonObject.optInt("leaf");
        level = jsonObject.optInt("level");
        lng = jsonObject.optString("lng");
        merchantId = jsonObject.optInt("merchantId");
        modifyTime = jsonObject.optString("modifyTime");
        name = jsonObject.optString("name");
        pid = jsonObject.optInt("pid");
        remark = jsonObject.optString("remark");
        showOrder = jsonObject.optInt("showOrder");
        state = jsonObject.optString("state");
        status = jsonObject.optInt("status");
        text = jsonObject.optString("text");
        type = jsonObject.optInt("type");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as a single byte, 1 or 0; the Parcel constructor maps any nonzero
        // byte back to true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.createTime);
        dest.writeInt(this.groupId);
        dest.writeInt(this.id);
        dest.writeString(this.lat);
        dest.writeInt(this.leaf);
        dest.writeInt(this.level);
        dest.writeString(this.lng);
        dest.writeInt(this.merchantId);
        dest.writeString(this.modifyTime);
        dest.writeString(this.name);
        dest.writeInt(this.pid);
        dest.writeString(this.remark);
        dest.writeInt(this.showOrder);
        dest.writeString(this.state);
        dest.writeInt(this.status);
        dest.writeString(this.text);
        dest.writeInt(this.type);
    }

    /**
     * Reads must follow writeToParcel exactly: reading, say, groupId before createTime would shift
     * every later value into the wrong field or type.
     */
    protected ChargeTerminalListBeanChargingGroup(Parcel in) {
        this.checked = in.readByte() != 0;
        this.createTime = in.readString();
        this.groupId = in.readInt();
        this.id = in.readInt();
        this.lat = in.readString();
        this.leaf = in.readInt();
        this.level = in.readInt();
        this.lng = in.readString();
        this.merchantId = in.readInt();
        this.modifyTime = in.readString();
        this.name = in.readString();
        this.pid = in.readInt();
        this.remark = in.readString();
        this.showOrder = in.readInt();
        this.state = in.readString();
        this.status = in.readInt();
        this.text = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances, for example when ChargeTerminalListBeanTerminal
     * calls readParcelable; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ChargeTerminalListBeanChargingGroup> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanChargingGroup>() {
        @Override
        public ChargeTerminalListBeanChargingGroup createFromParcel(Parcel source) {
            return new ChargeTerminalListBeanChargingGroup(source);
        }

        @Override
        public ChargeTerminalListBeanChargingGroup[] newArray(int size) {
            return new ChargeTerminalListBeanChargingGroup[size];
        }
    };
}
