package com.evdalix.ekinglink.zjpt.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A cached GetZJPTKeyValue answer (xUtils table KeyValueEntry, key Key).
 */
@Table(name = "KeyValueEntry")
public class KeyValueEntry {
    @Column(name = "Key", isId = true, autoGen = false)
    private String key;

    @Column(name = "Value")
    private String value;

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
