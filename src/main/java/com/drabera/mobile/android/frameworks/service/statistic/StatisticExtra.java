package com.drabera.mobile.android.frameworks.service.statistic;

/**
 * Plain holder whose fields start as empty strings, so getters return "" rather than null unless a
 * setter was given null.
 */
public class StatisticExtra {

	String key = "";
	String value = "";
	String tag = "";
	String name = "";
	String extra = "";
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

}
