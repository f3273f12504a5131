/*
 * Forwards the onHeadChange bus event to the registry's head-change listeners on the main thread,
 * passing the posted thread id to each listener's onText. Call register first and unregister to
 * stop delivery.
 */
package com.im.event;

import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class HeadSubscriber {

    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onHeadChange")
    public void onEventHeadChange(String threadId) {
        List<OnTextListener> listeners = ListenerRegistry.getHeadChangeListeners().getItems();
        // A null or empty list skips the loop.
        if(listeners != null && listeners.size() > 0) {
            for(OnTextListener listener : listeners) {
                listener.onText(threadId);
            }
        }
    }
}
