package com.evdalix.ekinglink.widget.keyboard.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evdalix.ekinglink.widget.keyboard.KeyboardStateListener;

/**
 * Watches the window's visible area to tell when the soft keyboard shows or hides, and how high
 * it is.
 */
public class KeyboardUtil {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean showing);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final KeyboardStateListener target,
                                                                  final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastShowing = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screenHeight = content.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                // Less than a quarter of the screen is a navigation bar or similar, not a keyboard.
                boolean showing = keyboardHeight > screenHeight / 4;
                if (showing) {
                    target.setPanelHeight(keyboardHeight);
                }
                if (showing != lastShowing) {
                    lastShowing = showing;
                    target.onKeyboardVisibilityChanged(showing);
                    if (listener != null) {
                        listener.onKeyboardShowing(showing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
