/*
 * Stores one row per sender account in the ScheduleBean table through xUtils, holding the latest
 * item's id, time, text, title, icon and an unread count. A row is built from an ImMessage or
 * filled by setters. chatUserData is kept out of the table and travels as its text form
 * dbUserData, converted both ways by MessageParser in getDbUserData, getChatUserData and preSave.
 * equals and hashCode cover the stored columns, including dbUserData but not chatUserData.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.CalendarPushData;
import com.im.javabean.message.ChatUserData;
import com.im.message.MessageParser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ScheduleBean")
public class ScheduleBean extends BaseSerializable {
    /**
     * Primary key of the table, so there is one row per distinct account value.
     */
    @Column(isId = true, name = "SenderAccount")
    private String SenderAccount;
    @Column(name = "UnreadCount")
    private int UnreadCount;
    @Column(name = "ModuleID")
    private String ModuleID;
    @Column(name = "TodoContent")
    private String TodoContent;
    @Column(name = "SendTime")
    private long SendTime;
    @Column(name = "LastItemID")
    private String LastItemID;
    @Column(name = "TodoTitle")
    private String TodoTitle;
    @Column(name = "TodoIcon")
    private String TodoIcon;

    @Column(name = "rowindex", property = "DEFAULT 0")
    private int rowindex = 0;
    /**
     * Persisted text form of chatUserData; "" means it has not been derived yet.
     */
    @Column(name = "dbUserData")
    private String dbUserData = "";



    /**
     * Not a column, so it exists only in memory and is rebuilt from dbUserData on demand.
     */
    private ChatUserData chatUserData;

    public ScheduleBean() {
    }

    /**
     * Reads everything from the message; only a TextMessageBody contributes content, and any other
     * body leaves it "".
     */
    public ScheduleBean(ImMessage imMessage) {
        String sender = imMessage.getFromId();

        String content = "";
        ChatAddInfo addInfo = imMessage.getChatAddInfo();
        ChatUserData chatUserData = imMessage.getChatUserData();
        if (chatUserData != null && chatUserData instanceof CalendarPushData) {
            final CalendarPushData cpb = (CalendarPushData) chatUserData;
            // calendar pushes are keyed per sender and type
            sender = sender + "&ChatCalendarUserData&" + cpb.getType();
            setModuleID(cpb.getModuleId());
        }

        if (addInfo instanceof TextMessageBody) {
            final TextMessageBody textMessageBody = ((TextMessageBody) addInfo);
            content = content + textMessageBody.getText();
        }
        setTodoContent(content);
        setSenderAccount(sender);
        setSendTime(imMessage.getMsgTime());
        setLastItemID(imMessage.getMsgId());
        setChatUserData(imMessage.getChatUserData());
        // Called for its side effect: it fills dbUserData from the data just set, so the row can
        // be saved without calling preSave.
        getDbUserData();
    }


    public String getSenderAccount() {
        return SenderAccount;
    }

    public void setSenderAccount(String senderAccount) {
        SenderAccount = senderAccount;
    }

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String moduleID) {
        ModuleID = moduleID;
    }

    public String getTodoContent() {
        return TodoContent;
    }

    public void setTodoContent(String todoContent) {
        TodoContent = todoContent;
    }

    public long getSendTime() {
        return SendTime;
    }

    public void setSendTime(long sendTime) {
        SendTime = sendTime;
    }

    public String getLastItemID() {
        return LastItemID;
    }

    public void setLastItemID(String lastItemID) {
        LastItemID = lastItemID;
    }

    public String getTodoTitle() {
        return TodoTitle;
    }

    public void setTodoTitle(String todoTitle) {
        TodoTitle = todoTitle;
    }

    public String getTodoIcon() {
        return TodoIcon;
    }

    public void setTodoIcon(String todoIcon) {
        TodoIcon = todoIcon;
    }

    public int getRowindex() {
        return rowindex;
    }

    public void setRowindex(int rowindex) {
        this.rowindex = rowindex;
    }

    /**
     * Derives the text once and caches it. While dbUserData is non-empty, later changes to
     * chatUserData do not show here; preSave covers that case.
     */
    public String getDbUserData() {
        if (chatUserData != null &&TextUtils.isEmpty(dbUserData) ){
            dbUserData = MessageParser.getText(chatUserData);
        }
        return dbUserData;
    }

    public void setDbUserData(String dbUserData) {
        this.dbUserData = dbUserData;
    }

    /**
     * Lazily parses the stored text once a row has been loaded from the table, then keeps the
     * parsed object.
     */
    public ChatUserData getChatUserData() {
        if (chatUserData == null && !TextUtils.isEmpty(dbUserData)) {
            chatUserData = MessageParser.parse(dbUserData);
        }
        return chatUserData;
    }

    public void setChatUserData(ChatUserData chatUserData) {
        this.chatUserData = chatUserData;
    }

    /**
     * Unlike getDbUserData, it always rewrites the text from the current chatUserData, so call it
     * before saving once chatUserData has changed. With no chatUserData, the stored text is kept.
     */
    public void preSave() {
        if (chatUserData != null) {
            dbUserData = MessageParser.getText(chatUserData);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ScheduleBean that = (ScheduleBean) o;

        if (UnreadCount != that.UnreadCount) return false;
        if (SendTime != that.SendTime) return false;
        if (rowindex != that.rowindex) return false;
        if (SenderAccount != null ? !SenderAccount.equals(that.SenderAccount) : that.SenderAccount != null)
            return false;
        if (ModuleID != null ? !ModuleID.equals(that.ModuleID) : that.ModuleID != null)
            return false;
        if (TodoContent != null ? !TodoContent.equals(that.TodoContent) : that.TodoContent != null)
            return false;
        if (TodoTitle != null ? !TodoTitle.equals(that.TodoTitle) : that.TodoTitle != null)
            return false;
        if (TodoIcon != null ? !TodoIcon.equals(that.TodoIcon) : that.TodoIcon != null)
            return false;
        if (LastItemID != null ? !LastItemID.equals(that.LastItemID) : that.LastItemID != null)
            return false;
        // chatUserData is left out of the comparison; its stored text stands for it.
        return dbUserData != null ? dbUserData.equals(that.dbUserData) : that.dbUserData == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual multiply-by-31 scheme; the long
        // SendTime is folded by XORing its high and low 32-bit halves.
        int result = SenderAccount != null ? SenderAccount.hashCode() : 0;
        result = 31 * result + UnreadCount;
        result = 31 * result + (ModuleID != null ? ModuleID.hashCode() : 0);
        result = 31 * result + (TodoContent != null ? TodoContent.hashCode() : 0);
        result = 31 * result + (int) (SendTime ^ (SendTime >>> 32));
        result = 31 * result + (LastItemID != null ? LastItemID.hashCode() : 0);
        result = 31 * result + (TodoTitle != null ? TodoTitle.hashCode() : 0);
        result = 31 * result + (TodoIcon != null ? TodoIcon.hashCode() : 0);
        result = 31 * result + rowindex;
        result = 31 * result + (dbUserData != null ? dbUserData.hashCode() : 0);
        return result;
    }
}
