/*
 * Methods to say whether a swipe direction is handled, to receive intercepted and ordinary touch
 * events, and to hear when swipes and drags start and end.
 */
package com.evdalix.ekinglink.widget;

import android.view.MotionEvent;

public interface SwipeCallback {

    boolean canHandle(int direction);

    boolean onInterceptTouch(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    void onSwipeStart(int direction);

    void onSwipeEnd(int direction);

    void onDragStart();

    void onDragEnd();
}
