/*
 * Holds one node of a group tree and carries it between Android components as a Parcelable, with
 * its child nodes nested inside it. The constructor that reads a Parcel and writeToParcel must
 * handle the same fields in the same order. childList holds GroupInfo objects, so writing a node
 * also writes its whole subtree, and reading rebuilds that subtree through CREATOR. The annotated
 * fields are the node's identity and tree attributes; the rest are display state, location and
 * status data, and nested contact, maintenance and fee-id arrays.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtator.smartpark_as.groupmanager.ContactsList;
import com.evtator.smartpark_as.groupmanager.MaintainList;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeId;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeLabel;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeMerchant;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodePid;
import com.evtator.smartpark_as.groupmanager.treeView.TreeNodeType;

import java.util.ArrayList;

public class GroupInfo implements Parcelable {

    /**
     * These five annotated fields are also the first five values written to and read from a
     * Parcel, in the order id, name, pId, type, merchantId rather than the order declared here.
     */
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pId;
    @TreeNodeLabel
    private String name;
    @TreeNodeType
    private int type;

    @TreeNodeMerchant
    private int merchantId;

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    private boolean isChecked;
    private boolean open;
    private String text;
    private int childrencount;
    private String pName;
    private String showName;
    private int youngPioneerCount; //少先队员数

    /**
     * Starts as an empty list, so addChild works on a new instance without setChildList being
     * called first.
     */
    private ArrayList<GroupInfo> childList = new ArrayList<>();
    public boolean isHasFeedList() {
        return hasFeedList;
    }

    public void setHasFeedList(boolean hasFeedList) {
        this.hasFeedList = hasFeedList;
    }

    private boolean hasFeedList = false; //用户是否含有fee类型的消息列表

    private String area;
    private String address;
    private int useStatus;
    private ContactsList[] contactsLists;
    private MaintainList[] maintainLists;
    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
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

    /**
     * Unset by default; it is written with writeIntArray, so a null array is read back as null,
     * not as an empty array.
     */
    private int[] feeIdList;
    public GroupInfo(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as single
     * bytes, and any nonzero byte reads as true. If one read is moved or left out, every later
     * field is read from the wrong position.
     */
    protected GroupInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pId = in.readInt();
        type = in.readInt();
        merchantId = in.readInt();
        hasFeedList = in.readByte() != 0;
        pName = in.readString();

        isChecked=in.readByte() != 0;
        open=in.readByte() != 0;
        text = in.readString();
        childrencount=in.readInt();

        showName= in.readString();
        youngPioneerCount=in.readInt();

        area = in.readString();
        address = in.readString();
        useStatus = in.readInt();
        // Each element is built through its own class's CREATOR, so ContactsList and MaintainList
        // must also write themselves symmetrically.
        contactsLists = in.createTypedArray(ContactsList.CREATOR);
        maintainLists = in.createTypedArray(MaintainList.CREATOR);
        feeIdList = in.createIntArray();
        // Reads the children recursively with this class's CREATOR; each child reads its own full
        // field sequence, including its own children, before the next sibling starts.
        childList = in.createTypedArrayList(CREATOR);
    }

    /**
     * The Parcelable framework looks this field up to rebuild instances; both methods delegate to
     * the Parcel constructor or a plain array allocation.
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

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type=type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id)
    {
        this.id=id;
    }

    public int getYoungPioneerCount()
    {
        return  youngPioneerCount;
    }

    public void setYoungPioneerCount(int youngPioneerCount)
    {
        this.youngPioneerCount=youngPioneerCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public int getPid() {
        return pId;
    }

    public void setPid(int pid) {
        this.pId = pid;
    }


    public boolean isChecked(){return isChecked;}

    public void setChecked(boolean Checked){this.isChecked=Checked;}

    public boolean isOpen(){return open;}

    public void setOpen(boolean Open){this.open=Open;}

    public String getText(){return text;}

    public void setText(String Text){this.text=Text;}

    public int getChildrencount(){return childrencount;}

    public void setChildrencount(int Childrencount){this.childrencount=Childrencount;}

    public ArrayList<GroupInfo> getChildList(){return childList;}

    public void setChildList(ArrayList<GroupInfo> childList) {this.childList = childList;}

    /**
     * Only appends to the list; it does not set the child's pId, pName or this node's
     * childrencount, so callers must keep those in step themselves.
     */
    public void addChild(GroupInfo child)
    {
        childList.add(child);
    }

    public String getpName(){return pName;}

    public void setpName(String pName){this.pName=pName;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(pId);
        dest.writeInt(type);
        dest.writeInt(merchantId);
        dest.writeByte((byte) (hasFeedList ? 1 : 0));
        dest.writeString(pName);

        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(childrencount);
        dest.writeString(showName);
        dest.writeInt(youngPioneerCount);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeInt(useStatus);
        // Passes the caller's flags on to each nested element's own writeToParcel.
        dest.writeTypedArray(contactsLists,flags);
        dest.writeTypedArray(maintainLists,flags);
        dest.writeIntArray(feeIdList);
        // Writes each child through its own writeToParcel, so the size of the Parcel grows with
        // the whole subtree, not just the direct children.
        dest.writeTypedList(childList);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor or other special
        // object.
        return 0;
    }
}
