/*
 * Holds one answer to a terminal list query: error and result codes with their messages, an array
 * of terminal entries and a total count. The JSON constructor fills each field with opt lookups
 * and builds every terminal by passing its array element to the terminal type's own JSON
 * constructor. The Parcel constructor rebuilds the same state in the exact order writeToParcel
 * wrote it, and Android reaches that constructor through CREATOR.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

 public class ChargeTerminalListBean implements Parcelable{

	 private String errorCode;
	 private String errorDescription;
	 private String resultCode;
	 private String resultMessage;
	 private ChargeTerminalListBeanTerminal[] terminals;
	 private int totalSize;
	 public void setErrorCode(String errorCode) {
		 this.errorCode = errorCode;
	 }
	 public String getErrorCode() {
		 return errorCode;
	 }

	 public void setErrorDescription(String errorDescription) {
		 this.errorDescription = errorDescription;
	 }
	 public String getErrorDescription() {
		 return errorDescription;
	 }

	 public void setResultCode(String resultCode) {
		 this.resultCode = resultCode;
	 }
	 public String getResultCode() {
		 return resultCode;
	 }

	 public void setResultMessage(String resultMessage) {
		 this.resultMessage = resultMessage;
	 }
	 public String getResultMessage() {
		 return resultMessage;
	 }

	 public void setTerminals(ChargeTerminalListBeanTerminal[] terminals) {
		 this.terminals = terminals;
	 }
	 public ChargeTerminalListBeanTerminal[] getTerminals() {
		 return terminals;
	 }

	 public void setTotalSize(int totalSize) {
		 this.totalSize = totalSize;
	 }
	 public int getTotalSize() {
		 return totalSize;
	 }

	 /**
	  * A null object returns at once and leaves the defaults: strings null, terminals null and
	  * totalSize 0. A present object with missing keys instead gives empty strings and 0.
	  */
	 public ChargeTerminalListBean(JSONObject o) {
		 if (o == null)
			 return;
		 errorCode = o.optString("errorCode");
		 errorDescription = o.optString("errorDescription");
		 resultCode = o.optString("resultCode");
		 resultMessage = o.optString("resultMessage");
		 // terminals stays null when the key is absent or is not an array; an empty JSON array
		 // gives a zero-length array, not null.
		 JSONArray terminalsArray =  o.optJSONArray("terminals");
		 if (terminalsArray != null) {
			 ArrayList<ChargeTerminalListBeanTerminal> datas = new ArrayList<ChargeTerminalListBeanTerminal>();
			 for (int i=0; i<terminalsArray.length(); i++) {
				 // optJSONObject yields null for an element that is not an object, and that null
				 // goes to the terminal constructor as is.
				 JSONObject obj = terminalsArray.optJSONObject(i);
				 ChargeTerminalListBeanTerminal d = new ChargeTerminalListBeanTerminal(obj);
				 datas.add(d);
			 }
			 terminals = datas.toArray(new ChargeTerminalListBeanTerminal[0]);
		 }
		 totalSize = o.optInt("totalSize");
	 }

	 @Override
	 public int describeContents() {
		 return 0;
	 }

	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(this.errorCode);
		 dest.writeString(this.errorDescription);
		 dest.writeString(this.resultCode);
		 dest.writeString(this.resultMessage);
		 // writeTypedArray marks a null array so that createTypedArray returns null again, and it
		 // uses each terminal's own writeToParcel.
		 dest.writeTypedArray(this.terminals, flags);
		 dest.writeInt(this.totalSize);
	 }

	 protected ChargeTerminalListBean(Parcel in) {
		 this.errorCode = in.readString();
		 this.errorDescription = in.readString();
		 this.resultCode = in.readString();
		 this.resultMessage = in.readString();
		 this.terminals = in.createTypedArray(ChargeTerminalListBeanTerminal.CREATOR);
		 this.totalSize = in.readInt();
	 }

	 public static final Parcelable.Creator<ChargeTerminalListBean> CREATOR = new Parcelable.Creator<ChargeTerminalListBean>() {
		 @Override
		 public ChargeTerminalListBean createFromParcel(Parcel source) {
			 return new ChargeTerminalListBean(source);
		 }

		 @Override
		 public ChargeTerminalListBean[] newArray(int size) {
			 return new ChargeTerminalListBean[size];
		 }
	 };
 }
