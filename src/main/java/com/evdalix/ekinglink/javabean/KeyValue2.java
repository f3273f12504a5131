/*
 * Holds one string key and value. The constructor starts both as empty strings, so the getters
 * return "" until a value is set.
 */
package com.evdalix.ekinglink.javabean;

/**
 * 键值对
 */
public class KeyValue2 {

    private String key;
    private String value;

    public KeyValue2() {
        key = "";
        value = "";
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
