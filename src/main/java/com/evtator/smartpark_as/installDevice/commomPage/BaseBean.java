/*
 * Holds the shared code, msg and url fields of a JSON reply.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

public class BaseBean {
    //公共字段
    public int code ;
    public String msg;
    public String url;
}
