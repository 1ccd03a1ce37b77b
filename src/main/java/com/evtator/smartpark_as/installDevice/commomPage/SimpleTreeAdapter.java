/*
 * Draws a tree list with one check box per row and keeps the checked nodes in selectList, which
 * callers read back after the user has ticked rows. setSelectList seeds the selection from an id
 * string by matching it against mAllNodes. getConvertView keeps each recycled row's box in step
 * with selectList.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.treeView.Node;
import com.evtator.smartpark_as.installDevice.treeView.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Group tree rows (expand icon, name) with a check box per row while showCheckBox is set; the
 * checked nodes are in selectList.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    /**
     * Checked nodes, compared through contains and remove (Node equality); a node is held at most
     * once because every add checks contains first.
     */
    public ArrayList<Node> selectList = new ArrayList<Node>();
    /**
     * When false the boxes are hidden (GONE) but selectList is kept; the rows only change on their
     * next redraw, for example after notifyDataSetChanged.
     */
    public boolean showCheckBox = true;

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    /** checks the nodes whose ids are in the comma-separated list ("3,9,") */
    public void setSelectList(String ids) {
        selectList.clear();
        if (ids == null)
            return;
        // For "3,9," split drops the trailing empty piece and yields "3" and "9". Pieces are
        // trimmed and blank ones skipped, so " 9" still selects the node whose id prints as 9.
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty())
                continue;
            for (Node node : mAllNodes) {
                // A repeated id such as "3,3" still adds node 3 only once.
                if (String.valueOf(node.getId()).equals(id.trim()) && !selectList.contains(node))
                    selectList.add(node);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_list_uncheck_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.id_treenode_icon);
        TextView label = convertView.findViewById(R.id.id_treenode_label);
        CheckBox check = convertView.findViewById(R.id.id_treenode_check);
        if (node.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(node.getIcon());
        }
        label.setText(node.getName());
        check.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked because a recycled row still holds the
        // previous node's listener. Setting the state with that listener attached would add or
        // remove the wrong node.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectList.contains(node));
        // The lambda captures this row's node. A click updates selectList directly, with no
        // notifyDataSetChanged, since the box already shows the new state.
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !selectList.contains(node))
                selectList.add(node);
            else if (!checked)
                selectList.remove(node);
        });
        return convertView;
    }
}
