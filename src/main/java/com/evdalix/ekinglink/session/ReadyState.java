/*
 * Holds an enable flag and reports readiness only while that flag is set.
 */
package com.evdalix.ekinglink.session;

import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.dao.DatabaseManager;

public class ReadyState {
    private static ReadyState instance;

    private boolean enabled = false;

    public static ReadyState getInstance() {
        if (instance == null) {
            instance = new ReadyState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Checked on each call: true only when enabled, a DatabaseManager instance exists and
     * NetworkManager reports a login.
     */
    public boolean isReady() {
        if (enabled) {
            return DatabaseManager.hasInstance() && NetworkManager.isLoggedIn();
        } else {
            return false;
        }
    }
}
