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
        List<OnFinishListener> chatListener = ListenerRegistry.getScheduleListeners().getItems();
        if(chatListener != null && chatListener.size() > 0) {
            for(OnFinishListener listener : chatListener) {
                listener.onFinish();
            }
        }
    }
}
