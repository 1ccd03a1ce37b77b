/*
 * Plain holder for one fee item with its discount and start price. Amounts are strings, mount
 * defaults to 0, and both ids default to -1.
 */
package com.evtator.smartpark_as.groupmanager.bean;

public class SitFeeData {
    public String commonFeeName;
    public String discountInfo;
    public String startPrice;
    public String userPayItemPirce;
    public int mount=0;
    public int commonFeeId=-1;
    public int discountId=-1;

    public String discountBeginDate;
    public String discountEndDate;
    public String[] whiteFeeNames;
    public int[] whiteFeeIds;
}
