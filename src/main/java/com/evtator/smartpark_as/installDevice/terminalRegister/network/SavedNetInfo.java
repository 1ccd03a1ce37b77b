/*
 * Plain holder for one saved network record; SavedNetworkHelper writes no XML element for a null
 * field.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

public class SavedNetInfo {

    public String ssid;
    public String ip;
    public String netmask;
    public String route;
    public String dns;
    public String passWD;
    public String pppoePW;
    public String pppoeUser;
}
