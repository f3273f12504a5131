package com.im.cache;

/**
 * 消息状态。The code stored in im_message.msgStatus is the ordinal, so the order is fixed:
 * outgoing states come first and every received state is at or above RECEIVEUNREAD.
 */
public enum MessageStatus {
    /** 草稿 */
    DRAFT,
    /** 发送中 */
    SENDING,
    /** 发送成功 */
    SENDSUCCESS,
    /** 发送失败 */
    SENDFAIL,
    /** 接收未读 */
    RECEIVEUNREAD,
    /** 已读未播放(语音) */
    RECEIVEREADUNPLAY,
    /** 已读已播放 */
    RECEIVEREADPLAY,
    /** 会话的一般状态 */
    NORMAL;

    public int getCode() {
        return ordinal();
    }
}
