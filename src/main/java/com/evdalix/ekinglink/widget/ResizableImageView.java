/*
 * Makes an ImageView whose drawable is wider than the available width measure to that width and a
 * proportional height; otherwise ImageView measures normally.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片宽度超过可用宽度时按比例缩小的ImageView
 */
public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (null != d) {
            int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
            int width = d.getIntrinsicWidth();
            if (width > widthSize) {// 图片宽度大于控件宽度时缩放图片到控件大小，这样可以避免图片显示被裁剪的情况
                int height = d.getIntrinsicHeight();
                // Keeps the aspect ratio with integer division; example: a 1000x500 image given
                // 400 px measures 400x200. width is positive here because it exceeds widthSize.
                int finalHeight = (height * widthSize) / width;
                setMeasuredDimension(widthSize, finalHeight);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
