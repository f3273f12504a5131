/*
 * Relays session insert, update and delete events from the bus to the registry's session listeners
 * on the main thread, then refreshes the app icon badge. Each handler passes the posted ImThread
 * to every listener before calling updateBadge, so the badge is refreshed even when no listener is
 * registered. Call register before posting and unregister to stop delivery.
 */
package com.im.event;

import com.badge.BadgeManager;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ImThread;
import com.im.listener.FileTransferListener;
import com.im.listener.ListenerRegistry;
import com.im.cache.ImConfig;
import com.im.cache.MessageNotifyHelper;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SessionSubscriber {


    public void register () {
        EventBus.getDefault().register(this);
    }


    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SessionInsert")
    public void onEventSessionInsert(ImThread imThread) {
        List<FileTransferListener> listeners = ListenerRegistry.getSessionListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(FileTransferListener listener : listeners) {
                listener.onSessionInserted(imThread);
            }
        }

        // Runs after all listeners, so the badge reflects state at the end of this event.
        updateBadge();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SessionUpdate")
    public void onEventSessionUpdate(ImThread imThread) {
        List<FileTransferListener> listeners = ListenerRegistry.getSessionListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(FileTransferListener listener : listeners) {
                listener.onSessionUpdated(imThread);
            }
        }

        updateBadge();

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SessionDelete")
    public void onEventSessionDelete(ImThread imThread) {
        List<FileTransferListener> listeners = ListenerRegistry.getSessionListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(FileTransferListener listener : listeners) {
                listener.onSessionDeleted(imThread);
            }
        }

        updateBadge();
    }


    /**
     * Acts only when badge numbers are enabled in settings and no badge is already showing. It
     * sums unread counts across sessions: a positive total is capped at 99, so 150 shows as 99 and
     * 7 as 7. A total of zero or less shows the badge without a number. Any exception from the
     * count or the badge calls is printed and swallowed, so it never reaches the event handlers.
     */
    public void updateBadge(){
        // 显示角标
        if(MessageNotifyHelper.isShowBadgeNum(ImConfig.getAppContext())) {
            if (!BadgeManager.getInstance().isShowing()) {
                try {
                    //消息总数
                    int count = SessionDao.sumUnreadCountAll();
                    if(count>0){
                        if(count>99) count = 99;
                        BadgeManager.getInstance().showNumber(ImConfig.getAppContext(),count);
                    }
                    else{
                        BadgeManager.getInstance().show(ImConfig.getAppContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
