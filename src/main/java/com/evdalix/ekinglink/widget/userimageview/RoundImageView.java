/*
 * Draws its picture clipped to a circle in circular mode by painting a BitmapShader-backed circle
 * instead of using ImageView's own drawing, with an optional fill behind it and a stroked border
 * on top. Each image setter converts its drawable to a Bitmap and calls updateShader. updateShader
 * recomputes the radii and a centre-crop matrix from the current view size, and onSizeChanged
 * repeats it. updateShader calls made before setup() are recorded in pendingSetup and replayed
 * there. The scale type is fixed to CENTER_CROP, adjustViewBounds(true) is rejected, and
 * non-circular mode falls back to the superclass drawing.
 */
package com.evdalix.ekinglink.widget.userimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;

public class RoundImageView extends AppCompatImageView {

    private static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area the image is mapped into: the view rectangle, inset by the border width unless
     * borderOverlay is set.
     */
    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private int borderColor = 0xFF000000;
    private int borderWidth = 0;
    /**
     * 0 means no fill circle is drawn; onDraw checks for it.
     */
    private int fillColor = 0;

    private Bitmap bitmap;
    private BitmapShader shader;

    private int bitmapWidth;
    private int bitmapHeight;

    private float circleRadius;
    /**
     * Measured to the centre line of the stroke, so a stroke of borderWidth stays inside the view.
     */
    private float borderRadius;

    protected ColorFilter colorFilter;
    private boolean circular;
    /**
     * Stays false until setup() runs at the end of the constructor; before that, updateShader only
     * sets pendingSetup.
     */
    private boolean setupDone;
    private boolean pendingSetup;
    private boolean borderOverlay;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, 0xFF000000);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, 0);
        a.recycle();

        // Replays any updateShader call that arrived before this point.
        setup();
    }

    private void setup() {
        // Calls the superclass directly, because this class's setScaleType override ignores
        // everything.
        super.setScaleType(defaultScaleType);
        this.setupDone = true;

        if (this.pendingSetup) {
            this.updateShader();
            this.pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Unsupported
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In circular mode with no bitmap, nothing is drawn at all, not even the fill or the
        // border.
        if (this.circular) {
            if (this.bitmap == null) {
                return;
            }
            if (this.fillColor != 0) {
                // Drawn in the order fill, image, border, so the border sits on top.
                canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f, this.circleRadius, this.fillPaint);
            }

            canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f, this.circleRadius, this.bitmapPaint);
            if (this.borderWidth != 0) {
                canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f, this.borderRadius, this.borderPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.circular) {
            // updateShader returns early while width and height are both 0; this is where the
            // laid-out size first becomes available.
            this.updateShader();
        }
    }

    /**
     * @return the color drawn as the border.
     */
    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * Set the color drawn as the border.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // A colour change only needs the paint updated, unlike width and overlay, which change the
        // geometry.
        this.borderPaint.setColor(this.borderColor);
        this.invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        this.setBorderColor(this.getContext().getResources().getColor(borderColorRes));
    }

    public int getFillColor() {
        return this.fillColor;
    }

    /**
     * Set the color drawn as the background of the view. <p> Note that the {@code fillColor} will only be drawn
     * by {@code onDraw} if this view is circular.
     */
    public void setFillColor(int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }

        this.fillColor = fillColor;
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    public void setFillColorResource(int fillColorRes) {
        this.setFillColor(this.getContext().getResources().getColor(fillColorRes));
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Set the width in pixels of the border that wraps this view that is drawn in {@code borderColor}.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The width changes both radii and the inset, so the whole shader setup is rebuilt.
        this.updateShader();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        // Overlay decides whether the image rectangle is inset, so the radii and matrix are
        // recomputed.
        this.updateShader();
    }

    /**
     * Set the {@link Bitmap}, optionally making this view circular.
     *
     * @param bm       the bitmap
     * @param circular {@code true} to make this view circular, {@code false} otherwise
     */
    public void setImageBitmap(Bitmap bm, boolean circular) {
        // The base call goes through setImageDrawable, which makes the view circular; the flag is
        // set after it.
        super.setImageBitmap(bm);
        this.circular = circular;

        if (circular) {
            // Only stored in circular mode; with circular false, onDraw uses the superclass path
            // and ignores the bitmap field.
            this.bitmap = bm;
            this.updateShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.setImageBitmap(bm, true);
    }

    /**
     * Set the {@link Drawable}, optionally making this view circular.
     *
     * @param drawable the drawable
     * @param circular {@code true} to make this view circular, {@code false} otherwise
     */
    public void setImageDrawable(Drawable drawable, boolean circular) {
        this.circular = circular;
        // ImageView keeps the drawable, which the non-circular path draws.
        super.setImageDrawable(drawable);

        if (circular) {
            // Non-bitmap drawables are rasterised, so the circle shows a snapshot taken at this
            // moment.
            this.bitmap = this.drawableToBitmap(drawable);
            this.updateShader();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.setImageDrawable(drawable, true);
    }

    @Override
    public void setImageResource(int resId) {
        this.circular = true;
        super.setImageResource(resId);
        // getDrawable after the superclass call returns the drawable resolved from the resource.
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        this.circular = true;
        super.setImageURI(uri);
        // A null uri clears the bitmap; updateShader then only invalidates, and onDraw draws
        // nothing.
        this.bitmap = uri != null ? this.drawableToBitmap(this.getDrawable()) : null;
        this.updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Identity check, so passing the same filter object again does nothing. LetterImageView
        // reads this field for the same check.
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        // The filter goes only on bitmapPaint, which only the circular drawing path uses.
        this.bitmapPaint.setColorFilter(this.colorFilter);
        this.invalidate();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // Uses the drawable's own bitmap instead of drawing into a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // ColorDrawable reports no intrinsic size, so a 2x2 bitmap holds its single colour
                // and is scaled up by the shader matrix.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // createBitmap throws for a width or height of 0 or less, for example drawables
                // with no intrinsic size; the catch below returns null then.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateShader() {
        if (!this.setupDone) {
            this.pendingSetup = true;
            return;
        }

        // Not laid out yet; onSizeChanged calls this again once a size arrives.
        if (this.getWidth() == 0 && this.getHeight() == 0) {
            return;
        }

        if (this.bitmap == null) {
            this.invalidate();
            return;
        }

        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setShader(this.shader);

        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setStrokeWidth(this.borderWidth);

        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);

        this.bitmapHeight = this.bitmap.getHeight();
        this.bitmapWidth = this.bitmap.getWidth();

        this.viewRect.set(0, 0, this.getWidth(), this.getHeight());
        // For example, a 100x80 view with a 4 px border gives min(38, 48), which is 38.
        this.borderRadius = Math.min((this.viewRect.height() - this.borderWidth) / 2.0f, (this.viewRect.width() - this.borderWidth) / 2.0f);

        this.drawableRect.set(this.viewRect);
        if (!this.borderOverlay) {
            // Continuing that example, the rectangle shrinks to 92x72 and circleRadius becomes 36.
            // That is exactly the inner edge of the stroke, 38 - 4/2.
            this.drawableRect.inset(this.borderWidth, this.borderWidth);
        }
        this.circleRadius = Math.min(this.drawableRect.height() / 2.0f, this.drawableRect.width() / 2.0f);

        this.updateShaderMatrix();
        this.invalidate();
    }

    private void updateShaderMatrix() {
        // Scale
        float scale;
        float dx = 0;
        float dy = 0;
        // Resets to identity so earlier scales and translations don't accumulate.
        this.shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A bitmap wider than the rectangle is scaled
        // to its height and centred horizontally. For example, 200x100 into 92x72: 14400 > 9200,
        // so the scale is 0.72 and dx = (92 - 144) / 2 = -26.
        if (this.bitmapWidth * this.drawableRect.height() > this.drawableRect.width() * this.bitmapHeight) {
            scale = this.drawableRect.height() / (float) this.bitmapHeight;
            dx = (this.drawableRect.width() - this.bitmapWidth * scale) * 0.5f;
        } else {
            scale = this.drawableRect.width() / (float) this.bitmapWidth;
            dy = (this.drawableRect.height() - this.bitmapHeight * scale) * 0.5f;
        }

        // The scale is applied first and the translation after, so the offset is in view pixels.
        // The translation adds 0.5 and then truncates, so dx -26 becomes -25, because an int cast
        // rounds toward zero.
        this.shaderMatrix.setScale(scale, scale);
        // Center within the drawable rect
        this.shaderMatrix.postTranslate((int) (dx + 0.5f) + this.drawableRect.left, (int) (dy + 0.5f) + this.drawableRect.top);

        // With CLAMP tiling, any area outside the bitmap repeats its edge pixels, but centre-crop
        // scaling already covers drawableRect.
        this.shader.setLocalMatrix(this.shaderMatrix);
    }
}
