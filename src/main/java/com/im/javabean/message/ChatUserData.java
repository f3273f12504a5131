package com.im.javabean.message;

/**
 * 消息自定义数据(userData)的基类。toJson is the payload as JSON; serialize is the text put in the
 * SDK message's userData when it is sent (the JSON unless a kind sends something else);
 * toLocalJson is what im_message.dbUserData keeps, the JSON plus any fields known only on this
 * device. MessageParser reads all three back.
 * <p>
 * The is*able flags are combined with those of the message body by ImMessage.support*; a kind
 * allows only what it turns on.
 */
public abstract class ChatUserData {

    public abstract String toJson();

    /**
     * 发送时的userData
     */
    public String serialize() {
        return toJson();
    }

    /**
     * 本地存储的userData
     */
    public String toLocalJson() {
        return toJson();
    }

    public boolean isCopyable() {
        return false;
    }

    public boolean isDeletable() {
        return false;
    }

    public boolean isForwardable() {
        return false;
    }

    public boolean isCollectable() {
        return false;
    }

    public boolean isRevokable() {
        return false;
    }

    public boolean isEmailable() {
        return false;
    }
}
