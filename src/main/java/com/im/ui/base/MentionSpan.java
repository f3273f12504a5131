package com.im.ui.base;

/**
 * Marks an "@name" in the chat input with the mentioned member's key (SDK account, or the
 * mention-all key), which is sent as the message's at-members.
 */
public class MentionSpan {
    private final String key;

    public MentionSpan(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
