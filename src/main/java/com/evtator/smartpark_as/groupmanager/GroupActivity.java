/*
 * Shows the merchant's site and group tree in a list and lets the user act on a node. Loading
 * fetches the groups behind a progress dialog, then builds a tree adapter that opens the first two
 * levels and hooks each node's action icon to a bottom popup. Choosing rename or an add item in
 * the popup starts the node editor for a result. If that result asks for a refresh, the same load
 * runs again.
 */
package com.evtator.smartpark_as.groupmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.dialog.MorePopWin;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;
import com.evtator.smartpark_as.groupmanager.treeView.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Site management: the merchant's group tree; a node's action icon offers adding a site or
 * group under it, or editing it, in TerminalGroupAddNodeActivity. A save there reloads the tree.
 */
public class GroupActivity extends CustomTitleActivity {
    /**
     * Request code matched in onActivityResult; only results of this request can trigger a reload.
     */
    private static final int REQUEST_EDIT_NODE = 1;
    private ListView groupListView;
    /**
     * Read once from the launching intent, false when absent, and passed both to the group query
     * and to each new adapter.
     */
    private boolean isCharge;
    private MorePopWin popWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity);
        initTitleBar("站点管理");
        isCharge = getIntent().getBooleanExtra("isCharge", false);
        groupListView = (ListView) findViewById(R.id.group_list);
        loadGroups();
    }

    /**
     * Each successful load replaces the whole adapter. On a network error the list keeps what it
     * showed, and a toast reports the failure.
     */
    private void loadGroups() {
        showProgressDialog();
        GroupListData.getGroupListData(this, isCharge, new DataResponse.Listener<ArrayList<GroupInfo>>() {
            @Override
            public void onResponse(ArrayList<GroupInfo> groups) {
                hideProgressDialog();
                showTree(groups);
            }
        }, new DataResponse.ErrorListener() {
            @Override
            public void onErrorResponse() {
                hideProgressDialog();
                Toast.makeText(GroupActivity.this, R.string.fail_connect_network, Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    private void showTree(List<GroupInfo> groups) {
        try {
            // The 2 opens nodes at levels 1 and 2, so roots and their direct children start
            // expanded. The adapter reads node fields by reflection, which can throw
            // IllegalAccessException; in that case the trace is printed and the list stays as it
            // was.
            GroupTreeAdapter<GroupInfo> adapter = new GroupTreeAdapter<>(groupListView, this, groups, 2);
            adapter.isCharge = isCharge;
            adapter.setOnActionListener(new GroupTreeAdapter.OnNodeActionListener() {
                @Override
                public void onNodeActionClick(Node node, List<GroupTreeAdapter.GroupItemType> itemList) {
                    showActions(node, itemList);
                }
            });
            groupListView.setAdapter(adapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * For rename, the editor gets the node's group object and its id. For an add item it gets the
     * node's id and name as the parent. Any other item closes the popup and starts nothing.
     * merchantId is added in both started cases.
     */
    private void showActions(final Node node, List<GroupTreeAdapter.GroupItemType> itemList) {
        popWin = new MorePopWin(this, itemList, node.getType());
        popWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {
            @Override
            public void onItemSelListener(int pos, int exta) {
                popWin.dismiss();
                GroupTreeAdapter.GroupItemType type = popWin.groupItemType(pos);
                Intent intent = new Intent(GroupActivity.this, TerminalGroupAddNodeActivity.class);
                if (type == GroupTreeAdapter.GroupItemType.RenameGroup) {
                    intent.putExtra("modifyNode", (GroupInfo) node.getObject());
                    intent.putExtra("modifyNodeId", node.getId());
                } else if (type == GroupTreeAdapter.GroupItemType.AddChargeLeafGroup
                        || type == GroupTreeAdapter.GroupItemType.AddNormalGroup) {
                    intent.putExtra("parentNodeId", node.getId());
                    intent.putExtra("parentNodeName", node.getName());
                } else {
                    return;
                }
                intent.putExtra("merchantId", node.getMerchantId());
                startActivityForResult(intent, REQUEST_EDIT_NODE);
            }

            @Override
            public void onCancelListener(int exta) {
                popWin.dismiss();
            }
        });
        popWin.showAtLocation(groupListView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent or a missing refresh flag, as after a back press, leaves the tree
        // untouched.
        if (requestCode == REQUEST_EDIT_NODE && data != null && data.getBooleanExtra("refresh", false)) {
            loadGroups();
        }
    }
}
