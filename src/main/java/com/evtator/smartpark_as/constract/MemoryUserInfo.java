/*
 * Keeps the signed-in account's id, token, display name fields, three permission flags and
 * merchant info in static fields, so any code in the process reads and writes them without an
 * instance.
 */
package com.evtator.smartpark_as.constract;

import com.evtator.smartpark_as.base.SettingYuanQuModel;
import com.evtator.smartpark_as.beans.MerchantInfo;

import java.util.List;

/**
 * 保存当前账号数据到内存
 */
public class MemoryUserInfo {
    public static String userid;
    public static String token;
    public static String user_name = "";
    public static String user_name_alise = "";
    public static String user_photo_url = "";
    public static boolean isCharge;  //是否为充电商用户
    public static boolean hasFeeAuth;  //是否有收费权限
    public static boolean hasDisconutAuth;  //是否有打折权限


    public static MerchantInfo merchantInfo;  //商家信息
    private List<SettingYuanQuModel>  settingYuanQuModels;

    /**
     * Only userid and token are reset, to empty strings, and merchantInfo to null; the name, photo
     * URL and permission flags keep their values.
     */
    public static void cleanAllMemoryData(){
        userid = "";
        token = "";
        merchantInfo = null;
    }
}
