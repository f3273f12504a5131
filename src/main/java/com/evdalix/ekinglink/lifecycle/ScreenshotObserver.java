/*
 * Watches the external image collection and tells listeners when a newly added picture looks like
 * a screenshot. A lazily created singleton on the application context holds the listeners. The
 * first added listener registers the observer with the content resolver, and removing the last one
 * unregisters it. Each change triggers a query for the newest image, and listeners hear of it only
 * if its path fits a screenshot pattern and it was added within ten seconds.
 */
package com.evdalix.ekinglink.lifecycle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.evdalix.ekinglink.application.MainApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description : 截屏监听者
 */

public class ScreenshotObserver extends ContentObserver {
    private static ScreenshotObserver instance;
    private final Context context;
    private List<ScreenshotListener> listeners;
    private boolean registered = false;

    /**
     * The changed URI's full text is matched against this, so only changes reported on the
     * collection URI itself are processed, not those on an item URI.
     */
    private static final String externalImageUri = Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] projection = new String[]{
            Images.Media.DISPLAY_NAME,
            Media.DATA,
            Media.DATE_ADDED
    };

    private ScreenshotObserver(Context context) {
        // With no Handler, onChange runs on the thread the system delivers it on, and listeners
        // are called on that same thread.
        super(null);
        this.context = context;
        // The copy-on-write list lets a listener add or remove itself during notifyListeners
        // without breaking the iteration.
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public static ScreenshotObserver getInstance() {
        if (instance == null) {
            instance = new ScreenshotObserver(MainApplication.getInstance());
        }

        return instance;
    }

    public void addListener(ScreenshotListener listener) {
        try {
            if (listeners == null) {
                listeners = new ArrayList();
            }

            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            // The flag keeps a single registration however many listeners are added.
            // notifyForDescendants is true, so changes under the collection also reach onChange.
            if (!registered) {
                Context ctx = context;
                ContentResolver res = ctx.getContentResolver();
                res.registerContentObserver(Images.Media.EXTERNAL_CONTENT_URI, true, this);
                registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeListener(ScreenshotListener listener) {
        try {
            if (listeners == null) {
                listeners = new ArrayList();
            }

            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }

            if ((listeners == null || listeners.isEmpty()) && registered) {
                Context ctx = context;
                ContentResolver res = ctx.getContentResolver();
                res.unregisterContentObserver(this);
                registered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d("ScreenshotObserver", "onChange: " + selfChange + ", " + uri.toString());
        if (uri.toString().matches(externalImageUri)) {
            Cursor cursor = null;
            String data = null;

            try {
                Context ctx = this.context;
                ContentResolver res = ctx.getContentResolver();
                // Sorting by date_added descending puts the newest image in the first row.
                cursor = res.query(uri, projection, null, null, "date_added DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(Media.DATA);
                    data = cursor.getString(dataIndex);
                    int dateAddedIndex = cursor.getColumnIndex("date_added");
                    long dateAdded = cursor.getLong(dateAddedIndex);
                    long nowSec = System.currentTimeMillis() / 1000L;
                    // date_added is in seconds, hence the millisecond clock divided by 1000. A
                    // null path throws inside isScreenshot and lands in the catch below.
                    if (isScreenshot(data) && isRecentlyAdded(nowSec, dateAdded)) {
                        this.notifyListeners(data);
                    }
                }
            } catch (Exception e) {
                Log.d("ScreenshotObserver", "open cursor fail");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        super.onChange(selfChange, uri);
    }

    private static boolean isScreenshot(String path) {
        // The English word is matched case-insensitively, while the two escaped substrings are
        // matched as written.
        return path.toLowerCase().contains("screenshot") || path.contains("\u622a\u5c4f") || path.contains("\u622a\u56fe");
    }

    /**
     * 图片添加时间与当前时间相差不超过10秒
     */
    private static boolean isRecentlyAdded(long nowSec, long dateAdded) {
        // For example, now 1000 and added 992 differ by 8 and pass, while added 985 differs by 15
        // and is ignored. The absolute value also accepts a timestamp slightly ahead of the clock.
        return Math.abs(nowSec - dateAdded) <= 10L;
    }

    private void notifyListeners(String path) {
        if (listeners != null && !listeners.isEmpty()) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                ScreenshotListener listener = (ScreenshotListener) iterator.next();
                listener.onScreenshot(path);
            }

        }
    }
}
