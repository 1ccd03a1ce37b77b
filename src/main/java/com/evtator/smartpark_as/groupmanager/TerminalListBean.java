/*
 * One page of terminal list results on top of BaseBean's fields: page number, page size, full list
 * size and the page's entries.
 */
package com.evtator.smartpark_as.groupmanager;

import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.update.BaseBean;

import java.util.List;

public class TerminalListBean extends BaseBean{
    public int page;
    public int pageSize;
    public int fullListSize;
    public List<TerminalListdatasBean> datas;
}
