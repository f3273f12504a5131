/*
 * Row of the xUtils table LightAppMsgBean holding one pushed light-app message. The ImMessage
 * constructor takes the module id, operate type, operate parameter and raw parameter from
 * PushCommand user data, reads Name, Logo and UrlParam out of that parameter's JSON, uses a
 * TextMessageBody's text as content and marks the row received but unread. cloneData copies every
 * stored column, key included, from another instance.
 */
package com.evtavia.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.im.cache.MessageStatus;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.PushCommand;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 轻应用消息推送处理
 *
 */
@Table(name = "LightAppMsgBean")
public class LightAppMessage extends BaseSerializable {

    /**
     * Generated by the database; cloneData copies it as well, so a cloned object points at the
     * same row as its source.
     */
    @Column(name = "msgId", isId = true, autoGen = true)
    private int msgId;

    @Column(name = "SenderAccount")
    private String SenderAccount;

    @Column(name = "ModuleID")
    private String ModuleID;

    @Column(name = "MsgContent")
    private String MsgContent;

    @Column(name = "SendTime")
    private long SendTime;

    /**
     * The DEFAULT clauses belong to the column definitions; in memory status starts at 0 until
     * set, and the ImMessage constructor always sets it.
     */
    @Column(name = "status", property = "DEFAULT 5")
    private long status;

    @Column(name = "rowindex", property = "DEFAULT 0")
    private int rowindex = 0;

    @Column(name = "OperateType")
    private String OperateType;

    @Column(name = "OperateParam")
    private String OperateParam;

    @Column(name = "Param")
    private String Param;

    @Column(name = "Name")
    private String Name;

    @Column(name = "LogoUrl")
    private String LogoUrl;

    @Column(name = "UrlParam")
    private String UrlParam;

    public LightAppMessage() {
    }

    /**
     * Values the message does not supply stay null: without PushCommand data, ModuleID,
     * OperateType, OperateParam, Param, Name, LogoUrl and UrlParam are never set.
     */
    public LightAppMessage(ImMessage message) {
        String senderAccount = message.getFromId();
        String moduleId = "";

        String operateType = "";
        String operateParam = "";
        String name = "";
        String param = "";
        String logo = "";
        String urlParam = "";

        ChatAddInfo chatAddInfo = message.getChatAddInfo();
        ChatUserData chatUserData = message.getChatUserData();

        // Only PushCommand user data is read; any other kind leaves the push fields untouched.
        if (chatUserData != null) {
            if (chatUserData instanceof PushCommand) {
                PushCommand addInfo = (PushCommand) chatUserData;
                moduleId = addInfo.getModuleId();
                operateType = addInfo.getOperateType();
                operateParam = addInfo.getOperateParam();
                param = addInfo.getParam();
                this.setModuleID(moduleId);
                this.setOperateType(operateType);
                this.setOperateParam(operateParam);
                this.setParam(param);
                // A null or empty parameter skips parsing, so Name, LogoUrl and UrlParam stay null
                // rather than empty.
                if(!TextUtils.isEmpty(param)){
                    try {
                        // Each key is optional and a missing one becomes an empty string, e.g.
                        // {"Name":"A","Logo":"b.png"} gives Name A, LogoUrl b.png and UrlParam "".
                        JSONObject jsonObject = new JSONObject(param);
                        if(jsonObject.has("Name")){
                            name = jsonObject.getString("Name");
                            this.setName(name);
                        }
                        else {
                            this.setName("");
                        }
                        if(jsonObject.has("Logo")){
                            logo = jsonObject.getString("Logo");
                            this.setLogoUrl(logo);
                        }
                        else {
                            this.setLogoUrl("");
                        }
                        if(jsonObject.has("UrlParam")){
                            urlParam = jsonObject.getString("UrlParam");
                            this.setUrlParam(urlParam);
                        }
                        else {
                            this.setUrlParam("");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Content stays empty unless the add-info is a TextMessageBody, whose text becomes the
        // content.
        String msgContent = "";
        if (chatAddInfo != null) {
            if (chatAddInfo instanceof TextMessageBody) {
                msgContent += ((TextMessageBody) chatAddInfo).getText();
            }
        }

        // A new message starts as received and unread, and its send time is the message's own
        // timestamp.
        this.setStatus(MessageStatus.RECEIVEUNREAD.getCode());
        this.setSenderAccount(senderAccount);
        this.setMsgContent(msgContent);
        this.setSendTime(message.getMsgTime());
    }

    /**
     * Copies all thirteen fields, msgId included, so the target then stands for the same row;
     * strings are shared by reference.
     */
    public void cloneData(LightAppMessage another){
        this.setMsgId(another.getMsgId());
        this.setSenderAccount(another.getSenderAccount());
        this.setModuleID(another.getModuleID());
        this.setMsgContent(another.getMsgContent());
        this.setSendTime(another.getSendTime());
        this.setStatus(another.getStatus());
        this.setRowindex(another.getRowindex());
        this.setOperateType(another.getOperateType());
        this.setOperateParam(another.getOperateParam());
        this.setName(another.getName());
        this.setLogoUrl(another.getLogoUrl());
        this.setUrlParam(another.getUrlParam());
        this.setParam(another.getParam());
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getSenderAccount() {
        return SenderAccount;
    }

    public void setSenderAccount(String senderAccount) {
        SenderAccount = senderAccount;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String moduleID) {
        ModuleID = moduleID;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public long getSendTime() {
        return SendTime;
    }

    public void setSendTime(long sendTime) {
        SendTime = sendTime;
    }

    public int getRowindex() {
        return rowindex;
    }

    public void setRowindex(int rowindex) {
        this.rowindex = rowindex;
    }

    public String getOperateType() {
        return OperateType;
    }

    public void setOperateType(String operateType) {
        OperateType = operateType;
    }

    public String getOperateParam() {
        return OperateParam;
    }

    public void setOperateParam(String operateParam) {
        OperateParam = operateParam;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    public String getUrlParam() {
        return UrlParam;
    }

    public void setUrlParam(String urlParam) {
        UrlParam = urlParam;
    }
}
