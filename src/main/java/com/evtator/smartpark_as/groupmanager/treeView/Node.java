package com.evtator.smartpark_as.groupmanager.treeView;

/**
 * A node of the site tree, built from the annotated fields of a group (TreeNodeId, TreeNodePid,
 * TreeNodeLabel, TreeNodeType, TreeNodeMerchant); object is that group. Its place in the tree and
 * its expand state are those of the install module's group tree node.
 */
public class Node extends com.evtator.smartpark_as.installDevice.treeView.Node {
    private final int merchantId;
    private final Object object;

    public Node(int id, int pId, String name, int type, int merchantId, Object object) {
        setId(id);
        setpId(pId);
        setName(name);
        setMyType(type);
        this.merchantId = merchantId;
        this.object = object;
    }

    public int getType() {
        return getMyType();
    }

    public int getMerchantId() {
        return merchantId;
    }

    public Object getObject() {
        return object;
    }

    /** shown when every node above it is expanded */
    public boolean isVisible() {
        Node parent = (Node) getParent();
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
