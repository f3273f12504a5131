/*
 * Contract for receiving plain messages and marked, typed event values.
 */
package com.evdalix.net.callback;

/**
 * 事件监听上传事件
 */
public interface MessageListener {

    void onMessage(String message);

    void onEvent(String mark, String type, String value);
}
