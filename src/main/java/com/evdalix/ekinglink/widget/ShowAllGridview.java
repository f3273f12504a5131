/*
 * Makes a GridView that measures tall enough to lay out every row and handles no touches itself,
 * so it never scrolls internally.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ShowAllGridview extends GridView {
    public ShowAllGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowAllGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAllGridview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid take its full content height; the shift
        // keeps the value within the size bits a MeasureSpec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /*
     * 屏蔽手势事件
     * */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the grid's children, and the false from onTouchEvent
        // passes unconsumed events up to the parent.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
