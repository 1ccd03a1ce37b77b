/*
 * Mutable holder for a new charge group's name, area, street and contact details, with sitFeeData
 * created by the constructor.
 */
package com.evtator.smartpark_as.groupmanager.bean;

public class ChargeGroupAddItemsBean {
	public	String groupName;
	public	String groupArea;
	public	String groupStreet;
	
	public	SitFeeData	sitFeeData;
	
	public	ChargeGroupAddItemsBean()
	{
		this.sitFeeData	= new	SitFeeData();
	}
	
	public	String	groupContactName	;
	public	String	groupContactPhone ;
}
