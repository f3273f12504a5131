/*
 * Base add-info for group events: it holds a group name and a discuss flag and writes them under
 * groupName and isDiscuss. Subclasses rebuild these two keys in their own JSON constructors and
 * toJson overrides.
 */
package com.im.javabean.addinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends ChatAddInfo {
	
	public GroupInfo() {
		
	}

	private String groupName;
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	private boolean isDiscuss = false;
	public boolean isDiscuss() {
		return isDiscuss;
	}
	public void setDiscuss(boolean discuss) {
		this.isDiscuss = discuss;
	}

	/**
	 * A null groupName drops its key, while isDiscuss is always written.
	 */
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("groupName", getGroupName());
			j.put("isDiscuss", isDiscuss());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

}
