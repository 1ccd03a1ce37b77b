/*
 * Holds one page of terminal list results with its paging counts.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import java.util.List;

public class TerminalListBean extends BaseBean{
	public int pageSize;
	public int fullListSize;
	public List<TerminalListdatasBean> datas;
	public int page;
	
}
