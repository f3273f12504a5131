package com.im.listener;

/**
 * Group and group member callbacks that GroupSubscriber fires (GroupInsert, GroupUpdate,
 * GroupDelete, GroupMember*, onGroupHeadChange). Every callback is an empty default, so subclasses
 * override only the events they care about.
 */
public abstract class StringEventAdapter {

    public void onGroupUpdated(String groupId) {
    }

    public void onMemberInserted(String groupId, String memberId) {
    }

    public void onGroupDeleted(String groupId) {
    }

    public void onMemberUpdated(String groupId, String memberId) {
    }

    public void onGroupInserted(String groupId) {
    }

    public void onMemberDeleted(String groupId, String memberId) {
    }

    public void onGroupHeadChanged(String groupId) {
    }

}
