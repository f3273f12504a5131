/*
 * Shows toasts from any thread through one process-wide helper. init must run before getInstance
 * returns anything but null, and it keeps the application context that showMessage uses. showToast
 * shows the toast at once on the main thread. Otherwise it hands the toast to the Activity's
 * runOnUiThread, or posts it to a Handler bound to the main Looper.
 */
package com.evdalix.android.ekingutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    /**
     * 在子线程显示Toast需要Handler, 从而获取到主线程的Looper
     */
    private Context context;
    /**
     * Bound to the main Looper when the helper is built, so posted toasts run on the UI thread
     * whichever thread calls showToast.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static ToastHelper instance;

    public static void init(Context context) {
        instance = new ToastHelper();
        // Each call replaces the instance, so the last context passed wins.
        instance.context = context.getApplicationContext();
    }

    public static ToastHelper getInstance() {
        return instance;
    }

    public void showMessage(String message) {
        // 默认时长short
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(final Context context, final String message, final int duration) {
        if (ThreadUtil.isMainThread()) {
            // 如果是主线程, 那么直接显示
            Toast.makeText(context, message, duration).show();
        } else {
            // 如果context本来就是Activity, 那么直接调用runOnUiThread
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, duration).show();
                    }
                });
                return;
            }
            // 如果不是Activity, 那么需要Handler, 从而获取到主线程的Looper
            try {
                // 通过Handler在主线程显示Toast
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, duration).show();
                    }
                });
            } catch (Exception e) {
                // post失败时直接显示
                Toast.makeText(context, message, duration).show();
            }
        }
    }
}
