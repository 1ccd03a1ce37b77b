/*
 * Keeps two node lists: mAllNodes, every node TreeHelper built from the data with its expand flag,
 * and mNodes, the part TreeHelper currently counts as visible, which getCount, getItem and getView
 * read. A tap toggles the tapped node, rebuilds mNodes from mAllNodes and refreshes the list, then
 * tells the optional listener. Subclasses only build a row's view in getConvertView, and the
 * adapter indents it by depth.
 */
package com.evtator.smartpark_as.installDevice.treeView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;

import java.util.List;

/**
 * List adapter over the group tree: TreeHelper sorts the groups into nodes, the list shows the
 * visible ones, and a tap on a node with children opens or closes it.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected List<Node> mAllNodes;
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * The data is cast to a list of GroupInfo for TreeHelper whatever T is, and defaultExpandLevel
     * is passed on to TreeHelper unchanged.
     */
    @SuppressWarnings("unchecked")
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mAllNodes = TreeHelper.getSortedNodes((List<GroupInfo>) datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle runs first, so the listener gets the node read from the rebuilt
                // visible list at the same position.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        // A leaf has nothing to show or hide, so tapping one changes no state and triggers no
        // refresh.
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            // Visibility is recomputed from the full list rather than edited in place, so later
            // rows may move to new positions.
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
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
        // Ids are positions in the visible list, so they change whenever a node above opens or
        // closes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        // getConvertView must return a non-null view because the padding is set on it next; a node
        // at level 2 gets a left padding of 60 pixels.
        convertView = getConvertView(node, position, convertView, parent);
        // indent by depth
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
