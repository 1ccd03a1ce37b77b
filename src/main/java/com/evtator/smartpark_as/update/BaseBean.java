/*
 * Status fields shared by the response envelopes: a numeric code, a message and a url.
 */
package com.evtator.smartpark_as.update;

public class BaseBean {
    public int code;
    public String msg;
    public String url;
}
