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
        List<OnTextListener> chatListener = ListenerRegistry.getHeadChangeListeners().getItems();
        if(chatListener != null && chatListener.size() > 0) {
            for(OnTextListener listener : chatListener) {
                listener.onText(threadId);
            }
        }
    }
}
