/*
 * Holds one node of a group tree: its id, parent id, label, type and merchant id (each tagged with
 * a treeView annotation), display flags, contact and maintenance arrays, fee ids and a list of
 * child nodes. It implements Parcelable, so a node and its whole child subtree can be written into
 * a Parcel and rebuilt by CREATOR through the Parcel constructor. That constructor must read
 * fields in the same order writeToParcel writes them.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeId;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeLabel;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeMerchant;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodePid;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeType;

import java.util.ArrayList;

public class GroupInfo implements Parcelable{

	@TreeNodeId
	private int id;
	@TreeNodeLabel
	private String name;
	@TreeNodePid
	private int pId;
	@TreeNodeType
	private int type;
	@TreeNodeMerchant
	private int merchantId;
	private String pName;

	private boolean isChecked;
	private boolean open;
	private String text;
	private int childrencount;
	private String showName;
	private int youngPioneerCount;

	private ContactsList[] contactsLists;
	private MaintainList[] maintainLists;

	/**
	 * Starts as an empty list so addChild works on a new object; setChildList replaces it, and
	 * getChildList hands out this same list, so callers that change it change the node.
	 */
	private ArrayList<GroupInfo> childList = new ArrayList<>();

	private int[] feeIdList;

	private boolean hasFeedList;

	private int useStatus;

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public boolean isHasFeedList() {
		return hasFeedList;
	}

	public void setHasFeedList(boolean hasFeedList) {
		this.hasFeedList = hasFeedList;
	}

	public int getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(int useStatus) {
		this.useStatus = useStatus;
	}

	public ContactsList[] getContactsLists() {
		return contactsLists;
	}

	public void setContactsLists(ContactsList[] contactsLists) {
		this.contactsLists = contactsLists;
	}

	public MaintainList[] getMaintainLists() {
		return maintainLists;
	}

	public void setMaintainLists(MaintainList[] maintainLists) {
		this.maintainLists = maintainLists;
	}

	public int[] getFeeIdList() {
		return feeIdList;
	}

	public void setFeeIdList(int[] feeIdList) {
		this.feeIdList = feeIdList;
	}

	public GroupInfo() {
	}

	/**
	 * Rebuilds a node from a Parcel in exactly the order writeToParcel wrote it; adding, removing
	 * or reordering a field in one method without the other shifts every later read onto the wrong
	 * data.
	 */
	protected GroupInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		pId = in.readInt();
		type = in.readInt();
		merchantId = in.readInt();
		pName = in.readString();
		// Booleans travel as one byte each, 1 for true and 0 for false, so any nonzero byte reads
		// back as true.
		isChecked = in.readByte() != 0;
		open = in.readByte() != 0;
		text = in.readString();
		childrencount = in.readInt();
		showName = in.readString();
		youngPioneerCount = in.readInt();
		contactsLists = in.createTypedArray(ContactsList.CREATOR);
		maintainLists = in.createTypedArray(MaintainList.CREATOR);
		// Uses this class's CREATOR for every element, so the child subtree is rebuilt
		// recursively, one new object per node.
		childList = in.createTypedArrayList(GroupInfo.CREATOR);
	}

	/**
	 * Android looks up this public static field by the name CREATOR to unparcel the type; newArray
	 * only allocates an empty array of the requested size.
	 */
	public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
		@Override
		public GroupInfo createFromParcel(Parcel in) {
			return new GroupInfo(in);
		}

		@Override
		public GroupInfo[] newArray(int size) {
			return new GroupInfo[size];
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getYoungPioneerCount() {
		return youngPioneerCount;
	}

	public void setYoungPioneerCount(int youngPioneerCount) {
		this.youngPioneerCount = youngPioneerCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pId;
	}

	public void setPid(int pId) {
		this.pId = pId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getChildrencount() {
		return childrencount;
	}

	public void setChildrencount(int childrencount) {
		this.childrencount = childrencount;
	}

	public ArrayList<GroupInfo> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<GroupInfo> childList) {
		this.childList = childList;
	}

	public void addChild(GroupInfo child) {
		childList.add(child);
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in the order the Parcel constructor reads them. feeIdList, hasFeedList and
	 * useStatus are not written, so a node rebuilt from the parcel has null, false and 0 for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(pId);
		dest.writeInt(type);
		dest.writeInt(merchantId);
		dest.writeString(pName);
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeByte((byte) (open ? 1 : 0));
		dest.writeString(text);
		dest.writeInt(childrencount);
		dest.writeString(showName);
		dest.writeInt(youngPioneerCount);
		dest.writeTypedArray(contactsLists, flags);
		dest.writeTypedArray(maintainLists, flags);
		// Each child is written through its own writeToParcel, so the full subtree goes into the
		// parcel.
		dest.writeTypedList(childList);
	}
}
