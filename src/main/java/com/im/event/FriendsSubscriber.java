/*
 * Forwards the onFriendsChange bus event to each listener in the registry's friends list on the
 * main thread. Delivery starts after register and stops after unregister.
 */
package com.im.event;

import com.im.listener.ListenerRegistry;
import com.im.listener.OnCompleteListener;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FriendsSubscriber {


    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onFriendsChange")
    public void onEventLastFriendsChange(String id) {
        // A null or empty list calls nothing; onComplete takes no argument, so the posted id only
        // helps the bus pick this handler and is not passed on.
        List<OnCompleteListener> listeners = ListenerRegistry.getFriendsListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(OnCompleteListener listener : listeners) {
                listener.onComplete();
            }
        }
    }
}
