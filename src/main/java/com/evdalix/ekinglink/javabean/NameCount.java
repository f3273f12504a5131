/*
 * Pairs a name with an integer count. A new instance has a null name and a count of 0, and it is
 * Serializable without an explicit serialVersionUID.
 */
package com.evdalix.ekinglink.javabean;

import java.io.Serializable;

/**
 * @Description 名称及其计数
 */

public class NameCount implements Serializable {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
