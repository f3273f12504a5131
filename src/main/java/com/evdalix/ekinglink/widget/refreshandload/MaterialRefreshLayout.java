package com.evdalix.ekinglink.widget.refreshandload;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child (list or recycler). Dragging down while the child is at its top
 * refreshes; dragging up while it is at its end loads more. A small progress bar shows at the top
 * or bottom until the caller calls finishRefresh / finishRefreshLoadMore.
 */
public class MaterialRefreshLayout extends FrameLayout {

    public enum RefreshMode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    private RefreshMode mode = RefreshMode.BOTH;
    private RefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    /** true: a page may be loaded even when the child's content does not fill the view. */
    private boolean loadNoFull = false;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (context.getResources().getDisplayMetrics().density * 64);
        int size = (int) (getResources().getDisplayMetrics().density * 32);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        addView(headerProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        addView(footerProgress, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setMode(RefreshMode mode) {
        this.mode = mode;
    }

    public void setMaterialRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public void finishRefresh() {
        refreshing = false;
        if (headerProgress != null) {
            headerProgress.setVisibility(GONE);
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        if (footerProgress != null) {
            footerProgress.setVisibility(GONE);
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerProgress && child != footerProgress) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullFromStart() {
        View target = getTarget();
        return target != null && (mode == RefreshMode.PULL_FROM_START || mode == RefreshMode.BOTH)
                && !ViewCompat.canScrollVertically(target, -1);
    }

    private boolean canPullFromEnd() {
        View target = getTarget();
        if (target == null || !(mode == RefreshMode.PULL_FROM_END || mode == RefreshMode.BOTH)
                || ViewCompat.canScrollVertically(target, 1)) {
            return false;
        }
        // Content that does not fill the view can not be scrolled either way.
        return loadNoFull || ViewCompat.canScrollVertically(target, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mode == RefreshMode.DISABLED || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullFromStart()) || (-dy > touchSlop && canPullFromEnd())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            dragging = false;
            if (dy > triggerDistance && canPullFromStart()) {
                startRefresh();
            } else if (-dy > triggerDistance && canPullFromEnd()) {
                startLoadMore();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerProgress.bringToFront();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        footerProgress.setVisibility(VISIBLE);
        footerProgress.bringToFront();
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }
}
