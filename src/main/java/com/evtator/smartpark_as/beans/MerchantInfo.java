/*
 * Bean for one store the user manages: its id as a string, a display name, an int type and an int
 * use status, with plain getters and setters that check nothing.
 */
package com.evtator.smartpark_as.beans;

/** A store the user manages (merchantList[] of the merchant list reply). */
public class MerchantInfo {
    private String merchantId;
    private String name;
    private int type;       // 1 self-run, 2 platform
    private int useStatus;  // < 0 suspended

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }
}
