/*
 * Draws a tinted overlay across the whole view with transparent holes in the shape of the stored
 * circles and rounded rectangles. On each draw it refills an offscreen bitmap with the background
 * color, erases every shape from it with a CLEAR transfer mode, and then copies that bitmap onto
 * the view's canvas. Wherever a shape was erased, the bitmap is fully transparent, so the view
 * shows nothing of its own there.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseView extends View {


    private List<Circle> circles = new ArrayList<>();
    private List<RoundRect> roundRects = new ArrayList<>();

    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    private Paint backgroundPaint;

    /**
     * Zero means unset, and onDraw then uses a fixed default tint, so a fully transparent
     * background cannot be chosen through this field.
     */
    private int backgroundColor;
    private Paint clearPaint;
    private Paint bitmapPaint;
    private PorterDuffXfermode xfermode;

    public ShowcaseView(Context context) {
        super(context);
        initPaints();
    }

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        bitmapPaint = new Paint();
        clearPaint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    public void setBackground_color(int color) {
        backgroundColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is created at the size of the canvas and reused on later frames until that
        // size changes.
        if (bitmap == null || bitmap.getWidth() != canvas.getWidth() || bitmap.getHeight() != canvas.getHeight()) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // Clearing first removes the previous frame's pixels, including old holes, before the
        // background is painted again.
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(Color.parseColor("#88000000"));
        }
        bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), backgroundPaint);

        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        // With CLEAR, every shape drawn with this paint turns its pixels fully transparent,
        // whatever the paint's color.
        clearPaint.setXfermode(xfermode);
        for (Circle circleInfo : circles) {
            bitmapCanvas.drawCircle(circleInfo.centerX, circleInfo.centerY, circleInfo.radius, clearPaint);
        }
        for (RoundRect roundRectInfo : roundRects) {
            bitmapCanvas.drawRoundRect(roundRectInfo.bounds, roundRectInfo.radiusX, roundRectInfo.radiusY, clearPaint);
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    /**
     * Circle to cut out; the bitmap is the canvas's size, so its values are view pixel
     * coordinates.
     */
    public static class Circle {
        private float centerX;
        private float centerY;
        private float radius;
    }

    /**
     * Rounded rectangle to cut out; radiusX and radiusY are its corner radii.
     */
    public static class RoundRect {
        private RectF bounds;
        private float radiusX;
        private float radiusY;
    }
}
