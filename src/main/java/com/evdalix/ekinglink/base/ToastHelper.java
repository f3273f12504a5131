package com.evdalix.ekinglink.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide toasts. init() is called once from the Application with a main-thread Handler, so
 * toasts can be shown from any thread. Keyed toasts stay up for a given time and can be
 * cancelled by key before that time is over.
 */
public class ToastHelper {

    private static ToastHelper instance;

    private final Context context;
    private final Handler handler;
    private final Map<String, Toast> keyedToasts = new HashMap<>();
    private final Map<String, Runnable> keyedEnds = new HashMap<>();

    private ToastHelper(Context context, Handler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static void init(Context context, Handler handler) {
        instance = new ToastHelper(context, handler);
    }

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void show(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public void showToast(String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void showMessage(String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(final Context context, final String message, final int duration) {
        runOnMain(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    /**
     * A toast at the given Gravity (e.g. Gravity.TOP) of the screen.
     */
    public static void showToast(final Context context, final String message, final int duration, final int gravity) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, duration);
                toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, gravity == Gravity.TOP ? 100 : 0);
                toast.show();
            }
        };
        if (AppSettings.isMainThread()) {
            r.run();
        } else if (instance != null) {
            instance.handler.post(r);
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Shows message under key, shown again until durationMs have passed; then onEnd runs. A
     * second call with the same key replaces the first.
     */
    public void show(final String key, final String message, final long durationMs, final Runnable onEnd) {
        runOnMain(context, new Runnable() {
            @Override
            public void run() {
                cancelNow(key);
                final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                keyedToasts.put(key, toast);
                toast.show();
                final long end = System.currentTimeMillis() + durationMs;
                Runnable tick = new Runnable() {
                    @Override
                    public void run() {
                        if (keyedEnds.get(key) != this) {
                            return;
                        }
                        if (System.currentTimeMillis() >= end) {
                            keyedEnds.remove(key);
                            Toast t = keyedToasts.remove(key);
                            if (t != null) {
                                t.cancel();
                            }
                            if (onEnd != null) {
                                onEnd.run();
                            }
                        } else {
                            toast.show();
                            handler.postDelayed(this, Math.min(3500L, end - System.currentTimeMillis()));
                        }
                    }
                };
                keyedEnds.put(key, tick);
                handler.postDelayed(tick, Math.min(3500L, durationMs));
            }
        });
    }

    /**
     * Hides the toast shown under key; its end action does not run.
     */
    public void cancel(final String key) {
        runOnMain(context, new Runnable() {
            @Override
            public void run() {
                cancelNow(key);
            }
        });
    }

    private void cancelNow(String key) {
        Runnable tick = keyedEnds.remove(key);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        Toast toast = keyedToasts.remove(key);
        if (toast != null) {
            toast.cancel();
        }
    }

    private void runOnMain(Context context, Runnable r) {
        if (AppSettings.isMainThread()) {
            r.run();
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(r);
        } else {
            handler.post(r);
        }
    }
}
