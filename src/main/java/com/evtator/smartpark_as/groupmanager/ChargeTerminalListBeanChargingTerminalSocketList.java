/*
 * Describes one socket of a charging terminal: its own id, its number on the terminal, a status
 * code and the id of the owning terminal. Like the model type, it round-trips through JSON, with
 * the constructor and toJsonObject using the same keys, and through a Parcel of four ints written
 * and read in one fixed order.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

 public class ChargeTerminalListBeanChargingTerminalSocketList implements Parcelable {

	 private int id;
	 private int socketNo; //充电桩编号
	 /**
	  * A missing or non-numeric status in JSON becomes 0, which under this coding means invalid.
	  */
	 private int status; //状态(0无效，1在用，2禁用)
	 private int terminalId;

	 public void setId(int id) {
		 this.id = id;
	 }
	 public int getId() {
		 return id;
	 }

	 public void setSocketNo(int socketNo) {
		 this.socketNo = socketNo;
	 }
	 public int getSocketNo() {
		 return socketNo;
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

	 /**
	  * Null input leaves all four ints at 0, the same result as an object with none of the keys.
	  */
	 public ChargeTerminalListBeanChargingTerminalSocketList(JSONObject o) {
		 if (o == null)
			 return;
		 id = o.optInt("id");
		 socketNo = o.optInt("socketNo");
		 status = o.optInt("status");
		 terminalId = o.optInt("terminalId");
	 }

	 /**
	  * Writes the four keys the constructor reads, so passing the result back through the
	  * constructor reproduces these values.
	  */
	 public JSONObject toJsonObject() {
		 JSONObject o = new JSONObject();
		 try {
			 o.put("id", id);
			 o.put("socketNo", socketNo);
			 o.put("status", status);
			 o.put("terminalId", terminalId);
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
		 dest.writeInt(this.socketNo);
		 dest.writeInt(this.status);
		 dest.writeInt(this.terminalId);
	 }

	 protected ChargeTerminalListBeanChargingTerminalSocketList(Parcel in) {
		 this.id = in.readInt();
		 this.socketNo = in.readInt();
		 this.status = in.readInt();
		 this.terminalId = in.readInt();
	 }

	 public static final Parcelable.Creator<ChargeTerminalListBeanChargingTerminalSocketList> CREATOR = new Parcelable.Creator<ChargeTerminalListBeanChargingTerminalSocketList>() {
		 @Override
		 public ChargeTerminalListBeanChargingTerminalSocketList createFromParcel(Parcel source) {
			 return new ChargeTerminalListBeanChargingTerminalSocketList(source);
		 }

		 @Override
		 public ChargeTerminalListBeanChargingTerminalSocketList[] newArray(int size) {
			 return new ChargeTerminalListBeanChargingTerminalSocketList[size];
		 }
	 };
 }
