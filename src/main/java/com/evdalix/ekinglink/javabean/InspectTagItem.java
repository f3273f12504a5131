/*
 * Plain data for one tag row of an inspection item; Gson fills it from InspectBean's itemListJson,
 * and appendInspectTagView reads it. There, status "2" selects the red time style, a null or empty
 * icon URL hides the icon, and a null message or time text renders as an empty string.
 */
package com.evdalix.ekinglink.javabean;

public class InspectTagItem {
    private String status;
    private String tagName;
    private String iconUrl;
    private String timeText;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
