/*
 * A plain pair of key and value strings that can be stored as a Transferable element, for example
 * in a CollectionItem's item list.
 */
package com.im.javabean.message;

public class KeyValueItem implements Transferable{
    private String key;
    private String value;

    public KeyValueItem() {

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
