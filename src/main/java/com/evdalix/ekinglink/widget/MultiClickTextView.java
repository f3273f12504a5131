/*
 * Makes the view register itself with the base TextView whenever a click listener is set, and pass
 * each click on to the caller's listener unless a one-shot skip flag is set. onTouchEvent sets a
 * touching flag only while the base class handles the event.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MultiClickTextView extends TextView implements View.OnClickListener {

    private boolean ignoreNextClick;
    /**
     * setOnClickListener stores the caller's listener here and registers this view in its place.
     * With a null argument this view is still registered, but onClick then forwards nothing.
     */
    private View.OnClickListener clickListener;
    private boolean touching;

    public MultiClickTextView(Context context) {
        super(context);
    }

    public MultiClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base TextView hands the touch to the movement method, so link spans react once.
        touching = true;
        boolean onTouchEvent = super.onTouchEvent(event);
        touching = false;
        return onTouchEvent;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before returning, so it swallows exactly one click.
        if (ignoreNextClick) {
            ignoreNextClick = false;
            return;
        }
        if (clickListener != null) clickListener.onClick(v);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(this);
    }
}
