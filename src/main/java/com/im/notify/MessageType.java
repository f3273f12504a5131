package com.im.notify;

/**
 * Kinds of notification taps, stored under NOTIFY_TYPE_KEY in the bundles that ACT_NotifyIntent
 * builds and resolves.
 */
public enum MessageType {
    /** 聊天消息 */
    MsgType,
    /** 轻应用 */
    LightApp,
    /** 网页 */
    WebUrl,
    /** 图片 */
    Pic,
    /** 个人信息 */
    PERSIONINFO,
    /** 加入会议 */
    JOINMEETING,
    /** 加入群组 */
    JOINGROUP,
    /** 巡检待办 */
    INSPECTTODOLIST;

    public int getCode() {
        return ordinal();
    }
}
