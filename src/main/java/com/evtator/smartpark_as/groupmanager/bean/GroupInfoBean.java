/*
 * Response wrapper whose obj field carries a single GroupInfo.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.evtator.smartpark_as.update.BaseBean;

public class GroupInfoBean extends BaseBean {
    public GroupInfo obj;
}
