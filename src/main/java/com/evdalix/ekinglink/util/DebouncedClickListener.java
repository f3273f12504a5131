package com.evdalix.ekinglink.util;

import android.view.View;

/**
 * Click listener that ignores a click coming within 1 s of the one it last passed on, so a double
 * tap does not start the same action twice.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000L;
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
