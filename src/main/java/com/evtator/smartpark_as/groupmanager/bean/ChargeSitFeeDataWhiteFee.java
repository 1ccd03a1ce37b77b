/*
 * Holds a fee scheme record shaped like ChargeSitFeeDataFeeVo plus a personGroupList array, and
 * converts it to and from org.json objects. The constructor fills scalar fields from the keys,
 * always builds the service-amount object, and fills four arrays by passing each JSON element to
 * the entry type's JSONObject constructor. toJsonObject walks the same fields in the same order
 * and calls toJsonObject on each nested value. Here auditComment, auditTime, auditUserId and
 * startPriceTime are untyped Objects, so a missing key stays null and a present value is written
 * back in its original JSON type.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataWhiteFee {
    /**
     * Untyped, as are auditTime, auditUserId, chargingDiscountVo, price and startPriceTime. Each
     * holds whatever opt returned: null for a missing key, otherwise a string, number or nested
     * JSON value.
     */
    @SerializedName("auditComment")
    private Object auditComment;
    @SerializedName("auditStatus")
    private int auditStatus;
    @SerializedName("auditTime")
    private Object auditTime;
    @SerializedName("auditUserId")
    private Object auditUserId;
    @SerializedName("chargingDiscountVo")
    private Object chargingDiscountVo;
    @SerializedName("chargingFeeServiceAmount")
    private com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataChargingFeeServiceAmount chargingFeeServiceAmount;
    @SerializedName("electricFeeList")
    private com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataElectricFee[] electricFeeList;
    @SerializedName("groupNameList")
    private com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataGroupNameList[] groupNameList;
    @SerializedName("id")
    private int id;
    @SerializedName("isWhite")
    private int isWhite;
    @SerializedName("name")
    private String name;
    /**
     * Null when the key is absent or not an array. Otherwise it has one entry per JSON element, in
     * order, and is empty for [].
     */
    @SerializedName("personGroupList")
    private ChargeSitFeeDataPersonGroupList[] personGroupList;
    @SerializedName("price")
    private Object price;
    @SerializedName("startPrice")
    private int startPrice;
    @SerializedName("startPriceTime")
    private Object startPriceTime;
    @SerializedName("univalentList")
    private com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataUnivalentList[] univalentList;
    @SerializedName("userId")
    private int userId;

    public void setAuditComment(Object auditComment) {
        this.auditComment = auditComment;
    }
    public Object getAuditComment() {
        return auditComment;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }
    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditTime(Object auditTime) {
        this.auditTime = auditTime;
    }
    public Object getAuditTime() {
        return auditTime;
    }

    public void setAuditUserId(Object auditUserId) {
        this.auditUserId = auditUserId;
    }
    public Object getAuditUserId() {
        return auditUserId;
    }

    public void setChargingDiscountVo(Object chargingDiscountVo) {
        this.chargingDiscountVo = chargingDiscountVo;
    }
    public Object getChargingDiscountVo() {
        return chargingDiscountVo;
    }

    public void setChargingFeeServiceAmount(ChargeSitFeeDataChargingFeeServiceAmount chargingFeeServiceAmount) {
        this.chargingFeeServiceAmount = chargingFeeServiceAmount;
    }
    public ChargeSitFeeDataChargingFeeServiceAmount getChargingFeeServiceAmount() {
        return chargingFeeServiceAmount;
    }

    public void setElectricFeeList(ChargeSitFeeDataElectricFee[] electricFeeList) {
        this.electricFeeList = electricFeeList;
    }
    public ChargeSitFeeDataElectricFee[] getElectricFeeList() {
        return electricFeeList;
    }

    public void setGroupNameList(ChargeSitFeeDataGroupNameList[] groupNameList) {
        this.groupNameList = groupNameList;
    }
    public ChargeSitFeeDataGroupNameList[] getGroupNameList() {
        return groupNameList;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setIsWhite(int isWhite) {
        this.isWhite = isWhite;
    }
    public int getIsWhite() {
        return isWhite;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setPersonGroupList(ChargeSitFeeDataPersonGroupList[] personGroupList) {
        this.personGroupList = personGroupList;
    }
    public ChargeSitFeeDataPersonGroupList[] getPersonGroupList() {
        return personGroupList;
    }

    public void setPrice(Object price) {
        this.price = price;
    }
    public Object getPrice() {
        return price;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }
    public int getStartPrice() {
        return startPrice;
    }

    public void setStartPriceTime(Object startPriceTime) {
        this.startPriceTime = startPriceTime;
    }
    public Object getStartPriceTime() {
        return startPriceTime;
    }

    public void setUnivalentList(ChargeSitFeeDataUnivalentList[] univalentList) {
        this.univalentList = univalentList;
    }
    public ChargeSitFeeDataUnivalentList[] getUnivalentList() {
        return univalentList;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    public int getUserId() {
        return userId;
    }

    /**
     * A null argument returns at once, leaving every reference field null and every int 0.
     */
    public ChargeSitFeeDataWhiteFee(JSONObject object) {
        if (object == null) {
            return;
        }
        // opt keeps these untyped, so a missing auditComment stays null, whereas the FeeVo
        // constructor's optString turns it into "". toJsonObject then leaves the key out.
        this.auditComment = object.opt("auditComment");
        // optInt gives 0 for a missing or non-numeric value and truncates fractions, so 2.8
        // becomes 2.
        this.auditStatus = object.optInt("auditStatus");
        this.auditTime = object.opt("auditTime");
        this.auditUserId = object.opt("auditUserId");
        this.chargingDiscountVo = object.opt("chargingDiscountVo");
        // Built even when optJSONObject returns null, so after any non-null input this field is
        // never null.
        this.chargingFeeServiceAmount = new ChargeSitFeeDataChargingFeeServiceAmount(object.optJSONObject("chargingFeeServiceAmount"));
        JSONArray electricFeeList = object.optJSONArray("electricFeeList");
        if (electricFeeList != null) {
            List<ChargeSitFeeDataElectricFee> list = new ArrayList<>();
            ChargeSitFeeDataElectricFee electricFee = null;
            // A non-object element arrives from optJSONObject as null and is still passed to the
            // entry constructor, so the array length always equals the JSON array length.
            for (int i = 0; i < electricFeeList.length(); i++) {
                JSONObject item = electricFeeList.optJSONObject(i);
                electricFee = new ChargeSitFeeDataElectricFee(item);
                list.add(electricFee);
            }
            // A zero-length array argument lets toArray allocate a result of the list's size, so a
            // JSON [] gives an empty non-null array.
            this.electricFeeList = list.toArray(new ChargeSitFeeDataElectricFee[0]);
        }
        JSONArray groupNameList = object.optJSONArray("groupNameList");
        if (groupNameList != null) {
            List<ChargeSitFeeDataGroupNameList> list = new ArrayList<>();
            ChargeSitFeeDataGroupNameList groupNameList1 = null;
            for (int i = 0; i < groupNameList.length(); i++) {
                JSONObject item = groupNameList.optJSONObject(i);
                groupNameList1 = new ChargeSitFeeDataGroupNameList(item);
                list.add(groupNameList1);
            }
            this.groupNameList = list.toArray(new ChargeSitFeeDataGroupNameList[0]);
        }
        this.id = object.optInt("id");
        this.isWhite = object.optInt("isWhite");
        this.name = object.optString("name");
        // Same per-element pattern, using ChargeSitFeeDataPersonGroupList's JSONObject constructor
        // for each element.
        JSONArray personGroupList = object.optJSONArray("personGroupList");
        if (personGroupList != null) {
            List<ChargeSitFeeDataPersonGroupList> list = new ArrayList<>();
            ChargeSitFeeDataPersonGroupList personGroupList1 = null;
            for (int i = 0; i < personGroupList.length(); i++) {
                JSONObject item = personGroupList.optJSONObject(i);
                personGroupList1 = new ChargeSitFeeDataPersonGroupList(item);
                list.add(personGroupList1);
            }
            this.personGroupList = list.toArray(new ChargeSitFeeDataPersonGroupList[0]);
        }
        this.price = object.opt("price");
        this.startPrice = object.optInt("startPrice");
        // Read untyped, so a value sent as 30 stays a number and one sent as "30" stays a string
        // when written back.
        this.startPriceTime = object.opt("startPriceTime");
        JSONArray univalentList = object.optJSONArray("univalentList");
        if (univalentList != null) {
            List<ChargeSitFeeDataUnivalentList> list = new ArrayList<>();
            ChargeSitFeeDataUnivalentList univalentList1 = null;
            // A null element reaches ChargeSitFeeDataUnivalentList, which then leaves that entry's
            // strings null and its ints 0.
            for (int i = 0; i < univalentList.length(); i++) {
                JSONObject item = univalentList.optJSONObject(i);
                univalentList1 = new ChargeSitFeeDataUnivalentList(item);
                list.add(univalentList1);
            }
            this.univalentList = list.toArray(new ChargeSitFeeDataUnivalentList[0]);
        }
        this.userId = object.optInt("userId");
    }

    /**
     * Builds a new JSONObject on each call without changing any field.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // put removes the key when given null, so any null Object or String field is omitted
            // rather than written as JSON null.
            object.put("auditComment", auditComment);
            object.put("auditStatus", auditStatus);
            object.put("auditTime", auditTime);
            object.put("auditUserId", auditUserId);
            object.put("chargingDiscountVo", chargingDiscountVo);
            // chargingFeeServiceAmount must be non-null here. Only the constructor's
            // non-null-input path or a setter call guarantees that.
            object.put("chargingFeeServiceAmount", chargingFeeServiceAmount.toJsonObject());
            // Each array is written only when non-empty. A list parsed from [] is therefore left
            // out, and a round trip loses that key.
            if (electricFeeList != null && electricFeeList.length > 0) {
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataElectricFee electricFee : electricFeeList) {
                    array.put(electricFee.toJsonObject());
                }
                object.put("electricFeeList", array);
            }
            if (groupNameList != null && groupNameList.length > 0) {
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataGroupNameList groupNameList1 : groupNameList) {
                    array.put(groupNameList1.toJsonObject());
                }
                object.put("groupNameList", array);
            }
            object.put("id", id);
            object.put("isWhite", isWhite);
            object.put("name", name);
            // personGroupList follows the same rule: null or empty means no key, otherwise each
            // entry's toJsonObject result is added in order.
            if (personGroupList != null && personGroupList.length > 0) {
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataPersonGroupList personGroupList1 : personGroupList) {
                    array.put(personGroupList1.toJsonObject());
                }
                object.put("personGroupList", array);
            }
            object.put("price", price);
            object.put("startPrice", startPrice);
            object.put("startPriceTime", startPriceTime);
            if (univalentList != null && univalentList.length > 0) {
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataUnivalentList univalentList1 : univalentList) {
                    array.put(univalentList1.toJsonObject());
                }
                object.put("univalentList", array);
            }
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
