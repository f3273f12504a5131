/*
 * Plain option holder with a value string, an extra string and a Boolean enabled flag that may be
 * null.
 */
package com.evdalix.ekinglink.javabean;

public class OptionBean {

    private String value;
    private String extra;
    private Boolean enabled;



    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
