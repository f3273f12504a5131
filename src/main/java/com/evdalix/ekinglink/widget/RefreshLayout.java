/*
 * Adds load-more at the bottom of a ListView child to SwipeRefreshLayout. On the first layout that
 * finds a ListView as the first child, it becomes that list's scroll listener. dispatchTouchEvent
 * records the raw Y of the touch-down and of the latest move. On touch-up and on each list scroll,
 * it loads more when the last adapter item is visible, no load is running and the finger has moved
 * up by at least the touch slop. Loading shows a footer until the caller calls setLoading(false),
 * which also resets the recorded positions.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private boolean loading = false;
    private ListView listView;
    private OnLoadListener loadListener;
    private View footer;
    private int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Retried on every layout until a ListView is found as the first child.
        if (listView == null) {
            findListView();
        }
    }

    private void findListView() {
        int childs = getChildCount();
        if (childs > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                // Set the scrollListener
                listView.setOnScrollListener(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                if (shouldLoadMore()) {
                    loadMore();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                upY = (int) ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldLoadMore() {
        return isAtBottom() && !loading && isDraggedEnough();
    }

    // ListView might be null, or Adapter might be null
    private boolean isAtBottom() {
        if (listView != null && listView.getAdapter() != null) {
            return listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);
        }
        return false;
    }

    private int downY;
    private int upY;

    private boolean isDraggedEnough() {
        // downY minus upY is positive when the finger moves up; example: down at 900 and last move
        // at 860 give 40, enough whenever the slop is 40 px or less.
        return downY - upY >= touchSlop;
    }

    private void loadMore() {
        if (loadListener != null) {
            // The flag is set before onLoad, so scroll callbacks during the load cannot start
            // another one; without a listener nothing happens.
            setLoading(true);
            loadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            listView.addFooterView(footer);
        } else {
            listView.removeFooterView(footer);
            // Zeroing both makes the drag distance 0, so a scroll right after loading cannot start
            // another load until a new drag is recorded.
            downY = 0;
            upY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (shouldLoadMore()) { // For the situation of pulling up directly after entering
            loadMore();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
