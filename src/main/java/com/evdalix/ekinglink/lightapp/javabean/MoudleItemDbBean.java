package com.evdalix.ekinglink.lightapp.javabean;

import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Arrays;

/**
 * One light-app tile as stored per account (xUtils table MoudleItemDbBean, key id). The plain version,
 * downloadUrl, StartPath and UpdateType describe the installed version; the new* ones the version that
 * the server offers. type: 1 native third-party app, 2 downloadable web app, 3 built-in tile.
 * moudletype: the grid the tile belongs to (2 = work grid).
 */
@Table(name = "MoudleItemDbBean")
public class MoudleItemDbBean {
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "iconUrl")
    private String iconUrl;
    @Column(name = "iconResId")
    private int iconResId;
    @Column(name = "des")
    private String des;
    @Column(name = "type")
    private int type;
    @Column(name = "moudletype")
    private int moudletype;
    @Column(name = "position")
    private int position;
    @Column(name = "deletetype")
    private int deletetype;
    @Column(name = "addtype")
    private int addtype;
    @Column(name = "version")
    private String version;
    @Column(name = "newVersion")
    private String newVersion;
    @Column(name = "downloadUrl")
    private String downloadUrl;
    @Column(name = "newdownloadUrl")
    private String newDownloadUrl;
    @Column(name = "StartPath")
    private String startPath;
    @Column(name = "newStartPath")
    private String newStartPath;
    @Column(name = "UpdateType")
    private String updateType;
    @Column(name = "newUpdateType")
    private String newUpdateType;
    @Column(name = "KindID")
    private String kindID;
    @Column(name = "KindName")
    private String kindName;
    @Column(name = "KindSort")
    private String kindSort;
    @Column(name = "IsKindShow")
    private String isKindShow;
    @Column(name = "AppType")
    private String appType;
    @Column(name = "AppSource")
    private String appSource;
    @Column(name = "IsSpread")
    private String isSpread;
    @Column(name = "ExternalAppId")
    private String externalAppId;
    @Column(name = "IOSAppId")
    private String iOSAppId;
    @Column(name = "AndroidId")
    private String androidId;
    @Column(name = "IOSStartScheme")
    private String iOSStartScheme;
    @Column(name = "AndroidStartScheme")
    private String androidStartScheme;
    @Column(name = "IOSJumpUrl")
    private String iOSJumpUrl;
    @Column(name = "AndroidJumpUrl")
    private String androidJumpUrl;
    @Column(name = "IOSWakeupUrl")
    private String iOSWakeupUrl;
    @Column(name = "AndroidWakeupUrl")
    private String androidWakeupUrl;
    @Column(name = "isShowNew")
    private boolean showNew;
    @Column(name = "unReadCount")
    private int unReadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMoudletype() {
        return moudletype;
    }

    public void setMoudletype(int moudletype) {
        this.moudletype = moudletype;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDeletetype() {
        return deletetype;
    }

    public void setDeletetype(int deletetype) {
        this.deletetype = deletetype;
    }

    public int getAddtype() {
        return addtype;
    }

    public void setAddtype(int addtype) {
        this.addtype = addtype;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getNewDownloadUrl() {
        return newDownloadUrl;
    }

    public void setNewDownloadUrl(String newDownloadUrl) {
        this.newDownloadUrl = newDownloadUrl;
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public String getNewStartPath() {
        return newStartPath;
    }

    public void setNewStartPath(String newStartPath) {
        this.newStartPath = newStartPath;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getNewUpdateType() {
        return newUpdateType;
    }

    public void setNewUpdateType(String newUpdateType) {
        this.newUpdateType = newUpdateType;
    }

    public String getKindID() {
        return kindID;
    }

    public void setKindID(String kindID) {
        this.kindID = kindID;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getKindSort() {
        return kindSort;
    }

    public void setKindSort(String kindSort) {
        this.kindSort = kindSort;
    }

    public String getIsKindShow() {
        return isKindShow;
    }

    public void setIsKindShow(String isKindShow) {
        this.isKindShow = isKindShow;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }


    public void setIsSpread(String isSpread) {
        this.isSpread = isSpread;
    }


    public void setExternalAppId(String externalAppId) {
        this.externalAppId = externalAppId;
    }


    public void setIOSAppId(String iOSAppId) {
        this.iOSAppId = iOSAppId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }


    public void setIOSStartScheme(String iOSStartScheme) {
        this.iOSStartScheme = iOSStartScheme;
    }

    public String getAndroidStartScheme() {
        return androidStartScheme;
    }

    public void setAndroidStartScheme(String androidStartScheme) {
        this.androidStartScheme = androidStartScheme;
    }


    public void setIOSJumpUrl(String iOSJumpUrl) {
        this.iOSJumpUrl = iOSJumpUrl;
    }

    public String getAndroidJumpUrl() {
        return androidJumpUrl;
    }

    public void setAndroidJumpUrl(String androidJumpUrl) {
        this.androidJumpUrl = androidJumpUrl;
    }


    public void setIOSWakeupUrl(String iOSWakeupUrl) {
        this.iOSWakeupUrl = iOSWakeupUrl;
    }

    public String getAndroidWakeupUrl() {
        return androidWakeupUrl;
    }

    public void setAndroidWakeupUrl(String androidWakeupUrl) {
        this.androidWakeupUrl = androidWakeupUrl;
    }

    public boolean isShowNew() {
        return showNew;
    }

    public void setShowNew(boolean showNew) {
        this.showNew = showNew;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /** A third-party app installed on the device (VersionType 2), not a web package. */
    public boolean isNativeApp() {
        return type == 1;
    }

    /** The server offers a version other than the installed one. */
    public boolean isHasNewVersion() {
        return !TextUtils.isEmpty(version) && !TextUtils.isEmpty(newVersion) && !version.equals(newVersion);
    }

    /**
     * Takes what the server says about the app from other (name, icon, description, type, the offered
     * version, kind and platform fields); the installed version, position, grid and counts stay.
     */
    public void copyNewValue(MoudleItemDbBean other) {
        name = other.name;
        iconUrl = other.iconUrl;
        des = other.des;
        type = other.type;
        deletetype = other.deletetype;
        newVersion = other.newVersion;
        newDownloadUrl = other.newDownloadUrl;
        newStartPath = other.newStartPath;
        newUpdateType = other.newUpdateType;
        kindID = other.kindID;
        kindName = other.kindName;
        kindSort = other.kindSort;
        isKindShow = other.isKindShow;
        appType = other.appType;
        appSource = other.appSource;
        isSpread = other.isSpread;
        externalAppId = other.externalAppId;
        iOSAppId = other.iOSAppId;
        androidId = other.androidId;
        iOSStartScheme = other.iOSStartScheme;
        androidStartScheme = other.androidStartScheme;
        iOSJumpUrl = other.iOSJumpUrl;
        androidJumpUrl = other.androidJumpUrl;
        iOSWakeupUrl = other.iOSWakeupUrl;
        androidWakeupUrl = other.androidWakeupUrl;
        showNew = other.showNew;
    }

    private Object[] values() {
        return new Object[]{id, name, iconUrl, iconResId, des, type, moudletype, position, deletetype, addtype, version, newVersion, downloadUrl, newDownloadUrl, startPath, newStartPath, updateType, newUpdateType, kindID, kindName, kindSort, isKindShow, appType, appSource, isSpread, externalAppId, iOSAppId, androidId, iOSStartScheme, androidStartScheme, iOSJumpUrl, androidJumpUrl, iOSWakeupUrl, androidWakeupUrl, showNew, unReadCount};
    }

    /** Equal when every column is equal (MoudleItemDao skips writing an unchanged row). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MoudleItemDbBean)) return false;
        return Arrays.equals(values(), ((MoudleItemDbBean) o).values());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
