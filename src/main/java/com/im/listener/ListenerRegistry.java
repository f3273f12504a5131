/*
 * Holds one process-wide RecentList for each kind of listener, created on first request and kept
 * in a static field. Registering code adds listeners to the returned list, and dispatching code
 * walks getItems(). A listener stays registered until it is removed from that same list.
 */
package com.im.listener;

public class ListenerRegistry {
    /**
     * Null until getChatMessageListeners first runs; every getter here follows this lazy pattern
     * and returns the same list on later calls.
     */
    private static RecentList<ChatMessageAdapter> chatMessageListeners;
    public static RecentList<ChatMessageAdapter> getChatMessageListeners() {
        if(chatMessageListeners == null){
            chatMessageListeners = new RecentList<>();
        }
        return chatMessageListeners;
    }

    /**
     * Holds FileTransferListener instances, which receive ImThread session callbacks.
     */
    private static RecentList<FileTransferListener> sessionListeners;
    public static RecentList<FileTransferListener> getSessionListeners() {
        if(sessionListeners == null){
            sessionListeners = new RecentList<>();
        }
        return sessionListeners;
    }


    /**
     * Holds StringEventAdapter instances, which receive group and group member callbacks.
     */
    private static RecentList<StringEventAdapter> stringEventListeners;
    public static RecentList<StringEventAdapter> getStringEventListeners() {
        if(stringEventListeners == null){
            stringEventListeners = new RecentList<>();
        }
        return stringEventListeners;
    }

    /**
     * Holds OnLoadListener instances, each of which gets a no-argument onLoad.
     */
    private static RecentList<OnLoadListener> lastChatContactListeners;
    public static RecentList<OnLoadListener> getLastChatContactListeners() {
        if(lastChatContactListeners == null){
            lastChatContactListeners = new RecentList<>();
        }
        return lastChatContactListeners;
    }


    /**
     * Holds GroupEventAdapter instances, whose callbacks take PhoneHistory records.
     */
    private static RecentList<GroupEventAdapter> phoneHistoryListeners;
    public static RecentList<GroupEventAdapter> getPhoneHistoryListeners() {
        if(phoneHistoryListeners == null){
            phoneHistoryListeners = new RecentList<>();
        }
        return phoneHistoryListeners;
    }

    /**
     * ScheduleSubscriber calls these on onScheduleChange; FriendsSubscriber calls getFriendsListeners()
     * on onFriendsChange.
     */
    private static RecentList<OnFinishListener> scheduleListeners;
    public static RecentList<OnFinishListener> getScheduleListeners() {
        if(scheduleListeners == null){
            scheduleListeners = new RecentList<>();
        }
        return scheduleListeners;
    }

    private static RecentList<OnCompleteListener> friendsListeners;
    public static RecentList<OnCompleteListener> getFriendsListeners() {
        if(friendsListeners == null){
            friendsListeners = new RecentList<>();
        }
        return friendsListeners;
    }

    /**
     * Holds OnTextListener instances, which receive one string per event.
     */
    private static RecentList<OnTextListener> headChangeListeners;
    public static RecentList<OnTextListener> getHeadChangeListeners() {
        if(headChangeListeners == null){
            headChangeListeners = new RecentList<>();
        }
        return headChangeListeners;
    }

    /**
     * Holds ContactEventAdapter instances, which receive lists of light-app messages.
     */
    private static RecentList<ContactEventAdapter> lightAppMessageListeners;
    public static RecentList<ContactEventAdapter> getLightAppMessageListeners() {
        if(lightAppMessageListeners == null){
            lightAppMessageListeners = new RecentList<>();
        }
        return lightAppMessageListeners;
    }


    /**
     * Listeners for the file record events (by msgId) that RecordSubscriber relays.
     */
    private static RecentList<StatusEventAdapter> recordListeners;
    public static RecentList<StatusEventAdapter> getRecordListeners() {
        if(recordListeners == null){
            recordListeners = new RecentList<>();
        }
        return recordListeners;
    }
}
