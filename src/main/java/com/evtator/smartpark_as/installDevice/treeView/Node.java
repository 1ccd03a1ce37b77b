package com.evtator.smartpark_as.installDevice.treeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the group tree: id, parent id, name, type and use status of the group, plus its
 * place in the tree and the expand state shown in the list.
 */
public class Node {
    private int id;
    private int pId;
    private String name;
    private int myType;
    private int useStatus;
    private int icon = -1;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMyType() {
        return myType;
    }

    public void setMyType(int myType) {
        this.myType = myType;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public int getChildrenCout() {
        return children.size();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /** whether the parent is expanded, so that this node shows */
    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    /** depth in the tree, 0 for a root */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
