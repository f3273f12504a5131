/*
 * Turns a captured JPEG byte array into a saved photo file. saveJpeg passes the bytes to
 * decodeRotated, which decodes them and scales them down using computeScale. It also rotates the
 * image in one Matrix pass, then writes it back as JPEG to a single fixed file in the image save
 * directory. Each save deletes and recreates that file, so only the latest photo survives. The
 * screen-size and dp helpers are independent of this flow.
 */
package com.evdalix.ekinglink.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.evdalix.ekinglink.util.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtil {

    private static final String PHOTO_FILE_NAME = "/camerataken.jpg";

    /**
     * Returns 1 only when width is strictly greater than height, so a square screen counts as
     * portrait (0).
     */
    public static final int isLandscape(Context context) {
        Point size = getScreenSize(context);
        return size.x > size.y ? 1 : 0;
    }

    public static Point getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; older releases fall back to the deprecated
        // getWidth/getHeight pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.set(display.getWidth(), display.getHeight());
        }
        return size;
    }

    public static int dpToPx(Context c, float dp) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // The float result is truncated toward zero by the cast, e.g. 10dp at density 1.5 gives
        // 15px, and 7dp at 1.5 gives 10 (from 10.5).
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
        return px;
    }

    /**
     * Scales down only when the long side exceeds maxPixels and the short side exceeds minPixels;
     * otherwise it returns 1.0, e.g. 2000x600 stays unscaled. A 3000x2000 image has ratio 1.5,
     * below 1280/720≈1.78, so its scale is 1280/3000≈0.427 (about 1280x853). A 4000x1000 image has
     * ratio 4, so its scale is 720/1000=0.72 (2880x720). The equal-ratio case matches the second
     * branch.
     */
    private static float computeScale(Bitmap bitmap, int minPixels, int maxPixels) {
        int longSide = bitmap.getHeight();
        int shortSide = bitmap.getWidth();
        // keep the longer side in longSide
        if (shortSide > longSide) {
            int longer = shortSide;
            shortSide = longSide;
            longSide = longer;
        }
        float scale = 1.0f;
        if ((longSide > maxPixels && shortSide > minPixels)) {
            float ratio = ((float) longSide) * 1.0f / ((float) shortSide);
            float maxRatio = (1.0f * ((float) maxPixels)) / ((float) minPixels);
            if (ratio > maxRatio) {
                scale = (((float) minPixels) * 1.0f) / ((float) shortSide);
            } else if (ratio < maxRatio) {
                scale = (((float) maxPixels) * 1.0f) / ((float) longSide);
            } else {
                scale = (((float) maxPixels) * 1.0f) / ((float) longSide);
            }
        }
        return scale;
    }

    public static File createPhotoFile() throws IOException {
        File photo = new File(ImageUtils.getImageSaveDir() + PHOTO_FILE_NAME);
        if (!photo.exists()) {
            photo.getParentFile().mkdirs();
            photo.createNewFile();
        } else {
            photo.delete();
            photo.createNewFile();
        }
        return photo;
    }

    /**
     * Mode 0 rotates 90 degrees for lens 0 and 270 for any other lens value; every other mode
     * keeps the orientation.
     */
    public static Bitmap decodeRotated(byte[] jpeg, int mode, int lens) {
        int degrees = 0;
        if (mode == 0) {
            degrees = lens == 0 ? 90 : 270;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        float scale = computeScale(bitmap, 720, 1280);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // postRotate applies the rotation after the uniform scale, and both happen in one
        // createBitmap call with filtering enabled.
        m.postRotate(degrees);
        Bitmap rotated;
        try {
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError it runs GC and finalization, then retries once; a second
            // OutOfMemoryError propagates to the caller.
            System.gc();
            System.runFinalization();
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        if (rotated == null) {
            rotated = bitmap;
        }
        // createBitmap may hand back the source itself; only recycle the source when a new bitmap was made
        if (rotated.equals(bitmap)) {
            return rotated;
        }
        bitmap.recycle();
        return rotated;
    }

    /**
     * Returns null for arrays shorter than 3 bytes without decoding. Otherwise it returns the
     * absolute file path, or null when writing failed and the partial file was deleted.
     */
    public static String saveJpeg(byte[] jpeg, int mode, int lens, int quality) {
        if (jpeg.length < 3) {
            return null;
        }
        Bitmap bitmap = decodeRotated(jpeg, mode, lens);
        BufferedOutputStream out = null;
        File photo = null;
        try {
            photo = createPhotoFile();
            out = new BufferedOutputStream(new FileOutputStream(photo));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (FileNotFoundException e) {
            bitmap.recycle();
            if (photo != null && photo.exists() && photo.isFile()) {
                photo.delete();
            }
            e.printStackTrace();
        } catch (IOException e2) {
            bitmap.recycle();
            if (photo != null && photo.exists() && photo.isFile()) {
                photo.delete();
            }
            e2.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                bitmap.recycle();
            } catch (IOException e22) {
                if (photo != null && photo.exists() && photo.isFile()) {
                    photo.delete();
                }
                e22.printStackTrace();
            }
        }
        // A path is returned only when the file still exists as a regular file after the write and
        // cleanup steps above.
        return (photo == null || !photo.exists() || !photo.isFile()) ? null : photo.getAbsolutePath();
    }
}
