/*
 * Carries version data for the current app build and for an available update: change notes, update
 * level, download links and release times. It is serializable, and every string starts empty, so
 * unset values read as empty rather than null.
 */
package com.evdalix.android.phone.framework.net.model;

import java.io.Serializable;

public class SessionInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    // 无参构造函数
    public SessionInfo() {
    }

    /**
     * Fields are package-private, so classes in this package can read them directly; several have
     * only setters here.
     */
    String isNewVersion = "";

    String updateLevelId = "";

    String verChangeInfo = "";

    String currentAppVersion = "";

    String currentDownloadUrl = "";

    String currentReleaseTime = "";

    String updateAppVer = "";

    String updateDownloadUrl = "";

    String updateVerChangeInfo = "";

    String updateAppVerInfo = "";

    String updateReleaseTime = "";

    public String getUpdateLevelId() {
        return updateLevelId;
    }

    public void setUpdateLevelId(String updateLevelId) {
        this.updateLevelId = updateLevelId;
    }

    public String getVerChangeInfo() {
        return verChangeInfo;
    }

    public void setVerChangeInfo(String verChangeInfo) {
        this.verChangeInfo = verChangeInfo;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public void setCurrentDownloadUrl(String currentDownloadUrl) {
        this.currentDownloadUrl = currentDownloadUrl;
    }

    public void setCurrentReleaseTime(String currentReleaseTime) {
        this.currentReleaseTime = currentReleaseTime;
    }

    public void setUpdateAppVer(String updateAppVer) {
        this.updateAppVer = updateAppVer;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    public void setUpdateDownloadUrl(String updateDownloadUrl) {
        this.updateDownloadUrl = updateDownloadUrl;
    }

    public void setUpdateReleaseTime(String updateReleaseTime) {
        this.updateReleaseTime = updateReleaseTime;
    }

    /**
     * Stored as given; the class does not parse or compare version strings itself.
     */
    public void setIsNewVersion(String isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

    public void setUpdateAppVerInfo(String updateAppVerInfo) {
        this.updateAppVerInfo = updateAppVerInfo;
    }

    public String getUpdateVerChangeInfo() {
        return updateVerChangeInfo;
    }

    public void setUpdateVerChangeInfo(String updateVerChangeInfo) {
        this.updateVerChangeInfo = updateVerChangeInfo;
    }


}
