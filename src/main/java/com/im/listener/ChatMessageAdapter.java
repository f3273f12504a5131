/*
 * Base class for chat message callbacks with empty defaults, so listeners override only what they
 * need; instances are held in ListenerRegistry.getChatMessageListeners().
 */
package com.im.listener;

import com.yuntongxun.ecsdk.ECError;
import com.evtavia.javabean.ImMessage;

import java.util.List;

public abstract class ChatMessageAdapter {
    public void onMessageUpdated(ImMessage message) {
    }

    public void onMessagesInserted(List<ImMessage> messages) {
    }

    public void onMessagesDeleted(List<ImMessage> messages) {
    }

    public void onReceiveProgress(String msgId, int progress,int total) {
    }

    public void onSendProgress(String msgId, int progress,int total) {
    }

    public void onMessageError(ECError error, ImMessage message) {

    }

}
