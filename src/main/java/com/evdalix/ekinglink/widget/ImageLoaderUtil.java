package com.evdalix.ekinglink.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local image files (photo picker thumbnails) into image views: decoded down to about the
 * view's size on a small thread pool, kept in a memory cache. With LIFO the most recently
 * requested (visible) images are decoded first. A recycled view only shows its latest path.
 */
public class ImageLoaderUtil {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoaderUtil instance;

    private final LruCache<String, Bitmap> cache;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderUtil(int threadCount, final Type type) {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return type == Type.LIFO ? super.offerFirst(runnable) : super.offer(runnable);
            }
        };
        executor = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, queue);
    }

    public static synchronized ImageLoaderUtil getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoaderUtil(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        if (path == null) {
            return;
        }
        final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : 200;
        final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : 200;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(path, reqWidth, reqHeight);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
