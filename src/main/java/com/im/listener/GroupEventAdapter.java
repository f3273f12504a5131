package com.im.listener;

import com.evtavia.javabean.PhoneHistory;

/**
 * Group callbacks, all empty by default; each receives the PhoneHistory passed by the caller.
 */
public abstract class GroupEventAdapter {

    public void onGroupCreated(PhoneHistory groupId) {
    }

    public void onGroupUpdated(PhoneHistory groupId) {
    }

    public void onGroupDeleted(PhoneHistory groupId) {
    }

}
