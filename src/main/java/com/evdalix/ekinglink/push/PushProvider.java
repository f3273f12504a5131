/*
 * Push backend contract: init with the application, connect from an activity, then release.
 */
package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

public interface PushProvider {
    public void init(Application app);
    public void connect(Activity activity);
    public void release();
}
