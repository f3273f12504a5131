/*
 * Extends NamedItem with a name, which is held apart from the inherited title, and a
 * MeetingStatus.
 */
package com.evdalix.ekinglink.meeting.data;

public class MeetingItem extends NamedItem {
    private String name;

    private MeetingStatus status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MeetingStatus getStatus() {
        return status;
    }

    public void setStatus(MeetingStatus status) {
        this.status = status;
    }
}
