/*
 * Feature switch whose flag is set by callers and ignored on TV devices.
 */
package com.evdalix.ekinglink.session;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.DeviceFlags;

/**
 * 功能开关状态
 */
public class SwitchState {
    private static SwitchState instance;

    private boolean enabled = false;

    public static SwitchState getInstance() {
        if (instance == null) {
            instance = new SwitchState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        // On a TV device this returns true even when the flag is false.
        if (DeviceFlags.isTv(MainApplication.getInstance())) {
            return true;
        }
        return enabled;
    }
}
