/*
 * Holds two constant keys, one per charging terminal, used for cached web pages.
 */
package com.evtator.smartpark_as.constract;

/**
 * 网页缓存使用的键
 */
public class WebviewCacheKeys {
    public static final String charge_client = "charge_client";  //充电终端
    public static final String charge_manage = "charge_manage";   //充电数据管理中心终端
}
