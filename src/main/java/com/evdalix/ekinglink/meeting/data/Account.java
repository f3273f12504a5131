/*
 * Adds a label string and a value string to the id and title inherited from NamedItem.
 */
package com.evdalix.ekinglink.meeting.data;

public class Account extends NamedItem {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
