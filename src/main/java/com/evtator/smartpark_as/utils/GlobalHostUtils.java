package com.evtator.smartpark_as.utils;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;

/**
 * H5 front-end hosts of the three environments (hostType as in HttpUtil), from res/values/hosts.xml.
 * The returned host has no trailing "/".
 */
public class GlobalHostUtils {

    public static String getAppH5ManagerHost(int hostType) {
        return pick(hostType, R.string.h5_manager_host_production, R.string.h5_manager_host_test, R.string.h5_manager_host_development);
    }

    public static String getAppH5OtherHost(int hostType) {
        return pick(hostType, R.string.h5_other_host_production, R.string.h5_other_host_test, R.string.h5_other_host_development);
    }

    static String pick(int hostType, int production, int test, int development) {
        int id = hostType == 1 ? test : (hostType == 2 ? development : production);
        return BaseApplication.getInstance().getString(id);
    }
}
