package com.cyvirex.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image helpers of the share channels. Channels that take images by path get a PNG written to
 * the cache folder "share"; those files are removed when a share has finished.
 */
public class ShareHelper {

    private static final String SHARE_DIR = "share";
    /** Longest side of a compressed share icon, in pixels. */
    private static final int ICON_MAX_SIDE = 200;

    public static Drawable loadResource(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Bitmap loadImageResource(Context context, int resId) {
        return toBitmap(loadResource(context, resId));
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap down so its longest side is at most ICON_MAX_SIDE; smaller ones are kept.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.max(w, h);
        if (side <= ICON_MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) ICON_MAX_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * Writes the bitmap as PNG to the share cache folder and returns its path; null when there is
     * no bitmap or it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), SHARE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Removes the images written for shares.
     */
    public static void onShareFinished(Context context) {
        if (context == null) {
            return;
        }
        File[] files = new File(context.getCacheDir(), SHARE_DIR).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
