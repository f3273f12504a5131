/*
 * Holds one secret-box notice, both as a row in the SecretBoxBean table and as a renderer item
 * whose app id, start path and start parameters come from AppId, PageURL and PagePara.
 * toScheduleBean turns a notice into a ScheduleBean summary row that every notice of the same app
 * shares, with a PushCommand as its user data. equals and hashCode compare all ten columns.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.view.View;

import com.im.javabean.message.PushCommand;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SecretBoxBean")
public class SecretBoxBean extends TodoItemRenderer {
    /**
     * Prefix for the ScheduleBean account key built in toScheduleBean.
     */
    public static final String SECRETBOXACCOUNT = "SECRETBOXACCOUNT";
    public static final String SECRETBOXSCHEDULE_CHANGE_TAG = "onSecretBoxSchedule";

    /**
     * autoGen is false, so the caller must set the id before saving.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "MsgId")
    private String MsgId;
    @Column(name = "MsgTitle")
    private String MsgTitle;
    @Column(name = "MsgContent")
    private String MsgContent;
    @Column(name = "UnReadNum")
    private int UnReadNum;
    @Column(name = "MsgTime")
    private long MsgTime;
    @Column(name = "MsgIcon")
    private String MsgIcon;
    @Column(name = "AppId")
    private String AppId;
    @Column(name = "PageURL")
    private String PageURL;
    @Column(name = "PagePara")
    private String PagePara;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public String getMsgTitle() {
        return MsgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        MsgTitle = msgTitle;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public int getUnReadNum() {
        return UnReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        UnReadNum = unReadNum;
    }

    public long getMsgTime() {
        return MsgTime;
    }

    public void setMsgTime(long msgTime) {
        MsgTime = msgTime;
    }

    public String getMsgIcon() {
        return MsgIcon;
    }

    public void setMsgIcon(String msgIcon) {
        MsgIcon = msgIcon;
    }

    public void setAppId(String appid) {
        AppId = appid;
    }

    public String getAppId() {
        return AppId;
    }

    public String getPageURL() {
        return PageURL;
    }

    public void setPageURL(String pageURL) {
        PageURL = pageURL;
    }

    public String getPagePara() {
        return PagePara;
    }

    public void setPagePara(String pagePara) {
        PagePara = pagePara;
    }

    /**
     * Leaves the view untouched.
     */
    @Override
    public void showItem(Context context, int position, View view, String objTag) {

    }

    @Override
    public String getAppID() {
        return AppId;
    }

    @Override
    public String getStartPath() {
        return PageURL;
    }

    @Override
    public String getStartParams() {
        return PagePara;
    }

    /**
     * The account key is the prefix plus the app id, so app A1 gives SECRETBOXACCOUNTA1. Because
     * that account is the ScheduleBean key, all notices of one app map to one row. LastItemID
     * takes the row id rather than MsgId, and UnreadCount is not copied, so it stays 0.
     */
    public ScheduleBean toScheduleBean() {
        ScheduleBean sb = new ScheduleBean();
        sb.setSenderAccount(SECRETBOXACCOUNT + getAppID());
        sb.setLastItemID(getId());
        sb.setModuleID(getAppID());
        sb.setSendTime(getMsgTime());
        sb.setTodoContent(getMsgContent());
        sb.setTodoTitle(getMsgTitle());
        sb.setTodoIcon(getMsgIcon());
        // The push command carries the app id, page URL and page parameters, with the operate type
        // fixed to "1". The summary's dbUserData is later derived from it by getDbUserData or
        // preSave.
        PushCommand pc = new PushCommand();
        pc.setModuleId(getAppID());
        pc.setOperateType("1");
        pc.setOperateParam(getPageURL());
        pc.setParam(getPagePara());
        sb.setChatUserData(pc);
        return sb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SecretBoxBean that = (SecretBoxBean) o;

        if (UnReadNum != that.UnReadNum) return false;
        if (MsgTime != that.MsgTime) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (MsgId != null ? !MsgId.equals(that.MsgId) : that.MsgId != null) return false;
        if (MsgTitle != null ? !MsgTitle.equals(that.MsgTitle) : that.MsgTitle != null)
            return false;
        if (MsgContent != null ? !MsgContent.equals(that.MsgContent) : that.MsgContent != null)
            return false;
        if (MsgIcon != null ? !MsgIcon.equals(that.MsgIcon) : that.MsgIcon != null) return false;
        if (AppId != null ? !AppId.equals(that.AppId) : that.AppId != null) return false;
        if (PageURL != null ? !PageURL.equals(that.PageURL) : that.PageURL != null) return false;
        return PagePara != null ? PagePara.equals(that.PagePara) : that.PagePara == null;

    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, combined with the usual multiply-by-31 scheme;
        // MsgTime is folded by XORing its two 32-bit halves.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (MsgId != null ? MsgId.hashCode() : 0);
        result = 31 * result + (MsgTitle != null ? MsgTitle.hashCode() : 0);
        result = 31 * result + (MsgContent != null ? MsgContent.hashCode() : 0);
        result = 31 * result + UnReadNum;
        result = 31 * result + (int) (MsgTime ^ (MsgTime >>> 32));
        result = 31 * result + (MsgIcon != null ? MsgIcon.hashCode() : 0);
        result = 31 * result + (AppId != null ? AppId.hashCode() : 0);
        result = 31 * result + (PageURL != null ? PageURL.hashCode() : 0);
        result = 31 * result + (PagePara != null ? PagePara.hashCode() : 0);
        return result;
    }
}
