/*
 * Maps one advert to the advertinfo table through xUtils column annotations, with id as the
 * primary key. lastsavetime is set by AdvertInfoDao.save and drives the newest-first ordering used
 * there. ShowDuration falls back to 3 both in the column default and in its getter.
 * getLocalSaveImageFilePath returns the stored LocalPath or else a path built from the id and
 * image URL; AdvertInfoDao deletes that file when it trims old rows. equals and hashCode compare
 * the server fields but not lastsavetime or LocalPath.
 */
package com.evdalix.ekinglink.webpage;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.base.FileUtil2;
import com.im.cache.ImConfig;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 广告
 */
@Table(name = "advertinfo")
public class AdvertInfo extends BaseSerializable {

    @Column(name = "StatusCode")
    private String StatusCode;
    @Column(name = "ErrorMsg")
    private String ErrorMsg;
    /**
     * As the key column, this value is what AdvertInfoDao's id queries, saveOrUpdate and delete
     * match on.
     */
    @Column(isId = true, name = "id")
    private String ID;
    @Column(name = "AdName")
    private String AdName;
    @Column(name = "ImgUrl")
    private String ImgUrl;
    @Column(name = "LinkType")
    private String LinkType;
    @Column(name = "LinkUrl")
    private String LinkUrl;
    @Column(name = "StartTime")
    private String StartTime;
    @Column(name = "EndTime")
    private String EndTime;
    /**
     * Starts at 0 with a column default of 0; AdvertInfoDao.save overwrites it with the current
     * time in milliseconds before writing.
     */
    @Column(name = "lastsavetime", property = "DEFAULT 0")
    private long lastsavetime = 0;

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAdName() {
        return AdName;
    }

    public void setAdName(String adName) {
        AdName = adName;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getLinkType() {
        return LinkType;
    }

    public void setLinkType(String linkType) {
        LinkType = linkType;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public long getLastsavetime() {
        return lastsavetime;
    }

    public void setLastsavetime(long lastsavetime) {
        this.lastsavetime = lastsavetime;
    }

    @Column(name = "ShowDuration", property = "DEFAULT 3")
    private int ShowDuration;

    public int getShowDuration() {
        // Zero or negative values, including an unset field, read as 3. For example, a stored 0
        // returns 3 and a stored 5 returns 5.
        if (ShowDuration <= 0){
            return 3;
        }
        return ShowDuration;
    }

    public void setShowDuration(int showDuration) {
        ShowDuration = showDuration;
    }

    @Column(name = "LocalPath")
    private String LocalPath;

    public String getLocalPath() {
        return LocalPath;
    }

    public void setLocalPath(String localPath) {
        LocalPath = localPath;
    }


    /**
     * 获取保存本地的文件路径
     */
    public String getLocalSaveImageFilePath() {

        // A non-empty LocalPath is returned unchanged.
        if (!TextUtils.isEmpty(this.LocalPath)) {
            return this.LocalPath;
        }

        // Otherwise the path is only computed, not created, under the app's external files
        // "/image" folder. With ID 12 and an extension of png reported by FileUtil2 for ImgUrl, it
        // is <dir>/take_photo_12.png.
        String tempDirPath = FileUtil2.getExternalFilesDir(ImConfig.getAppContext(), "/image").getAbsolutePath();
        String fileExtension = FileUtil2.getFileExtension(this.getImgUrl());
        String fileName = "take_photo_" + this.ID + "." + fileExtension;
        return tempDirPath + "/" + fileName;
    }

    @Override
    public boolean equals(Object o) {
        // Compares StatusCode, ErrorMsg, ID, AdName, ImgUrl, LinkType, LinkUrl, StartTime, EndTime
        // and ShowDuration, with null matching only null. lastsavetime and LocalPath are ignored,
        // so a re-saved copy still equals the original. The getClass check makes instances of
        // different classes unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvertInfo that = (AdvertInfo) o;

        if (StatusCode != null ? !StatusCode.equals(that.StatusCode) : that.StatusCode != null)
            return false;
        if (ErrorMsg != null ? !ErrorMsg.equals(that.ErrorMsg) : that.ErrorMsg != null)
            return false;
        if (ID != null ? !ID.equals(that.ID) : that.ID != null) return false;
        if (AdName != null ? !AdName.equals(that.AdName) : that.AdName != null) return false;
        if (ImgUrl != null ? !ImgUrl.equals(that.ImgUrl) : that.ImgUrl != null) return false;
        if (LinkType != null ? !LinkType.equals(that.LinkType) : that.LinkType != null)
            return false;
        if (LinkUrl != null ? !LinkUrl.equals(that.LinkUrl) : that.LinkUrl != null) return false;
        if (StartTime != null ? !StartTime.equals(that.StartTime) : that.StartTime != null)
            return false;
        if (ShowDuration != that.ShowDuration)
            return false;
        return EndTime != null ? EndTime.equals(that.EndTime) : that.EndTime == null;
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, folded with the multiplier 31, so equal
        // objects get equal hashes.
        int result = StatusCode != null ? StatusCode.hashCode() : 0;
        result = 31 * result + (ErrorMsg != null ? ErrorMsg.hashCode() : 0);
        result = 31 * result + (ID != null ? ID.hashCode() : 0);
        result = 31 * result + (AdName != null ? AdName.hashCode() : 0);
        result = 31 * result + (ImgUrl != null ? ImgUrl.hashCode() : 0);
        result = 31 * result + (LinkType != null ? LinkType.hashCode() : 0);
        result = 31 * result + (LinkUrl != null ? LinkUrl.hashCode() : 0);
        result = 31 * result + (StartTime != null ? StartTime.hashCode() : 0);
        result = 31 * result + (EndTime != null ? EndTime.hashCode() : 0);
        result = 31 * result + ShowDuration;
        return result;
    }
}
