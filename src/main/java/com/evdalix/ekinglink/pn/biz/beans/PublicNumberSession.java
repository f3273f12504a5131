/*
 * Stores one row per public number in the PN_SESSION table for the conversation list: the number's
 * identity, creation and update times, title, unread count, and the user's stick and receive
 * settings. The public number id is the primary key and is not generated, so it must be set before
 * saving. TypeClass follows the same rule as on messages, with "100" marking a service number.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PN_SESSION")
public class PublicNumberSession extends BaseSerializable {

    @Column(name = "PN_ID", isId = true)
    private String publicNumberId;
    @Column(name = "PN_ACCOUNT")
    private String publicNumberAccount;
    @Column(name = "PN_NAME")
    private String publicNumberName;
    @Column(name = "PN_HEAD_URL")
    private String publicNumberHeadUrl;

    @Column(name = "CREATE_TIME")
    private long createTime;
    @Column(name = "UPDATE_TIME")
    private long updateTime;

    @Column(name = "TITLE")
    private String title;
    /**
     * Plain counter stored with the row; the setter accepts any int, including negatives.
     */
    @Column(name = "UNREAD_COUNT")
    private int unreadCount;

    // 是否置顶会话
    @Column(name = "IS_STICK", property = "DEFAULT 0")
    private boolean stick;
    // 是否接收消息
    @Column(name = "IS_RECEIVE", property = "DEFAULT 1")
    private boolean receive;

    /**
     * Defaults to "1"; the SQL DEFAULT clauses above only fill database columns, while a new Java
     * object starts with stick and receive both false.
     */
    @Column(name = "TypeClass")
    private String TypeClass = "1";

    public String getPublicNumberId() {
        return publicNumberId;
    }

    public void setPublicNumberId(String publicNumberId) {
        this.publicNumberId = publicNumberId;
    }

    public String getPublicNumberAccount() {
        return publicNumberAccount;
    }

    public void setPublicNumberAccount(String publicNumberAccount) {
        this.publicNumberAccount = publicNumberAccount;
    }

    public String getPublicNumberName() {
        return publicNumberName;
    }

    public void setPublicNumberName(String publicNumberName) {
        this.publicNumberName = publicNumberName;
    }

    public String getPublicNumberHeadUrl() {
        return publicNumberHeadUrl;
    }

    public void setPublicNumberHeadUrl(String publicNumberHeadUrl) {
        this.publicNumberHeadUrl = publicNumberHeadUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public boolean isReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTypeClass() {
        return TypeClass;
    }

    public void setTypeClass(String typeClass) {
        // Empty or null input falls back to "1", so the default is never cleared.
        TypeClass = TextUtils.isEmpty(typeClass) ? "1" : typeClass;
    }


    /**
     * True only for the exact value "100".
     */
    public boolean isServiceNumberMsg() {
        return TextUtils.equals(TypeClass, "100");
    }


}
