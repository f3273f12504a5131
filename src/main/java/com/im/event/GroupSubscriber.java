/*
 * Turns group and group-member events posted on the bus into calls on the registry's string-event
 * listeners, each run on the main thread. Each handler reads the current listener list, skips a
 * null or empty list, and calls the matching callback with the posted ids. Member events carry two
 * ids, so they are posted as a GroupMemberEvent instead of a bare string. Group deletion also
 * clears the stored group avatar. Call register before posting and unregister to stop delivery;
 * all handlers share the same listener list.
 */
package com.im.event;

import com.im.dao.GroupAvatar;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GroupSubscriber {

    public void register () {
        EventBus.getDefault().register(this);
    }

    public void unregister () {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tag and the String parameter together choose this method, so posting "GroupInsert" with
     * a String id lands here and calls onGroupInserted(id) on every listener.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupInsert")
    public void onEventGroupInsert(String id) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onGroupInserted(id);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupUpdate")
    public void onEventGroupUpdate(String id) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onGroupUpdated(id);
            }
        }
    }

    /**
     * Listeners are called before the avatar entry is removed below.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupDelete")
    public void onEventGroupDelete(String id) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onGroupDeleted(id);
            }
        }

        // Runs even when no listener is registered, so the avatar is removed for every delete
        // event.
        GroupAvatar.deleteGroup(id);
    }

    /**
     * Handles the three member tags with a GroupMemberEvent payload; each passes groupId then
     * memberId, in that order, to the listener callback.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupMemberInsert")
    public void onEventGroupMemberInsert(GroupMemberEvent event) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onMemberInserted(event.groupId,event.memberId);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupMemberUpdate")
    public void onEventGroupMemberUpdate(GroupMemberEvent event) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onMemberUpdated(event.groupId,event.memberId);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GroupMemberDelete")
    public void onEventGroupMemberDelete(GroupMemberEvent event) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onMemberDeleted(event.groupId,event.memberId);
            }
        }
    }


    /**
     * Passes the group id unchanged to onGroupHeadChanged; like the other handlers it is delivered
     * on the main thread.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "onGroupHeadChange")
    public void onEventGroupHeadChange(String groupId) {
        List<StringEventAdapter> listeners = ListenerRegistry.getStringEventListeners().getItems();
        if(listeners != null && listeners.size() > 0) {
            for(StringEventAdapter listener : listeners) {
                listener.onGroupHeadChanged(groupId);
            }
        }
    }

    /**
     * Payload for the member tags; the fields are public so the handlers above read them directly,
     * and neither id is checked for null.
     */
    public static class GroupMemberEvent{
        public String groupId;
        public String memberId;

        public GroupMemberEvent(String groupId,String memberId){
            this.groupId = groupId;
            this.memberId = memberId;
        }
    }
}
