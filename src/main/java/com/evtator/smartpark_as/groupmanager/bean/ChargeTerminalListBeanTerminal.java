/*
 * Models one charging terminal: scalar fields such as mac, maxWatt and the terminal keys, plus a
 * nested group, a nested mode and an array of sockets. The JSON constructor hands the
 * "chargingGroup" and "chargingTerminalMode" sub-objects and each "chargingTerminalSocketList"
 * element to the matching nested constructor, and also copies the mode string into its own
 * chargeTerminalMode field. getInstallPlace reads from the nested group, so what it returns
 * depends on how that group was built. writeToParcel and the Parcel constructor must keep the same
 * field order, with the nested objects and the socket array first.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeTerminalListBeanTerminal implements Parcelable {

    private ChargeTerminalListBeanChargingGroup chargingGroup;
    private ChargeTerminalListBeanChargingTerminalMode chargingTerminalMode;
    private ChargeTerminalListBeanChargingTerminalSocketList[] chargingTerminalSocketList;
    private String createTime;
    private int groupId;
    private String installPlace;
    private String mac;
    private int maxWatt;
    private int modeId;
    private String modifyTime;
    private int status;
    private int terminalId;
    private String terminalKey;
    private String terminalUpdateTime;
    private String terminalKeyOld;
    private String remark;
    /**
     * swVer and chargeTerminalMode have getters but no setters, so they only change through the
     * JSON or Parcel constructor.
     */
    private String swVer;
    /**
     * Copy of the "mode" string of the "chargingTerminalMode" sub-object, held apart from
     * chargingTerminalMode and null when that sub-object is absent.
     */
    private String chargeTerminalMode;

    private int zwUserId;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSwVer() {
        return swVer;
    }

    public String getChargeTerminalMode() {
        return chargeTerminalMode;
    }

    public void setChargingGroup(ChargeTerminalListBeanChargingGroup chargingGroup) {
        this.chargingGroup = chargingGroup;
    }

    public ChargeTerminalListBeanChargingGroup getChargingGroup() {
        return chargingGroup;
    }

    public void setChargingTerminalMode(ChargeTerminalListBeanChargingTerminalMode chargingTerminalMode) {
        this.chargingTerminalMode = chargingTerminalMode;
    }

    public ChargeTerminalListBeanChargingTerminalMode getChargingTerminalMode() {
        return chargingTerminalMode;
    }

    public void setChargingTerminalSocketList(ChargeTerminalListBeanChargingTerminalSocketList[] chargingTerminalSocketList) {
        this.chargingTerminalSocketList = chargingTerminalSocketList;
    }

    public ChargeTerminalListBeanChargingTerminalSocketList[] getChargingTerminalSocketList() {
        return chargingTerminalSocketList;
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

    public void setInstallPlace(String installPlace) {
        this.installPlace = installPlace;
    }

    /**
     * A group name of null falls back to installPlace, but an empty one does not: a group built
     * from JSON without a "name" key has name "", so "" is returned even if installPlace holds
     * "Bay 3". A group built from a null sub-object keeps name null, so installPlace is used.
     */
    public String getInstallPlace() {
        // Prefer the group name over the stored install place
        if (chargingGroup != null && chargingGroup.getName() != null) {
            return chargingGroup.getName();
        }
        return installPlace;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setMaxWatt(int maxWatt) {
        this.maxWatt = maxWatt;
    }

    public int getMaxWatt() {
        return maxWatt;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyTime() {
        return modifyTime;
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

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    public String getTerminalKey() {
        return terminalKey;
    }

    public void setTerminalUpdateTime(String terminalUpdateTime) {
        this.terminalUpdateTime = terminalUpdateTime;
    }

    public String getTerminalUpdateTime() {
        return terminalUpdateTime;
    }

    public void setTerminalKeyOld(String terminalKeyOld) {
        this.terminalKeyOld = terminalKeyOld;
    }

    public String getTerminalKeyOld() {
        return terminalKeyOld;
    }

    public void setZwUserId(int zwUserId) {
        this.zwUserId = zwUserId;
    }

    public int getZwUserId() {
        return zwUserId;
    }

    /**
     * A null argument returns at once, leaving the nested objects, socket array and all strings
     * null and ints 0, unlike a JSON-built terminal whose nested objects are never null.
     */
    public ChargeTerminalListBeanTerminal(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject chargingGroupJson = jsonObject.optJSONObject("chargingGroup");
        // The group and mode constructors accept null, so both nested objects are created here
        // even when the JSON lacks those keys; a missing sub-object yields a group or mode with
        // default fields and null strings.
        chargingGroup = new ChargeTerminalListBeanChargingGroup(chargingGroupJson);
        JSONObject chargingTerminalModeJson = jsonObject.optJSONObject("chargingTerminalMode");
        chargingTerminalMode = new ChargeTerminalListBeanChargingTerminalMode(chargingTerminalModeJson);

        JSONArray jsonArray = jsonObject.optJSONArray("chargingTerminalSocketList");
        // A missing socket list leaves chargingTerminalSocketList null rather than empty, so
        // callers must check for null before iterating.
        if (jsonArray != null) {
            ArrayList<ChargeTerminalListBeanChargingTerminalSocketList> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element comes back as null and still becomes a socket with all ints
                // 0, so the array length matches the JSON array.
                JSONObject itemJson = jsonArray.optJSONObject(i);

                ChargeTerminalListBeanChargingTerminalSocketList item = new ChargeTerminalListBeanChargingTerminalSocketList(
                        itemJson);
                arrayList.add(item);
            }
            chargingTerminalSocketList = arrayList.toArray(new ChargeTerminalListBeanChargingTerminalSocketList[0]);
        }

        createTime = jsonObject.optString("createTime");
        groupId = jsonObject.optInt("groupId");
        installPlace = jsonObject.optString("installPlace");
        mac = jsonObject.optString("mac");
        maxWatt = jsonObject.optInt("maxWatt");
        modeId = jsonObject.optInt("modeId");
        modifyTime = jsonObject.optString("modifyTime");
        status = jsonObject.optInt("status");
        terminalId = jsonObject.optInt("terminalId");
        terminalKey = jsonObject.optString("terminalKey");
        terminalUpdateTime = jsonObject.optString("terminalUpdateTime");
        // Unlike the other camelCase keys, the old terminal key is read from the snake_case key
        // "terminal_key_old".
        terminalKeyOld = jsonObject.optString("terminal_key_old");
        zwUserId = jsonObject.optInt("zwUserId");
        remark = jsonObject.optString("remark");
        swVer = jsonObject.optString("swVer");
        // The mode sub-object is fetched a second time only to copy its "mode" string; when it is
        // absent chargeTerminalMode stays null, while a present object without "mode" gives an
        // empty string.
        JSONObject jsonObject1 = jsonObject.optJSONObject("chargingTerminalMode");
        if (jsonObject1 != null) {
            chargeTerminalMode = jsonObject1.optString("mode");
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the contents, so the Parcel constructor's
        // readParcelable can find each CREATOR; a null nested object is written as a null marker
        // and read back as null.
        dest.writeParcelable(this.chargingGroup, flags);
        dest.writeParcelable(this.chargingTerminalMode, flags);
        // A null socket array is written as length -1 and comes back null from createTypedArray.
        dest.writeTypedArray(this.chargingTerminalSocketList, flags);
        dest.writeString(this.createTime);
        dest.writeInt(this.groupId);
        dest.writeString(this.installPlace);
        dest.writeString(this.mac);
        dest.writeInt(this.maxWatt);
        dest.writeInt(this.modeId);
        dest.writeString(this.modifyTime);
        dest.writeInt(this.status);
        dest.writeInt(this.terminalId);
        dest.writeString(this.terminalKey);
        dest.writeString(this.terminalUpdateTime);
        dest.writeString(this.terminalKeyOld);
        dest.writeString(this.remark);
        dest.writeString(this.swVer);
        dest.writeString(this.chargeTerminalMode);
        dest.writeInt(this.zwUserId);
    }

    /**
     * Reads must mirror writeToParcel one to one; the class loaders passed to readParcelable are
     * the ones that loaded the nested classes, so their CREATOR fields can be found.
     */
    protected ChargeTerminalListBeanTerminal(Parcel in) {
        this.chargingGroup = in.readParcelable(ChargeTerminalListBeanChargingGroup.class.getClassLoader());
        this.chargingTerminalMode = in.readParcelable(ChargeTerminalListBeanChargingTerminalMode.class.getClassLoader());
        this.chargingTerminalSocketList = in.createTypedArray(ChargeTerminalListBeanChargingTerminalSocketList.CREATOR);
        this.createTime = in.readString();
        this.groupId = in.readInt();
        this.installPlace = in.readString();
        this.mac = in.readString();
        this.maxWatt = in.readInt();
        this.modeId = in.readInt();
        this.modifyTime = in.readString();
        this.status = in.readInt();
        this.terminalId = in.readInt();
        this.terminalKey = in.readString();
        this.terminalUpdateTime = in.readString();
        this.terminalKeyOld = in.readString();
        this.remark = in.readString();
        this.swVer = in.readString();
        this.chargeTerminalMode = in.readString();
        this.zwUserId = in.readInt();
    }

    public static final Parcelable.Creator<ChargeTerminalListBeanTerminal> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanTerminal>() {
        @Override
        public ChargeTerminalListBeanTerminal createFromParcel(Parcel source) {
            return new ChargeTerminalListBeanTerminal(
                    source);
        }

        @Override
        public ChargeTerminalListBeanTerminal[] newArray(int size) {
            return new ChargeTerminalListBeanTerminal[size];
        }
    };
}
