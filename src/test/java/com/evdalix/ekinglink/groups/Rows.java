package com.evdalix.ekinglink.groups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/** The user's hands on list rows that may lie below the screen's edge: scroll there, then tap. */
final class Rows {
    private Rows() {
    }

    /** The position of the first row of the list that shows text, or -1. */
    static int find(AbsListView list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the row that shows text onto the screen and taps it. */
    static void tap(AbsListView list, String text) {
        tap(list, text, false);
    }

    private static void tap(AbsListView list, String text, boolean inside) {
        int i = find(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        if (row == null || !contains(row, text)) {
            throw new AssertionError("row " + i + " (" + text + ") is not on screen");
        }
        for (View v = inside ? innermost(row, text) : null; v != null && v != list; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        if (row.hasOnClickListeners()) {
            row.performClick(); // rows that listen to taps themselves
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
    }

    /** Scrolls the row that shows text onto the screen and taps the text itself (rows whose parts listen to taps). */
    static void tapInside(AbsListView list, String text) {
        tap(list, text, true);
    }

    /** Touches a view (down and up), as a finger does on a text box. */
    static void touch(View v) {
        com.evdalix.ekinglink.host.AppHost.apart();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static View innermost(View v, String text) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View in = innermost(((ViewGroup) v).getChildAt(i), text);
                if (in != null) {
                    return in;
                }
            }
        }
        return v instanceof TextView && ((TextView) v).getText().toString().contains(text) ? v : null;
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
