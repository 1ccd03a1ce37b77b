/* Stand-in for the WeChat open SDK sign-in and pay service (com.tencent.mm.opensdk; the served SDK lacks isWXAppSupportAPI): WeChat is not installed here, so requests are not sent. */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;
}
