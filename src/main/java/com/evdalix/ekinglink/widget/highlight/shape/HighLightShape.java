package com.evdalix.ekinglink.widget.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evdalix.ekinglink.widget.highlight.HighLight;

/**
 * The hole cut for a highlighted view: its bounds as a rounded rectangle (corner radius in px).
 */
public class HighLightShape {

    protected final float radius;

    public HighLightShape() {
        this(6f);
    }

    public HighLightShape(float radius) {
        this.radius = radius;
    }

    /** Paints the opaque hole into the bitmap the overlay cuts out of its mask. */
    public void draw(Bitmap bitmap, HighLight.HighLightInfo info) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(getShapeRect(info.rectF), radius, radius, paint);
    }

    protected RectF getShapeRect(RectF viewRect) {
        return viewRect;
    }
}
