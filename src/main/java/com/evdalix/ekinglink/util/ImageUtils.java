/*
 * Writes bitmaps or image files to disk scaled to preset bounds and compressed, with WEBP or JPEG
 * chosen from the target extension. It also turns bitmaps into Base64 text and drawables into
 * bitmaps. The file methods all go through saveImageScaled or saveBitmapScaled, which open the
 * target, compress into it and close it, printing I/O errors rather than throwing them. The URL
 * helpers hand each address to ServerConfig.replaceFileHost, and rotateImageFile reads, turns and
 * rewrites a picture in place.
 */
package com.evdalix.ekinglink.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.url.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    // 获取图片默认保存路径
    public static String getImageSaveDir() {
        // Folder under the root of external storage; the trailing slash lets a file name be
        // appended directly.
        return Environment.getExternalStorageDirectory().toString() + "/DCIM/Acmechat/SaveImage/";
    }

    // 获取时间戳
    public static String getTimeStamp() {
        String stamp = "";

        // The separators are cut out of the formatted time: offsets 0-4, 5-7, 8-10, 11-13, 14-16
        // and 17-19 keep year, month, day, hour, minute and second, giving 14 digits as
        // yyyyMMddHHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = sdf.format(new Date(System.currentTimeMillis()));
        if (nowtime != null) {
            stamp = nowtime.substring(0, 4) + nowtime.substring(5, 7) + nowtime.substring(8, 10) + nowtime.substring(11, 13) + nowtime.substring(14, 16) + nowtime.substring(17, 19);
        }

        return stamp;
    }

    public static void saveBitmap(Bitmap bitmap, String targetFile) {
        // Bounds of 0 skip scaling, so the bitmap is written at its own size with quality 100.
        saveBitmapScaled(bitmap, targetFile, 0, 0, 100);
    }

    public static void saveBitmapSmall(Bitmap bitmap, String targetFile) {
        // Fits within 800 by 800 at quality 50; the Large form uses 1280 and 80.
        saveBitmapScaled(bitmap, targetFile, 800, 800, 50);
    }

    public static void saveBitmapLarge(Bitmap bitmap, String targetFile) {
        saveBitmapScaled(bitmap, targetFile, 1280, 1280, 80);
    }

    // 由路径保存压缩文件

    public static void saveImageFile(String source, String targetFile) {
        // Bounds of 800 with quality 50; Large uses 1280 and 80, Small uses 640 and 50.
        saveImageScaled(source, targetFile, 800, 800, 50);
    }

    public static void saveImageFileLarge(String source, String targetFile) {
        saveImageScaled(source, targetFile, 1280, 1280, 80);
    }

    public static void saveImageFileSmall(String source, String targetFile) {
        saveImageScaled(source, targetFile, 640, 640, 50);
    }

    // 判断图片格式，并压缩保存
    public static void saveImageScaled(String source, String targetFile, int width, int height, int quality) {
        File file = new File(targetFile);
        // If the source can't be decoded, the method returns before the target is opened, so
        // nothing is written.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(source, width, height);
        if (bitmap == null) {
            return;
        }
        if (width > 0 && height > 0) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
        }

        FileOutputStream fileOutputStream = null;

        try {
            // A WEBP extension gives WEBP; every other extension, PNG included, is written as
            // JPEG.
            CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (FileUtil2.getFileExtension(targetFile).equalsIgnoreCase("PNG")) {
                format = CompressFormat.JPEG;
            } else if (FileUtil2.getFileExtension(targetFile).equalsIgnoreCase("WEBP")) {
                format = CompressFormat.WEBP;
            }

            fileOutputStream = new FileOutputStream(file);
            // The stream is flushed only after a successful compress and closed in finally, where
            // its own close error is ignored.
            if (bitmap.compress(format, quality, fileOutputStream)) {
                fileOutputStream.flush();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }

        }

        // The final bitmap built here is recycled once written, so nothing usable is left behind.
        if (bitmap != null) {
            bitmap.recycle();
        }

    }

    /**
     * Maximums of 0 or less write the given bitmap unscaled. The caller's bitmap stays usable:
     * only a scaled copy that differs from it is recycled at the end.
     */
    public static void saveBitmapScaled(Bitmap oldBitmap, String path, int maxW, int maxH, int quality) {
        File file = new File(path);
        Bitmap bitmap = oldBitmap;
        if (maxW > 0 && maxH > 0) {
            bitmap = BitmapUtils.scaleBitmap(oldBitmap, maxW, maxH);
        }

        FileOutputStream fileOutputStream = null;

        try {
            CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (FileUtil2.getFileExtension(path).equalsIgnoreCase("PNG")) {
                format = CompressFormat.JPEG;
            } else if (FileUtil2.getFileExtension(path).equalsIgnoreCase("WEBP")) {
                format = CompressFormat.WEBP;
            }

            fileOutputStream = new FileOutputStream(file);
            if (bitmap.compress(format, quality, fileOutputStream)) {
                fileOutputStream.flush();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }

        }

        if (bitmap != null && bitmap != oldBitmap) {
            bitmap.recycle();
        }
    }

    // Bitmap conversions (drawable, Base64) and the avatar/image URLs the app loads.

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
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size of their
        // own, such as a ColorDrawable; clamping to 1 yields a 1 by 1 bitmap instead.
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
        // A failed decode, or a turn that is a multiple of 360 (0 and -360 included), leaves the
        // file untouched.
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtered rotation; saveBitmap then writes at quality 100 in the format the extension
        // picks.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ImageUtils.saveBitmap(rotated, path);
    }
}
