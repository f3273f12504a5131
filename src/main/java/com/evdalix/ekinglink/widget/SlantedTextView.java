/*
 * Draws a text label on a colored band tilted 35 degrees across one corner of the view. Every
 * constructor calls initAttributes, which reads the XML attributes and builds both paints. On each
 * draw, computeTextLayout derives a text origin, a rotation pivot and an angle from the mode. The
 * canvas is then rotated about that pivot, the band is drawn through it, and the text is laid out
 * with StaticLayout and drawn at the origin.
 */
package com.evdalix.ekinglink.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evdalix.ekinglink.R;

public class SlantedTextView extends View {

    /**
     * Thickness of the band in pixels; half of it also offsets the layout box in
     * computeTextLayout.
     */
    private float slantSize = 60;
    /**
     * Defaults are raw pixels; values from XML arrive already converted to pixels by getDimension.
     */
    private float textSize = 16;
    /**
     * The default 0 is fully transparent, so the band is invisible unless a color is set.
     */
    private int backgroundColor = 0;
    private int textColor = Color.WHITE;
    private int textStyle = Typeface.NORMAL;

    private String text = "";
    /**
     * Selects the corner; 0 to 3 and 4 to 7 give the same layouts, see computeTextLayout.
     */
    private int mode = 0;

    private TextPaint textPaint;
    private Paint backgroundPaint;

    public SlantedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Loads style parameters from the AttributeSet
     */
    public void initAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.SlantedTextView);

        textSize = attributes.getDimension(R.styleable.SlantedTextView_slantedTextSize, textSize);
        textColor = attributes.getColor(R.styleable.SlantedTextView_slantedTextColor, textColor);
        textStyle = attributes.getInt(R.styleable.SlantedTextView_slantedTextStyle, textStyle);

        slantSize = attributes.getDimension(R.styleable.SlantedTextView_slantedLength, slantSize);

        backgroundColor = attributes.getColor(R.styleable.SlantedTextView_slantedBackgroundColor, backgroundColor);

        if (attributes.hasValue(R.styleable.SlantedTextView_slantedText)) {
            this.text = attributes.getString(R.styleable.SlantedTextView_slantedText);
        }
        if (attributes.hasValue(R.styleable.SlantedTextView_slantedMode)) {
            this.mode = attributes.getInt(R.styleable.SlantedTextView_slantedMode, 0);
        }

        attributes.recycle();

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.defaultFromStyle(textStyle));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // The available box is the canvas minus half the band thickness in each direction; that
        // half is added back as an offset for right and bottom corners.
        float[] xy = computeTextLayout(canvas, (int) (canvas.getWidth() - slantSize / 2), (int) (canvas.getHeight() - slantSize / 2));
        float x = xy[0];
        float y = xy[1];
        float rotateX = xy[2];
        float rotateY = xy[3];
        float rotate = xy[4];

        // The rotation stays in effect for both the band and the text; the save and restore below
        // only undo the translate.
        canvas.rotate(rotate, rotateX, rotateY);

        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) textPaint.measureText(text), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

        // Slanted band behind the text, slantSize thick, spanning the whole view along the rotation.
        float bandCenterY = y + staticLayout.getHeight() / 2f;
        // Extending each end by width plus height from the pivot keeps the band's ends outside the
        // view at any angle, for a pivot inside the view; a 200 by 200 view gives 400 pixels each
        // way.
        float reach = canvas.getWidth() + canvas.getHeight();
        canvas.drawRect(rotateX - reach, bandCenterY - slantSize / 2, rotateX + reach, bandCenterY + slantSize / 2, backgroundPaint);

        canvas.save();
        //设置文字显示开始点
        canvas.translate(x, y);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns text x, text y, pivot x, pivot y and the angle in degrees. Text is centered in a w
     * by h box shifted right by s for right corners and down by s for bottom corners, with the
     * pivot at the box center. Positive angles turn clockwise, so top right and bottom left use
     * 35. A mode outside 0 to 7 leaves all five at 0: no rotation, text at the origin.
     */
    private float[] computeTextLayout(Canvas canvas, int w, int h) {
        float[] xy = new float[5];
        int s = (int) (slantSize / 2);
        switch (mode) {
            case 0:
            case 4://top left
                Rect bounds0 = new Rect(0, 0, w, h);
                RectF textBounds0 = new RectF(bounds0);
                // right and bottom now hold the text's width and height, not edges, so the box
                // size below comes from the Rect's width() and height().
                textBounds0.right = textPaint.measureText(text, 0, text.length());
                textBounds0.bottom = textPaint.descent() - textPaint.ascent();
                textBounds0.left += (bounds0.width() - textBounds0.right) / 2.0f;
                textBounds0.top += (bounds0.height() - textBounds0.bottom) / 2.0f;

                xy[0] = textBounds0.left;
                // Subtracting the negative ascent moves y from the top of the text box down to its
                // baseline.
                xy[1] = textBounds0.top - textPaint.ascent();
                xy[2] = w / 2;
                xy[3] = h / 2;
                xy[4] = -35;
                break;

            case 1:
            case 5://top right
                // Example: a 200 by 200 canvas with slantSize 60 gives w = h = 170 and s = 30, so
                // the box spans x 30 to 200; text 70 pixels wide starts at 30 + (170 - 70) / 2 =
                // 80, centered on the pivot x of 115.
                Rect bounds1 = new Rect(s, 0, w + s, h);
                RectF textBounds1 = new RectF(bounds1);
                textBounds1.right = textPaint.measureText(text, 0, text.length());
                textBounds1.bottom = textPaint.descent() - textPaint.ascent();
                textBounds1.left += (bounds1.width() - textBounds1.right) / 2.0f;
                textBounds1.top += (bounds1.height() - textBounds1.bottom) / 2.0f;

                xy[0] = textBounds1.left;
                xy[1] = textBounds1.top - textPaint.ascent();
                xy[2] = w / 2 + s;
                xy[3] = h / 2;
                xy[4] = 35;

                break;

            case 2:
            case 6://bottom left
                Rect bounds2 = new Rect(0, s, w, h + s);
                RectF textBounds2 = new RectF(bounds2);
                textBounds2.right = textPaint.measureText(text, 0, text.length());
                textBounds2.bottom = textPaint.descent() - textPaint.ascent();
                textBounds2.left += (bounds2.width() - textBounds2.right) / 2.0f;
                textBounds2.top += (bounds2.height() - textBounds2.bottom) / 2.0f;

                xy[0] = textBounds2.left;
                xy[1] = textBounds2.top - textPaint.ascent();
                xy[2] = w / 2;
                xy[3] = h / 2 + s;
                xy[4] = 35;
                break;

            case 3:
            case 7://bottom right
                Rect bounds3 = new Rect(s, s, w + s, h + s);
                RectF textBounds3 = new RectF(bounds3);
                textBounds3.right = textPaint.measureText(text, 0, text.length());
                textBounds3.bottom = textPaint.descent() - textPaint.ascent();
                textBounds3.left += (bounds3.width() - textBounds3.right) / 2.0f;
                textBounds3.top += (bounds3.height() - textBounds3.bottom) / 2.0f;

                xy[0] = textBounds3.left;
                xy[1] = textBounds3.top - textPaint.ascent();
                xy[2] = w / 2 + s;
                xy[3] = h / 2 + s;
                xy[4] = -35;
                break;
        }
        return xy;
    }


    /**
     * Sets the label text for this view
     *
     * @param text the label string
     * @return this view
     */
    public SlantedTextView setText(String text) {
        this.text = text;
        // postInvalidate lets this be called from any thread; the new text appears on the next
        // draw.
        postInvalidate();
        return this;
    }

    /**
     * Returns the label text
     *
     * @return the current label text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the style (weight) for the label text (Typeface.NORMAL, Typeface.BOLD, etc)
     *
     * @param textStyle the text style
     * @return this view
     */
    public SlantedTextView setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        textPaint.setTypeface(Typeface.defaultFromStyle(this.textStyle));
        postInvalidate();
        return this;
    }

    public int getMode() {
        return mode;
    }
}
