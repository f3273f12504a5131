package com.evdalix.ekinglink.widget.multipleheadview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Avatar view: shows its image (a photo, or the tiles composed by {@link AvatarGroupLoader}) and,
 * when it has none, a coloured circle with the name's abbreviation.
 */
public class CompositionAvatarView extends ImageView {

    private static final int[] NAME_COLORS = {
            0xFF5C9EE8, 0xFF4FC0A6, 0xFFF5A623, 0xFFE8715C, 0xFF9B7FE0, 0xFF5BBBDB, 0xFF7FB54F, 0xFFE36F9E
    };

    /** Key of the latest group load, see AvatarGroupLoader. */
    String compositionKey;
    private String text;
    private String colorText;
    private float textSizeSp = 14f;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public CompositionAvatarView(Context context) {
        this(context, null);
    }

    public CompositionAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositionAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
    }

    /** The name shown (abbreviated) while the view has no image; it also picks the colour. */
    public void setText(String text) {
        this.text = text;
        this.colorText = null;
        invalidate();
    }

    public String getText() {
        return text;
    }

    /** Takes the circle colour from this string instead of the text. */
    public void setColorText(String colorText) {
        this.colorText = colorText;
        invalidate();
    }

    /** In sp. */
    public void setTextSize(float size) {
        this.textSizeSp = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null || TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        circlePaint.setColor(getNameColor(getContext(), TextUtils.isEmpty(colorText) ? text : colorText));
        canvas.drawCircle(cx, cy, Math.min(w, h) / 2f, circlePaint);
        String abbreviation = getNameAbbreviation(text);
        textPaint.setTextSize(getScaledTextSize(textSizeSp, getResources()));
        textPaint.getTextBounds(abbreviation, 0, abbreviation.length(), bounds);
        canvas.drawText(abbreviation, cx - bounds.exactCenterX(), cy - bounds.exactCenterY(), textPaint);
    }

    /** The same name always gets the same colour. */
    public static int getNameColor(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return NAME_COLORS[0];
        }
        return NAME_COLORS[(name.hashCode() & 0x7fffffff) % NAME_COLORS.length];
    }

    /**
     * A Latin name gives its first letter in upper case; another name (e.g. Chinese) its last two
     * characters.
     */
    public static String getNameAbbreviation(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        char first = trimmed.charAt(0);
        if (first < 0x80) {
            return String.valueOf(Character.toUpperCase(first));
        }
        return trimmed.length() <= 2 ? trimmed : trimmed.substring(trimmed.length() - 2);
    }

    public static float getScaledTextSize(float sp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
