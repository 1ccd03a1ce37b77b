/*
 * Carries the result of a bind or unbind request as two strings, a result code and a message;
 * nothing here checks or interprets either value.
 */
package com.evtator.smartpark_as.beans;

public class BindOrUnBindModel {
    private String resultCode;
    private String resultMessage;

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
}
