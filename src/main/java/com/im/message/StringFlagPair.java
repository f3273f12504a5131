/*
 * Immutable pair of a text value and a boolean flag, both set once in the constructor and read
 * through getters.
 */
package com.im.message;

/**
 * @描述 字符串和标记对
 */

public class StringFlagPair {

    private String text;
    private boolean flag;

    public StringFlagPair(String text, boolean flag){
        this.text = text;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public boolean isFlagged() {
        return flag;
    }
}
