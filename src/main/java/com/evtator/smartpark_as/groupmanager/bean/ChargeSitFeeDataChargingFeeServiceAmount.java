/*
 * Carries one charging fee service amount record, which is built from a JSONObject and written
 * back to one under the same six keys the Gson annotations name.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataChargingFeeServiceAmount {

	public void setAmount(int amount){
		this.amount = amount;
	}
	public int getAmount(){
		return this.amount;
	}

	public void setCreateTime(String createTime){
		this.createTime = createTime;
	}
	public String getCreateTime(){
		return this.createTime;
	}

	public void setFeeId(int feeId){
		this.feeId = feeId;
	}
	public int getFeeId(){
		return this.feeId;
	}

	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return this.id;
	}

	public void setModifyTime(String modifyTime){
		this.modifyTime = modifyTime;
	}
	public String getModifyTime(){
		return this.modifyTime;
	}

	public void setType(int type){
		this.type = type;
	}
	public int getType(){
		return this.type;
	}
	@SerializedName("amount")
	private int amount;
	@SerializedName("createTime")
	private String createTime;
	@SerializedName("feeId")
	private int feeId;
	@SerializedName("id")
	private int id;
	@SerializedName("modifyTime")
	private String modifyTime;
	@SerializedName("type")
	private int type;
	
	/**
	 * A null object leaves every field at its Java default (0 or null), while a present object
	 * with a missing key gives 0 for the ints and an empty string for the strings, so createTime
	 * is null only in the first case.
	 */
	public ChargeSitFeeDataChargingFeeServiceAmount(JSONObject object) {
		if (object == null) {
			return;
		}
		this.amount = object.optInt("amount");
		this.createTime = object.optString("createTime");
		this.feeId = object.optInt("feeId");
		this.id = object.optInt("id");
		this.modifyTime = object.optString("modifyTime");
		this.type = object.optInt("type");
	}
	
	public JSONObject toJsonObject()
	{
		// A null createTime or modifyTime removes that key rather than writing null, so output
		// from an instance built from null has only the four int keys.
		JSONObject object = new JSONObject();
		try {
			object.put("amount", amount);
			object.put("createTime", createTime);
			object.put("feeId", feeId);
			object.put("id", id);
			object.put("modifyTime", modifyTime);
			object.put("type", type);				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return	object;
	}
	
}
