/*
 * Plain holder of three strings (title, subtitle and content), each with an unchecked getter and
 * setter, so any may be null until set.
 */
package com.evdalix.ekinglink.javabean;

public class TitledItem {
    private String title;
    private String subtitle;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
