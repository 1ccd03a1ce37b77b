/*
 * Reuses the group tree screen from GroupSelectActivity as a picker for where a device is
 * installed, with the tree fully expanded and no check boxes. Tapping a leaf node of type 2 whose
 * use status is not -1 finishes the screen with the node's id and name in the extras
 * select_group_id and select_group_name. Back and the title bar back button both finish with
 * select_group_id set to -1, which the caller can read as no choice.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.commomPage.GroupSelectActivity;
import com.evtator.smartpark_as.installDevice.treeView.Node;
import com.evtator.smartpark_as.installDevice.treeView.TreeHelper;
import com.evtator.smartpark_as.installDevice.treeView.TreeListViewAdapter;

public class LocationSelectAcivity extends GroupSelectActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void initView() {
            initTitleBar("选择投放分组");
            groupListView = (ListView)findViewById(R.id.group_list);
            // Set before initGroupList so the tree is built expanded. The flag is static, so it
            // also applies to tree screens built later.
            TreeHelper.isDefaultExpand = true;
            initGroupList();
            setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("select_group_id",-1);
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }
            });

        }

        @Override
        public void onBackPressed() {
            Intent intent = new Intent();
            intent.putExtra("select_group_id",-1);
            setResult(RESULT_CANCELED,intent);
            finish();
        }

        @Override
        public void updateGroupList() {
            super.updateGroupList();
            // Runs after the base class rebuilds listAdapter, so these settings land on the
            // current adapter each time the list is refreshed.
            listAdapter.showCheckBox = false;
            listAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Nodes with children are skipped, so only leaves can be chosen. Only a type 2
                    // leaf whose use status is not -1 returns a result. Other leaves get a toast
                    // and the screen stays open.
                    if(node.getChildrenCout() > 0)
                        return;
                    if(node.getMyType() == 2){
                        if(node.getUseStatus() == -1 ){
                            Toast.makeText(LocationSelectAcivity.this,"该站点已停用，不能安装设备！",Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("select_group_id",node.getId());
                            intent.putExtra("select_group_name",node.getName());
                            setResult(RESULT_CANCELED,intent);
                            finish();
                        }
                    }else{
                        Toast.makeText(LocationSelectAcivity.this,"该分组不是站点，不能安装设备！",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
}
