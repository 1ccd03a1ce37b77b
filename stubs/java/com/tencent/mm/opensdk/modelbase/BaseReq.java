/* Stand-in for the WeChat open SDK sign-in and pay service (com.tencent.mm.opensdk; the served SDK lacks isWXAppSupportAPI): WeChat is not installed here, so requests are not sent. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
