/*
 * Keeps a clock anchored to the Date header of an HTTP response: the server time and the device's
 * elapsed-realtime reading at that moment form a base, and getCurrentTime adds the time elapsed
 * since. requestTime starts one background fetch and queues callbacks while it runs; after the
 * first fetch finishes, successful or not, later requests are answered at once unless restart is
 * passed.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.os.SystemClock;

import com.evdalix.android.ekingutils.TraceLog;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeSyncManager {
    private static TimeSyncManager instance;

    private AtomicBoolean synced = new AtomicBoolean(false);
    private AtomicBoolean syncing = new AtomicBoolean(false);

    private List<Callback> pendingCallbacks = new CopyOnWriteArrayList<Callback>();

    /**
     * Before any sync the base is the device clock at construction, so getCurrentTime equals
     * device time until a fetch completes.
     */
    private long baseElapsed = SystemClock.elapsedRealtime();

    private long baseTime = System.currentTimeMillis();

    public static TimeSyncManager getInstance() {
        if (instance == null) {
            instance = new TimeSyncManager();
        }
        return instance;
    }

    private TimeSyncManager() {
    }

    public void requestTime(String timeServer, Callback callback) {
        requestTimeOrQueue(false, timeServer, callback);
    }

    public void requestTimeOrQueue(boolean restart, String timeServer, Callback callback) {
        // restart=true skips both shortcuts and starts a new fetch even while one is running.
        if (!restart && synced.get()) {
            if (callback != null) {
                callback.onSynced();
            }
            return;
        }
        if (!restart && syncing.get()) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
        } else {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            fetchNetworkTime(timeServer);
        }
    }

    private void fetchNetworkTime(final String url) {
        syncing.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL timeUrl = new URL(url);
                    URLConnection con = timeUrl.openConnection();
                    con.setConnectTimeout(5000);
                    con.connect(); // 尝试连接
                    // getDate returns 0 when the response has no Date header; the device clock is
                    // used in that case.
                    long serverDate = con.getDate();
                    baseElapsed = SystemClock.elapsedRealtime();
                    baseTime = serverDate != 0 ? serverDate : System.currentTimeMillis();
                    Date date = new Date(baseTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    TraceLog.debug(sdf.format(date));

                    syncing.set(false);
                    synced.set(true);
                    for (Callback cb : pendingCallbacks) {
                        cb.onSynced();
                    }
                    pendingCallbacks.clear();
                } catch (Exception e) {
                    // A failed fetch also marks the clock synced, on device time, and still runs
                    // the queued callbacks, so waiting callers are released either way.
                    TraceLog.error("time set problem");
                    baseElapsed = SystemClock.elapsedRealtime();
                    baseTime = System.currentTimeMillis();

                    syncing.set(false);
                    synced.set(true);
                    for (Callback cb : pendingCallbacks) {
                        cb.onSynced();
                    }
                    pendingCallbacks.clear();
                }
            }
        }).start();
    }

    /**
     * Elapsed realtime is unaffected by changes to the wall clock; for a base of 1,000,000 ms set
     * 5,000 ms ago this returns 1,005,000.
     */
    public long getCurrentTime() {
        return baseTime + (SystemClock.elapsedRealtime() - baseElapsed);
    }

    public interface Callback {
        public void onSynced();
    }
}
