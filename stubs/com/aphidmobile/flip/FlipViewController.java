// Stand-in for android-flip's FlipViewController (com.aphidmobile.flip, never published to a registry):
// a view that shows one item of an Adapter at a time and flips to the next/previous item on a
// vertical swipe (up = next), telling its ViewFlipListener the shown view and position.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private Adapter adapter;
    private ViewFlipListener onViewFlipListener;
    private int currentPosition;
    private View currentView;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPosition(currentPosition, false);
        }

        @Override
        public void onInvalidated() {
            showPosition(currentPosition, false);
        }
    };

    public FlipViewController(Context context) {
        this(context, null);
    }

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                return flipBy(velocityY < 0 ? 1 : -1);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPosition(initialPosition, false);
    }

    public void setOnViewFlipListener(ViewFlipListener listener) {
        this.onViewFlipListener = listener;
    }

    public void setSelection(int position) {
        showPosition(position, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private boolean flipBy(int delta) {
        if (adapter == null) {
            return false;
        }
        int target = currentPosition + delta;
        if (target < 0 || target >= adapter.getCount()) {
            return false;
        }
        showPosition(target, true);
        return true;
    }

    private void showPosition(int position, boolean flipped) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViews();
            currentView = null;
            currentPosition = 0;
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        View convertView = currentView;
        View view = adapter.getView(position, convertView, this);
        if (view != currentView) {
            removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        currentView = view;
        currentPosition = position;
        if (flipped && onViewFlipListener != null) {
            onViewFlipListener.onViewFlipped(view, position);
        }
    }
}
