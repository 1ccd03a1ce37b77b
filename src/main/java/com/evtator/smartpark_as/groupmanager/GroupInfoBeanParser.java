/*
 * Converts a JSON reply into a GroupInfoBean. The String overload parses the text and returns null
 * if it is not a JSON object. The JSONObject overload fills code, msg and obj, and parseGroupInfo
 * maps the nested obj object to a GroupInfo with pid, id, name and merchantId.
 */
package com.evtator.smartpark_as.groupmanager;

import com.evtator.smartpark_as.groupmanager.treeView.Node;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoBeanParser {

	public static GroupInfoBean parseGroupInfoBean(String json, Node node) {
		JSONObject json_object = null;
		try {
			json_object = new JSONObject(json);
			return parseGroupInfoBean(json_object, node);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static GroupInfoBean parseGroupInfoBean(JSONObject json, Node node) throws JSONException{
		if(json == null)
			return null;
		
		GroupInfoBean bean = new GroupInfoBean();
		bean.obj = parseGroupInfo(json.optJSONObject("obj"));
		bean.code = json.optInt("code");
		bean.msg = json.optString("msg");

		// A SUCCESS resultCode replaces code, msg and obj: code becomes 0 and obj becomes a new
		// group whose id is groupId, with parent id and merchant taken from node when it is given.
		// FAIL sets code to -1 and drops obj. Any other value keeps the fields read above.
		String resultCode = json.optString("resultCode");
		if (resultCode.equalsIgnoreCase("SUCCESS")) {
			bean.code = 0;
			bean.msg = json.optString("resultMessage");

			GroupInfo group = new GroupInfo();
			if (node != null){
				group.setPid(node.getId());
				group.setMerchantId(node.getMerchantId());
			}
			group.setId(json.optInt("groupId"));
			bean.obj = group;
		} else if (resultCode.equalsIgnoreCase("FAIL")) {
			bean.code = -1;
			bean.msg = json.optString("resultMessage");
			bean.obj = null;
		}

		return bean;
	}

	public static GroupInfo parseGroupInfo(JSONObject jobj){
		if(jobj == null)
			return null;
		GroupInfo groupInfo = new GroupInfo();
		
		groupInfo.setPid(jobj.optInt("pid"));
		groupInfo.setId(jobj.optInt("id"));
		groupInfo.setName(jobj.optString("name"));
		groupInfo.setMerchantId(jobj.optInt("merchantId"));

		return groupInfo;
		
	}
}
