package com.evtator.smartpark_as.utils;

import android.net.Uri;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.bean.ChargeGroupAddItemsBean;
import com.evtator.smartpark_as.installDevice.LineInstallParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Server environment switch and the URL of every server API. The hosts of the three environments
 * come from res/values/hosts.xml. The logged-in user's token travels as a request header
 * (NetWorkManager), the ids as query parameters.
 */
public class HttpUtil {
    /** 0 production, 1 test, 2 development */
    public static int hostType = 0;
    public static boolean hasInitHost;
    public static String loginPhone;
    /** base URL of the app-version and firmware files, ending in "/" */
    public static String urlForUpgradeBin = setting(R.string.upgrade_bin_host);
    /** platform and MQTT addresses written to a terminal at registration */
    public static String test_server_address = platform(BaseApplication.getInstance());
    public static String mqtt_server_address = setting(R.string.terminal_mqtt_address);

    private static final String CUSTOMER = "/charge/customer/api/v1";
    private static final String MANAGER = "/charge/manager/api/v1";
    private static final String REPEAT = "\u0000";

    private static String setting(int id) {
        return BaseApplication.getInstance() == null ? "" : BaseApplication.getInstance().getString(id);
    }

    /** the platform a terminal is told: the one last scanned from a QR code ("config" basicUrl), else the setting */
    public static String platform(android.content.Context context) {
        String scanned = context == null ? null : context.getSharedPreferences("config", 0).getString("basicUrl", null);
        return scanned == null || scanned.isEmpty() ? setting(R.string.terminal_server_address) : scanned.replaceFirst("^http://", "");
    }

    public static String getServerHost() {
        return GlobalHostUtils.pick(hostType, R.string.server_host_production, R.string.server_host_test, R.string.server_host_development);
    }

    public static String getLogServerHost() {
        return setting(R.string.log_server_host);
    }

    public static void addParam(Map<String, String> params, String key, String value) {
        if (params != null && key != null && value != null) {
            // a repeated key (paramId, paramValue) keeps every value, in order
            params.put(key, params.containsKey(key) ? params.get(key) + REPEAT + value : value);
        }
    }

    private static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null)
                    continue;
                for (String value : e.getValue().split(REPEAT)) {
                    sb.append(sb.length() == 0 ? "?" : "&").append(Uri.encode(e.getKey())).append("=").append(Uri.encode(value));
                }
            }
        }
        return sb.toString();
    }

    public static String makeUrl(String path, Map<String, String> params) {
        return getServerHost() + path + query(params);
    }

    public static String makeInstallUrl(String path, Map<String, String> params, boolean isCharge) {
        return makeUrl((isCharge ? "/charge/install" : "/install") + path, params);
    }

    public static String makeInstallCmdUrl(String path, Map<String, String> params, boolean isCharge) {
        return makeUrl((isCharge ? "/charge/install/cmd" : "/install/cmd") + path, params);
    }

    /** MD5 over the parameters sorted by name, as "k1=v1&k2=v2". */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0)
                sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        return Md5Util.getMd5(sb.toString());
    }

    public static String makeRawSignUrl(String path, Map<String, String> params) {
        Map<String, String> signed = new HashMap<>(params);
        signed.put("r", String.valueOf(System.currentTimeMillis()));
        signed.put("sign", getSign(signed));
        return makeUrl(path, signed);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            addParam(m, kv[i], kv[i + 1]);
        return m;
    }

    public static String makeSmsUrl(String phone) {
        return makeUrl(CUSTOMER + "/sms/send.htm", map("phoneNumber", phone));
    }

    public static String makeVerifyPhoneAndCodeUrl(String phone, String code, int type) {
        return makeUrl(CUSTOMER + "/login/sms.htm", map("phoneNumber", phone, "verificationCode", code, "type", "" + type));
    }

    public static String getAuthUrl(String phone, String password, int type) {
        return makeUrl(CUSTOMER + "/login/auth.htm", map("phoneNumber", phone, "password", password, "type", "" + type));
    }

    public static String getChangeUserNameInfo() {
        return makeUrl(CUSTOMER + "/user/update.htm", null);
    }

    public static String getChangeUserPhoneUrl() {
        return makeUrl(CUSTOMER + "/user/changePhone.htm", null);
    }

    public static String uploadUserPhoto() {
        return makeUrl(CUSTOMER + "/resource/upload.htm", null);
    }

    public static String getUserWalletInfo(String userId) {
        return makeUrl(CUSTOMER + "/wallet/info.htm", map("userId", userId));
    }

    public static String getChangeTopUserWalletInfo(String merchantId) {
        return makeUrl(CUSTOMER + "/merchant/wechatWallet.htm", map("merchantId", merchantId));
    }

    public static String bindOrUnBindTopUserWechatWallet() {
        return makeUrl(CUSTOMER + "/merchant/wechatWallet/bind.htm", null);
    }

    public static String getMerchantList(Map<String, String> params) {
        return makeUrl(MANAGER + "/merchant/list.htm", params);
    }

    public static String getChargePowerList(Map<String, String> params) {
        return makeUrl(MANAGER + "/merchant/menu.htm", params);
    }

    public static String getYuanquPowerList() {
        return makeUrl("/park/api/v1/menu.htm", map("userId", MemoryUserInfo.userid));
    }

    public static String getChargeDeviceErrorLogNumber(Map<String, String> params) {
        return makeUrl(MANAGER + "/terminal/errorLog/count.htm", params);
    }

    public static String getChargeTerminalDetailUrl(String mac) {
        return makeUrl(MANAGER + "/terminal/detail.htm", map("mac", mac));
    }

    public static String getChargeTerminalQueryKeyUrl(String mac) {
        return makeUrl(MANAGER + "/terminal/key.htm", map("mac", mac));
    }

    public static String getChargeTerminalInstallUrl(String mac, String termode, int groupId, int maxWatt, String location,
                                                     double lat, double lng, String remark, String swVersion, LineInstallParam line) {
        Map<String, String> m = map("mac", mac, "termode", termode, "groupId", "" + groupId, "maxWatt", "" + maxWatt,
                "location", location, "lat", "" + lat, "lng", "" + lng, "remark", remark, "swVersion", swVersion);
        if (line != null) {
            addParam(m, "lineId", "" + line.lineId);
            addParam(m, "lineNumber", "" + line.lineNumber);
        }
        return makeUrl(MANAGER + "/terminal/install.htm", m);
    }

    public static String getChargeTerminalInstallSuccessUrl(String mac) {
        return makeUrl(MANAGER + "/terminal/installSuccess.htm", map("mac", mac));
    }

    public static String getChargeTerminalUnInstallUrl(String mac) {
        return makeUrl(MANAGER + "/terminal/uninstall.htm", map("mac", mac));
    }

    public static String getChargeTerminalUpdateUrl(String mac, String version) {
        return makeUrl(MANAGER + "/terminal/update.htm", map("mac", mac, "version", version));
    }

    public static String makeTerminalReportUrl(String mac, String version) {
        return makeUrl(MANAGER + "/terminal/report.htm", map("mac", mac, "version", version));
    }

    public static String getChargeGroupListUrl(String merchantId) {
        return makeUrl(MANAGER + "/group/list.htm", map("merchantId", merchantId));
    }

    public static String getSiteGetDataUrl(int groupId) {
        return makeUrl(MANAGER + "/group/site.htm", map("groupId", "" + groupId));
    }

    public static String getChargeMerchantAddUrl(String name, String pmName, String pmPhone) {
        return makeUrl(MANAGER + "/merchant/add.htm", map("name", name, "contactsName", pmName, "contactsPhone", pmPhone));
    }

    public static String getChargeGroupEditUrl(int groupId, ArrayList<String> contactIds, ChargeGroupAddItemsBean bean) {
        Map<String, String> m = groupParams(bean, contactIds);
        addParam(m, "groupId", "" + groupId);
        return makeUrl(MANAGER + "/group/edit.htm", m);
    }

    public static String getChargeGroupAddUrl(int parentId, int type, ArrayList<String> contactIds, ChargeGroupAddItemsBean bean) {
        Map<String, String> m = groupParams(bean, contactIds);
        addParam(m, "pid", "" + parentId);
        addParam(m, "type", "" + type);
        return makeUrl(MANAGER + "/group/add.htm", m);
    }

    private static Map<String, String> groupParams(ChargeGroupAddItemsBean bean, ArrayList<String> contactIds) {
        Map<String, String> m = map("name", bean.groupName, "area", bean.groupArea, "address", bean.groupStreet,
                "merchantId", MemoryUserInfo.merchantInfo == null ? null : MemoryUserInfo.merchantInfo.getMerchantId());
        addParam(m, "contactName", bean.groupContactName);
        addParam(m, "contactPhone", bean.groupContactPhone);
        if (contactIds != null)
            addParam(m, "maintainIds", android.text.TextUtils.join(";", contactIds));
        if (bean.sitFeeData != null) {
            addParam(m, "electricFee", "" + bean.sitFeeData.mount);
            addParam(m, "feeId", "" + bean.sitFeeData.commonFeeId);
            addParam(m, "discountId", "" + bean.sitFeeData.discountId);
            if (bean.sitFeeData.whiteFeeIds != null) {
                StringBuilder ids = new StringBuilder();
                for (int id : bean.sitFeeData.whiteFeeIds)
                    ids.append(ids.length() == 0 ? "" : ";").append(id);
                addParam(m, "whiteFeeIds", ids.toString());
            }
        }
        return m;
    }

    public static String getChargeAdminListUrl(int userId, int merchantId, int roleType) {
        return makeUrl(MANAGER + "/admin/list.htm", map("userId", "" + userId, "merchantId", "" + merchantId, "roleType", "" + roleType));
    }

    public static String getRepairOrderUrl(String token, String period) {
        return GlobalHostUtils.getAppH5ManagerHost(hostType) + "/pages/repairOrder/repairOrder?" + query(map("t", token, "p", period)).substring(1);
    }

    public static String getRepairOrderManagerUrl(String token, String period) {
        return GlobalHostUtils.getAppH5ManagerHost(hostType) + "/pages/repairOrderManage/repairOrderManage?" + query(map("t", token, "p", period)).substring(1);
    }
}
