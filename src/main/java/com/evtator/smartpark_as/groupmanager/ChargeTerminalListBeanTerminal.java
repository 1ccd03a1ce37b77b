/*
 * Holds the data of one charging terminal, built either from a server JSON object or rebuilt from
 * an Android Parcel, and exposes it through getters and setters. The JSON constructor fills plain
 * fields with org.json opt defaults and hands the nested group, mode and socket entries to their
 * own bean classes. writeToParcel and the Parcel constructor move the same fields in the same
 * order, so the object can pass between components intact. getInstallPlace prefers the charging
 * group's name over the stored install place.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeTerminalListBeanTerminal implements Parcelable
{

	 /**
	  * Android uses this to rebuild instances from a Parcel through the protected Parcel
	  * constructor, and to allocate typed arrays when this bean is parceled inside a list.
	  */
	 public static final Creator<ChargeTerminalListBeanTerminal> CREATOR = new Creator<ChargeTerminalListBeanTerminal>()
	    {
	        @Override
	        public ChargeTerminalListBeanTerminal createFromParcel(Parcel source)
	        {
	            return new ChargeTerminalListBeanTerminal(source);
	        }

	        @Override
	        public ChargeTerminalListBeanTerminal[] newArray(int size)
	        {
	            return new ChargeTerminalListBeanTerminal[size];
	        }
	    };

	    private ChargeTerminalListBeanChargingGroup chargingGroup;
	    private ChargeTerminalListBeanChargingTerminalMode chargingTerminalMode;
	    /**
	     * Stays null when the JSON has no socket array; otherwise holds one entry for each element
	     * of that array.
	     */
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
	    private String swVer;
	    /**
	     * A plain copy of the "mode" key of the nested chargingTerminalMode JSON object, kept
	     * apart from the chargingTerminalMode bean.
	     */
	    private String chargeTerminalMode;

	    public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getSwVer() {
			return swVer;
		}

		public String getChargeTerminalMode(){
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
	     * When a group with a non-null name exists, that name wins and the stored installPlace is
	     * hidden. For example, with group name "B2" and installPlace "Gate 1", this returns "B2",
	     * and setInstallPlace has no visible effect until the group or its name is null.
	     */
	    public String getInstallPlace() {
	    	if(chargingGroup != null && chargingGroup.getName() != null){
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

	    /**
	     * Declared apart from the other fields but still parceled, as the last value written and
	     * read.
	     */
	    private int zwUserId;
	    public void setZwUserId(int zwUserId) {
	        this.zwUserId = zwUserId;
	    }
	    public int getZwUserId() {
	        return zwUserId;
	    }


	 			 
	public ChargeTerminalListBeanTerminal(JSONObject json)
	{
		// With a null object every field keeps its Java default: null for references and 0 for
		// ints.
		if (json == null)
		{
			return;
		}

		// optJSONObject gives null when the key is absent or is not an object, yet the group and
		// mode beans are still created and receive that null.
		chargingGroup = new ChargeTerminalListBeanChargingGroup(json.optJSONObject("chargingGroup"));
		chargingTerminalMode = new ChargeTerminalListBeanChargingTerminalMode(json.optJSONObject("chargingTerminalMode"));
		JSONArray listSocket = json.optJSONArray("chargingTerminalSocketList");
        if(listSocket != null) {
            List<ChargeTerminalListBeanChargingTerminalSocketList> chargingSocketList = new ArrayList<>();
            // optJSONObject(j) gives null for an element that is not an object, and that null
            // still goes to a bean here. The result therefore has exactly as many entries as the
            // JSON array.
            for (int j = 0; j < listSocket.length(); j++) {
                JSONObject objSocket = listSocket.optJSONObject(j);
                chargingSocketList.add(new ChargeTerminalListBeanChargingTerminalSocketList(objSocket));
            }
            // Passing a zero-length array lets toArray allocate an array of exactly the list's
            // size.
            chargingTerminalSocketList = chargingSocketList.toArray(new ChargeTerminalListBeanChargingTerminalSocketList[0]);
        }
		// A missing key gives an empty string rather than null from optString, and 0 from optInt.
		createTime = json.optString("createTime");	
		groupId = json.optInt("groupId");
		installPlace = json.optString("installPlace");
		mac = json.optString("mac");
		maxWatt = json.optInt("maxWatt");
		modeId = json.optInt("modeId");
		modifyTime = json.optString("modifyTime");
		status = json.optInt("status");
		terminalId = json.optInt("terminalId");
		terminalKey = json.optString("terminalKey");
		terminalUpdateTime = json.optString("terminalUpdateTime");
		// This key is read in snake_case, unlike every other key here.
		terminalKeyOld = json.optString("terminal_key_old");
		zwUserId = json.optInt("zwUserId");
		remark = json.optString("remark");
		swVer = json.optString("swVer");

		// Reads the same nested object a second time just to take its "mode" string. The field
		// stays null when the object is missing.
		JSONObject modeObj = json.optJSONObject("chargingTerminalMode");
		if(modeObj != null){
			chargeTerminalMode = modeObj.optString("mode");
		}
	}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the reads in the Parcel constructor exactly. Adding,
			// removing or reordering a field on one side alone shifts every later value.
			dest.writeParcelable(this.chargingGroup, flags);
			dest.writeParcelable(this.chargingTerminalMode, flags);
			// writeTypedArray also accepts a null array, and createTypedArray then returns null,
			// so an absent socket list survives the round trip.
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

		protected ChargeTerminalListBeanTerminal(Parcel in) {
			// readParcelable needs the nested type's class loader to find its CREATOR.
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

	
}
