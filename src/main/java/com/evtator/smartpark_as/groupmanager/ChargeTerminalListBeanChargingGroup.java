/*
 * Holds one node of a charging-group tree as the server sends it: ids, a level, a leaf flag,
 * coordinates kept as strings, display text, ordering and status numbers, and a checked flag. It
 * is built either from a JSONObject through opt lookups or from a Parcel. writeToParcel emits the
 * fields in the same order that the Parcel constructor reads them, so the two must be edited
 * together. Nothing here checks the values against each other; each field is stored as received.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

 public class ChargeTerminalListBeanChargingGroup implements Parcelable {

	 private boolean checked;
	 private String createTime;
	 private int groupId;
	 private int id;
	 private String lat;
	 /**
	  * A missing or non-numeric leaf key parses to 0, so such a node counts as non-leaf.
	  */
	 private int leaf; //0-非叶子则有其子节点；1-叶子则有对应充电桩列表；
	 /**
	  * A node parsed from JSON without a level key also gets 0, so it reads as a root.
	  */
	 private int level; //等级 Group的等级为从 0开始，0代表该节点无父节点。
	 private String lng;
	 private int merchantId;
	 private String modifyTime;
	 private String name;
	 private int pid;
	 private String remark;
	 private int showOrder;
	 /**
	  * The value is kept as a raw string, and nothing here checks it against leaf, so the two can
	  * disagree when they are set separately.
	  */
	 private String state; //非叶子=closed；disable=叶子节点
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
	  * Null input returns before any lookup and leaves strings null, ints 0 and checked false. A
	  * non-null object with absent keys gives empty strings, 0 and false instead, so callers see
	  * different values for "no object" and "empty object".
	  */
	 public ChargeTerminalListBeanChargingGroup(JSONObject o) {
		 if (o == null)
			 return;
		 // optBoolean also accepts the strings "true" and "false" in any case; any other value
		 // gives false.
		 checked = o.optBoolean("checked");
		 JSONArray children = o.optJSONArray("children");
		 createTime = o.optString("createTime");
		 groupId = o.optInt("groupId");
		 id = o.optInt("id");
		 lat = o.optString("lat");
		 // optInt coerces numbers and numeric strings and truncates them, so 1, 1.0 and "1" all
		 // give 1; text it cannot parse gives 0.
		 leaf = o.optInt("leaf");
		 level = o.optInt("level");
		 lng = o.optString("lng");
		 merchantId = o.optInt("merchantId");
		 modifyTime = o.optString("modifyTime");
		 name = o.optString("name");
		 pid = o.optInt("pid");
		 remark = o.optString("remark");
		 showOrder = o.optInt("showOrder");
		 state = o.optString("state");
		 status = o.optInt("status");
		 text = o.optString("text");
		 type = o.optInt("type");
	 }

	 @Override
	 public int describeContents() {
		 return 0;
	 }

	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 // checked travels as a single byte, 1 or 0, and the reader treats any nonzero byte as
		 // true.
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
	  * Android finds this static field by name when unparcelling; newArray lets a Parcel build
	  * typed arrays of groups.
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
