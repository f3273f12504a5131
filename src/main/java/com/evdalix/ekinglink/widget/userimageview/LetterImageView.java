/*
 * Extends the round image view so that it draws up to two characters on a coloured circle whenever
 * no drawable is set and the text is not empty. The text, its colour and its sp size come from XML
 * attributes or setters. The circle's colour is chosen by hashing colorText, or text when
 * colorText is empty, into a colour array resource. onDraw runs the parent's drawing first, then
 * paints the circle and the centred letters. The letters come from getInitials, which keeps only
 * ASCII letters, digits and CJK characters.
 */
package com.evdalix.ekinglink.widget.userimageview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;

/**
 * 安卓首字母头像
 */
public class LetterImageView extends RoundImageView {

    private String text; //显示的内容
    private int textColor = Color.WHITE; //显示的内容的颜色
    private Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL); //字体
    /**
     * Kept in sp and converted to pixels again on every draw in drawLetters.
     */
    private float textSize = 14; //字体大小 单位sp
    private Paint circlePaint;
    private Paint textPaint;
    private Context context;

    /**
     * Key for the background colour only; when empty, drawCircleBackground falls back to text.
     */
    private String colorText; //用于显示背景颜色的内容

    public LetterImageView(Context context) {
        this(context, null);
    }

    public LetterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LetterImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialLetterIcon, defStyleAttr, 0);
            text = attributes.getString(R.styleable.MaterialLetterIcon_mli_letter);
            textColor = attributes.getColor(R.styleable.MaterialLetterIcon_mli_letter_color, textColor);
            // Read as an integer attribute, defaulting to 14.
            textSize = attributes.getInt(R.styleable.MaterialLetterIcon_mli_letter_size, Float.valueOf(textSize).intValue());
            attributes.recycle();
            // Makes the background key follow the XML letter until setColorText is called.
            setColorText(text);
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setLinearText(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(DensityUtil2.spToPx(this.context, textSize));
        textPaint.setTypeface(typeface);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (this.colorFilter == cf) {
            return;
        }
        // circlePaint is null until init runs, which happens only after the parent constructor
        // returns.
        if(this.circlePaint != null)
            circlePaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }


    public void setText(String text) {
        this.text = text;
        // Also overwrites colorText, so a separate colour key has to be set again after each
        // setText.
        setColorText(this.text);
        invalidate();
    }

    public String getColorText() {
        return colorText;
    }

    public void setColorText(String colorText) {
        this.colorText = colorText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // textPaint is null before init has run; any exception is caught and printed instead of
        // propagating.
        try {
            this.textPaint.setColor(this.textColor);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        try {
            // No invalidate here; drawLetters applies the size again at the next draw anyway.
            this.textPaint.setTextSize(DensityUtil2.spToPx(context, this.textSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null) {
            // Redraws so the letter fallback appears once the image is cleared.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        // The parent draws nothing in circular mode with no bitmap, so only the circle and letters
        // appear.
        if (drawable == null && !TextUtils.isEmpty(text)) {
            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;
            // Uses the smaller half; for example, a 120x80 view gives centre (60, 40) and radius
            // 40.
            int radius = centerX > centerY ? centerY : centerX;
            drawCircleBackground(canvas, radius, centerX, centerY);
            String initials = getInitials(text);
            drawLetters(canvas, centerX, centerY, initials);
        }
    }

    private void drawCircleBackground(Canvas canvas, int radius, int centerX, int centerY) {
        String colorTxt = this.colorText;
        if (TextUtils.isEmpty(colorTxt)) {
            colorTxt = this.text;
        }
        circlePaint.setColor(pickBackgroundColor(this.getContext(), colorTxt));
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawLetters(Canvas canvas, float centerX, float centerY, String aText) {
        // Recomputed on each draw, so a size set through setTextSize takes effect here even
        // without an invalidate.
        textPaint.setTextSize(spToPx(textSize, context.getResources()));
        Rect textBounds = new Rect();
        textPaint.getTextBounds(aText, 0, aText.length(), textBounds);
        float textCenterX = textBounds.exactCenterX();
        float textCenterY = textBounds.exactCenterY();
        // Subtracting the glyph box centre puts that centre on the view centre; for example,
        // bounds from -30 to 0 give exactCenterY -15, so the baseline lands at centerY + 15.
        canvas.drawText(aText, centerX - textCenterX, centerY - textCenterY, textPaint);
    }

    /**
     * sp转px
     */
    public static int spToPx(float sp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    /**
     * 将输入文字转换为首字母组合
     */
    public static String getInitials(String input) {
        // onDraw never reaches this, because it checks the text for emptiness first.
        if (null==input) {
            return Character.toString('\0');
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // First pass strips punctuation, spaces and other scripts; "a b!c" becomes "abc".
            if (isAsciiLetterOrDigit(ch) || isCjkChar(ch)) {
                sb.append(ch);
            }
        }
        String filtered = sb.toString();
        if (!TextUtils.isEmpty(filtered)) {
            for (int i = 0; i < filtered.length(); i++) {
                char ch = filtered.charAt(i);
                if (isAsciiLetterOrDigit(ch)) {
                    // When the first kept character is ASCII, the first two kept characters win:
                    // "abc" gives "ab" and "A北" gives "A北".
                    return (filtered.length() > 1) ? filtered.substring(0, 2): filtered;
                } else if (isCjkChar(ch)) {
                    for (int k = filtered.length() - 1; k >= 0; k--) {
                        if (isCjkChar(filtered.charAt(k))) {
                            // Returns the last CJK character and the one before it: "北京市" gives
                            // "京市". If the only CJK character is at index 0, the first two are
                            // taken instead: "北A" gives "北A".
                            return (k > 0) ? filtered.substring(k - 1, k + 1) : (filtered.length() > 1) ? filtered.substring(0, 2) : filtered;
                        }
                    }
                    return (filtered.length() > 1 ) ? filtered.substring(filtered.length() - 2) : filtered;
                }
            }
        }
        // Reached only when nothing passes the filter; "@#$" gives "@#" and an empty string gives
        // "".
        return (input.length() > 1) ? input.substring(0, 2) : input;
    }

    /**
     * 根据文字从颜色数组中选取圆形背景颜色
     */
    public static int pickBackgroundColor(Context context, String text) {
        // Entries are colour strings parsed by Color.parseColor; empty text always gets the first
        // entry.
        String[] colors = context.getResources().getStringArray(R.array.colors);
        if (TextUtils.isEmpty(text)) {
            return Color.parseColor(colors[0]);
        }
        // hashCode may be negative, so the remainder can be too; abs keeps the index in range. For
        // example, -7 % 5 is -2, which gives index 2.
        return Color.parseColor(colors[Math.abs(text.hashCode() % colors.length)]);
    }

    private static boolean isAsciiLetterOrDigit(char ch) {
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9');
    }

    private static boolean isCjkChar(char ch) {
        // The basic CJK Unified Ideographs range; characters outside it count as neither letters
        // nor CJK.
        return '\u4E00' <= ch && ch <= '\u9fa5';
    }
}
