/*
 * Formats the time from TimeSyncManager as an MMdd day key for StepCounter's day check and as a
 * full timestamp for StepManager's uploads, and forwards server time sync requests. The instance
 * holds no state of its own.
 */
package com.evdalix.ekinglink.steps.core;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeProvider {
    private static TimeProvider instance;

    public static TimeProvider getInstance() {
        if (instance == null) {
            instance = new TimeProvider();
        }
        return instance;
    }

    private TimeProvider() {
    }

    public static interface TimeSyncCallback {
        void onSynced();
    }

    /**
     * The sync is requested against the control URL even when callback is null; the null check
     * only skips the notification.
     */
    public void syncServerTime(final TimeSyncCallback callback) {
        TimeSyncManager.getInstance().requestTime(ServerConfig.getControlUrl(), new TimeSyncManager.Callback() {
            @Override
            public void onSynced() {
                if (callback != null) {
                    callback.onSynced();
                }
            }
        });
    }

    /**
     * Both formats read the time from TimeSyncManager, not from System.currentTimeMillis.
     */
    public String getDateKey() {
        long timeMs = TimeSyncManager.getInstance().getCurrentTime();
        // A new SimpleDateFormat per call means no formatter instance is shared between callers.
        Date date = new Date(timeMs);
        // MMdd has no year, so the key changes daily and is only compared for equality.
        String dateString = new SimpleDateFormat("MMdd").format(date);
        Logger2.debug(dateString);
        return dateString;
    }

    public String getDateTime() {
        long timeMs = TimeSyncManager.getInstance().getCurrentTime();
        Date date = new Date(timeMs);
        // HH gives a 24-hour clock, and every field is zero-padded, so the string always has the
        // same length.
        String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        Logger2.debug(dateString);
        return dateString;
    }

}
