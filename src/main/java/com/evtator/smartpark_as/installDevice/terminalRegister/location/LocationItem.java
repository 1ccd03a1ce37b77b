/*
 * Holds one location list row: its title resource, shown text, selection and switch flags.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

public class LocationItem {
    int titleID;
    boolean isSelected = false;
    boolean isSwitch = false;
    int switchCount = 0;
    boolean isShowSelectedBtn = false;
    boolean showImageMore = true;
    String content;
}
