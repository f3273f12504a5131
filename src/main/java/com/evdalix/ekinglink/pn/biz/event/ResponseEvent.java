/*
 * A response notice, always tagged "EVENT_RESPONSE", that carries a name, an optional value and a
 * map of extra parameters. ofName marks it simple with a null value, while ofValue marks it not
 * simple and keeps the value.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.tools.Flux;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：响应事件</p>
 */

public class ResponseEvent implements Flux.Tagged {
    @Override
    public String getTag() {
        return "EVENT_RESPONSE";
    }

    protected final String name;
    protected final boolean simple;
    protected final String value;

    /**
     * A fresh HashMap for each event, so parameters are never shared between events; null values
     * are allowed.
     */
    private final Map params;

    public static ResponseEvent ofName(String name) {
        return new ResponseEvent(name, true, null);
    }

    public static ResponseEvent ofValue(String name, String value) {
        return new ResponseEvent(name, false, value);
    }

    private ResponseEvent(String name, boolean simple, String value) {
        super();
        this.name = name;
        this.simple = simple;
        this.value = value;
        params = new HashMap();
    }

    public String getName() {
        return name;
    }

    public boolean getSimple() {
        return simple;
    }

    public String getValue() {
        return value;
    }

    public ResponseEvent putParam(String key, Object value) {
        // A null or empty key is rejected, and a repeated key replaces the earlier value;
        // returning this lets calls be chained.
        if(key == null || key.length() == 0) throw new IllegalArgumentException("Parameter key CANNOT be null or empty");
        params.put(key, value);
        return this;
    }

    public <T> T getParam(String key) {
        // The cast is unchecked: a missing key gives null, and a value of the wrong type fails
        // with ClassCastException only where the caller uses the result as T.
        return (T) params.get(key);
    }
}
