package com.evdalix.ekinglink.jiaobiao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Source of a badge (unread count and "new" flag) shown on a module icon or a tab. Listeners hear
 * of every change through refreshView. Subclasses load their counts while attached and reload
 * them when they become visible.
 */
public abstract class BadgeProvider {

    public interface BadgeListener {
        void onChanged(BadgeProvider badge);
    }

    public String tag;
    private final List<BadgeListener> listeners = new ArrayList<BadgeListener>();

    public BadgeProvider(String tag) {
        this.tag = tag;
    }

    public void addListener(BadgeListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(BadgeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Tells every listener that this badge changed; item names what changed.
     */
    public void refreshView(Item item) {
        List<BadgeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<BadgeListener>(listeners);
        }
        for (BadgeListener listener : copy) {
            listener.onChanged(this);
        }
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void setVisible(boolean visible) {
    }

    public int getCount(Context context) {
        return 0;
    }

    public boolean hasNew(Context context) {
        return false;
    }
}
