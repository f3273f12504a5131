// Stand-in for an addition of the modified Picasso that the app was built with (the fork is not
// served; the served picasso 2.71828 does everything else): the pixel size of an image and its EXIF
// rotation in degrees, read from a local file's header or by loading the request synchronously
// (RequestCreator.get(), which must not run on the main thread; Picasso has then applied the
// rotation already). A default ImageSize is 0 x 0, rotation 0.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;

import java.io.File;

public class ImageSize {
    private int width;
    private int height;
    private int rotation;

    public ImageSize() {
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /** Clockwise rotation (0, 90, 180, 270) that the image's EXIF orientation asks for. */
    public int getRotation() {
        return rotation;
    }

    /** The size of an image file, from its header only. */
    public static ImageSize of(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ImageSize info = new ImageSize();
        info.width = Math.max(0, options.outWidth);
        info.height = Math.max(0, options.outHeight);
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            info.rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            // Not a JPEG or unreadable: no rotation.
        }
        return info;
    }

    /** The size of the request's image, loading it synchronously; 0 x 0 when it cannot load. */
    public static ImageSize of(RequestCreator request) {
        ImageSize info = new ImageSize();
        try {
            Bitmap bitmap = request.get();
            if (bitmap != null) {
                info.width = bitmap.getWidth();
                info.height = bitmap.getHeight();
            }
        } catch (Exception e) {
            // Not loadable: the size stays 0 x 0.
        }
        return info;
    }

    /** The size as a Point (x = width, y = height). */
    public Point toPoint() {
        return new Point(width, height);
    }
}
