/*
 * Holds one wallet query result: a result code and message, two long amounts, an int payment type,
 * a merchant nickname and a list of tip lines. There is no logic here; each field has a plain
 * getter and setter, and the primitive fields stay 0 until set.
 */
package com.evtator.smartpark_as.beans;

import java.util.ArrayList;

/**
 * 用户钱包信息
 */

public class UserWalletInfoModel {

    /**
     * 结果码
     */
    private String resultCode;

    /**
     * 结果描述
     */
    private String resultMessage;

    /**
     * 信控支付额度信息
     */
    private long cashBalance;

    /**
     * 余额信息
     */
    private long balance;

    /**
     * 支付方式类型
     */
    private int type;

    /**
     * 信控商家信息
     */
    private String merchantWechatNickname;

    /**
     * 提示消息
     */
    private ArrayList<String> cashTip;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(long cashBalance) {
        this.cashBalance = cashBalance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMerchantWechatNickname() {
        return merchantWechatNickname;
    }

    public void setMerchantWechatNickname(String merchantWechatNickname) {
        this.merchantWechatNickname = merchantWechatNickname;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes alter this model; it
     * is null until set.
     */
    public ArrayList<String> getCashTip() {
        return cashTip;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setCashTip(ArrayList<String> cashTip) {
        this.cashTip = cashTip;
    }
}
