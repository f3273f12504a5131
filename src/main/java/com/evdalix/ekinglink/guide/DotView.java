/*
 * Draws a page indicator as a row of short horizontal bars, one per page, with the bar at the
 * current index in the selected colour and the rest in the normal colour. setDotNum and
 * setCurrentId each schedule a redraw, and onMeasure fixes the width and height that drawDots uses
 * to centre the row.
 */
package com.evdalix.ekinglink.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description : 自定义View
 */

public class DotView extends View {
    /**
     * view宽度
     */
    private int width = 1000;
    /**
     * view高度
     */
    private int height = 30;
    /**
     * 底部圆点个数
     */
    private int dotNum = 0;
    /**
     * 当前选择ID
     */
    private int currentId = 0;
    /**
     * 指示条半长
     */
    private int dotRadius = 30;
    /**
     * 透明度
     */
    private float alphaScale = 1.0f;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 圆点选中颜色
     */
    private int selectedColor = Color.parseColor("#46C3FF");
    /**
     * 圆点默认颜色
     */
    private int normalColor = Color.parseColor("#E9F6FE");

    public DotView(Context context) {
        super(context);

        initPaint();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * The single Paint is shared by every bar; drawDots only changes its colour, so the 6 px
     * stroke sets the thickness of all bars.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (255f * alphaScale));
        paint.setColor(normalColor);
        paint.setStrokeWidth(6);
    }

    public void setDotNum(int dotNum) {
        this.dotNum = dotNum;

        // postInvalidate may be called from any thread and only schedules onDraw, so the new count
        // appears on the next frame.
        postInvalidate();
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * An index outside 0 to dotNum minus 1 leaves every bar in the normal colour, because drawDots
     * highlights only an exact match.
     */
    public void setCurrentId(int currentId) {
        this.currentId = currentId;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDots(canvas);
    }

    /**
     * 绘制指示条
     *
     * @param canvas 画板
     */
    private void drawDots(Canvas canvas) {
        // These values come from onMeasure, which must have run first. Each computed x below is
        // the centre of a bar that extends dotRadius on either side.
        int centralX = width / 2;
        int centralY = height / 2;

        int gap = 100;

        int leftCount = dotNum / 2;

        boolean evenNum = dotNum % 2 == 0;
        // With an even count the bars straddle the centre with 50 px offsets. For 4 bars and width
        // 1000, the centres are 350, 450, 550 and 650, so the row is symmetric about 500.
        if (evenNum) {
            for (int i = 0; i < dotNum; i++) {
                int left;
                if (i < leftCount) {
                    left = centralX - (leftCount - i - 1) * gap - 50;
                } else {
                    left = centralX + (i - leftCount) * gap + 50;
                }

                if (i == currentId) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }
                canvas.drawLine(left - dotRadius, centralY, left + dotRadius, centralY, paint);
            }

        } else {
            // With an odd count the middle bar sits on the centre. For 3 bars and width 1000,
            // leftCount is 1 and the centres are 400, 500 and 600.
            for (int i = 0; i < dotNum; i++) {
                int left;
                if (i < leftCount) {
                    left = centralX - (leftCount - i) * gap;
                } else {
                    left = centralX + (i - leftCount) * gap;
                }

                if (i == currentId) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }

                canvas.drawLine(left - dotRadius, centralY, left + dotRadius, centralY, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Under UNSPECIFIED or AT_MOST the view forces 1000 by 30 px and rewrites the spec as
        // EXACTLY, so super.onMeasure records those sizes. An EXACTLY spec is used as given.
        if (specModeWidth == MeasureSpec.UNSPECIFIED || specModeWidth == MeasureSpec.AT_MOST) {
            width = 1000;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            width = specSizeWidth;
        }

        if (specModeHeight == MeasureSpec.UNSPECIFIED || specModeHeight == MeasureSpec.AT_MOST) {
            height = 30;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            height = specSizeHeight;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
