/*
 * Turns a flat list of items into a collapsible tree for a ListView. Each item becomes a node by
 * reading its annotated fields, and nodes are linked by matching parent ids. Roots are then walked
 * depth first into mAllNodes. mNodes is the visible subset, rebuilt by filter after each expand
 * change; the adapter counts and draws only mNodes, and subclasses supply the row view.
 */
package com.evtator.smartpark_as.groupmanager.treeView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtator.smartpark_as.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the site tree: the items become nodes through their annotated fields, the
 * list shows the nodes whose parents are expanded, and a tap opens or closes a node.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Every node in depth-first order, each parent before its children; filled once in the
     * constructor.
     */
    protected List<Node> mAllNodes = new ArrayList<Node>();
    /**
     * Only the nodes whose ancestors are all expanded, in the same order; rebuilt by filter.
     */
    protected List<Node> mNodes = new ArrayList<Node>();
    protected LayoutInflater mInflater;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<Node> nodes = new ArrayList<Node>();
        for (T item : datas) {
            nodes.add(toNode(item));
        }
        // Every pair is checked, so the cost grows with the square of the item count. A node whose
        // pId equals its own id is not linked to itself. Duplicate ids add the child under each
        // match, and setParent keeps the last one.
        for (Node node : nodes) {
            for (Node other : nodes) {
                if (other != node && other.getpId() == node.getId()) {
                    node.getChildren().add(other);
                    other.setParent(node);
                }
            }
        }
        for (Node node : nodes) {
            if (node.isRoot()) addSorted(node, defaultExpandLevel, 1);
        }
        filter();
        // Replaces any item click listener the ListView had. A tap on a node without children
        // changes nothing.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node n = mNodes.get(position);
                if (n.getChildrenCout() > 0) {
                    n.setExpand(!n.isExpand());
                    filter();
                    notifyDataSetChanged();
                }
            }
        });
    }

    private Node toNode(Object item) throws IllegalAccessException {
        int id = 0, pId = 0, type = 0, merchantId = 0;
        String label = null;
        // Only fields declared on the item's own class are scanned, not inherited ones. A value
        // with no annotation stays 0 or null. A tagged field that is not an int makes getInt throw
        // IllegalArgumentException.
        for (Field f : item.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            for (Annotation a : f.getAnnotations()) {
                Class<?> t = a.annotationType();
                if (t == TreeNodeId.class) id = f.getInt(item);
                else if (t == TreeNodePid.class) pId = f.getInt(item);
                else if (t == TreeNodeLabel.class) label = (String) f.get(item);
                else if (t == TreeNodeType.class) type = f.getInt(item);
                else if (t == TreeNodeMerchant.class) merchantId = f.getInt(item);
            }
        }
        return new Node(id, pId, label, type, merchantId, item);
    }

    private void addSorted(Node node, int defaultExpandLevel, int level) {
        mAllNodes.add(node);
        // Levels count from 1 at a root. With defaultExpandLevel 2, roots and their children are
        // opened, so grandchildren show at once.
        if (defaultExpandLevel >= level) node.setExpand(true);
        for (com.evtator.smartpark_as.installDevice.treeView.Node child : node.getChildren())
            addSorted((Node) child, defaultExpandLevel, level + 1);
    }

    private void filter() {
        mNodes = new ArrayList<Node>();
        for (Node node : mAllNodes) {
            if (node.getChildrenCout() > 0) node.setIcon(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
            if (node.isVisible()) mNodes.add(node);
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indents the row by 30 pixels per level of the node.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
