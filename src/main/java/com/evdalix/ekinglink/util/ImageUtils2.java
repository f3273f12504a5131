package com.evdalix.ekinglink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.evdalix.ekinglink.util.url.ServerConfig;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions (drawable, Base64) and the avatar/image URLs the app loads.
 */
public class ImageUtils2 {

    /**
     * The URL to fetch: links on the file storage host go to the media server.
     */
    public static String getFullUrl(String url) {
        return ServerConfig.replaceFileHost(url);
    }

    /**
     * URL of the large picture of an avatar or image.
     */
    public static String toBigUrl(String url) {
        return getFullUrl(url);
    }

    /**
     * URL of the original picture of an avatar or image.
     */
    public static String toOriginalUrl(String url) {
        return getFullUrl(url);
    }

    /**
     * JPEG at full quality, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return encode(bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * ".png" gives PNG, any other format JPEG at full quality.
     */
    public static String bitmapToBase64Format(Bitmap bitmap, String format) {
        return encode(bitmap, ".png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * "jpg" gives JPEG at the given quality, any other type PNG.
     */
    public static String bitmapToBase64Quality(Bitmap bitmap, String type, int quality) {
        return encode(bitmap, "jpg".equalsIgnoreCase(type) ? Bitmap.CompressFormat.JPEG
                : Bitmap.CompressFormat.PNG, quality);
    }

    private static String encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The drawable's own bitmap for a BitmapDrawable, else the drawable drawn at its size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        return scaledDrawableToBitmap(drawable, width, height);
    }

    /**
     * The drawable drawn into a new bitmap of the given size.
     */
    public static Bitmap scaledDrawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Turns the picture stored at path by the given degrees (clockwise) and writes it back.
     */
    public static void rotateImageFile(String path, int degrees) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ImageUtils.saveBitmap(rotated, path);
    }
}
