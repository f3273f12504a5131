/*
 * Plain holder for one list row: a numeric type plus title and summary strings, set and read
 * without any checks.
 */
package com.im.ui.list;

public class ListItem {
	private int type;
	private String title;
	private String summary;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
