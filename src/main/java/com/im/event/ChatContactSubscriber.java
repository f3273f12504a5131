/*
 * Forwards the onLastChatContactChange bus event to each listener in the registry's
 * last-chat-contact list on the main thread. Delivery starts after register and stops after
 * unregister.
 */
package com.im.event;

import com.im.listener.ListenerRegistry;
import com.im.listener.OnLoadListener;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ChatContactSubscriber {


    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onLastChatContactChange")
    public void onEventLastChatContactChange(String num) {
        // A null or empty list calls nothing; onLoad takes no argument, so the posted string only
        // helps the bus pick this handler and is not passed on.
        List<OnLoadListener> listeners = ListenerRegistry.getLastChatContactListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(OnLoadListener listener : listeners) {
                listener.onLoad();
            }
        }
    }
}
