package com.evtator.smartpark_as.bleDoor;

/**
 * A door the user manages: terminal id, mac, mode (termode, -1 until known), name and energy.
 */
public class ManageModeListData {
    private String terminalId;
    private String mac;
    private int termode = -1;
    public String doorName;
    public int energy;

    public ManageModeListData() {
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getTermode() {
        return termode;
    }

    public void setTermode(int termode) {
        this.termode = termode;
    }
}
