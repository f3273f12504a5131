/*
 * Loads, samples, scales and captures bitmaps for views. decodeSampledBitmap reads the image
 * bounds first. computeSampleSize then picks an integer subsample factor from the size ratio and a
 * pixel cap, and a second decode applies it, so large files are not loaded at full size. The
 * drawable helpers return null instead of throwing. scaleBitmapWithOptions returns the original
 * object when no scaling applies.
 */
package com.evdalix.ekinglink.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.Base64;
import android.view.View;

public class BitmapUtils {

    private static final byte[] imageMagicA = {0x47, 0x49, 0x46};
    private static final byte[] imageMagicB = {0x57, 0x45, 0x42, 0x50};

    /**
     * Any exception, such as a missing resource, yields null.
     */
    public static Drawable getDrawableSafe(Context context, int resId) {
        Drawable drawable = null;
        try {
            drawable = AppCompatResources.getDrawable(context, resId);
        } catch (Exception e) {
        }
        return drawable;
    }

    public static Drawable getScaledDrawable(Context context, int resId, int size) {
        Drawable drawable = null;
        try {
            drawable = AppCompatResources.getDrawable(context, resId);
            // Sets square bounds of size by size; a null drawable throws here and is caught, so
            // the method returns null.
            drawable.setBounds(0, 0, size, size);
        } catch (Exception e) {
        }
        return drawable;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width,
                height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = computeSampleSize(width, height, reqWidth, reqHeight);
        return inSampleSize;
    }

    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Images already within both limits keep 1. Otherwise the smaller side is divided by its
        // requested size and rounded, then the factor rises until the pixels per sample stay
        // within twice the requested area. Example: 4000x3000 for 1000x1000 gives
        // round(3000/1000)=3, and 12000000/9 is under 2000000, so the result is 3. An 8000x1000
        // panorama for 500x500 starts at 2 and climbs to 4, where 8000000/16 equals the 500000
        // cap.
        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width;
            final int halfHeight = height;
            if (halfWidth > halfHeight)
                inSampleSize = Math.round((float) halfHeight / (float) reqHeight);
            else
                inSampleSize = Math.round((float) halfWidth / (float) reqWidth);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            // totalPixels (divide by inSampleSize) is larger than the requested
            // (reqWidth * reqHeight * 2)
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap original, double maxWidth, double maxHeight) {
        return scaleBitmapWithOptions(original, maxWidth, maxHeight, false, true);
    }

    public static Bitmap scaleBitmapWithOptions(Bitmap original, double maxWidth, double maxHeight, boolean aUpscale, boolean aDownscale) {
        float width = original.getWidth();
        float height = original.getHeight();
        Matrix matrix = new Matrix();

        // The smaller ratio fits both sides and keeps the aspect ratio; 2000x1000 into 500x500
        // gives 0.25, producing 500x250.
        float scaleFactor = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if ((aUpscale && scaleFactor > 1) || (aDownscale && scaleFactor < 1)) {
            matrix.postScale(scaleFactor, scaleFactor);
            return Bitmap.createBitmap(original, 0, 0, (int) width, (int) height, matrix, true);
        } else {
            // The same object is returned, so callers must not recycle the source and the result
            // as if they were distinct.
            return original;
        }
    }

    public static Bitmap captureView(final View view) {
        Bitmap bitmap = null;
        // With the drawing cache enabled, an existing cache is copied first. Otherwise a cache is
        // built with a transparent background, copied and destroyed, and the view's cache settings
        // are restored. The copy is needed because the cache bitmap belongs to the view and
        // destroyDrawingCache frees it.
        if (view.isDrawingCacheEnabled()) {
            Bitmap cacheBitmap = view.getDrawingCache();
            bitmap = (cacheBitmap == null) ? null : Bitmap.createBitmap(cacheBitmap);
            if (bitmap != null)
                return bitmap;

            view.clearFocus();
            view.setPressed(false);
            boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);
            int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0);
            if (color != 0) {
                // A cache built with a nonzero background color is dropped, so the rebuild uses
                // the transparent one.
                view.destroyDrawingCache();
            }
            view.buildDrawingCache();
            cacheBitmap = view.getDrawingCache();
            bitmap = (cacheBitmap == null) ? null : Bitmap.createBitmap(cacheBitmap);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }
        if (bitmap != null)
            return bitmap;
        // The fallback draws the view into a new ARGB_8888 bitmap; a view with zero width or
        // height, such as one not yet laid out, yields null.
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap decodeBase64Bitmap(String encodedImage) {
        // Invalid Base64 makes decode throw IllegalArgumentException, and bytes that are not an
        // image make decodeByteArray return null.
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
