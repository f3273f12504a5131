/*
 * Does nothing on init, connect or release. PushManager picks it when AppSettings matches neither
 * Huawei nor Xiaomi.
 */
package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

public class NoopPushProvider implements PushProvider{
    @Override
    public void init(Application application) {

    }

    @Override
    public void connect(Activity activity) {

    }

    @Override
    public void release() {

    }
}
