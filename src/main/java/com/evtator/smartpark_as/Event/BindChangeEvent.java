package com.evtator.smartpark_as.Event;

/** Posted on the EventBus after the store's WeChat wallet was bound or unbound. */
public class BindChangeEvent {
    private String merchantId;
    private boolean currentBindState;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCurrentBindState(boolean currentBindState) {
        this.currentBindState = currentBindState;
    }
}
