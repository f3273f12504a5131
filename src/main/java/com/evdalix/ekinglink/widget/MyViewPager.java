/*
 * Makes a ViewPager whose paging can be switched off and whose touch handling can be vetoed per
 * event. onInterceptTouchEvent and onTouchEvent both return false when scrolling is disabled, then
 * when the optional IgnoreEventListener says to ignore the event, and only otherwise defer to
 * ViewPager. scrollTo is dropped while scrolling is disabled, which also blocks programmatic page
 * offsets.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private boolean scrollEnabled = true;
    private IgnoreEventListener ignoreEventListener;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            // Not intercepting leaves the whole gesture to the child views.
            return false;
        }

        if (ignoreEventListener != null) {
            if (ignoreEventListener.shouldIgnore(ev)) { // 特定组件的触摸事件不能向下传递
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (ignoreEventListener != null) {
            if (ignoreEventListener.shouldIgnore(ev)) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // 当Scrollable为true时才允许普通的scroll操作
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollble(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public IgnoreEventListener getIgnoreEventListener() {
        return ignoreEventListener;
    }

    public void setIgnoreEventListener(IgnoreEventListener ignoreEventListener) {
        this.ignoreEventListener = ignoreEventListener;
    }

    /**
     * Consulted on every intercept and touch event while scrolling is enabled; returning true
     * makes the pager neither intercept nor consume that event.
     */
    public interface IgnoreEventListener {
        boolean shouldIgnore(MotionEvent ev);
    }
}
