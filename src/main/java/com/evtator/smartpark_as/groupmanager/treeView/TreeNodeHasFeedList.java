package com.evtator.smartpark_as.groupmanager.treeView;

/**
 * 无网格树节点，要获取网格树下道路总表的属性标记
 * */
public @interface TreeNodeHasFeedList {

}
