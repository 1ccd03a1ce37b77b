/* Stand-in for the Alipay SDK billing service (com.alipay.sdk): no Alipay here, so every payment answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** resultStatus 6002: the payment could not be made (no Alipay, no network to it) */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "支付宝不可用");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
