package com.evdalix.ekinglink.jsbridge;

import android.content.Intent;

/**
 * Intent Launcher
 */
public interface IntentLauncher {
    /**
     * Start the activity corresponding to this Intent.
     */
    void launchIntent(Intent intent, int code);
}
