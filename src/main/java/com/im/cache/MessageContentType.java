package com.im.cache;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * Content (sub) type of a chat message. The stored code is the ordinal of the SDK message type,
 * the same number MessageFactory reads back.
 */
public enum MessageContentType {
    TEXT(ECMessage.Type.TXT);

    private final ECMessage.Type type;

    MessageContentType(ECMessage.Type type) {
        this.type = type;
    }

    public int getCode() {
        return type.ordinal();
    }
}
