/*
 * Light-app message notifier that reuses MessageNotifier's show path but adds its own on/off flag.
 * A message is shown only when both the parent's shouldNotify and that flag pass; otherwise it
 * just runs the ring and vibrate check. Its notices use the "LightAppMsg" tag prefix and id 0x27.
 */
package com.im.notify;

import android.content.Context;

import com.evtavia.javabean.ImThread;

public class LightAppNotifier extends MessageNotifier {
    private static LightAppNotifier instance;
    private boolean enabled = true;

    public static LightAppNotifier getLightAppInstance() {
        if (instance == null) {
            instance = new LightAppNotifier();
        }
        return instance;
    }

    public boolean isLightAppEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void show(Context context, ImThread imThread) {
        if (shouldNotify()) {
            super.show(context, imThread);
        } else {
            startCheck();
        }
    }

    @Override
    public boolean shouldNotify() {
        return super.shouldNotify() && isLightAppEnabled();
    }

    @Override
    protected String getTypeKey() {
        return "LightAppMsg";
    }

    @Override
    public int getNotifyId() {
        return 0x27;
    }
}
