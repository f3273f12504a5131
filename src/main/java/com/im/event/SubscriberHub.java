/*
 * Holds one instance of each event subscriber and registers or unregisters them all with the bus
 * together. getInstance creates the single hub lazily on first call. registerAll should run before
 * events are posted, and unregisterAll stops delivery to all ten subscribers.
 */
package com.im.event;

public class SubscriberHub {

    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static SubscriberHub instance;



    /**
     * Each subscriber is created with the hub, so the same objects are registered and later
     * unregistered.
     */
    MessageSubscriber messageSubscriber= new MessageSubscriber();

    SessionSubscriber sessionSubscriber = new SessionSubscriber();

    GroupSubscriber groupSubscriber = new GroupSubscriber();

    ChatContactSubscriber chatContactSubscriber = new ChatContactSubscriber();

    PhoneHistorySubscriber phoneHistorySubscriber = new PhoneHistorySubscriber();

    ScheduleSubscriber scheduleSubscriber = new ScheduleSubscriber();

    FriendsSubscriber friendsSubscriber = new FriendsSubscriber();

    HeadSubscriber headSubscriber = new HeadSubscriber();

    LightAppSubscriber lightAppSubscriber = new LightAppSubscriber();

    RecordSubscriber recordSubscriber = new RecordSubscriber();


    /**
     * Lazy creation: the first call builds the hub and its subscribers, later calls return that
     * same object.
     */
    public static SubscriberHub getInstance(){
        if(instance == null){
            instance = new SubscriberHub();
        }
        return instance;
    }

    /**
     * Registers the ten subscribers in a fixed order; a bus event posted before this is not
     * delivered to them.
     */
    public void registerAll(){
        messageSubscriber.register();

        sessionSubscriber.register();

        groupSubscriber.register();

        chatContactSubscriber.register();

        phoneHistorySubscriber.register();

        scheduleSubscriber.register();

        friendsSubscriber.register();

        headSubscriber.register();

        lightAppSubscriber.register();

        recordSubscriber.register();
    }

    /**
     * Unregisters the same ten objects registered above, so each must be the instance that was
     * registered.
     */
    public void unregisterAll(){
        messageSubscriber.unregister();

        sessionSubscriber.unregister();

        groupSubscriber.unregister();

        chatContactSubscriber.unregister();

        phoneHistorySubscriber.unregister();

        scheduleSubscriber.unregister();

        friendsSubscriber.unregister();

        headSubscriber.unregister();

        lightAppSubscriber.unregister();

        recordSubscriber.unregister();
    }

}
