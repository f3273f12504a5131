/*
 * Draws a round record button in a square view and turns touches on it into press events.
 * onMeasure makes the view a square of its smaller side. onDraw paints the button, a lighter ring
 * that grows from the button edge to the view edge as progress rises, and a scaled microphone
 * icon. onTouch follows a press that starts inside the button and reports edge crossings and the
 * press's end to the RecordListener.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;

/**
 * Square record button: a central circle with a microphone icon and a
 * surrounding circle that grows with the progress.
 */

public class SquareWaveRecordView extends View implements View.OnTouchListener {

    private int accentColor;                //colorAccent
    private int lightColor;
    /**
     * Button radius as a fraction of half the view width; onDraw and isInsideCircle both use it,
     * so the hit area matches the drawn circle.
     */
    private final float radiusRatio = 0.4f;
    private Drawable micIcon = null;
    private Paint accentPaint;
    private Paint lightPaint;

    private int progress = 0;
    private int maxProgress = 100;

    private float touchX = 0;
    private float touchY = 0;
    /**
     * True while a press is in progress; move, up and cancel events are handled only while it is
     * set.
     */
    private boolean touchMode = false;

    private RecordListener listener;
    /**
     * While true, onTouch returns false for every event, so no listener calls happen.
     */
    private boolean locked = false;


    public SquareWaveRecordView(Context context) {
        super(context);
        initView(context);
    }

    public SquareWaveRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        accentColor = context.getResources().getColor(R.color.colorAccent);
        lightColor = context.getResources().getColor(R.color.colorControlActivated_light);
        micIcon = BitmapUtils.getDrawableSafe(context, R.drawable.icon_voice_mike);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setFilterBitmap(true);
        accentPaint.setDither(true);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setStrokeWidth(0);
        accentPaint.setColor(this.accentColor);

        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setFilterBitmap(true);
        lightPaint.setDither(true);
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setStrokeWidth(0);
        lightPaint.setColor(this.lightColor);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        if (w > 0) {
            // Example: width 200 gives center 100 and radius 40; progress 50 of 100 gives a ring
            // radius of 40 + 60 * 50 / 100 = 70, and progress at max reaches the view edge.
            int center = (int) (w / 2);
            int radius = (int) (center * radiusRatio);
            if (progress > 0) {
                // maxProgress must be nonzero whenever progress is positive, since integer
                // division by zero throws; progress above max pushes the ring past the edge.
                int lightRadius = radius + ((center - radius) * progress / maxProgress);
                canvas.drawCircle((float) center, (float) center, (float) lightRadius, lightPaint);
            }
            canvas.drawCircle((float) center, (float) center, (float) radius, accentPaint);

            if (micIcon != null) {
                // The icon is scaled to fit four fifths of the button radius, keeping its aspect
                // ratio: with radius 40, a 48 by 24 icon becomes 32 by 16 and is placed at 84, 92.
                int size = radius * 4 / 5;
                int iconWidth = micIcon.getIntrinsicWidth();
                int iconHeight = micIcon.getIntrinsicHeight();
                if (iconWidth > iconHeight) {
                    iconHeight = iconHeight * size / iconWidth;
                    iconWidth = size;
                } else if (iconWidth < iconHeight) {
                    iconWidth = iconWidth * size / iconHeight;
                    iconHeight = size;
                } else {
                    if (iconWidth != size) {
                        iconHeight = iconWidth = size;
                    }
                }
                int left = center - (iconWidth / 2);
                int top = center - (iconHeight / 2);
                micIcon.setBounds(left, top, left + iconWidth, top + iconHeight);
                micIcon.draw(canvas);
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        if (w != 0) {
            // Uses the smaller side, so 300 by 200 becomes 200 by 200; a zero width keeps the
            // parent's measurement.
            if (h > w) {
                this.setMeasuredDimension(w, w);
            } else {
                this.setMeasuredDimension(h, h);
            }
        }
    }

    public RecordListener getListener() {
        return listener;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Setting this true from outside makes later move and up events be handled as part of a press.
     */
    public void setTouchMode(boolean checked) {
        if (checked != touchMode) {
            touchMode = checked;
        }
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (locked) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                if (isInsideCircle(touchX, touchY)) {
                    touchMode = true;
                    if (listener != null)
                        listener.onPressStart();
                    // Consuming the down event lets the view receive the rest of the gesture; a
                    // down outside the circle returns false, so that gesture is ignored.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode) {
                    // Callbacks fire only on transitions; staying inside or outside across moves
                    // calls nothing.
                    boolean lastState = isInsideCircle(touchX, touchY);
                    touchX = event.getX();
                    touchY = event.getY();
                    if (isInsideCircle(touchX, touchY)) {
                        if (!lastState) {
                            if (listener != null)
                                listener.onEnterArea();
                        }
                    } else {
                        if (lastState) {
                            if (listener != null)
                                listener.onLeaveArea();
                        }
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchMode) {
                    touchX = event.getX();
                    touchY = event.getY();
                    touchMode = false;
                    if (isInsideCircle(touchX, touchY)) {
                        if (listener != null)
                            listener.onRecordFinish();
                    } else if (!isInsideCircle(touchX, touchY)) {
                        if (listener != null)
                            listener.onRecordCancel();
                    }
                    return true;
                }
                break;

            // A cancelled gesture is treated like a release at its last reported position.
            case MotionEvent.ACTION_CANCEL:
                if (touchMode) {
                    touchX = event.getX();
                    touchY = event.getY();
                    touchMode = false;
                    if (isInsideCircle(touchX, touchY)) {
                        if (listener != null)
                            listener.onRecordFinish();
                    } else if (!isInsideCircle(touchX, touchY)) {
                        if (listener != null)
                            listener.onRecordCancel();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isInsideCircle(float x, float y) {
        int w = getWidth();
        if (w > 0) {
            // Both center coordinates come from the width, which relies on onMeasure having made
            // the view square; integer halving centers a 201 wide view at 100.
            float centerX = (float) (w / 2);
            float centerY = (float) (w / 2);
            float dx = x - centerX;
            float dy = y - centerY;
            double distance = Math.sqrt(dx * dx + dy * dy);
            int radius = (int) (centerX * radiusRatio);
            if (distance <= radius) return true;
        }
        return false;
    }

    /**
     * For one press the calls come as onPressStart, then alternating onLeaveArea and onEnterArea
     * as the touch crosses the circle edge, then onRecordFinish if it ends inside or
     * onRecordCancel if outside.
     */
    public interface RecordListener {

        void onPressStart();

        void onLeaveArea();

        void onEnterArea();

        void onRecordCancel();

        void onRecordFinish();

    }
}
