/*
 * Relays record insert, update and delete events from the bus to the registry's record listeners
 * on the main thread, passing the posted record id through unchanged. Each handler re-reads the
 * listener list and calls nothing when it is null or empty. Call register before posting and
 * unregister to stop delivery.
 */
package com.im.event;

import com.im.listener.ListenerRegistry;
import com.im.listener.StatusEventAdapter;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RecordSubscriber {


    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "RecordInsert")
    public void onEventRecordInsert(String id) {
        List<StatusEventAdapter> listeners = ListenerRegistry.getRecordListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StatusEventAdapter listener : listeners) {
                listener.onAdded(id);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "RecordUpdate")
    public void onEventRecordUpdate(String id) {
        List<StatusEventAdapter> listeners = ListenerRegistry.getRecordListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StatusEventAdapter listener : listeners) {
                listener.onUpdated(id);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "RecordDelete")
    public void onEventRecordDelete(String id) {
        List<StatusEventAdapter> listeners = ListenerRegistry.getRecordListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StatusEventAdapter listener : listeners) {
                listener.onRemoved(id);
            }
        }
    }


}
