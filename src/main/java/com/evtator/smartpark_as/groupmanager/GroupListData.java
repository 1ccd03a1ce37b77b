/*
 * Fetches the group tree from the server and flattens it into static lists shared by every caller:
 * one list of all groups in pre-order, with each parent before its children, and one list of only
 * the leaf groups. getGroupListData takes the charge path only when isOpenCharge is set. It serves
 * the cached lists without a request while mGroups is non-empty; otherwise an HTTP GET callback
 * clears the lists, parses the reply recursively and hands the listener either the full list or
 * the leaves. Medal and school groups keep the same all/leaf split in their own pairs.
 */
package com.evtator.smartpark_as.groupmanager;

import android.app.Activity;
import android.util.Log;

import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListData {

    private static final String TAG = "GroupListData";

    /**
     * Every parsed group, with parents before their children; static, so it persists across calls
     * and activities until cleared.
     */
    private static ArrayList<GroupInfo> mGroups = new ArrayList<>();

    /**
     * Subset of mGroups holding only groups with no children, in the same order.
     */
    private static ArrayList<GroupInfo> mClassGroups = new ArrayList<>();

    /**
     * All/leaf pair filled by parseMedalGroupList; resetStatic does not clear it.
     */
    private static ArrayList<GroupInfo> mMedalGroups = new ArrayList<>();

    private static ArrayList<GroupInfo> mMedalClassGroups = new ArrayList<>();

    /**
     * All/leaf pair filled by parseSchoolGroupList.
     */
    private static ArrayList<GroupInfo> mSchoolGroups = new ArrayList<>();

    private static ArrayList<GroupInfo> mSchoolClassGroups = new ArrayList<>();

    /**
     * Parses one level of the charge group tree and recurses into childrenList. For [{groupId 1,
     * childrenList [{groupId 2}, {groupId 3}]}] it appends 1, 2, 3 to mGroups and 2, 3 to
     * mClassGroups. A JSONException is caught at the level where it happens, so the rest of that
     * array is skipped while the calling level carries on with its next element.
     */
    private static void parseChargeGroupList(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        JSONObject jsonObject;
        GroupInfo groupInfo;
        try {
            int nSize = jsonArray.length();
            ArrayList<ContactsList> contacts = null;
            ArrayList<MaintainList> maintains = null;
            for (int i = 0; i < nSize; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                groupInfo = new GroupInfo();
                groupInfo.setId(jsonObject.optInt("groupId"));
                // A non-empty title wins; optString returns an empty string for a missing key,
                // which falls back to name.
                String title = jsonObject.optString("title");
                if (title == null || title.isEmpty())
                    groupInfo.setName(jsonObject.optString("name"));
                else
                    groupInfo.setName(title);
                groupInfo.setType(jsonObject.optInt("type"));
                groupInfo.setPid(jsonObject.optInt("pid"));
                groupInfo.setUseStatus(jsonObject.optInt("useStatus"));
                groupInfo.setMerchantId(jsonObject.optInt("merchantId"));
                // optString turns a JSON null into the text "null", so that text is filtered out
                // and area stays unset.
                if (!jsonObject.optString("area").equals("null")) {
                    groupInfo.setArea(jsonObject.optString("area"));
                }
                if (!jsonObject.optString("address").equals("null")) {
                    groupInfo.setAddress(jsonObject.optString("address"));
                }
                // A fresh list is built per group, and the array is set only when the key is
                // present; an empty JSON array yields an empty Java array rather than null.
                JSONArray JSONArrayContact = jsonObject.optJSONArray("contactsList");
                if (null != JSONArrayContact) {
                    contacts = new ArrayList<>();
                    JSONObject contactsJSON;
                    int size = JSONArrayContact.length();
                    for (int j = 0; j < size; j++) {
                        contactsJSON = JSONArrayContact.getJSONObject(j);
                        ContactsList contactsList = new ContactsList(contactsJSON);
                        contacts.add(contactsList);
                    }
                    groupInfo.setContactsLists(contacts.toArray(new ContactsList[0]));
                }
                JSONArray JSONArrayMaintain = jsonObject.optJSONArray("maintainList");
                if (null != JSONArrayMaintain) {
                    maintains = new ArrayList<>();
                    JSONObject maintainJSON = null;
                    int size = JSONArrayMaintain.length();
                    for (int k = 0; k < size; k++) {
                        maintainJSON = JSONArrayMaintain.getJSONObject(k);
                        MaintainList maintainList = new MaintainList(maintainJSON);
                        maintains.add(maintainList);
                    }
                    groupInfo.setMaintainLists(maintains.toArray(new MaintainList[0]));
                }
                // The fee flag is set only when at least one id exists; a missing or empty
                // feeIdList leaves feeIdList unset and hasFeedList false. getInt throws on a
                // non-numeric id, which aborts this level.
                JSONArray JSONFeeIDs = jsonObject.optJSONArray("feeIdList");
                if (null != JSONFeeIDs) {
                    int feeIDSize = JSONFeeIDs.length();
                    if (feeIDSize > 0) {
                        int[] feeIDs = new int[feeIDSize];
                        for (int k = 0; k < feeIDSize; k++) {
                            feeIDs[k] = JSONFeeIDs.getInt(k);
                        }
                        groupInfo.setFeeIdList(feeIDs);
                        groupInfo.setHasFeedList(true);
                    }
                }
                // Added before recursing, so a parent always precedes its descendants in mGroups.
                mGroups.add(groupInfo);
                JSONArray childrenList = jsonObject.optJSONArray("childrenList");
                // Leaf test: a missing or empty childrenList puts the group in mClassGroups;
                // otherwise only its children can reach that list.
                if (childrenList == null || childrenList.length() == 0) {
                    mClassGroups.add(groupInfo);
                } else {
                    parseChargeGroupList(childrenList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same recursive pre-order walk as parseChargeGroupList, but it reads the id, showName, pid,
     * youngPioneerCount and children keys, with no contacts, maintenance or fee data. It fills the
     * same mGroups and mClassGroups pair.
     */
    private static void parseGroupList(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        JSONObject jsonObject;
        GroupInfo groupInfo;
        try {
            int nSize = jsonArray.length();
            for (int i = 0; i < nSize; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                groupInfo = new GroupInfo();
                groupInfo.setId(jsonObject.optInt("id"));
                String title = jsonObject.optString("showName");
                if (title == null || title.isEmpty())
                    groupInfo.setName(jsonObject.optString("name"));
                else
                    groupInfo.setName(title);
                groupInfo.setPid(jsonObject.optInt("pid"));
                groupInfo.setYoungPioneerCount(jsonObject.optInt("youngPioneerCount"));
                mGroups.add(groupInfo);
                JSONArray childrenList = jsonObject.optJSONArray("children");
                if (childrenList == null || childrenList.length() == 0) {
                    mClassGroups.add(groupInfo);
                } else {
                    parseGroupList(childrenList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk and keys as parseGroupList, writing into the medal pair instead.
     */
    private static void parseMedalGroupList(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        JSONObject jsonObject;
        GroupInfo groupInfo;
        try {
            int nSize = jsonArray.length();
            for (int i = 0; i < nSize; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                groupInfo = new GroupInfo();
                groupInfo.setId(jsonObject.optInt("id"));
                String title = jsonObject.optString("showName");
                if (title == null || title.isEmpty())
                    groupInfo.setName(jsonObject.optString("name"));
                else
                    groupInfo.setName(title);
                groupInfo.setPid(jsonObject.optInt("pid"));
                groupInfo.setYoungPioneerCount(jsonObject.optInt("youngPioneerCount"));
                mMedalGroups.add(groupInfo);
                JSONArray childrenList = jsonObject.optJSONArray("children");
                if (childrenList == null || childrenList.length() == 0) {
                    mMedalClassGroups.add(groupInfo);
                } else {
                    parseMedalGroupList(childrenList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk into the school pair, but with getInt, getString and getJSONArray. A missing id or
     * pid, a missing name when showName is empty, or a missing children key throws and stops this
     * level, so a school leaf needs an explicit empty children array.
     */
    private static void parseSchoolGroupList(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        JSONObject jsonObject;
        GroupInfo groupInfo;
        try {
            int nSize = jsonArray.length();
            for (int i = 0; i < nSize; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                groupInfo = new GroupInfo();
                groupInfo.setId(jsonObject.getInt("id"));
                String title = jsonObject.optString("showName");
                if (title == null || title.isEmpty())
                    groupInfo.setName(jsonObject.getString("name"));
                else
                    groupInfo.setName(title);
                groupInfo.setPid(jsonObject.getInt("pid"));
                mSchoolGroups.add(groupInfo);
                JSONArray childrenList = jsonObject.getJSONArray("children");
                if (childrenList == null || childrenList.length() == 0) {
                    mSchoolClassGroups.add(groupInfo);
                } else {
                    parseSchoolGroupList(childrenList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the school and main pairs; the medal pair keeps its contents.
     */
    public static void resetStatic() {
        if (mSchoolGroups != null) {
            mSchoolGroups.clear();
        }
        if (mSchoolClassGroups != null) {
            mSchoolClassGroups.clear();
        }
        if (mGroups != null) {
            mGroups.clear();
        }
        if (mClassGroups != null) {
            mClassGroups.clear();
        }
    }


    /**
     * Clears the cache first, so the call does not serve cached groups; the listener gets all
     * groups.
     */
    public static void getGroupListData(Activity activity, final boolean isOpenCharge, DataResponse.Listener<ArrayList<GroupInfo>> listener, DataResponse.ErrorListener errorListener, DataResponse.SessionInvalidListener sessionInvalidListener) {
        getGroupListData(activity,isOpenCharge, listener, errorListener, sessionInvalidListener, true, false);
    }

    /**
     * Like the call above, but the listener gets only leaf groups.
     */
    public static void getClassListData(Activity activity, final boolean isOpenCharge, DataResponse.Listener<ArrayList<GroupInfo>> listener, DataResponse.ErrorListener errorListener, DataResponse.SessionInvalidListener sessionInvalidListener) {
        getGroupListData(activity,isOpenCharge, listener, errorListener, sessionInvalidListener, true, true);
    }

    /**
     * With clearCache false, a non-empty mGroups is returned at once through the listener with no
     * request; otherwise the reply is fetched and parsed. Nothing is called back when isOpenCharge
     * is false.
     */
    public static void getGroupListData(Activity activity, final boolean isOpenCharge, final DataResponse.Listener<ArrayList<GroupInfo>> listener, final DataResponse.ErrorListener errorListener, DataResponse.SessionInvalidListener sessionInvalidListener, boolean clearCache, final boolean isClassOnly) {
        if (clearCache) {
            mGroups.clear();
            mClassGroups.clear();
        }
        if (isOpenCharge) {
            String merchantId = "";
            if (MemoryUserInfo.merchantInfo != null) {
                merchantId = MemoryUserInfo.merchantInfo.getMerchantId();
            }
            // An empty merchant id, including when no merchant info is loaded, passes null to the
            // URL builder.
            final String url = !merchantId.isEmpty() ? HttpUtil.getChargeGroupListUrl(merchantId) : HttpUtil.getChargeGroupListUrl(null);
            // The cache test looks only at mGroups: if it holds groups, the leaf list is returned
            // as it is.
            if (mGroups != null && mGroups.size() > 0) {
                if (listener != null) {
                    if (isClassOnly) {
                        listener.onResponse(mClassGroups);
                    } else {
                        listener.onResponse(mGroups);
                    }
                }
                return;
            }

            Log.d(TAG,"url :" + url);
            NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack(){

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    try {
                        // Decodes the body with the platform default charset.
                        String jsonStr = new String(responseBody);

                        JSONArray jsonArray = null;
                        if (isOpenCharge) {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // optString yields an empty string when resultCode is missing, which
                            // takes the non-SUCCESS branch.
                            String resultCode = jsonObject.optString("resultCode");
                            Log.d(TAG,"jsonStr :" + jsonStr);
                            try {
                                if ("SUCCESS".equals(resultCode)) {
                                    jsonArray = jsonObject.getJSONArray("groups");
                                } else {
                                    jsonArray = new JSONArray(jsonStr);
                                }
                            } catch (JSONException e) {
                                // an unparsable list on SUCCESS leaves jsonArray null and yields empty results;
                                // any other result code is reported to the error listener
                                if (!"SUCCESS".equals(resultCode)) {
                                    throw e;
                                }
                            }
                        } else {
                            try {
                                jsonArray = new JSONArray(jsonStr);
                            } catch (JSONException e) {
                                // an unparsable list leaves jsonArray null and yields empty results
                            }
                        }

                        // Cleared just before parsing, so a fresh reply replaces the lists instead
                        // of appending to cached entries, even when clearCache was false. A null
                        // jsonArray leaves them empty, and the listener gets an empty list.
                        mGroups.clear();
                        mClassGroups.clear();

                        if (isOpenCharge) {
                            parseChargeGroupList(jsonArray);
                        } else {
                            parseGroupList(jsonArray);
                        }
                        // The listener receives the static list itself, not a copy, so a later
                        // fetch or resetStatic changes the list it holds.
                        if (listener != null) {
                            if (isClassOnly) {
                                listener.onResponse(mClassGroups);
                            } else {
                                listener.onResponse(mGroups);
                            }
                        }
                    } catch (Exception e) {
                        // Reached for any exception in the try, including one thrown from
                        // listener.onResponse, so a listener failure also fires errorListener.
                        if (errorListener != null) {
                            errorListener.onErrorResponse();
                        }

                    }

                }

                // A transport or HTTP failure is reported through errorListener with no status or
                // body, and the lists keep whatever they held.
                @Override
                public void onFail(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable e) {

                    if (errorListener != null) {
                        errorListener.onErrorResponse();
                    }

                }
            });
        } else {
            // Without charge mode the method only logs and returns, so neither listener is called.
            Log.d("Yuanqu","Yuanqu disable");
            return;
        }
    }
}
