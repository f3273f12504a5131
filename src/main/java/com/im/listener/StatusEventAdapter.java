/*
 * Empty per-account add, remove and update callbacks for subclasses to override.
 */
package com.im.listener;

public abstract class StatusEventAdapter {

    public void onAdded(String userAccount) {
    }

    public void onRemoved(String userAccount) {
    }

    public void onUpdated(String userAccount) {
    }

}
