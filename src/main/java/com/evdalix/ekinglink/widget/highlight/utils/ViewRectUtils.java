package com.evdalix.ekinglink.widget.highlight.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Geometry helpers for locating a view inside one of its ancestors.
 */
public class ViewRectUtils {
    /**
     * Returns the rect of the given view relative to the given parent view.
     * @param parent parent view
     * @param child given view
     * @return A rect representing the position of child inside parent
     */
    public static Rect getRectRelativeTo(View parent, View child) {
        if (child == null || parent == null)
            throw new IllegalArgumentException("parent and child can not be null .");

        View decorView = null;
        Context context = child.getContext();
        if (context instanceof Activity) decorView = ((Activity) context).getWindow().getDecorView();
        Rect result = new Rect();
        Rect rect = new Rect();
        // When child is parent, the result is its hit rect inside its own parent, not a rect at
        // the origin.
        if (child == parent) { //get relative to it's parent
            child.getHitRect(result);
            return result;
        }
        View tmp = child;
        // Adds up each hit rect offset while climbing until parent or the window's decor view;
        // e.g. child at (10,20) inside a view at (5,5) gives left 15, top 25.
        while (tmp != decorView && tmp != parent) {
            tmp.getHitRect(rect);
            if (!tmp.getClass().equals("NoSaveStateFrameLayout")) {
                result.left += rect.left;
                result.top += rect.top;
            }
            tmp = (View) tmp.getParent();
        }
        // Width and height come from the measured size, so call only after measuring.
        result.right = result.left + child.getMeasuredWidth();
        result.bottom = result.top + child.getMeasuredHeight();
        return result;
    }
}
