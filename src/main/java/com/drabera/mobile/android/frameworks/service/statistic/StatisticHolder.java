/*
 * Mutable container pairing an optional StatisticExtra with the strings queryDev, mdmManageUrl and
 * visitRecordId, which all start empty.
 */
package com.drabera.mobile.android.frameworks.service.statistic;

public class StatisticHolder {

	/**
	 * Stays null until setExtra is called, so callers of getExtra must handle null.
	 */
	private StatisticExtra extra = null;
	private String queryDev = "";
	private String mdmManageUrl = "";
	private String visitRecordId = "";

	public StatisticExtra getExtra() {
		return extra;
	}

	public void setExtra(StatisticExtra extra) {
		this.extra = extra;
	}

	public String getQueryDev() {
		return queryDev;
	}

	public void setQueryDev(String queryDev) {
		this.queryDev = queryDev;
	}

	public void setMdmManageUrl(String mdmManageUrl) {
		this.mdmManageUrl = mdmManageUrl;
	}

	public void setVisitRecordId(String visitRecordId) {
		this.visitRecordId = visitRecordId;
	}
}
