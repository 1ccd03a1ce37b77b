/*
 * Holds one electric fee period: start and end times, fee, group, id, status, and a feeId and name
 * kept as untyped values. The constructor fills it from a JSONObject and toJsonObject writes back
 * the same eight keys.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataElectricFee {

	public void setEndTime(String endTime){
		this.endTime = endTime;
	}
	public String getEndTime(){
		return this.endTime;
	}

	public void setFee(int fee){
		this.fee = fee;
	}
	public int getFee(){
		return this.fee;
	}

	public void setFeeId(Object feeId){
		this.feeId = feeId;
	}
	public Object getFeeId(){
		return this.feeId;
	}

	public void setGroupId(int groupId){
		this.groupId = groupId;
	}
	public int getGroupId(){
		return this.groupId;
	}

	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return this.id;
	}

	public void setName(Object name){
		this.name = name;
	}
	public Object getName(){
		return this.name;
	}

	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	public String getStartTime(){
		return this.startTime;
	}

	public void setStatus(int status){
		this.status = status;
	}
	public int getStatus(){
		return this.status;
	}
	@SerializedName("endTime")
	private String endTime;
	@SerializedName("fee")
	private int fee;
	@SerializedName("feeId")
	private Object feeId;
	@SerializedName("groupId")
	private int groupId;
	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private Object name;
	@SerializedName("startTime")
	private String startTime;
	@SerializedName("status")
	private int status;
	
	/**
	 * With a null object every field keeps its default; otherwise missing int keys become 0 and
	 * missing time keys empty strings.
	 */
	public ChargeSitFeeDataElectricFee(JSONObject object) {
		if (object == null) {
			return ;
		}
		
		this.endTime = object.optString("endTime");
		this.fee = object.optInt("fee");
		// feeId and name use opt so their JSON type is kept; an explicit JSON null becomes
		// JSONObject.NULL while an absent key becomes null.
		this.feeId = object.opt("feeId");
		this.groupId =object.optInt("groupId");
	 	this.id = object.optInt("id");
	 	this.name =object.opt("name");
	 	this.startTime = object.optString("startTime");
	 	this.status = object.optInt("status");
	}
	
	public JSONObject toJsonObject()
	{
		JSONObject  object = new JSONObject();
		
		try {
			object.put("endTime", endTime);
			object.put("fee", fee);
			// JSONObject.NULL is written back as null, but a Java null removes the key, so an
			// explicit null survives a round trip and an absent key stays absent.
			object.put("feeId", feeId);
			object.put("groupId", groupId);
			object.put("id", id);
		 	object.put("name",  name);
		 	object.put("startTime", startTime);
		 	object.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return	object;
	}
}
