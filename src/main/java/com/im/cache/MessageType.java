package com.im.cache;

/**
 * 消息大分类。The code stored in im_message.msgType and im_thread.msgType is the ordinal, so the
 * order is fixed; CHAT is 0, the column default.
 */
public enum MessageType {
    /** 聊天消息 */
    CHAT,
    /** 消息中心 */
    MSGCENTER,
    /** 自定义消息:附件、收藏 */
    CUSTOMMSG,
    /** 轻应用消息 */
    LIGHTAPPMSG,
    /** 系统通知:群通知、管理员申请 */
    SYSTEMNOTIFY,
    /** 自定义通知消息 */
    CUSTOMNOTIFYMSG,
    /** 公众号消息 */
    PUBLICNUMBER;

    public int getCode() {
        return ordinal();
    }
}
