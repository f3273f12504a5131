/*
 * Text view whose measured height is capped at its measured width, so it comes out square or
 * wider, never taller.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(
            Context context) {
        super(context);
    }

    public SquareTextView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = getMeasuredWidth();
        int childHeight = getMeasuredHeight();
        // Only a height above the width changes: 100 by 140 becomes 100 by 100, 100 by 40 stays,
        // and a zero width leaves the measurement as is.
        if (childWidth != 0) {
            if (childHeight > childWidth) {
                this.setMeasuredDimension(childWidth, childWidth);
            }
        }
    }
}
