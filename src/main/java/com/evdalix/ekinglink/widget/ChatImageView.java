/*
 * Renders a chat picture into a bitmap sized for the view and hands that bitmap to the base
 * ImageView. An incoming bitmap or drawable becomes sourceBitmap, and scaleBitmap shrinks it to
 * the max limits or to the size last chosen by calculateSize. renderImage then fits it centred
 * into that size, clips it to rounded corners, optionally darkens it and cuts it with a mask
 * drawable. calculateSize, scaleBitmap and renderImage share lastWidth, lastHeight and
 * sizeInvalid, so calling calculateSize with the picture's size before setting the image makes
 * renders use the fitted size, and the layout params are resized to match.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.util.ImageUtils;

/**
 * 自定义聊天图片view
 */
public class ChatImageView extends AppCompatImageView {

    /**
     * Mask from chat_mask; a nine-patch is kept as a drawable so it can stretch, while any other
     * drawable is also turned into maskBitmap once in init.
     */
    private Drawable drawable;

    /**
     * Applied after the rounded rectangle is drawn, so the photo keeps only the pixels where that
     * rectangle was painted.
     */
    private final static PorterDuff.Mode MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Reset and rebuilt on every render to scale and centre the source inside the output size.
     */
    private Matrix matrix;
    /**
     * Shared by every render; its transfer mode is set again before each use because the previous
     * render leaves it at SRC_IN or DST_IN.
     */
    private Paint paint;

    /**
     * 0 means no chat_mask; together with a corner radius of 0 it makes renderImage show the
     * scaled source as is.
     */
    private int drawableResId;
    /** 是否有最大最小尺寸限制 */
    private boolean hasLimits = false;

    /** 尺寸是否无效 */
    private boolean sizeInvalid = false;

    /** 最小最大尺寸限制 */
    private int maxHeight = 0;
    /**
     * A value of 0 switches that bound off: maximums are only checked when above 0, and a minimum
     * of 0 never triggers.
     */
    private int minHeight = 0;
    private int maxWidth = 0;
    private int minWidth = 0;
    /** 上次适配时的大小 */
    private int lastWidth = 0;
    /**
     * Used only while both are above 0 and sizeInvalid is false; then they replace the max limits
     * in scaleBitmap and the source size in renderImage.
     */
    private int lastHeight = 0;

    private float cornerRadius ;

    /**
     * From chat_pressDimmed; when true, every render is darkened.
     */
    private boolean dimmed = false;

    /** 原图 */
    private Bitmap sourceBitmap;
    /** 最终图，与View绑定 */
    private Bitmap renderedBitmap;
    /** 遮罩图 */
    private Bitmap maskBitmap;


    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The limits are truncated to whole pixels, while cornerRadius keeps its float value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView, 0, 0);
        if (typedArray != null) {
            drawableResId = typedArray.getResourceId(R.styleable.ChatImageView_chat_mask, 0);
            maxHeight = (int) typedArray.getDimension(R.styleable.ChatImageView_chat_maxHeight, 0);
            maxWidth = (int) typedArray.getDimension(R.styleable.ChatImageView_chat_maxWidth, 0);
            minHeight = (int) typedArray.getDimension(R.styleable.ChatImageView_chat_minHeight, 0);
            minWidth = (int) typedArray.getDimension(R.styleable.ChatImageView_chat_minWidth, 0);

            dimmed = typedArray.getBoolean(R.styleable.ChatImageView_chat_pressDimmed, false);

            cornerRadius = typedArray.getDimension(R.styleable.ChatImageView_chat_radius, 0);
            typedArray.recycle();
        }
        init();
    }

    private void init() {
        // Any positive limit turns on scaling in scaleBitmap; with all four at 0 the source keeps
        // its own size.
        if (maxHeight > 0 || maxWidth > 0 || minHeight > 0 || minWidth > 0) {
            hasLimits = true;
        }
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // At construction sourceBitmap is still null, so renderImage returns at once in both
        // branches.
        if (drawableResId > 0) {
            drawable = BitmapUtils.getDrawableSafe(getContext(), drawableResId);
            if (!(drawable instanceof NinePatchDrawable)) {
                //先转为Bitmap，避免之后每次都转
                maskBitmap = ImageUtils.drawableToBitmap(drawable);
            }
            renderImage();
        } else {
            renderImage();
        }
    }


    /**
     * A zero or negative side marks the size invalid and returns (0,0) without touching the
     * layout. Otherwise the size is fitted to the limits, e.g. 800x600 with max 400x400 becomes
     * 400x300, then written to the layout params and remembered for later renders.
     */
    public Point calculateSize(int width, int height) {
        if (width > 0 && height > 0) {
            sizeInvalid = false;
        } else {
            sizeInvalid = true;
            return new Point();
        }

        Point size = fitSize(width, height, maxWidth, maxHeight);

        boolean needLayout = false;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // setLayoutParams runs only when a side actually changed, so an unchanged size requests no
        // new layout.
        if (layoutParams.width != size.x) {
            layoutParams.width = size.x;
            needLayout = true;
        }
        if (layoutParams.height != size.y) {
            layoutParams.height = size.y;
            needLayout = true;
        }

        lastWidth = size.x;
        lastHeight = size.y;

        if (needLayout) {
            setLayoutParams(layoutParams);
        }

        return size;
    }

    /**
     * 根据设置的各参数或原图本身尺寸生成适合的bitmap
     */
    private void renderImage() {
        if (sourceBitmap == null) {
            return;
        }

        // Shrinking first keeps the source within the target box, so all drawing below works on
        // the reduced bitmap.
        sourceBitmap = scaleBitmap(sourceBitmap);
        // Without a mask or corner radius no offscreen drawing is needed, and the scaled source
        // itself is shown.
        if (drawableResId <= 0 && !(cornerRadius > 0)) {
            renderedBitmap = sourceBitmap;
        } else {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            // A valid size from calculateSize overrides the source's own size as the output size.
            if (!sizeInvalid && lastWidth > 0 && lastHeight > 0) {
                width = lastWidth;
                height = lastHeight;
            }

            boolean needLayout = false;

            // The previous output is reused when its size matches, but it still holds the last
            // picture and must be cleared first.
            boolean reuseBitmap = renderedBitmap != null && renderedBitmap.getWidth() == width && renderedBitmap.getHeight() == height;
            if (!reuseBitmap) {
                renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas renderedCanvas = new Canvas(renderedBitmap);

            if (reuseBitmap) {
                renderedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            matrix.reset();

            //调整图片
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();

            float sx = 0;
            float sy = 0;

            // Compares aspect ratios without dividing; true when the source is relatively narrower
            // than the output. Both branches scale uniformly to fit inside and centre the spare
            // space, e.g. source 100x200 into 300x300 gives scale 1.5, width 150 and a 75 px left
            // offset.
            if (w * height < h * width) {
                sx = 1.0f * height / h;
                sy = sx;

                float scaledWidth = sx * w;
                float x = (width - scaledWidth) * 0.5f;

                matrix.setScale(sx, sy);
                matrix.postTranslate((int) (x + 0.5f), 0);
            } else {
                sx = 1.0f * width / w;
                sy = sx;

                float scaledHeight = sy * h;
                float y = (height - scaledHeight) * 0.5f;

                matrix.setScale(sx, sy);
                matrix.postTranslate(0, (int) (y + 0.5f));
            }
            // Saved so that restore() drops the matrix and the mask below is drawn in view
            // coordinates.
            renderedCanvas.save();

            if (cornerRadius > 0) {
                // The colour only marks the area: with SRC_IN the photo drawn next keeps its own
                // colours, but only where this rectangle is opaque.
                paint.setColor(Color.RED);
                paint.setXfermode(null);
                renderedCanvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
                paint.setXfermode(new PorterDuffXfermode(MODE));
            } else {
                paint.setXfermode(null);
            }

            //先画原图
            renderedCanvas.concat(matrix);
            renderedCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

            //压暗
            if (dimmed) {
                // SRC_ATOP lays the translucent black only over pixels already drawn, so
                // transparent corners stay clear.
                renderedCanvas.drawColor(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
            }
            renderedCanvas.restore();

            //画边框遮罩
            if (drawable != null) {
                // DST_IN keeps the drawn picture only where the mask is opaque. A nine-patch is
                // stretched to the full output size; a bitmap mask is drawn at its own size from
                // the top-left corner.
                if (drawable instanceof NinePatchDrawable) {
                    Paint p = ((NinePatchDrawable) drawable).getPaint();
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(renderedCanvas);
                } else if (maskBitmap != null) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    renderedCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                }
            }

            // Keeps the view's layout size equal to the output bitmap's size.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (layoutParams.width != width) {
                layoutParams.width = width;
                needLayout = true;
            }
            if (layoutParams.height != height) {
                layoutParams.height = height;
                needLayout = true;
            }
            if (needLayout) {
                setLayoutParams(layoutParams);
            }
        }

        // Calls the base class directly, because this class's setImageBitmap would store the
        // result as a new source.
        super.setImageBitmap(renderedBitmap);
    }

    /**
     * Returns the input unchanged when no limit is set or when fitSize gives the same size;
     * otherwise it returns a filtered, scaled copy. The box is lastWidth/lastHeight when valid,
     * else maxWidth/maxHeight.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        if (!hasLimits) {
            return bitmap;
        }

        if (bitmap == null) {
            return null;
        }

        Point size = null;

        if (!sizeInvalid && lastWidth > 0 && lastHeight > 0) {
            size = fitSize(bitmap.getWidth(), bitmap.getHeight(), lastWidth, lastHeight);
        } else {
            size = fitSize(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        }

        int w2 = size.x;
        int h2 = size.y;

        if (w2 == bitmap.getWidth() && h2 == bitmap.getHeight()) {
            return bitmap;
        }

        return Bitmap.createScaledBitmap(bitmap, w2, h2, true);
    }

    /**
     * 根据限制尺寸调整到适应尺寸
     */
    public Point fitSize(int width, int height, int maxWidth, int maxHeight) {
        // Width cap first, then height cap, each keeping the ratio by integer division; the
        // minWidth/minHeight fields come last and may push a side past its maximum. E.g. 1000x100
        // with max 400x400 and minHeight 100: the cap gives 400x40, then the minimum gives
        // 1000x100.
        int w2;
        int h2;

        if (maxWidth > 0 && width > maxWidth) {
            w2 = maxWidth;
            h2 = height * w2 / width;
            if (maxHeight > 0 && h2 > maxHeight) {
                w2 = w2 * maxHeight / h2;
                h2 = maxHeight;
            }
            if (w2 < minWidth) {
                h2 = h2 * minWidth / w2;
                w2 = minWidth;
            }
            if (h2 < minHeight) {
                w2 = h2 > 0 ? w2 * minHeight / h2 : w2;
                h2 = minHeight;
            }
        } else {
            // The width is already within its cap, so only the height cap and the minimums apply
            // to the input size.
            w2 = width;
            h2 = height;
            if (maxHeight > 0 && h2 > maxHeight) {
                w2 = w2 * maxHeight / h2;
                h2 = maxHeight;
            }
            if (w2 < minWidth) {
                h2 = h2 * minWidth / w2;
                w2 = minWidth;
            }
            if (h2 < minHeight) {
                w2 = w2 * minHeight / h2;
                h2 = minHeight;
            }
        }

        return new Point(w2, h2);
    }


    /**
     * Only delegates; resizing is driven by calculateSize and renderImage.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // When the given bitmap is the one already shown, it is only stored as the source and no
        // render runs.
        sourceBitmap = bitmap;

        if (renderedBitmap != sourceBitmap) {
            renderImage();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Routed through setImageDrawable so resource images get the same processing.
        setImageDrawable(BitmapUtils.getDrawableSafe(getContext(), resId));
    }

    @Override
    public void setImageDrawable(Drawable imageDrawable) {
        Bitmap imageBitmap = null;
        // Only a nine-patch, with limits set and a valid remembered size, is rasterised at
        // lastWidth x lastHeight; any other drawable is converted by drawableToBitmap.
        if (!hasLimits || !(imageDrawable instanceof NinePatchDrawable) || sizeInvalid || lastWidth <= 0 || lastHeight <= 0) {
            imageBitmap = ImageUtils.drawableToBitmap(imageDrawable);
            // If the conversion returns the bitmap already shown, the drawable goes straight to
            // the base class without a render.
            if (renderedBitmap == imageBitmap) {
                super.setImageDrawable(imageDrawable);
            } else {
                sourceBitmap = imageBitmap;
                renderImage();
            }
            return;
        }
        imageBitmap = ImageUtils.scaledDrawableToBitmap(imageDrawable, lastWidth, lastHeight);
        if (renderedBitmap == imageBitmap) {
            super.setImageDrawable(imageDrawable);
        } else {
            sourceBitmap = imageBitmap;
            renderImage();
        }
    }
}
