/* Stand-in for the WeChat open SDK sign-in and pay service (com.tencent.mm.opensdk; the served SDK lacks isWXAppSupportAPI): WeChat is not installed here, so requests are not sent. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
