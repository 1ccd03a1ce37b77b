/*
 * Three public static string fields whose values equal their own names.
 */
package com.evtator.smartpark_as.webViewWrapper;

public class WebBusinessType {
    public static String LEAVE = "LEAVE";
    public static String DEVICE_REPAIR = "DEVICE_REPAIR";
    public static String CZY = "CZY";
}
