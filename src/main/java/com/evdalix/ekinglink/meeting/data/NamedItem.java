/*
 * Base holder for an id and a title, inherited by Account and MeetingItem; both are plain strings
 * with no checks.
 */
package com.evdalix.ekinglink.meeting.data;

public class NamedItem {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
