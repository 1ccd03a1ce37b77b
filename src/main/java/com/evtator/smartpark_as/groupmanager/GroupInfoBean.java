/*
 * Adds a parsed GroupInfo, obj, to the code and msg fields inherited from BaseBean.
 */
package com.evtator.smartpark_as.groupmanager;

import com.evtator.smartpark_as.update.BaseBean;

public class GroupInfoBean extends BaseBean {
	
	public GroupInfo obj;
}
