package com.evtator.smartpark_as.groupmanager.treeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the site tree, built from the annotated fields of a group (TreeNodeId, TreeNodePid,
 * TreeNodeLabel, TreeNodeType, TreeNodeMerchant); object is that group.
 */
public class Node {
    private int id;
    private int pId;
    private String name;
    private int type;
    private int merchantId;
    private Object object;
    private int icon = -1;
    private boolean isExpand;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name, int type, int merchantId, Object object) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.type = type;
        this.merchantId = merchantId;
        this.object = object;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public Object getObject() {
        return object;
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

    /** shown when every node above it is expanded */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
