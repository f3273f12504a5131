/*
 * Wraps one string, and equality and hash depend only on that string. It starts as "", so two
 * fresh beans are equal; a null value is also handled, with null equal to null and hashing to 0.
 */
package com.evdalix.ekinglink.javabean;

public class ValueBean {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValueBean valueBean = (ValueBean) o;

        return value != null ? value.equals(valueBean.value) : valueBean.value == null;

    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
