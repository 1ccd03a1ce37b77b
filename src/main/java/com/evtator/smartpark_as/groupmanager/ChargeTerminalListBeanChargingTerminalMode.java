/*
 * Describes a charging-terminal model: an id, the model string and the number of sockets. It
 * converts three ways: from a JSONObject, back to a JSONObject with the same three keys through
 * toJsonObject, and through a Parcel whose write order and read order must stay the same.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

 public class ChargeTerminalListBeanChargingTerminalMode implements Parcelable {

	 private int id;
	 private String mode; //充电桩型号
	 private int socketNum; //充电桩最大插座数量

	 public void setId(int id) {
		 this.id = id;
	 }
	 public int getId() {
		 return id;
	 }

	 public void setMode(String mode) {
		 this.mode = mode;
	 }
	 public String getMode() {
		 return mode;
	 }

	 public void setSocketNum(int socketNum) {
		 this.socketNum = socketNum;
	 }
	 public int getSocketNum() {
		 return socketNum;
	 }

	 /**
	  * Null input leaves mode null and both ints 0, while a present object with missing keys gives
	  * "" and 0.
	  */
	 public ChargeTerminalListBeanChargingTerminalMode(JSONObject o) {
		 if (o == null)
			 return;
		 id = o.optInt("id");
		 mode = o.optString("mode");
		 socketNum = o.optInt("socketNum");
	 }

	 /**
	  * Builds a new object with the keys the constructor reads, so parsing its output gives back
	  * the same values. A JSONException is printed and the partly filled object is still returned.
	  * A null mode makes put drop the key, and the constructor then reads it back as "".
	  */
	 public JSONObject toJsonObject() {
		 JSONObject o = new JSONObject();
		 try {
			 o.put("id", id);
			 o.put("mode", mode);
			 o.put("socketNum", socketNum);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 return o;
	 }

	 @Override
	 public int describeContents() {
		 return 0;
	 }

	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(this.id);
		 dest.writeString(this.mode);
		 dest.writeInt(this.socketNum);
	 }

	 protected ChargeTerminalListBeanChargingTerminalMode(Parcel in) {
		 this.id = in.readInt();
		 this.mode = in.readString();
		 this.socketNum = in.readInt();
	 }

	 public static final Parcelable.Creator<ChargeTerminalListBeanChargingTerminalMode> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanChargingTerminalMode>() {
		 @Override
		 public ChargeTerminalListBeanChargingTerminalMode createFromParcel(Parcel source) {
			 return new ChargeTerminalListBeanChargingTerminalMode(source);
		 }

		 @Override
		 public ChargeTerminalListBeanChargingTerminalMode[] newArray(int size) {
			 return new ChargeTerminalListBeanChargingTerminalMode[size];
		 }
	 };
 }
