/*
 * Holds the values that the terminal registration screens pass to each other, as one process-wide
 * singleton. The install type held here is read by the list, scanner and completion screens to
 * pick filters, titles and next pages. Those screens also fill in the terminal's type, id, MAC and
 * network results here. setCaptureInfo fills the MAC and model from scanned text, and clear resets
 * most fields after a registration.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister;

public class RegisterTools {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process; nothing here
	 * sets it back to null.
	 */
	private static RegisterTools instance = null;
	
	public static final String START_BY = "start_by"; 
	//netData.xml配置文件中的ip模块
	public static final String IP_MODE = "ip_mode";
	
	public static final String NETWORK_MODE = "network_mode";
	//静态IP/动态IP的标志
	public static final String INTENT_FLAG_STATIC_IP = "static_ip";
	//netData.xml配置文件中的IP
	public static final String INTENT_FLAG_IP = "ip_setting";
	//netData.xml配置文件中的掩码
	public static final String INTENT_FLAG_NETMASK = "netmask";
	//netData.xml配置文件中的网关
	public static final String INTENT_FLAG_ROUTE = "getway";
	//netData文件中SSID
	public static final String INTENT_SSID = "wifi_ssid";
	//netData文件中的密码
	public static final String INTENT_FLAG_PASS_WD = "passWord";
	
	public static final String INTENT_FLAG_DNS = "dns";
	// 加密方式
	public static final String ENCODE_MODE = "encode_mode";
	
    /**
     * Install type codes run from 0 to 13 with no gaps. TerminalScannerActivity depends on 1703
     * and 1910 lying between 1701 and 1801 for its range check.
     */
    public static final int INSTALL_APP_TYPE_CI = 0;
    public static final int INSTALL_APP_TYPE_1701 = 1;
    public static final int INSTALL_APP_TYPE_1703 = 2;
	public static final int INSTALL_APP_TYPE_1910 = 3;
	public static final int INSTALL_APP_TYPE_1801 = 4;
	public static final int INSTALL_APP_TYPE_1912 = 5;
	//水牌类型1907
	public static final int INSTALL_APP_TYPE_1907_3 = 6;
	public static final int INSTALL_APP_TYPE_1909 = 7;
	public static final int INSTALL_APP_TYPE_2116 = 8;
	//水牌类型-1911B
	public static final int INSTALL_APP_TYPE_1911_B = 9;
	//水牌类型-1907B
	public static final int INSTALL_APP_TYPE_1907_B = 10;
    public static final int INSTALL_APP_TYPE_2001 = 11;
	//水牌类型-2007C
	public static final int INSTALL_APP_TYPE_2007_C = 12;
	public static final int INSTALL_APP_TYPE_PL2112 = 13;
    /**
     * Starts as INSTALL_APP_TYPE_CI, the same value that clear restores.
     */
    private int installAppType = 0;
	
	private String terminalType = "";/*这个不带字符串的，只是终端的型号*/
	private String terminalPhone = "";
	private String terminalLocation = "";
	/**
	 * Read only through getTerminalnetWorkType, which hides it until isNetWorkOK is true.
	 */
	private String terminalnetWorkType = "";
	private String terminalBtMac = "";
	private String terminalBtName = "";
	private String terminaLanMac = "";
	private String terminalUserName = "";
	private String terminalPasswd = "";
	private String encode_type = "";
	//网络配置配置后是否能连上平台
	private boolean isNetWorkOK = false;
	private String terminalId = "";
	public TerminalDeviceInfo terminalInfo;
	public PlatformDeviceInfo platformDeviceInfo;
	
	private String sourceType = "";
	
	//选取的机型
	private String terminalTypeString = "S1909,PL2112,S2116";
	//选中的家族组id
	private Integer htmlGroupId = 12;
	//选中的安装定位id
	private Integer installId = 0;
	//选中的家族名称
	private String htmlGroupName = "示例智慧园区";
	
	//已配置的terminal ap ip
	private String configuredTerminalAP = null;
	private String configuredTerminalIP = null;
	
	/**
	 * Package-private, so code outside this package reaches the shared instance only through
	 * getInstance.
	 */
	RegisterTools(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RegisterTools getInstance(){
		if(instance==null){
			instance = new RegisterTools();
		}
		
		return instance;
	}
	
	public int getInstallAppType(){
		return installAppType;
	}
	
	public void setInstallAppType(int type){
		installAppType = type;
	}
	
	public boolean isNetWorkOK() {
		return isNetWorkOK;
	}

	public void setNetWorkOK(boolean isNetWorkOK) {
		this.isNetWorkOK = isNetWorkOK;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}
	
	public String getSourceType(){
		return sourceType;
	}
	
	public void setSourceType(String sourceType) {this.sourceType = sourceType;}

	public String getTerminalTypeString() {
		return terminalTypeString;
	}

	public void setTerminalTypeString(String terminalTypeString) {
		this.terminalTypeString = terminalTypeString;
	}

	public String getHtmlGroupName() {
		return htmlGroupName;
	}

	public void setHtmlGroupName(String htmlGroupName) {
		this.htmlGroupName = htmlGroupName;
	}

	public Integer getHtmlGroupId() {
		return htmlGroupId;
	}

	public void setHtmlGroupId(Integer htmlGroupId) {
		this.htmlGroupId = htmlGroupId;
	}

	public Integer getInstallId() {
		return installId;
	}

	public void setInstallId(Integer installId) {
		this.installId = installId;
	}

	public String getTerminalPhone() {
		return terminalPhone;
	}

	public void setTerminalPhone(String terminalPhone) {
		this.terminalPhone = terminalPhone;
	}

	public String getTerminalLocation() {
		return terminalLocation;
	}

	public void setTerminalLocation(String terminalLocation) {
		this.terminalLocation = terminalLocation;
	}
	
	public String getTerminalBtMac() {
		return terminalBtMac;
	}
	public void setTerminalBtMac(String terminalBtMac) {
		this.terminalBtMac = terminalBtMac;
	}
	
	public String getTerminalBtName() {
		return terminalBtName;
	}
	public void setTerminalBtName(String terminalBtName) {
		this.terminalBtName = terminalBtName;
	}
	
	public String getTerminaLanMac() {
		return terminaLanMac;
	}
	public void setTerminaLanMac(String terminaLanMac) {
		this.terminaLanMac = terminaLanMac;
	}
	
	/**
	 * Setting a type alone is not enough: until setNetWorkOK(true) is called, this returns an
	 * empty string.
	 */
	public String getTerminalnetWorkType() {
		//网络没配好时返回空
		return isNetWorkOK ? terminalnetWorkType : "";
	}
	public void setTerminalnetWorkType(String terminalnetWorkType) {
		this.terminalnetWorkType = terminalnetWorkType;
	}
	
	/**
	 * Parses text of the form key=value&key=value. Both fields are cleared first, so a missing key
	 * leaves an empty string. Keys match by prefix, and the value is the text between the first
	 * and second '='; e.g. btmac=X1&model=S1909 gives terminalBtMac X1 and terminalType S1909. A
	 * word that starts with btmac or model but has nothing after '=' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setCaptureInfo(String info){
		terminalBtMac = "";
		terminalType = "";
		String[] words = info.split("&");
		for(String word: words){
			if(word.startsWith("btmac")){
				terminalBtMac = word.split("=")[1];
			}
			if(word.startsWith("model")){
				terminalType = word.split("=")[1];
			}
		}
	}
	public String getTerminalUserName() {
		return terminalUserName;
	}
	public void setTerminalUserName(String terminalUserName) {
		this.terminalUserName = terminalUserName;
	}
	public String getTerminalPasswd() {
		return terminalPasswd;
	}
	public void setTerminalPasswd(String terminalPasswd) {
		this.terminalPasswd = terminalPasswd;
	}
	
	public String getEncode_type() {
		return encode_type;
	}

	public void setEncode_type(String encode_type) {
		this.encode_type = encode_type;
	}
	
	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getConfiguredTerminalAP() {
		return configuredTerminalAP;
	}

	public void setConfiguredTerminalAP(String configuredTerminalAP) {
		this.configuredTerminalAP = configuredTerminalAP;
	}

	public String getConfiguredTerminalIP() {
		return configuredTerminalIP;
	}

	public void setConfiguredTerminalIP(String configuredTerminalIP) {
		this.configuredTerminalIP = configuredTerminalIP;
	}
	/**
	 * Nulls the AP, IP and both info objects and empties the strings. It sets the install type
	 * back to CI and the network flag to false. The group id, group name and install id are left
	 * unchanged.
	 */
	public void clear(){
		setConfiguredTerminalAP(null);
		setConfiguredTerminalIP(null);
		terminalInfo = null;
		platformDeviceInfo = null;
		setTerminalType("");
		setTerminalPhone("");
		setTerminalLocation("");
		setTerminalnetWorkType("");
		setTerminalBtMac("");
		setTerminalBtName("");
		setTerminaLanMac("");
		setTerminalUserName("");
		setTerminalPasswd("");
		setEncode_type("");
		setInstallAppType(RegisterTools.INSTALL_APP_TYPE_CI);
		//网络状态也需清空
		setNetWorkOK(false);
		setTerminalId("");
		setSourceType("");
		setTerminalTypeString("");
	}
}
