/*
 * Mutable holder for version upgrade data: an upgrade id, a version number, Cn and En
 * descriptions, and a url. Every field starts as an empty string, and its setter stores whatever
 * it is given, null included. The fields are package-private, so other classes in this package can
 * also read or write them directly.
 */
package com.drabera.mobile.android.frameworks.service.statistic;

public class StatisticExtra {

	String verUpgradeId = "";
	String verNumber = "";
	String verDescCn = "";
	String verDescEn = "";
	String verUrl = "";
	
	public String getVerUpgradeId() {
		return verUpgradeId;
	}
	public void setVerUpgradeId(String verUpgradeId) {
		this.verUpgradeId = verUpgradeId;
	}
	public String getVerNumber() {
		return verNumber;
	}
	public void setVerNumber(String verNumber) {
		this.verNumber = verNumber;
	}
	public String getVerDescCn() {
		return verDescCn;
	}
	public void setVerDescCn(String verDescCn) {
		this.verDescCn = verDescCn;
	}
	public String getVerDescEn() {
		return verDescEn;
	}
	public void setVerDescEn(String verDescEn) {
		this.verDescEn = verDescEn;
	}
	public String getVerUrl() {
		return verUrl;
	}
	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}

}
