/*
 * A persisted conversation-list row, stored by xUtils in table im_thread and keyed by sessionId,
 * holding counters, the participants and the type, status and time of the last message. The last
 * message's body is kept twice: as the string columns dbContent and dbUserData, and as the
 * unpersisted objects chatAddInfo and chatUserData. Getters convert lazily in either direction,
 * filling whichever side is empty from the other. preSave must run before a write so the strings
 * match the current objects. preShow fills payload before display.
 */
package com.evtavia.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.pn.biz.PublicNumberRepository;
import com.evdalix.ekinglink.pn.biz.PublicNumberSessionIds;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.message.ChatUserData;
import com.im.message.MessageFactory;
import com.im.message.MessageParser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * onCreated runs the index statement when the table is created. IF NOT EXISTS makes a repeated run
 * harmless, and the index serves lookups by partnerId.
 */
@Table(name = "im_thread", onCreated = "CREATE INDEX IF NOT EXISTS index_thread_partnerId ON im_thread(partnerId);")
public class ImThread extends BaseSerializable {
    public static final String GROUP_MSG_SESSION_KEY = "groupMessage";
    public static final String TODO_MSG_SESSION_KEY = "todoMessage";
    public static final String LIGHTAPP_MSG_SESSION_KEY = "lightAppMessage";
    public static final String PUBLIC_NUMBER_MSG_SESSION_KEY = "PublicNumberMsg";

    /**
     * Primary key of the row. preShow also tests it to decide whether payload should be a
     * public-number bean.
     */
    @Column(name = "sessionId", isId = true)
    private String sessionId;

    @Column(name = "SumCount", property = "DEFAULT 0")
    private int SumCount = 0;

    @Column(name = "unreadCount", property = "DEFAULT 0")
    private int unreadCount = 0;

    @Column(name = "partnerId")
    private String partnerId;

    @Column(name = "fromId")
    private String fromId;

    @Column(name = "toId")
    private String toId;

    @Column(name = "isGroup")
    private boolean isGroup;

    @Column(name = "groupId")
    private String groupId;

    /**
     * The Java default applies to objects built in code. The column's DEFAULT 0 only fills rows
     * inserted without this column. msgType and subType are passed with dbContent when
     * getChatAddInfo rebuilds the object.
     */
    @Column(name = "msgType", property = "DEFAULT 0")
    private int msgType = MessageType.CHAT.getCode();

    @Column(name = "subType", property = "DEFAULT 0")
    private int subType = 0;

    @Column(name = "msgStatus", property = "DEFAULT 0")
    private int msgStatus = MessageStatus.NORMAL.getCode();

    @Column(name = "msgTime")
    private long msgTime;

    @Column(name = "isShow", property = "DEFAULT 1")
    private boolean isShow = true;

    @Column(name = "rowindex", property = "DEFAULT 0")
    private int rowindex = 0;

    @Column(name = "dbContent")
    private String dbContent = "";

    @Column(name = "dbUserData")
    private String dbUserData = "";

    /**
     * Column isAt maps to mIsAt. setMsgStatus can clear it as a side effect.
     */
    @Column(name = "isAt", property = "DEFAULT 0")
    private boolean mIsAt = false;

    private Object payload;
    private ChatAddInfo chatAddInfo;
    private ChatUserData chatUserData;

    public String getDbContent() {
        // 延迟序列化：内容为空时由 chatAddInfo 生成
        if (chatAddInfo != null && TextUtils.isEmpty(dbContent)) {
            dbContent = MessageFactory.getContent(chatAddInfo);
        }
        return dbContent;
    }

    public void setDbContent(String dbContent) {
        this.dbContent = dbContent;
    }

    public ChatAddInfo getChatAddInfo() {
        // 延迟反序列化：由 dbContent 构造
        if (chatAddInfo == null && !TextUtils.isEmpty(dbContent)) {
            chatAddInfo = MessageFactory.createMessage(msgType, subType, dbContent);
        }
        return chatAddInfo;
    }

    public void setChatAddInfo(ChatAddInfo chatAddInfo) {
        this.chatAddInfo = chatAddInfo;
    }

    public String getDbUserData() {
        // Same lazy rule as getDbContent, using MessageParser text for the user data.
        if (chatUserData != null && TextUtils.isEmpty(dbUserData)) {
            dbUserData = MessageParser.getText(chatUserData);
        }
        return dbUserData;
    }

    public void setDbUserData(String dbUserData) {
        this.dbUserData = dbUserData;
    }

    public ChatUserData getChatUserData() {
        // Cached after the first parse. An empty dbUserData yields null.
        if (chatUserData == null && !TextUtils.isEmpty(dbUserData)) {
            chatUserData = MessageParser.parse(dbUserData);
        }
        return chatUserData;
    }

    public void setChatUserData(ChatUserData chatUserData) {
        this.chatUserData = chatUserData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSumCount() {
        return SumCount;
    }

    public void setSumCount(int sumCount) {
        SumCount = sumCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * setIsGroup and setGroup both write the same field.
     */
    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
        // Any status other than RECEIVEUNREAD drops the mention flag. For example, moving an
        // @-mention thread to NORMAL clears isAt, while re-setting RECEIVEUNREAD keeps it.
        if (isAt() && (msgStatus != MessageStatus.RECEIVEUNREAD.getCode())) {
            setAt(false);
        }
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getRowindex() {
        return rowindex;
    }

    public void setRowindex(int rowindex) {
        this.rowindex = rowindex;
    }

    public boolean isAt() {
        return mIsAt;
    }

    public void setAt(boolean isAt) {
        this.mIsAt = isAt;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Unlike the lazy getters, this overwrites the strings whenever an object is present, so edits
     * made through the objects reach the columns. A null object leaves its string untouched.
     */
    public void preSave() {
        if (chatAddInfo != null) {
            dbContent = MessageFactory.getContent(chatAddInfo);
        }

        if (chatUserData != null) {
            dbUserData = MessageParser.getText(chatUserData);
        }
    }

    /**
     * Numeric ranks, ordered 10000 > 9999 > 9990 > 1000. No code in this class reads them.
     */
    public static final int PUBLIC_NUMBER_STICK_NUM = 9999;
    public static final int FORCE_STICK_NUM = 9990;
    public static final int SCHEDULE_STICK_NUM = 10000;
    public static final int STICK_NUM = 1000;


    public void preShow() {
        if (PublicNumberSessionIds.isPublicNumberMsgSessionId(sessionId)) {
            // A missing payload or one of another type triggers a repository lookup by the
            // public-number id derived from sessionId. A PublicNumberBean already in place is
            // reused.
            if (payload == null || !(payload instanceof PublicNumberBean)) {
                payload = PublicNumberRepository.findByPublicNumId(PublicNumberSessionIds.toPublicNumberId(sessionId));
            }
        }
    }
}
