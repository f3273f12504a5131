/*
 * Picasso transformation that returns a copy of the loaded bitmap with rounded corners, drawn
 * through a BitmapShader onto a new bitmap of the same size. The constructor's single value is
 * read as a ratio of the sides when it lies in (0, 1], otherwise as a radius in pixels. Zero gives
 * a default radius derived from the image size. scaleBitmap runs first and resizes only when
 * limitSize is set.
 */
package com.evdalix.ekinglink.util.imagefill;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedBitmapTransform implements Transformation {
    
    private float cornerRadius = 0;
    private float cornerRatio = 0;
    private boolean limitSize = false;
    private int maxHeight = 0, minHeight = 0, maxWidth = 0, minWidth = 0;

    public RoundedBitmapTransform(float cornerRadius) {
        // Both fields get the same value; roundBitmap picks the meaning from its range.
        this.cornerRatio = cornerRadius;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return roundBitmap(bitmap);
    }

    private Bitmap roundBitmap(Bitmap sourceBitmap) {
        if (sourceBitmap == null) return null;

        Bitmap bitmap = scaleBitmap(sourceBitmap);
        // A bitmap with no reported config is copied as ARGB_8888.
        Bitmap.Config config = (bitmap.getConfig() != null) ? 
                bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, output.getWidth(), output.getHeight());
        if (cornerRadius != 0 || cornerRatio > 0) {
            // For example, 0.1 on a 200x100 bitmap gives max(20, 10) = 20 pixels.
            if (cornerRatio > 0  && cornerRatio <= 1) {
                float r = Math.max(((int) (output.getWidth() * cornerRatio)), 
                        ((int) (output.getHeight() * cornerRatio)));
                canvas.drawRoundRect(rect, r, r, paint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        } else {
            // Uses integer division; for example, 300x190 gives max(20, 10) = 20.
            float r = Math.max(output.getWidth() / 15, output.getHeight() / 19);
            canvas.drawRoundRect(rect, r, r, paint);
        }
        // Picasso requires a transformation that returns a new bitmap to recycle its input.
        if (output != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }
    
    /**
     * With limitSize off, the bitmap passes through unchanged. Otherwise it is fit within the max
     * sizes and raised to the min sizes, keeping the aspect ratio with integer truncation. The
     * original is recycled when a new one is made.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        if (!limitSize) return bitmap;

        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int scaleW = w, scaleH = h;
        if (w > maxWidth) {
            // For example, 400x200 with maxWidth 200 becomes 200x100 before the height check.
            scaleH = (maxWidth*h / w);
            scaleW = maxWidth;
            if (scaleH > maxHeight) {
                scaleW = (scaleW*maxHeight / scaleH);
                scaleH = maxHeight;
            }
            if (scaleW < minWidth) {
                scaleH = (scaleH*minWidth / scaleW);
                scaleW = minWidth;
            }
        } else {
            if (h > maxHeight) {
                scaleW = (w*maxHeight / h);
                scaleH = maxHeight;
            }
            if (scaleW < minWidth) {
                scaleH = (scaleH*minWidth / scaleW);
                scaleW = minWidth;
            }
            if (scaleH < minHeight) {
                scaleW = (scaleW*minHeight / scaleH);
                scaleH = minHeight;
            }
        }
        if (scaleW != w || scaleH != h) {
            Bitmap scale = Bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
            if (!bitmap.isRecycled()) bitmap.recycle();
            bitmap = scale;
        }
        return bitmap;
    }

    @Override
    public String key() {
        // Both values go into the key, so Picasso caches differently rounded results separately.
        return getClass().getName() + cornerRadius + "_" + cornerRatio;
    }

}
