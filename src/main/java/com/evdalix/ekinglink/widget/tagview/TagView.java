package com.evdalix.ekinglink.widget.tagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One rounded tag of a {@link TagContainerLayout}. With the cross enabled it shows a "×" at its
 * right end; a tap there reports a cross click instead of a tag click.
 */
public class TagView extends View {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final String text;
    private OnTagClickListener listener;
    private boolean enableCross;
    private int tagTextColor = 0xFF333333;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float padH;
    private final float padV;
    private final float crossSize;
    private final GestureDetector detector;

    public TagView(Context context, String text) {
        super(context);
        this.text = text == null ? "" : text;
        float density = getResources().getDisplayMetrics().density;
        padH = 12 * density;
        padV = 6 * density;
        crossSize = 14 * density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(density);
        bgPaint.setColor(0xFFCCCCCC);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener == null) {
                    return true;
                }
                int position = getPosition();
                if (enableCross && e.getX() >= getWidth() - padH - crossSize) {
                    listener.onTagCrossClick(position);
                } else {
                    listener.onTagClick(position, TagView.this.text);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onTagLongClick(getPosition(), TagView.this.text);
                }
            }
        });
    }

    private int getPosition() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).indexOfChild(this) : -1;
    }

    public String getText() {
        return text;
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    void setEnableCross(boolean enableCross) {
        if (this.enableCross != enableCross) {
            this.enableCross = enableCross;
            requestLayout();
            invalidate();
        }
    }

    public void setTagTextColor(int color) {
        this.tagTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int width = (int) (textPaint.measureText(text) + padH * 2 + (enableCross ? crossSize + padV : 0));
        int height = (int) (fm.descent - fm.ascent + padV * 2);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
        canvas.drawRoundRect(rect, r, r, bgPaint);
        textPaint.setColor(tagTextColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.descent + fm.ascent) / 2f;
        canvas.drawText(text, padH, baseline, textPaint);
        if (enableCross) {
            float cx = getWidth() - padH - crossSize / 2f;
            float cy = getHeight() / 2f;
            float h = crossSize / 4f;
            canvas.drawLine(cx - h, cy - h, cx + h, cy + h, textPaint);
            canvas.drawLine(cx - h, cy + h, cx + h, cy - h, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
