package com.im.listener;

/**
 * Process-wide listener lists, each created lazily on first access. Getters are not synchronized.
 */
public class ListenerRegistry {
    private static RecentList<ChatMessageAdapter> chatMessageListeners;
    /**
     * Every call after the first returns the same instance, so registrations persist until they
     * are removed.
     */
    public static RecentList<ChatMessageAdapter> getChatMessageListeners() {
        if(chatMessageListeners == null){
            chatMessageListeners = new RecentList<>();
        }
        return chatMessageListeners;
    }

    private static RecentList<FileTransferListener> sessionListeners;
    public static RecentList<FileTransferListener> getSessionListeners() {
        if(sessionListeners == null){
            sessionListeners = new RecentList<>();
        }
        return sessionListeners;
    }


    private static RecentList<StringEventAdapter> stringEventListeners;
    public static RecentList<StringEventAdapter> getStringEventListeners() {
        if(stringEventListeners == null){
            stringEventListeners = new RecentList<>();
        }
        return stringEventListeners;
    }

    private static RecentList<OnLoadListener> loadListeners;
    public static RecentList<OnLoadListener> getLoadListeners() {
        if(loadListeners == null){
            loadListeners = new RecentList<>();
        }
        return loadListeners;
    }


    private static RecentList<GroupEventAdapter> phoneHistoryListeners;
    public static RecentList<GroupEventAdapter> getPhoneHistoryListeners() {
        if(phoneHistoryListeners == null){
            phoneHistoryListeners = new RecentList<>();
        }
        return phoneHistoryListeners;
    }

    /**
     * The "complete" list holds OnFinishListener. OnCompleteListener instances go through
     * getTaskListeners() instead.
     */
    private static RecentList<OnFinishListener> completeListeners;
    public static RecentList<OnFinishListener> getCompleteListeners() {
        if(completeListeners == null){
            completeListeners = new RecentList<>();
        }
        return completeListeners;
    }

    private static RecentList<OnCompleteListener> taskListeners;
    public static RecentList<OnCompleteListener> getTaskListeners() {
        if(taskListeners == null){
            taskListeners = new RecentList<>();
        }
        return taskListeners;
    }

    private static RecentList<OnTextListener> textListeners;
    public static RecentList<OnTextListener> getTextListeners() {
        if(textListeners == null){
            textListeners = new RecentList<>();
        }
        return textListeners;
    }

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
