package com.drabera.mobile.android.frameworks.service.statistic;

public class StatisticHolder {

	/**
	 * Unlike the string fields, which start empty, extra starts null and must be checked before
	 * use.
	 */
	private StatisticExtra extra = null;
	private String pageName = "";
	private String eventName = "";
	private String eventParam = "";

	public StatisticExtra getExtra() {
		return extra;
	}

	public void setExtra(StatisticExtra extra) {
		this.extra = extra;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setEventParam(String eventParam) {
		this.eventParam = eventParam;
	}
}
