/*
 * Group info that adds an admin and a nick name, read from and written to JSON under the keys
 * groupName, isDiscuss, admin and nickName.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdminInfo extends GroupInfo {
	
	public GroupAdminInfo() {
		
	}
	
	public GroupAdminInfo(String json) {
		// An empty or null string skips parsing, leaving admin and nickName null. Absent keys give
		// "".
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j=new JSONObject(json);
				setGroupName(j.optString("groupName"));
				setDiscuss(j.optBoolean("isDiscuss"));
				setAdmin(j.optString("admin"));
				setNickName(j.optString("nickName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike in DiscussInfo, these fields start as null.
	 */
	private String admin;
	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	private String nickName;
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * A null admin or nickName is left out of the output, because org.json's put with a null value
	 * removes the key.
	 */
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("groupName", getGroupName());
			j.put("isDiscuss", isDiscuss());
			j.put("admin", getAdmin());
			j.put("nickName", getNickName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

}
