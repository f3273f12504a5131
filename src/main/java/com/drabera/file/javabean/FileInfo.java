/*
 * Row type for the xUtils table fileInfo describing one published file: each annotated public
 * field maps to a column, most counts and flags are stored as strings, and the getters and setters
 * pass them straight through. It also builds display text: getShowTitle puts a localized marker
 * before titles whose IsAbolish is "true", getShowTimeStr turns the raw millisecond
 * PostTimeOriginal into a relative or dated label, and toScheduleBean copies a few fields into a
 * ScheduleBean. Both display methods read resource strings through MainApplication.getInstance(),
 * so they need the application instance to exist.
 */
package com.drabera.file.javabean;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.javabean.ScheduleBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "fileInfo")
public class FileInfo extends BaseSerializable implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    // 自动增长的id，为数据库里唯一标识，非ResID
    @Column(isId = true, autoGen = true, name = "id")
    public int id;
    // 图片路径
    @Column(name = "FileImage")
    public String FileImage;
    /**
     * UpCount, CommentCount, FavorCount and ClickCount are text, not numbers; callers must parse
     * them, as FileItemBinder does for ClickCount.
     */
    @Column(name = "UpCount")
    public String UpCount;
    @Column(name = "CommentCount")
    public String CommentCount;
    @Column(name = "FavorCount")
    public String FavorCount;
    // 格式
    @Column(name = "Format")
    public String Format;
    // 文件类型
    @Column(name = "CatalogCode")
    public String CatalogCode;
    // 文件类型
    @Column(name = "CatalogName")
    public String CatalogName;
    // 工作单位
    @Column(name = "ShortOrganName")
    public String ShortOrganName;
    // 最新文件数
    @Column(name = "NewCount")
    public String NewCount;
    // 贴文Id
    @Column(name = "PaperId")
    public String PaperId;
    // 资源ID
    @Column(name = "Resid")
    public String Resid;
    // 标题
    @Column(name = "Title")
    public String Title;
    // 发布日期(格式化后)
    @Column(name = "PostTime")
    public String PostTime;
    // 发布日期(原始数据)
    @Column(name = "PostTimeOriginal")
    public long PostTimeOriginal;
    // 是否阅读过
    @Column(name = "IsRead")
    public String IsRead;
    // 收藏
    @Column(name = "IsFavorited")
    public String IsFavorited;
    // 最新文件
    @Column(name = "IsLatest")
    public String IsLatest;
    // 是否置顶
    @Column(name = "IsTop")
    public String IsTop;
    /**
     * Lower-case type, separate from CatalogCode; FileItemBinder passes it together with PaperId
     * when marking a file read.
     */
    @Column(name = "type")
    public String type;
    /**
     * Position index stored with the row, zero unless set.
     */
    @Column(name = "fileIndex")
    public int fileIndex = 0;
    // 阅读数
    @Column(name = "ClickCount")
    public String ClickCount;

    /**
     * Compared case-insensitively with "true" in getShowTitle; any other value, including null,
     * counts as not abolished.
     */
    @Column(name = "IsAbolish")
    public String IsAbolish;

    public String getResid() {
        return Resid;
    }

    public void setResid(String resid) {
        Resid = resid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPaperId() {
        return PaperId;
    }

    public void setPaperId(String paperId) {
        PaperId = paperId;
    }

    public String getFormat() {
        return Format;
    }

    public void setFormat(String format) {
        Format = format;
    }

    public String getCatalogCode() {
        return CatalogCode;
    }

    /**
     * Whatever the parameter is called, the value goes into CatalogCode.
     */
    public void setCatalogCode(String fileType) {
        CatalogCode = fileType;
    }

    public String getCatalogName() {
        return CatalogName;
    }

    public void setCatalogName(String catalogName) {
        CatalogName = catalogName;
    }

    public String getShortOrganName() {
        return ShortOrganName;
    }

    /**
     * Whatever the parameter is called, the value goes into ShortOrganName.
     */
    public void setShortOrganName(String organCode) {
        ShortOrganName = organCode;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getFileImage() {
        return FileImage;
    }

    public void setFileImage(String fileImage) {
        FileImage = fileImage;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getNewCount() {
        return NewCount;
    }

    public void setNewCount(String newCount) {
        NewCount = newCount;
    }

    public String getUpCount() {
        return UpCount;
    }

    public void setUpCount(String upCount) {
        UpCount = upCount;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }

    public String getFavorCount() {
        return FavorCount;
    }

    public void setFavorCount(String favorCount) {
        FavorCount = favorCount;
    }

    public String getIsLatest() {
        return IsLatest;
    }

    public void setIsLatest(String isLatest) {
        IsLatest = isLatest;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getIsTop() {
        return IsTop;
    }

    public void setIsTop(String isTop) {
        IsTop = isTop;
    }

    public String getIsFavorited() {
        return IsFavorited;
    }

    public void setIsFavorited(String isFavorited) {
        IsFavorited = isFavorited;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getPostTimeOriginal() {
        return PostTimeOriginal;
    }

    public void setPostTimeOriginal(long postTimeOriginal) {
        PostTimeOriginal = postTimeOriginal;
    }

    public String getIsAbolish() {
        return IsAbolish;
    }

    public void setIsAbolish(String isAbolish) {
        IsAbolish = isAbolish;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int index) {
        this.fileIndex = index;
    }

    /**
     * 显示的标题，对于已作废的，需重新处理字符串
     */
    public String getShowTitle() {
        // A null title is replaced by "" in the field itself, so this getter changes state and
        // later getTitle calls return "" rather than null.
        if (Title == null) {
            Title = "";
        }
        if ("true".equalsIgnoreCase(IsAbolish)) {
            // Example: IsAbolish "TRUE" and Title "Notice" give the file_isabolish string followed
            // directly by "Notice".
            return MainApplication.getInstance().getString(R.string.file_isabolish) + Title;
        }
        return Title;
    }

    public ScheduleBean toScheduleBean(String senderAccount) {
        ScheduleBean sBean = new ScheduleBean();
        // senderAccount fills both the sender and the module ID; PaperId becomes the last item ID,
        // the raw post time the send time, and the title the to-do content.
        sBean.setSenderAccount(senderAccount);
        sBean.setLastItemID(getPaperId());
        sBean.setModuleID(senderAccount);
        sBean.setSendTime(getPostTimeOriginal());
        sBean.setTodoContent(getTitle());
        return sBean;
    }

    /**
     * 显示时间：
     * 1、当天发布且超过1小时，按小时显示
     * 2、当天发布且超过1分钟，按分钟显示
     * 3、当天发布且不足1分钟，显示对应提示
     * 4、比此刻时间还晚或不是当天，直接显示年月日
     * 无原始时间时返回PostTime
     */
    public String getShowTimeStr() {
        // A formatter is built on each call and uses the device's default time zone, so the same
        // instant can show as different dates on different devices.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Zero or negative means no raw time is known, so the preformatted PostTime string is
        // returned as is, which may be null.
        if (PostTimeOriginal > 0) {
            long curTIme = System.currentTimeMillis();
            // A time later than now gets no relative text and is shown as a date only.
            if (PostTimeOriginal > curTIme) {
                return dateFormat.format(new Date(PostTimeOriginal));
            }
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(System.currentTimeMillis());

            Calendar nextCal = Calendar.getInstance();
            nextCal.setTimeInMillis(PostTimeOriginal);
            // Same day means year, month and day of month all match in the default time zone; a
            // post made shortly before midnight yesterday shows as a date even if only minutes
            // old.
            int yearDiff = curCal.get(Calendar.YEAR) - nextCal.get(Calendar.YEAR);
            int monthDiff = curCal.get(Calendar.MONTH) - nextCal.get(Calendar.MONTH);
            int dayDiff = curCal.get(Calendar.DAY_OF_MONTH) - nextCal.get(Calendar.DAY_OF_MONTH);
            if (yearDiff == 0 && monthDiff == 0 && dayDiff == 0) {
                // Example: 9,000,000 ms elapsed exceeds 3,600,000, so the hour text gets 9,000,000
                // / 3,600,000 = 2 by integer division; exactly 3,600,000 ms falls to the minute
                // branch and shows 60.
                if (curTIme - PostTimeOriginal > 3600 * 1000) {
                    return "" + MainApplication.getInstance()
                            .getString(R.string.file_time_hour, (curTIme - PostTimeOriginal) / 3600000);
                } else if (curTIme - PostTimeOriginal > 60 * 1000) {
                    // Example: 150,000 ms gives 150,000 / 60,000 = 2 minutes; exactly 60,000 ms
                    // fails the strict test and goes to the next branch.
                    return "" + MainApplication.getInstance()
                            .getString(R.string.file_time_minute, (curTIme - PostTimeOriginal) / 60000);
                } else {
                    // One minute or less, including zero elapsed, shows the fixed
                    // file_time_one_minute text.
                    return MainApplication.getInstance().getString(R.string.file_time_one_minute);
                }
            } else {
                // Any earlier calendar day is shown as year-month-day with no time of day.
                return dateFormat.format(new Date(PostTimeOriginal));
            }
        } else {
            return PostTime;
        }
    }
}
