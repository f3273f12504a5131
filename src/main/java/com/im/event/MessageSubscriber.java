/*
 * Relays chat-message events from the bus to the registry's chat-message listeners on the main
 * thread. Insert and delete carry a list of messages, update carries one message, send failure
 * carries the error with its message, and send and receive progress share one event type. Every
 * handler re-reads the listener list, skips a null or empty list, and calls one callback per
 * listener with the unpacked payload. Call register before posting and unregister to stop
 * delivery.
 */
package com.im.event;

import com.evtavia.javabean.ImMessage;
import com.im.listener.ChatMessageAdapter;
import com.im.listener.ListenerRegistry;
import com.yuntongxun.ecsdk.ECError;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MessageSubscriber {

    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageInsert")
    public void onEventMessageInsert(List<ImMessage> messages) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onMessagesInserted(messages);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageUpdate")
    public void onEventMessageUpdate(ImMessage message) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onMessageUpdated(message);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageDelete")
    public void onEventMessageDelete(List<ImMessage> message) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onMessagesDeleted(message);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageSendFail")
    public void onEventMessageSendFail(MessageSendFailEvent event) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onMessageError(event.error,event.message);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageSendProgress")
    public void onEventMessageSendProgress(MessageProgressEvent event) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onSendProgress(event.sendId,event.progress,event.total);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "MessageReceiveProgress")
    public void onEventMessageReceiveProgress(MessageProgressEvent event) {
        List<ChatMessageAdapter> listeners = ListenerRegistry.getChatMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ChatMessageAdapter listener : listeners) {
                listener.onReceiveProgress(event.sendId,event.progress,event.total);
            }
        }
    }

    /**
     * Public fields are read directly by onEventMessageSendFail.
     */
    public static class MessageSendFailEvent {
       public ECError error;
       public ImMessage message;

        public MessageSendFailEvent(ECError error,ImMessage message){
           this.error = error;
           this.message = message;
        }
    }

    /**
     * The fields are private, but the handlers above can still read them because this class is
     * nested inside MessageSubscriber.
     */
    public static class MessageProgressEvent{
        private String sendId;
        private int progress;
        private int total;

        public MessageProgressEvent(String sendId,int progress, int total){
           this.sendId = sendId;
           this.progress = progress;
           this.total = total;
        }
    }
}
