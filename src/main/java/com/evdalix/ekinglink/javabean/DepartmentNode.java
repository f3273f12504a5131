package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 部门节点
 * 
 */
public class DepartmentNode implements Serializable {
	private String nodeName = "";
	private String title = "";
	private String path = "";
	/**
	 * -1 for level and sortOrder means not set.
	 */
	private int level = -1;
	private int sortOrder = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * True only when the other node's path starts with this path and is longer, e.g. "01" over
	 * "0102". An empty path on either side gives false.
	 */
	public boolean isAncestorOf(DepartmentNode departmentNode){
		if (null == departmentNode) return false;
		if (TextUtils.isEmpty(this.path) || TextUtils.isEmpty(departmentNode.path)) return false;
		return departmentNode.path.startsWith(this.path) && !departmentNode.path.equals(this.path);
	}
}
