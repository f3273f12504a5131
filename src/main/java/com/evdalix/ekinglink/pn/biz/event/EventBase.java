/*
 * Base for the tagged events in this package: each carries an event name used as its Flux tag, an
 * action string, and either a list of items or a single item. The subclasses' factory methods
 * choose which of the two is filled and leave the other null.
 */
package com.evdalix.ekinglink.pn.biz.event;

import com.evdalix.ekinglink.pn.tools.Flux;

import java.util.List;

/**
 * <p>描述：事件基类，带事件名、动作以及实体列表或单个实体</p>
 */

public abstract class EventBase<T> implements Flux.Tagged{
    protected final String eventName;
    protected final String action;
    protected final List<T> items;
    protected final T item;

    protected EventBase(String eventName, String action, List<T> items, T item) {
        this.eventName = eventName;
        this.action = action;
        // Keeps the caller's list reference as is, so later changes to that list show through
        // getItems.
        this.items = items;
        this.item = item;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem() {
        return item;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String getTag() {
        // The tag is the event name, and several subclasses use the same names, such as
        // "EVENT_MORE", so the tag alone does not tell the event classes apart.
        return eventName;
    }

    @Override
    public String toString() {
        return this.getClass().getName() +
                "[EVENT]:" + eventName +
                "[ACTION]:" + action;
    }
}
