/*
 * Clears the app's notices in one call and holds two Bundles, extras and savedState, that other
 * code sets and reads. cancelAll removes the untagged id-0 notice, then asks the message,
 * document, calendar, light-app and public-number notifiers to clear what they track.
 */
package com.im.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.im.cache.ImConfig;

/**
 * 消息提示管理器
 */
public class NotifyManager {

    private static NotifyManager instance;

    public static NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    private Bundle extras = null;

    private Bundle savedState = null;

    /**
     * Id 0 with no tag is cancelled on its own here, apart from the notifiers' own ids.
     */
    private void cancelMainNotice() {
        NotificationManager notificationManager = (NotificationManager) ImConfig.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
    }

    /**
     * All cancels share one try block, so an exception from one notifier stops the ones after it.
     * The error is printed and not rethrown.
     */
    public final void cancelAll(){
        try {
            cancelMainNotice();
            MessageNotifier.getInstance().cancelAll();
            DocNotifier.getInstance().cancelAll();
            CalendarNotifier.getInstance().cancelAll();
            LightAppNotifier.getLightAppInstance().cancelAll();
            PublicNumberNotifier.getPublicNumberInstance().cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }
}
