/*
 * Mutable pair of a string key and its string content, both null until set.
 */
package com.evdalix.ekinglink.javabean;

public class KeyValueBean {


    private String key;
    private String content;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
