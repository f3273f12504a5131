/*
 * Group info for one member. It adds the member, a role message and a nick name, with role checks
 * that read the role message either as a bare code or as a JSON object.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberInfo extends GroupInfo {
	
	public GroupMemberInfo() {
		
	}
	
	public GroupMemberInfo(String json) {
		// An empty or null string skips parsing and leaves all three added fields null.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j=new JSONObject(json);
				setGroupName(j.optString("groupName"));
				setDiscuss(j.optBoolean("isDiscuss"));
				setMember(j.optString("member"));
				setRoleMsg(j.optString("roleMsg"));
				setNickName(j.optString("nickName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String member;
	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
	
	/**
	 * Holds either a bare code or a JSON object with a role field; both forms are accepted by the
	 * role checks below.
	 */
	private String roleMsg;
	public String getRoleMsg() {
		return roleMsg;
	}

	public void setRoleMsg(String role) {
		this.roleMsg = role;
	}

	private String nickName;
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public boolean isOwner() {
		// "1" and {"role":"1"} both give true. Empty text, text that does not parse as JSON, a
		// missing role key or any other code give false, and exceptions are swallowed.
		if (!TextUtils.isEmpty(roleMsg)) {
			if ("1".equals(roleMsg)) {
				return true;
			} else {
				try {
					JSONObject json = new JSONObject(roleMsg);
					String role = json.getString("role");
					if ("1".equals(role)) {
						return true;
					}
				} catch (Exception e) {
					
				}
			}
		}
		return false;
	}
	public boolean isManager() {
		// Same parsing as isOwner, with the code "2".
		if (!TextUtils.isEmpty(roleMsg)) {
			if ("2".equals(roleMsg)) {
				return true;
			} else {
				try {
					JSONObject json = new JSONObject(roleMsg);
					String role = json.getString("role");
					if ("2".equals(role)) {
						return true;
					}
				} catch (Exception e) {
					
				}
			}
		}
		return false;
	}
	public boolean isMember() {
		// Same parsing as isOwner, with the code "3". One roleMsg therefore matches at most one of
		// the three checks.
		if (!TextUtils.isEmpty(roleMsg)) {
			if ("3".equals(roleMsg)) {
				return true;
			} else {
				try {
					JSONObject json = new JSONObject(roleMsg);
					String role = json.getString("role");
					if ("3".equals(role)) {
						return true;
					}
				} catch (Exception e) {
					
				}
			}
		}
		return false;
	}

	/**
	 * Null member, roleMsg or nickName values are left out of the output, because org.json's put
	 * with a null value removes the key.
	 */
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("groupName", getGroupName());
			j.put("isDiscuss", isDiscuss());
			j.put("member", getMember());
			j.put("roleMsg", getRoleMsg());
			j.put("nickName", getNickName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

}
