/*
 * One page of terminal list results plus the fields inherited from BaseBean, with the page number,
 * page size and total count.
 */
package com.evtator.smartpark_as.groupmanager.bean;

import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.update.BaseBean;

import java.util.List;

public class TerminalListBean extends BaseBean {

    public int page;
    public int pageSize;
    public int fullListSize;
    public List<TerminalListdatasBean> datas;

}
