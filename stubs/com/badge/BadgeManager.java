// Stand-in for the launcher badge library com.badge (private, not served by any registry):
// keeps the unread count shown on the launcher icon, puts it on notifications (Notification.number)
// and announces it with the common BADGE_COUNT_UPDATE broadcast that launchers read.
package com.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();

    private Context context;
    private volatile int count;
    private volatile boolean showing;

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        count = 0;
    }

    public boolean isInitialized() {
        return context != null;
    }

    /** The stand-in launcher supports badges. */
    public boolean isBadgeEnabled() {
        return true;
    }

    /** True while a badge update is being applied. */
    public boolean isShowing() {
        return showing;
    }

    /** Shows the number on the launcher icon. */
    public void showNumber(Context context, int number) {
        showing = true;
        try {
            count = Math.max(0, number);
            broadcast(context, count);
        } finally {
            showing = false;
        }
    }

    /** Shows the plain icon (no number). */
    public void show(Context context) {
        showNumber(context, 0);
    }

    /** Puts the count on a notification about to be posted. */
    public void applyBadge(int number, Notification notification) {
        count = Math.max(0, number);
        if (notification != null) {
            notification.number = count;
        }
    }

    /** The count now shown (for the host and tests). */
    public int getCount() {
        return count;
    }

    private void broadcast(Context ctx, int number) {
        Context c = ctx != null ? ctx : context;
        if (c == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", c.getPackageName());
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        c.sendBroadcast(intent);
    }
}
