/*
 * Holds one fee scheme record from a JSON response and converts it both ways with org.json. The
 * JSONObject constructor reads each key into a field. It builds the electric-fee, group-name and
 * univalent arrays by passing each JSON element to that entry type's own JSONObject constructor.
 * toJsonObject writes the fields back in the same order, calling toJsonObject on the nested
 * service-amount object and on every array element. The Gson SerializedName annotations carry the
 * same key names as the manual mapping, so both paths agree on the wire format.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataFeeVo {
    @SerializedName("auditComment")
    private String auditComment;
    @SerializedName("auditStatus")
    private int auditStatus;
    @SerializedName("auditTime")
    private String auditTime;
    @SerializedName("auditUserId")
    private int auditUserId;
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
    @SerializedName("price")
    private Object price;
    @SerializedName("startPrice")
    private int startPrice;
    @SerializedName("startPriceTime")
    private int startPriceTime;
    @SerializedName("univalentList")
    private ChargeSitFeeDataUnivalentList[] univalentList;
    @SerializedName("userId")
    private int userId;

    public void setAuditComment(String auditComment) {
        this.auditComment = auditComment;
    }
    public String getAuditComment() {
        return auditComment;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }
    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }
    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditUserId(int auditUserId) {
        this.auditUserId = auditUserId;
    }
    public int getAuditUserId() {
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

    public void setStartPriceTime(int startPriceTime) {
        this.startPriceTime = startPriceTime;
    }
    public int getStartPriceTime() {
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
    public ChargeSitFeeDataFeeVo(JSONObject object) {
        if (object == null) {
            return;
        }
        // optString yields "" and optInt yields 0 for a missing key, so an absent auditComment
        // reads as "" rather than null. optInt also truncates, so 3.9 or "3.9" becomes 3.
        this.auditComment = object.optString("auditComment");
        this.auditStatus = object.optInt("auditStatus");
        this.auditTime = object.optString("auditTime");
        this.auditUserId = object.optInt("auditUserId");
        this.chargingDiscountVo = object.opt("chargingDiscountVo");
        // Built even when the key is missing and optJSONObject passes null, so after any non-null
        // input this field is never null.
        this.chargingFeeServiceAmount = new ChargeSitFeeDataChargingFeeServiceAmount(object.optJSONObject("chargingFeeServiceAmount"));
        JSONArray electricFeeList = object.optJSONArray("electricFeeList");
        if (electricFeeList != null) {
            List<ChargeSitFeeDataElectricFee> list = new ArrayList<>();
            ChargeSitFeeDataElectricFee electricFee = null;
            // Each element is read with optJSONObject, which gives null for a non-object element.
            // That null is still passed to the entry constructor, so the array keeps one entry per
            // JSON element, in order.
            for (int i = 0; i < electricFeeList.length(); i++) {
                JSONObject item = electricFeeList.optJSONObject(i);
                electricFee = new ChargeSitFeeDataElectricFee(item);
                list.add(electricFee);
            }
            // toArray with a zero-length array allocates a result of the list's size, so a JSON []
            // gives an empty but non-null array.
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
        this.price = object.opt("price");
        this.startPrice = object.optInt("startPrice");
        this.startPriceTime = object.optInt("startPriceTime");
        // Same per-element pattern as the two arrays above. A null element reaches
        // ChargeSitFeeDataUnivalentList, which leaves that entry's strings null and its ints 0.
        JSONArray univalentList = object.optJSONArray("univalentList");
        if (univalentList != null) {
            List<ChargeSitFeeDataUnivalentList> list = new ArrayList<>();
            ChargeSitFeeDataUnivalentList univalentList1 = null;
            for (int i = 0; i < univalentList.length(); i++){
                JSONObject item = univalentList.optJSONObject(i);
                univalentList1 = new ChargeSitFeeDataUnivalentList(item);
                list.add(univalentList1);
            }
            this.univalentList = list.toArray(new ChargeSitFeeDataUnivalentList[0]);
        }
        this.userId = object.optInt("userId");
    }

    /**
     * Builds a fresh JSONObject on each call and reads the fields without changing them.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // org.json removes the key when put receives null, so null String or Object fields are
            // left out rather than written as JSON null.
            object.put("auditComment", auditComment);
            object.put("auditStatus", auditStatus);
            object.put("auditTime", auditTime);
            object.put("auditUserId", auditUserId);
            object.put("chargingDiscountVo", chargingDiscountVo);
            // chargingFeeServiceAmount must be non-null here. The constructor guarantees this for
            // non-null input, but a null input or a null setter call leaves it null.
            object.put("chargingFeeServiceAmount", chargingFeeServiceAmount.toJsonObject());
            // Arrays are written only when non-empty. An empty array parsed from [] therefore
            // drops out of the output, and a round trip does not restore that key.
            if (electricFeeList != null && electricFeeList.length > 0) {
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataElectricFee electricFee : electricFeeList) {
                    array.put(electricFee.toJsonObject());
                }
                object.put("electricFeeList", array);
            }
            if (groupNameList != null && groupNameList.length > 0){
                JSONArray array = new JSONArray();
                for (ChargeSitFeeDataGroupNameList groupNameList1 : groupNameList) {
                    array.put(groupNameList1.toJsonObject());
                }
                object.put("groupNameList", array);
            }
            object.put("id", id);
            object.put("isWhite", isWhite);
            object.put("name", name);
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
