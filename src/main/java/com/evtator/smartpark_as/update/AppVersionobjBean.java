/*
 * Payload of AppVersionBean; url names the version-detail document fetched next.
 */
package com.evtator.smartpark_as.update;

public class AppVersionobjBean {
    public String url;
}
