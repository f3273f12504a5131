/*
 * Serializable department tree node carrying id, title, path and child and member counts, where
 * ancestry is decided purely by comparing path strings.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 部门节点
 * 
 */
public class DepartmentNode implements Serializable {
	private String nodeId = "";
	private String title = "";
	private String path = "";
	/**
	 * -1 for childCount and memberCount means not set.
	 */
	private int childCount = -1;
	private int memberCount = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getMemberCount() {
		return memberCount;
	}

	/**
	 * True only when the other node's path starts with this one and is not equal to it; for
	 * example, "/a/" is an ancestor of "/a/b/". A null node or an empty path on either side gives
	 * false.
	 */
	public boolean isAncestorOf(DepartmentNode departmentNode){
		if (null == departmentNode) return false;
		if (TextUtils.isEmpty(this.path) || TextUtils.isEmpty(departmentNode.path)) return false;
		return departmentNode.path.startsWith(this.path) && !departmentNode.path.equals(this.path);
	}
}
