/*
 * Keeps user, login, installer, platform and permission settings in one private SharedPreferences
 * file that the constructor opens, using typed getter and setter pairs. Every setter writes
 * through an editor and commits synchronously, and every getter supplies its own default when its
 * key is absent. Static helpers write and read UTF-8 text files under a smartpark/json folder on
 * external storage, and the white-list time methods record when such a file was saved so that
 * callers can treat it as fresh for 72 hours. The user-agreement flag is keyed by the stored phone
 * number, so setUserInfoPhoneData must run before saveUserAgree or isUserHasAgreeUserContorl. Two
 * semicolon-terminated string lists grow through append methods.
 */
package com.evtator.smartpark_as.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instances opened with any Context share the same named preferences file, so a value written
 * through one instance is seen by the others.
 */
public class UserInfoData {
	public static final String INTOTYPE = "IntoTerminalDetailType";
	public static final String INSTALLTYPE = "InstallDeviceType";
	public static final String INSTALLROLE = "InstallRole";
	public static final String VERIFYNUM = "VERIFYNUM";
	
	public static final String AUTOLOGIN = "AUTOLOGIN";
	
	//admin
	public static final String AdminUserName = "AdminUserName";
	public static final String AdminPasswd = "AdminPasswd";
	
	public static final String AgreeExternalStoray = "AgreeExternalStoray";
	private static final  String AgreePrivacy="AgreePrivacy";

	//PLATFORM
	public static final String PLATFORMURL = "PLATFORMURL";
	public static final String PLATFORMPROTO="PLATFORMPROTO";
	public static final String LoginType = "LoginType";

	//弹出权限
	private static final String PopPermission="permission";
	//ForgroundService;
	private static final String ForgroundService="ForgroundService";

	private static final String USERINFO="USERINFO";
	/**
	 * Assigned only in the constructor, and every instance method reads through it; the static
	 * file helpers do not use it.
	 */
	private SharedPreferences mSharedPrefrences=null;
	private String mNormalRange = "";
	/**
	 * saveWeekData writes these three keys together, and the three getWeekinfo getters read them
	 * separately with their own defaults.
	 */
	private static final String WEEKINFO_STARTTIME="startTime";
	private static final String WEEKINFO_ENDTIME="endTime";
	private static final String WEEKINFO_DAYS="days";

	public void setAgreePrivacy(boolean toAgree){
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putBoolean(AgreePrivacy, toAgree);
		editor.commit();
	}
	public boolean getAgreePrivacy(){
		return mSharedPrefrences.getBoolean(AgreePrivacy, false);
	}
	// 实体上安装的设备型件
	public String getInstallDeviceType() {
		// Returns null when the value was never set, unlike getVerifynum, which falls back to an
		// empty string.
		return mSharedPrefrences.getString(INSTALLTYPE, null);
	}

	public void setInstallDeviceType(String deviceInfo) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(INSTALLTYPE, deviceInfo);
		editor.commit();

	}

	public String getIntoTerminalDetailType() {
		return mSharedPrefrences.getString(INTOTYPE, null);
	}

	public void setIntoTerminalDetailType(String deviceInfo) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(INTOTYPE, deviceInfo);
		editor.commit();
	}

	public String getInstallRole() {
		return mSharedPrefrences.getString(INSTALLROLE, null);
	}

	public void setInstallRole(String deviceInfo) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(INSTALLROLE, deviceInfo);
		editor.commit();
	}
	
	public String getInstallBothOfOneRole() {
		// Uses the literal key "BothOfOne" rather than one of the named constants above.
		return mSharedPrefrences.getString("BothOfOne", null);
	}

	public void setInstallBothOfOneRole(String deviceInfo) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString("BothOfOne", deviceInfo);
		editor.commit();
	}

	private static final String UserPhone = "USERPHONE";

	public String getUserPhone() {
		return mSharedPrefrences.getString(UserPhone, null);
	}

	public void setUserPhone(String userPhone) {
		// Chains edit, put and commit in one expression, with the same effect as the
		// editor-variable form used elsewhere.
		mSharedPrefrences.edit().putString(UserPhone, userPhone).commit();

	}
	
	public String getVerifynum() {
		return mSharedPrefrences.getString(VERIFYNUM, "");
	}

	public void setVerifynum(String phone) {
		mSharedPrefrences.edit().putString(VERIFYNUM, phone).commit();

	}

	public String getAdminUserName() {
		return mSharedPrefrences.getString(AdminUserName, null);
	}
	
	public String getAdminPasswd() {
		return mSharedPrefrences.getString(AdminPasswd, null);
	}

	/**
	 * Both keys go into a single commit, so they are applied together.
	 */
	public void setAdminUserInfo(String user,String passwd) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(AdminUserName, user);
		editor.putString(AdminPasswd, passwd);
		editor.commit();

	}
	// Platformurl
		public String getPlatformurl() {
			return mSharedPrefrences.getString(PLATFORMURL, null);
		}

		public void setPlatformurl(String url) {
			mSharedPrefrences.edit().putString(PLATFORMURL, url).commit();
		}

		public String getPlatformProto() {
			return mSharedPrefrences.getString(PLATFORMPROTO, null);
		}

		public void setPlatformProto(String proto) {
			mSharedPrefrences.edit().putString(PLATFORMPROTO, proto).commit();
		}
		public void setLoginType( int type) {
			SharedPreferences.Editor editor = mSharedPrefrences.edit();
			editor.putInt(LoginType, type);
			editor.commit();
		}

		public int getLoginType(){
			// The default of -1 lets callers tell "never set" apart from any stored type.
			return mSharedPrefrences.getInt(LoginType,-1);
		}
		
		/**
		 * All three schedule values are committed at once, so a reader never sees the new start
		 * time with the old end time.
		 */
		public void saveWeekData(String startTime, String endTime, String days) {
			SharedPreferences.Editor editor = mSharedPrefrences.edit();
			editor.putString(WEEKINFO_STARTTIME, startTime);
			editor.putString(WEEKINFO_ENDTIME, endTime);
			editor.putString(WEEKINFO_DAYS, days);
			editor.commit();

		}

		/**
		 * Only ever stores true, and no method in this class writes false to this key.
		 */
		public void setPopPermission() {
			SharedPreferences.Editor editor = mSharedPrefrences.edit();
			editor.putBoolean(PopPermission, true);

			editor.commit();

		}
		
		public boolean getPopPermission() {
			return  mSharedPrefrences.getBoolean(PopPermission, false);
		}

	public void setForgroundServicePermission(boolean permission) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putBoolean(ForgroundService, permission);

		editor.commit();

	}

	public boolean getForgoundServicePermission() {
		// Reads the same key that setForgroundServicePermission writes.
		return  mSharedPrefrences.getBoolean(ForgroundService, false);
	}

	public void setAgreeExternalStoray(int agree){
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putInt(AgreeExternalStoray, agree);

		editor.commit();
	}

	public  int getAgreeExternalStoray(){
		// Returns 0 when nothing has been stored.
		return mSharedPrefrences.getInt(AgreeExternalStoray, 0);
	}

	public void setAutoLogin( boolean autologin) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putBoolean(AUTOLOGIN, autologin);
		editor.commit();
	}

	public boolean getAutoLogin(){
		// Defaults to true, so auto-login counts as enabled until setAutoLogin(false) is called.
		return mSharedPrefrences.getBoolean(AUTOLOGIN,true);
	}

	public static final String WhiteListJsonFile = "whitelist.json";
	public static final String WhiteListJsonFileTime = "whitelistTime";
	/**
	 * Built once when the class loads, as the external storage root plus /smartpark/json/.
	 * saveToSDCard and readTextFile both resolve file names against it.
	 */
	public static File dir = new File(Environment.getExternalStorageDirectory() + "/smartpark" + "/json/");


	public void setWhiteListJsonFileTime() {
		Date dateNow = new Date();
		SimpleDateFormat formatter;
		// The pattern must match the one in getDiffHours, which parses this string back. Both use
		// the default time zone.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(dateNow);

		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(WhiteListJsonFileTime, dateString);
		editor.commit();

	}

	public void clearWhiteListJsonFileTime() {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		// Stores an empty string instead of removing the key, and getWhiteListJsonFileTime treats
		// that the same as a missing timestamp.
		editor.putString(WhiteListJsonFileTime, "");
		editor.commit();

	}

	// whole hours elapsed since strDate, or null if it cannot be parsed
	public static Long getDiffHours(String strDate){
		String beforDate= strDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

		Date d1       = null;

		try {
			d1         = formatter.parse(beforDate);

			Date d2  = new Date();
			long diffs = d2.getTime() - d1.getTime();
			// Integer division drops the remainder. For example, 3 h 59 min is 14,340,000 ms,
			// which becomes 3. A timestamp in the future gives zero or a negative count.
			diffs/=(1000 * 60 * 60);
			return diffs;

		} catch (ParseException e) {
			// A string that does not match the pattern falls through to the null return below.
			e.printStackTrace();
		}

		return null;
	}

	// true while the white list file was saved less than 72 hours ago
	public boolean getWhiteListJsonFileTime() {
		String strDateTime = mSharedPrefrences.getString(WhiteListJsonFileTime, "");
		// An empty value means the timestamp was never set or was cleared.
		if(strDateTime.isEmpty()){
			return  false;
		}

		Long days = getDiffHours(strDateTime);
		if(days == null){
			return false;
		}
		// Saved 71 h 59 min ago gives 71, so the file counts as fresh. At 72 whole hours or more
		// it does not.
		if(days< 72){
			return true;
		}
		return false;
	}

	
	private static final String UserID = "USEREMPID";

	public int getEmpId() {
		// Returns 0 when no id has been stored.
		return mSharedPrefrences.getInt(UserID,0);
	}

	public void setEmpId(int userPhone) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putInt(UserID, userPhone);

		editor.commit();
	}
	
	public String getWeekinfoStarttime(){
		return mSharedPrefrences.getString(WEEKINFO_STARTTIME, "7:00");
	}

	public String getWeekinfoEndtime(){
		return mSharedPrefrences.getString(WEEKINFO_ENDTIME, "17:30");
	}

	public String getWeekinfoDays(){
		return mSharedPrefrences.getString( WEEKINFO_DAYS, "1,1,1,1,1,0,0");
	}
	public UserInfoData(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mSharedPrefrences = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
	}

	public static boolean saveToSDCard(String filename, String content) {
		boolean ret=false;
		// 判断SD卡是否已挂载

		String storageState = Environment.getExternalStorageState();
		// Writes only when external storage is mounted; otherwise the method returns false without
		// touching the file.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The result of mkdirs is not checked. If the folder is missing, opening the
				// stream throws, the catch below handles it, and the method returns false.
				dir.mkdirs();            //create folders where write files

				File file = new File(dir, filename);

				// FileOutputStream without an append flag truncates any existing file, so content
				// replaces the old text.
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
				out.append(content);
				// close flushes the writer, and ret becomes true only after that succeeds.
				out.close();
				ret = true;
			} catch (Exception e) {
				// Any failure while writing leaves ret false.
				e.printStackTrace();
			}
		}
		return ret;

	}

	public static String readTextFile(String filename) {
		StringBuilder builder = new StringBuilder();

		try {
			// The path is built by joining dir and the file name with "/".
			File file = new File(dir + "/" + filename);
			InputStream inputStream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader in = new BufferedReader(inputStreamReader);

			 String line;


			// readLine strips line terminators and lines are appended without separators, so a
			// file holding "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {

				builder.append(line);

			}

			inputStream.close();
		} catch (Exception ex) {
			// On any exception, such as a missing file, the method returns whatever was read so
			// far, which is empty if nothing was read.
			ex.printStackTrace();
		}
		return builder.toString();

	}
    
	
	private static final String USER_INFO_PHONE_DATA = "USER_INFO_PHONE_NUMBER";
	private static final String USER_INFO_PASSWORD_DATA = "USER_INFO_PASSWORD_DATA";
	private static final String USER_INFO_GROUP_DATA = "USER_INFO_GROUP_DATA";
	private static final String USER_INFO_POWERLIST_DATA = "USER_INFO_POWERLIST_DATA";
	public void setUserInfoPhoneData(String phoneNumber) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(USER_INFO_PHONE_DATA, phoneNumber);
		editor.commit();
	}
	public void setUserInfoPasswordData(String passwordData) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(USER_INFO_PASSWORD_DATA, passwordData);
		editor.commit();
	}
	public void setMainGroupData(String groupData) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(USER_INFO_GROUP_DATA, groupData);
		editor.commit();
	}
	public void setPowerDataListData(String powerListData) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(USER_INFO_POWERLIST_DATA, powerListData);
		editor.commit();
	}
	public String getUserInfoPhoneData() {
		return mSharedPrefrences.getString(USER_INFO_PHONE_DATA, "");
	}
	public String getUserInfoPasswordData() {
		return mSharedPrefrences.getString(USER_INFO_PASSWORD_DATA, "");
	}
	private static final String USER_INFO_USER_USE_CONTROL = "USER_INFO_USER_USE_CONTROL";
	public boolean isUserHasAgreeUserContorl() {
		String userphone = getUserInfoPhoneData();
		// The key is the stored phone number itself, so agreement is tracked per phone, and any
		// positive value counts as agreed.
		int userAgreeInfo = mSharedPrefrences.getInt(userphone, 0);
		return userAgreeInfo > 0;
	}
	public void saveUserAgree() {
		String userphone = getUserInfoPhoneData();
		// Writes 1 under the current phone key, which makes isUserHasAgreeUserContorl return true
		// for that same phone.
		mSharedPrefrences.edit().putInt(userphone, 1).commit();
	}

	public String getMainGroupData() {
		return mSharedPrefrences.getString(USER_INFO_GROUP_DATA, "");
	}

	public String getPowerDataListData() {
		return mSharedPrefrences.getString(USER_INFO_POWERLIST_DATA, "");
	}
	private static final String USER_INFO_UNUSE_TAG = "USER_INFO_UNUSE_TAG";
	private static final String USER_INFO_NOTICE_BIND_WECHAT_TAG = "USER_INFO_NOTICE_BIND_WECHAT_TAG";
	private static final String DEVICE_INFO_TAG = "DEVICE_INFO_TAG";

	public void setUserBindWechatNoticeTag(String phoneNum) {
		 // Appending the phone number to the prefix gives each phone its own flag. 1 marks the
		 // notice as shown, and the getter defaults to 0.
		 mSharedPrefrences.edit().putInt(USER_INFO_NOTICE_BIND_WECHAT_TAG+phoneNum, 1).commit();
	}
	public int getUserBindWechatNoticeTag(String phoneNum) {
		
		return mSharedPrefrences.getInt(USER_INFO_NOTICE_BIND_WECHAT_TAG+phoneNum, 0);
	}

	public String getDeviceInfoTag(){
		return mSharedPrefrences.getString(DEVICE_INFO_TAG, "");
	}

	public void setDeviceInfoTag(String info){
		mSharedPrefrences.edit().putString(DEVICE_INFO_TAG, info).commit();
	}
	public void cleanSpData() {
		// Removes only the four login and group keys; every other setting in the file stays.
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.remove(USER_INFO_PHONE_DATA);
		editor.remove(USER_INFO_PASSWORD_DATA);
		editor.remove(USER_INFO_GROUP_DATA);
		editor.remove(USER_INFO_POWERLIST_DATA);
		editor.commit();
	}
	private static final String USER_INFO_PUSH_LOG_FILES = "USER_INFO_PUSH_LOG_FILES";
	private static final String USER_INFO_SERVER_HOST_DEBUG_OR_RELEASE = "USER_INFO_SERVER_HOST_DEBUG_OR_RELEASE";
	public void setServerHostType(int type) {
		mSharedPrefrences.edit().putInt(USER_INFO_SERVER_HOST_DEBUG_OR_RELEASE, type).commit();
	}
	public int getServerHostType() {
		// Returns 0 when no host type has been stored.
		int hostTag = mSharedPrefrences.getInt(USER_INFO_SERVER_HOST_DEBUG_OR_RELEASE, 0);
		return hostTag;
	}
	public void addUnUseInfo(String tag) {
		// Reads and appends to the same key that getDeviceInfoTag, setDeviceInfoTag and
		// getUnUseInfo use, so setDeviceInfoTag replaces the whole list.
		String oldInfoString = mSharedPrefrences.getString(DEVICE_INFO_TAG, "");
		// There is no duplicate check here. For example, "a;" plus tag "b" becomes "a;b;".
		String newTag = tag + ";";
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(DEVICE_INFO_TAG, oldInfoString+newTag);
		editor.commit();

	}
	public String getUnUseInfo() {
		return mSharedPrefrences.getString(DEVICE_INFO_TAG, "");
	}
	public void addLogFiles(String tag) {
		// A null or empty tag is ignored.
		if(TextUtils.isEmpty(tag)) return;

		String oldInfoString = mSharedPrefrences.getString(USER_INFO_PUSH_LOG_FILES, "");
		// The leading ";" lets the first entry match as well. With "x.log;y.log;" stored, adding
		// "y.log" finds ";y.log;" and returns early, while "log" finds no ";log;" and gets
		// appended.
		if ((";" + oldInfoString).contains(";" + tag + ";")) {
			return;
		}

		String newTag = tag + ";";
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putString(USER_INFO_PUSH_LOG_FILES, oldInfoString+newTag);
		editor.commit();
    }
	public String getLogFiles() {
		// Returns the semicolon-terminated list, or an empty string if addLogFiles has never
		// stored anything.
		return mSharedPrefrences.getString(USER_INFO_PUSH_LOG_FILES, "");
	}

}
