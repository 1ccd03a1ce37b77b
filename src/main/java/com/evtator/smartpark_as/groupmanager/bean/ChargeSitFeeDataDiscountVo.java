/*
 * Holds a discount rule's name, rate, begin and end times, id and a loosely typed group list,
 * converted to and from a JSONObject with matching keys.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataDiscountVo	{

	public void setBeginTime(String beginTime){
		this.beginTime = beginTime;
	}
	public String getBeginTime(){
		return this.beginTime;
	}

	public void setDiscount(float discount){
		this.discount = discount;
	}
	public float getDiscount(){
		return this.discount;
	}

	public void setEndTime(String endTime){
		this.endTime = endTime;
	}
	public String getEndTime(){
		return this.endTime;
	}

	public void setGroupIdAndNameVos(Object groupIdAndNameVos){
		this.groupIdAndNameVos = groupIdAndNameVos;
	}
	public Object getGroupIdAndNameVos(){
		return this.groupIdAndNameVos;
	}

	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return this.id;
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	@SerializedName("beginTime")
	private String beginTime;
	@SerializedName("discount")
	private float discount;
	@SerializedName("endTime")
	private String endTime;
	@SerializedName("groupIdAndNameVos")
	private Object groupIdAndNameVos;
	@SerializedName("id")	
	private int id;
	@SerializedName("name")
	private String name;
	
	/**
	 * A null object leaves strings null and numbers zero, while missing keys give empty strings
	 * and zeros instead.
	 */
	public ChargeSitFeeDataDiscountVo(JSONObject object) {
		if (object == null) {
			return;
		}
		
		this.beginTime = object.optString("beginTime");
		// A missing or non-numeric discount falls back to 0.
		this.discount = (float) object.optDouble("discount", 0);
		this.endTime = object.optString("endTime");
		// opt keeps whatever value is stored, such as a JSONArray, or JSONObject.NULL for an
		// explicit null; a missing key gives null.
		this.groupIdAndNameVos = object.opt("groupIdAndNameVos");
		this.id = object.optInt("id");
		this.name = object.optString("name");
	}
	
	public JSONObject toJsonObject() {
		JSONObject  object = new JSONObject();
		
		try {
			object.put("beginTime", beginTime);
			// The float widens to double, so 0.85f is written as 0.8500000238418579; a NaN or
			// infinite discount makes put throw, and the catch then returns the object without
			// endTime, groupIdAndNameVos, id or name.
			object.put("discount", discount);
			object.put("endTime", endTime);
			object.put("groupIdAndNameVos", groupIdAndNameVos);
			object.put("id", id);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return	object;
	}
}
