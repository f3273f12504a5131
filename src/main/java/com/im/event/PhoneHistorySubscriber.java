/*
 * Relays phone history add, update and remove events from the bus to the registry's phone history
 * listeners on the main thread. Each handler reads the current listener list, skips a null or
 * empty list, and passes the same PhoneHistory object to every listener. Call register before
 * posting and unregister to stop delivery.
 */
package com.im.event;

import com.evtavia.javabean.PhoneHistory;
import com.im.listener.GroupEventAdapter;
import com.im.listener.ListenerRegistry;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PhoneHistorySubscriber {

    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "onPhoneHistoryAdd")
    public void onEventPhoneHistoryAdd(PhoneHistory phoneHistory) {
        List<GroupEventAdapter> listeners = ListenerRegistry.getPhoneHistoryListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(GroupEventAdapter listener : listeners) {
                listener.onPhoneHistoryAdded(phoneHistory);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onPhoneHistoryUpdate")
    public void onEventPhoneHistoryUpdate(PhoneHistory phoneHistory) {
        List<GroupEventAdapter> listeners = ListenerRegistry.getPhoneHistoryListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(GroupEventAdapter listener : listeners) {
                listener.onPhoneHistoryUpdated(phoneHistory);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onPhoneHistoryRemove")
    public void onEventPhoneHistoryRemove(PhoneHistory phoneHistory) {
        List<GroupEventAdapter> listeners = ListenerRegistry.getPhoneHistoryListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(GroupEventAdapter listener : listeners) {
                listener.onPhoneHistoryRemoved(phoneHistory);
            }
        }
    }


}
