/*
 * Forwards the onScheduleChange bus event to the registry's schedule listeners on the main thread.
 * Delivery starts after register and stops after unregister.
 */
package com.im.event;

import com.im.listener.ListenerRegistry;
import com.im.listener.OnFinishListener;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScheduleSubscriber {


    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onScheduleChange")
    public void onEventScheduleChange(String id) {
        // A null or empty list calls nothing; onFinish takes no argument, so the posted id is not
        // passed on.
        List<OnFinishListener> listeners = ListenerRegistry.getScheduleListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(OnFinishListener listener : listeners) {
                listener.onFinish();
            }
        }
    }
}
