/*
 * Response envelope adding an obj payload that carries a url.
 */
package com.evtator.smartpark_as.update;

public class AppVersionBean extends BaseBean{
    public AppVersionobjBean obj;
}
