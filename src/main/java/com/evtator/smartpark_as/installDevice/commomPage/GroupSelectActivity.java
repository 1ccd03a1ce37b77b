/*
 * Shows the user's groups as a selectable tree, then either returns the chosen ids to the caller
 * or assigns a plan to them on the server. onCreate reads the caller's extras. initView then wires
 * the title-bar confirm button and starts initGroupList, whose network callback flattens the JSON
 * tree into groups through parseGroupList and builds the adapter in updateGroupList. The confirm
 * action reads the adapter's selectList. In sel_only mode getSelectIdString hands back a
 * comma-separated id string; otherwise addPlanGroup sends the plan id and group ids to the
 * plan-assign URL. The request used and the JSON layout expected depend on whether the install
 * device type is "normal".
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.treeView.Node;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSelectActivity extends CustomTitleActivity{
    protected final String TAG = "GroupSelectFragment";

    protected ListView groupListView;
    /**
     * Stays null until the first successful load, so every selection reader checks for null first;
     * its selectList holds the Node objects the user ticked.
     */
    protected SimpleTreeAdapter<GroupInfo> listAdapter = null;
    /**
     * Flat list of every parsed group, each parent ahead of its children. parseGroupList only
     * appends and nothing here clears it, so each further successful load adds to what is already
     * there.
     */
    protected ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

    protected int mPlanId;
    protected String mPlanName=null;
    protected String selectParams=null;
    protected int GROUP_SELECT_RESULT=5;
    protected boolean mSelOnly = false;
    protected String startBy;
    /**
     * -1 means no parent filter; initGroupList sends the parent parameter only for other values.
     */
    protected int parentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_fragment);

        //获取节目id
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mPlanId = bundle.getInt("plan_id");
            mPlanName = bundle.getString("plan_name");
            selectParams = bundle.getString("select_param");
            startBy = bundle.getString("start_by");
            // If extras exist but lack parent_id, getInt returns 0, so a parent filter of 0 is
            // sent. -1 survives only when the intent carries no extras at all.
            parentId = bundle.getInt("parent_id");
            Log.i(TAG, "---id:" + mPlanId + "  name:" + mPlanName + "  selectParams:" + selectParams);
        }
        // Defaults to false when absent, which makes confirm assign the plan rather than return
        // ids.
        mSelOnly = this.getIntent().getBooleanExtra("sel_only", false);

        initView();
    }

    public void initView(){
        super.initTitleBar("选择投放分组");
        setTitleNextImageBtnClickListener(R.drawable.ok, true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In select-only mode nothing is sent to the server; the caller receives the ids
                // in the result intent under "groupids".
                if(mSelOnly == true){
                    String ids = getSelectIdString();
                    // An empty string comes back when the list has not loaded or nothing is
                    // ticked, and the activity then stays open.
                    if(ids == null || ids.trim().length() == 0){
                        Toast.makeText(GroupSelectActivity.this, "未选中任何分组", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d("group sel activity", "finish sel groups groupids:"+ids);
                    Intent data = new Intent();
                    data.putExtra("groupids", ids);
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    addPlanGroup();
                }
            }
        });
        groupListView = (ListView) findViewById(R.id.group_list);

        initGroupList();
    }

    /**
     * Builds a comma-terminated list in selection order. For example, ticking group 3, its child 5
     * and group 8 gives "3,8,". Only the immediate parent is checked, so a grandchild is still
     * listed when its own parent is unticked. Returns "" before the list has loaded.
     */
    private String getSelectIdString(){
        if(listAdapter == null) return "";
        int length = listAdapter.selectList.size();
        String ids = new String();
        for(int i=0;i<length;i++){
            Node node = listAdapter.selectList.get(i);
            // skip nodes whose parent is already selected
            if(node.getParent()!=null && listAdapter.selectList.contains(node.getParent())){
                continue;
            }
            ids += node.getId();
            ids += ",";
        }

        return ids;
    }

    /**
     * "normal" devices call the install group list and expect a bare JSON array. Any other type
     * calls the admin group list with the merchant id as pid and expects an object whose "groups"
     * field holds the array. Both paths show a blocking progress dialog, dismiss it before
     * parsing, and report parse errors or network failures with a toast.
     */
    public void initGroupList(){
        UserInfoData UserIns = new  UserInfoData(getApplication());
        if(UserIns.getInstallDeviceType().equalsIgnoreCase("normal")){
            Map<String, String> urlParam = new HashMap<String, String>();
            if(parentId != -1){
                urlParam.put("parent", Integer.toString(parentId));
            }
            String url = UrlUtils.makeInstallUrl("/group/list.htm", urlParam, MemoryUserInfo.isCharge);
            Log.i(TAG, url);

            // Dismissed first in both callbacks, so a parse failure still clears it.
            final ProgressDialog progressDialog= ProgressDialog.show(this, "", "...Loading...");  //提示框
            NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                    try{
                    String resp = new String(response);
                    JSONArray eList = new JSONArray(resp);
                    Log.d(TAG, "response=" + eList);
                    // Parsing must fill groups before updateGroupList builds the adapter from it.
                    parseGroupList(eList);
                    updateGroupList();
                    }catch (Exception e){
                        Log.e(TAG, "parse group list failed", e);
                        Toast.makeText(getApplicationContext(), "获取分组数据失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(getApplicationContext(),R.string.fail_connect_network, Toast.LENGTH_LONG).show();
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                }

            });
        } else {
            Map<String, String> urlParam = new HashMap<String, String>();
            String merchantId ="";
            if (MemoryUserInfo.merchantInfo!=null) {
                merchantId = MemoryUserInfo.merchantInfo.getMerchantId();
            }
            // With no merchant chosen the user is warned, but the request still goes out without
            // pid.
            if (!merchantId.isEmpty()) {
                urlParam.put("pid", merchantId);
            } else {
                Toast.makeText(getApplicationContext(),"请先选择某个商户", Toast.LENGTH_LONG).show();
            }
            String url = UrlUtils.makeUrl("/admin/api/v1/group/list", urlParam);
            Log.i(TAG, url);
            final ProgressDialog progressDialog= ProgressDialog.show(this, "", "...Loading...");  //提示框
            NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                    try{
                        String resp = new String(response);
                        JSONObject jsonObj = new JSONObject(resp);
                        // getJSONArray throws when "groups" is missing; that lands in the catch
                        // below and shows the failure toast.
                        JSONArray eList = jsonObj.getJSONArray("groups");
                        Log.d(TAG, "response=" + eList);
                        parseGroupList(eList);
                        updateGroupList();
                    }catch (Exception e){
                        Log.e(TAG, "parse group list failed", e);
                        Toast.makeText(getApplicationContext(), "获取分组数据失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(getApplicationContext(),R.string.fail_connect_network, Toast.LENGTH_LONG).show();
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                }

            });
        }
    }

    /**
     * Walks the JSON tree depth-first, adding each group before recursing into its children. For
     * example, [{id:1, children:[{id:2}]}, {id:3}] yields groups 1, 2, 3. Entries that are not
     * objects are skipped. Absent numeric fields become 0 and an absent name becomes an empty
     * string.
     */
    public void parseGroupList(JSONArray jArray){
        int size = jArray.length();
        // Recursion happens only for non-empty child arrays, so this warning can only come from
        // the top-level list.
        if(size == 0){
            Toast.makeText(getApplicationContext(),"获取分组数据为空,请联系管理员分配权限!", Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < size; i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            if(jObj == null) continue;
            GroupInfo groupInfo = new GroupInfo();
            //normal type
            UserInfoData UserIns = new  UserInfoData(getApplication());
            // The two server layouts differ. The normal type uses "showName" and "children"; the
            // other uses "name" and "childrenList" and also carries useStatus.
            if(UserIns.getInstallDeviceType().equalsIgnoreCase("normal")){
                groupInfo.setId(jObj.optInt("id"));
                groupInfo.setName(jObj.optString("showName"));
                groupInfo.setPid(jObj.optInt("pid"));
                // the install pages' picker (LocationSelectAcivity) takes only sites, type 2
                groupInfo.setType(jObj.optInt("type"));
                Log.i(TAG, "---------" + groupInfo.getId() + " " + groupInfo.getPid() + " " + groupInfo.getName());
                groups.add(groupInfo);

                JSONArray childrenList = jObj.optJSONArray("children");
                if(childrenList != null && childrenList.length() != 0)
                    parseGroupList(childrenList);
            } else {
                groupInfo.setId(jObj.optInt("id"));
                groupInfo.setName(jObj.optString("name"));
                groupInfo.setPid(jObj.optInt("pid"));
                groupInfo.setType(jObj.optInt("type"));
                groupInfo.setUseStatus(jObj.optInt("useStatus"));
                Log.i(TAG, "---------" + groupInfo.getId() + " " + groupInfo.getPid() + " " + groupInfo.getName() + " " + groupInfo.getType() + " " + groupInfo.getUseStatus());
                groups.add(groupInfo);
                JSONArray childrenList = jObj.optJSONArray("childrenList");
                if(childrenList != null && childrenList.length() != 0)
                    parseGroupList(childrenList);
            }
        }
    }

    /**
     * The adapter is built once, from groups, and the caller's preselection is applied only at
     * that moment; later calls just reattach the same adapter. The two catches cover exceptions
     * the adapter constructor declares, and after either one listAdapter stays null.
     */
    public void updateGroupList() {
        try {
            if(listAdapter == null){
                listAdapter = new SimpleTreeAdapter<GroupInfo>(groupListView, this, groups, 9);
                if(selectParams != null)
                    setSelectGroup(selectParams);
            }

            groupListView.setAdapter(listAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns selected groups in the order of groups, not selection order, matching by id. Unlike
     * getSelectIdString it keeps children of selected parents, so ticking 3 and its child 5 yields
     * both.
     */
    private ArrayList<GroupInfo> getSelectGroup(){
        ArrayList<GroupInfo> selectGroups = new ArrayList<GroupInfo>();
        if(listAdapter == null) return selectGroups;
        int size = groups.size();
        for(int i=0; i<size; i++){
            GroupInfo groupInfo = groups.get(i);
            if(isSelectListContains(listAdapter.selectList, groupInfo))
                    selectGroups.add(groupInfo);
        }

        return selectGroups;
    }

    private void setSelectGroup(String selectId){
        Log.i(TAG, "-----selectId:" + selectId);
        listAdapter.setSelectList(selectId);

    }

    /**
     * Linear scan comparing ids only, so any node with a matching id counts as a match.
     */
    private boolean isSelectListContains(ArrayList<Node> list, GroupInfo group){
        int size = list.size();
        for(int i=0; i<size; i++){
            Node node = list.get(i);
            if(node.getId() == group.getId())
                return true;
        }

        return false;
    }

    /**
     * Builds a query with one groupids pair per selected group and sends it as a GET after "?" on
     * the plan-assign URL. For example, plan 7 with groups 3 and 5 gives
     * "id=7&groupids=3&groupids=5".
     */
    public void addPlanGroup() {

        String addGroupUrl = new String();
        addGroupUrl += "id=" + mPlanId;

        ArrayList<GroupInfo> selectList = getSelectGroup();
        if(selectList == null || selectList.size() == 0 ){
            Toast.makeText(getApplicationContext(), "未选择投放分组",Toast.LENGTH_LONG).show();
            return;
        }
        int length = getSelectGroup().size();
        for(int i=0; i<length; i++){
            GroupInfo group = getSelectGroup().get(i);
            addGroupUrl += "&";
            addGroupUrl += "groupids=" + group.getId();
        }


        addGroupUrl = UrlUtils.getPlanAssignUrl()+"?"+addGroupUrl;

        Log.i(TAG, "URL:" + addGroupUrl);
        final ProgressDialog progressDialog= ProgressDialog.show(this, "", "...Loading...");  //提示框
        NetWorkManager.get(addGroupUrl, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(progressDialog.isShowing())
                {
                    if(progressDialog!=null)
                    {
                        progressDialog.dismiss();
                    }
                }
                try {
                    String retsponseString = new String(response);
                    JSONObject jsonObj = new JSONObject(retsponseString);
                    Log.d(TAG, "response=" + jsonObj);

                    // Code 1 means success. Only a "publish" caller gets a result and sees the
                    // activity close; other callers stay on the page after the toast. Any other
                    // code shows the server's msg.
                    if (jsonObj.optInt("code") == 1) {
                        Toast.makeText(GroupSelectActivity.this, "分组投放成功", Toast.LENGTH_LONG).show();
                        if(startBy != null && startBy.equals("publish")){
                            Intent data = new Intent();
                            data.putExtra("isChange", true);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }else{
                        Log.e(TAG, jsonObj.optString("msg"));
                        Toast.makeText(GroupSelectActivity.this, jsonObj.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse plan assign reply failed", e);
                    Toast.makeText(GroupSelectActivity.this, "分组投放失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(getApplicationContext(),R.string.fail_connect_network, Toast.LENGTH_LONG).show();
                if(progressDialog.isShowing())
                {
                    if(progressDialog!=null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
}
