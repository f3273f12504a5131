/*
 * Group info that adds a member string and a nick name, read from and written to JSON under the
 * keys groupName, isDiscuss, member and nickName.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussInfo extends GroupInfo {
	
	public DiscussInfo() {
		
	}
	
	public DiscussInfo(String json) {
		// An empty or null string skips parsing and leaves member and nickName as "". For absent
		// keys, optString gives "" and optBoolean gives false.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j=new JSONObject(json);
				setGroupName(j.optString("groupName"));
				setDiscuss(j.optBoolean("isDiscuss"));
				setMember(j.optString("member"));
				setNickName(j.optString("nickName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts as "" rather than null, so toJson writes the key even when it was never set.
	 */
	private String member="";
	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
	
	private String nickName="";
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * A null groupName drops that key, because org.json's put with a null value removes the
	 * mapping.
	 */
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("groupName", getGroupName());
			j.put("isDiscuss", isDiscuss());
			j.put("member", getMember());
			j.put("nickName", getNickName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

}
