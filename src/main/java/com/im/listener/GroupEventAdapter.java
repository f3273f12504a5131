package com.im.listener;

import com.evtavia.javabean.PhoneHistory;

/**
 * Call history (PhoneHistory) callbacks, all empty by default; PhoneHistorySubscriber calls them.
 */
public abstract class GroupEventAdapter {

    public void onPhoneHistoryAdded(PhoneHistory history) {
    }

    public void onPhoneHistoryUpdated(PhoneHistory history) {
    }

    public void onPhoneHistoryRemoved(PhoneHistory history) {
    }

}
