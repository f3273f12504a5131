package com.im.javabean.addinfo;

/**
 * 消息内容(附加信息)的基类。Each kind writes its fields as JSON with toJson; that text is what
 * im_message.dbContent keeps and MessageFactory parses back by message type and sub type.
 * <p>
 * The is*able flags drive the message menu through ImMessage.support*: delete, revoke and mail
 * apply to every kind unless it turns them off; copy, forward and collect are opted into by the
 * kinds that allow them.
 */
public abstract class ChatAddInfo {

    /**
     * 序列化为JSON字符串
     */
    public abstract String toJson();

    /**
     * 存储到数据库的内容
     */
    public String getContent() {
        return toJson();
    }

    public boolean isCopyable() {
        return false;
    }

    public boolean isDeletable() {
        return true;
    }

    public boolean isForwardable() {
        return false;
    }

    public boolean isCollectable() {
        return false;
    }

    public boolean isRevokable() {
        return true;
    }

    public boolean isEmailable() {
        return true;
    }

    public boolean isImage() {
        return false;
    }

    public boolean isFile() {
        return false;
    }

    public boolean isPreviewable() {
        return false;
    }
}
