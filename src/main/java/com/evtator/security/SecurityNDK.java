package com.evtator.security;

public class SecurityNDK
{
    static {
        // The static block loads the native library when the class is first used, so it runs
        // before any native method here can be called.
        System.loadLibrary("securityNDK");
    }

    /**
     * android交易
     * @param uart              串口
     * @param pSendBuf          发送数据
     * @param sendLen           发送数据长度
     * @param pRecvBuf          接收数据
     * @return                  接收数据长度
     */
    public static native int sendCmdDefaultKey(String uart, byte[] pSendBuf,int sendLen, byte[] pRecvBuf); 

    //加载A初始化
    public static native int formatCmd(byte[] pSendBuf,  int sendLen, byte[] pDestKey, byte[] pDestIv, byte[] pRecvBuf);
    /**
     * 充值
     * @param uart              串口
     * @param cardId            卡号
     * @param sendType          发送加密类型
     * @param recieveType       原数据接收方式
     * @param pRecvBuf          接收数据
     */
    //充值加载显示数据值
    public static native int chargeAesInstall(String uart, String cardId, byte sendType, byte recieveType, byte[] pRecvBuf);

    //注销数据值
    public static native int chargeAesUninstall(String uart, byte[] pRecvBuf);

}
