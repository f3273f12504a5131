/*
 * Shows or hides the soft keyboard and throttles repeated actions by key. The throttle keeps a
 * single static map of last trigger times per key, shared by every caller in the process, so two
 * call sites that use the same key limit each other.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {
    private static HashMap<String, Long> lastTriggerTimes = new HashMap<>();

    /**
     * Hiding needs only the field's window token. Showing requests focus first and waits 30 ms on
     * a Timer thread before asking the input method; the task cancels its own Timer so that thread
     * ends after one run.
     */
    public static void setKeyboardHidden(final Context context, final EditText editText, boolean hidden) {
        if (hidden) {
            ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            editText.requestFocus();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 30L);
        }

    }

    public static void hideKeyboard(Activity activity) {
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

    }

    public static boolean shouldTrigger(String key, long interval) {
        return shouldTriggerForced(key, interval, false);
    }

    /**
     * Passes, and stores the current time, when forced or when at least interval ms lie between
     * now and the stored time. Example: interval 1000, stored 5000, now 5600 gives 600 < 1000, so
     * false; now 6200 gives true and stores 6200. An unknown key reads 0, so its first call
     * passes, and abs also blocks times earlier than the stored one.
     */
    public static boolean shouldTriggerForced(String key, long interval, boolean forced) {
        long currentStamp = System.currentTimeMillis();
        long lastStamp = getLastTriggerTime(key);
        if (!forced && Math.abs(currentStamp - lastStamp) < interval) {
            return false;
        } else {
            lastTriggerTimes.put(key, currentStamp);
            return true;
        }
    }

    /**
     * Same test with now shifted back by delayTime, and the shifted time is what gets stored; e.g.
     * a delayTime of 300 at 6200 compares and stores 5900.
     */
    public static boolean shouldTriggerAt(String key, long interval, long delayTime, boolean forced) {
        long currentStamp = System.currentTimeMillis() - delayTime;
        long lastStamp = getLastTriggerTime(key);
        if (!forced && Math.abs(currentStamp - lastStamp) < interval) {
            return false;
        } else {
            lastTriggerTimes.put(key, currentStamp);
            return true;
        }
    }

    private static long getLastTriggerTime(String key) {
        return lastTriggerTimes.containsKey(key) ? lastTriggerTimes.get(key) : 0L;
    }

}
