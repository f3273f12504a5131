/*
 * Minimal list wrapper that puts each new item at the front, so getItems() yields the most
 * recently added item first.
 */
package com.im.listener;

import java.util.ArrayList;
import java.util.List;

public class RecentList<T> {

    private List<T> items;

    public RecentList() {
        items = new ArrayList<>();
    }

    public void addFirst(T item) {
        if (items != null) {
            items.add(0, item);
        }
    }

    public void remove(T item) {
        if (items != null && items.size() > 0 && items.contains(item)) {
            items.remove(item);
        }
    }

    /**
     * Returns the live list, so changes made through it reach this object.
     */
    public List<T> getItems() {
        return items;
    }
}
