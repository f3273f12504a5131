/*
 * Handler bound to the main looper, so posted runnables run on the UI thread.
 */
package com.evdalix.net.client;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler() {
        super(Looper.getMainLooper());
    }

}
