// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by the registry), built on the support
// library's SwipeRefreshLayout (so a layout that other screens read as a SwipeRefreshLayout serves both): pulling
// down when the content is at its top starts a refresh (the spinner shown, the header told, OnRefreshListener
// called); pulling up when it is at its end starts a load-more (the footer told, OnLoadMoreListener called).
// finishRefresh()/finishLoadMore() end them. Header and footer views are kept, not laid out (the spinner shows).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private View contentView;
    // named in full: inside a SwipeRefreshLayout the simple name is SwipeRefreshLayout's own listener
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = false;
    private boolean manualLoadMore = false;
    private boolean loading;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean pullingUp;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        // the pull-down gesture of SwipeRefreshLayout starts a refresh
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    setRefreshing(false);
                    return;
                }
                startRefresh();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the spinner is the first child (added by SwipeRefreshLayout); the content is the one inflated after it
        if (getChildCount() > 0) {
            contentView = getChildAt(getChildCount() - 1);
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        refreshHeader = header;
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        refreshFooter = footer;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || !manualLoadMore;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (isRefreshing()) {
            setRefreshing(false);
            if (refreshHeader != null) {
                refreshHeader.onFinish(this, true);
            }
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            if (refreshFooter != null) {
                refreshFooter.onFinish(this, true);
            }
        }
        return this;
    }

    /** Starts a refresh as a pull-down would. */
    public boolean autoRefresh() {
        if (!isEnabled() || isRefreshing() || loading) {
            return false;
        }
        setRefreshing(true);
        startRefresh();
        return true;
    }

    private void startRefresh() {
        if (refreshHeader != null) {
            refreshHeader.onStartAnimator(this, 0, triggerDistance);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Starts a load-more as a pull-up would. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || isRefreshing() || loading) {
            return false;
        }
        loading = true;
        if (refreshFooter != null) {
            refreshFooter.onStartAnimator(this, 0, triggerDistance);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullingUp = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pullingUp && !loading && !isRefreshing()
                && enableLoadMore && contentView != null && ev.getY() - downY < -touchSlop
                && !contentView.canScrollVertically(1)) {
            pullingUp = true;
        }
        return pullingUp || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullingUp) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && downY - ev.getY() >= triggerDistance) {
                autoLoadMore();
            }
            pullingUp = false;
        }
        return true;
    }
}
