/*
 * Wraps a single text string as a chat payload. serialize returns it raw, toJson wraps it as a
 * TextContent entry, and equality and hashing depend only on that text.
 */
package com.im.javabean.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息
 * <p>
 */
public class TextMessage extends ChatUserData {
    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the bare text with no JSON wrapping, unlike toJson.
     */
    @Override
    public String serialize() {
        return getText();
    }


    /**
     * Null-safe, so two messages with null text are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMessage that = (TextMessage) o;

        return !(text != null ? !text.equals(that.text) : that.text != null);

    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    /**
     * A null text is dropped by put, giving an empty JSON object {}.
     */
    @Override
    public String toJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("TextContent", getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCopyable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }

    @Override
    public boolean isRevokable() {
        return true;
    }

    @Override
    public boolean isEmailable() {
        return true;
    }
}
