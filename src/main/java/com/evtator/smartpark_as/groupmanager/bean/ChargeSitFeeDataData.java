/*
 * Aggregates the discount, electric fee, fee and white-fee parts of a fee response, each parsed
 * from its own key of one JSONObject and serialised back under the same key. The constructor hands
 * each nested object to its type's constructor, and toJsonObject calls each part's toJsonObject in
 * turn.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSitFeeDataData {
    @SerializedName("discountVo")
    private ChargeSitFeeDataDiscountVo discountVo;

    public void setDiscountVo(ChargeSitFeeDataDiscountVo discountVo){
       this.discountVo = discountVo;
    }

    public ChargeSitFeeDataDiscountVo getDiscountVo(){
       return this.discountVo;
    }
    @SerializedName("electricFee")
    private ChargeSitFeeDataElectricFee electricFee;

    public void setElectricFee(ChargeSitFeeDataElectricFee electricFee){
       this.electricFee = electricFee;
    }

    public ChargeSitFeeDataElectricFee getElectricFee(){
       return this.electricFee;
    }
	@SerializedName("feeVo")
    private ChargeSitFeeDataFeeVo feeVo;

    public void setFeeVo(ChargeSitFeeDataFeeVo feeVo){
       this.feeVo = feeVo;
    }

    public ChargeSitFeeDataFeeVo getFeeVo(){
       return this.feeVo;
    }
    @SerializedName("whiteFees")
    private ChargeSitFeeDataWhiteFee[] whiteFees;

    public void setWhiteFees(ChargeSitFeeDataWhiteFee[] whiteFees){
       this.whiteFees = whiteFees;
    }

    public ChargeSitFeeDataWhiteFee[] getWhiteFees(){
       return this.whiteFees;
    }
    
    public ChargeSitFeeDataData(JSONObject object) {
		if (object == null) {
			return ;
		}
		
		// The three parts are always constructed, even when the key is absent, because
		// optJSONObject then returns null and that null is passed to the part's constructor.
		discountVo = new ChargeSitFeeDataDiscountVo(object.optJSONObject("discountVo"));
		electricFee = new ChargeSitFeeDataElectricFee(object.optJSONObject("electricFee"));
		feeVo = new ChargeSitFeeDataFeeVo(object.optJSONObject("feeVo"));
		JSONArray optJSONArray = object.optJSONArray("whiteFees");
		// Without a whiteFees array the field stays null; an element that is not an object comes
		// out of optJSONObject as null and is still added.
		if (optJSONArray != null) {
			ArrayList<ChargeSitFeeDataWhiteFee>	assArray = new	ArrayList<ChargeSitFeeDataWhiteFee>();
			for(int i = 0; i < optJSONArray.length(); ++i) {				
				JSONObject object2 = optJSONArray.optJSONObject(i);
				assArray.add(new ChargeSitFeeDataWhiteFee(object2));	
			}
			whiteFees = assArray.toArray(new ChargeSitFeeDataWhiteFee[] {});
		}
	}
    
    /**
     * Needs all three parts set, which the constructor ensures only for a non-null object; a
     * NullPointerException from a null part escapes, since only JSONException is caught.
     */
    public JSONObject toJsonObject(){
    	JSONObject object = new JSONObject();
    	try {
			object.put("discountVo", discountVo.toJsonObject());
			object.put("electricFee", electricFee.toJsonObject());
			object.put("feeVo", feeVo.toJsonObject());
			// An empty array is left out, so parsing "whiteFees": [] and serialising again drops
			// the key.
			if (this.whiteFees != null && this.whiteFees.length > 0) {
				JSONArray	jsonArray = new	JSONArray();
				for(ChargeSitFeeDataWhiteFee e:this.whiteFees) {
					jsonArray.put(e.toJsonObject());
				}
				object.put("whiteFees", jsonArray);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}			
    	return object;
    }

}
