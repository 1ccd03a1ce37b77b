/*
 * Plain public string fields for one terminal's details; RegisterTools.terminalInfo holds the
 * current instance, and clear sets it to null.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

public class TerminalDeviceInfo{
	public String type;
	public String id;
	public String wifi_mac;
	public String lan_mac;
	public String bt_mac;
	public String ap_name;
	public String ap_key;
	public String s1701_data_state;
	public String wifi_ap;
	public String ap_ip;
	public String line;
	public String ip;
	public String iotCardnumber;
}
