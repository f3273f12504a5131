/*
 * Relays light-app message saves and deletions from the bus to the registry's light-app message
 * listeners on the main thread. Both handlers take the whole posted list and hand the same list
 * object to every listener, so one listener changing it affects those after it. Call register
 * before posting and unregister to stop delivery.
 */
package com.im.event;

import com.evtavia.javabean.LightAppMessage;
import com.im.listener.ContactEventAdapter;
import com.im.listener.ListenerRegistry;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LightAppSubscriber {

    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onLightAppMsgSaveOrUpdate")
    public void onEventMessageUpdate(List<LightAppMessage> list) {
        List<ContactEventAdapter> listeners = ListenerRegistry.getLightAppMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ContactEventAdapter listener : listeners) {
                listener.onLightAppMessagesSaved(list);
            }
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "onLightAppMsgDelete")
    public void onEventMessageDelete(List<LightAppMessage> list) {
        List<ContactEventAdapter> listeners = ListenerRegistry.getLightAppMessageListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(ContactEventAdapter listener : listeners) {
                listener.onLightAppMessagesDeleted(list);
            }
        }
    }
}
