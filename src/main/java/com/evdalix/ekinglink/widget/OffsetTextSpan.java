/*
 * Replacement span that reports its width as the measured text width and draws the text shifted by
 * offsetX and offsetY. Both offsets are private, start at zero and have no setter. The font
 * metrics argument is left untouched.
 */
package com.evdalix.ekinglink.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class OffsetTextSpan extends ReplacementSpan {
    private float offsetX = 0f;
    private float offsetY = 0f;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + offsetX, y + offsetY, paint);
    }
}
