/*
 * Listener with one no-argument callback, getWhiteList, that returns nothing.
 */
package com.evtator.smartpark_as.bleDevConnect;

public interface IBleDoorManagerListener {
    void getWhiteList();
}
