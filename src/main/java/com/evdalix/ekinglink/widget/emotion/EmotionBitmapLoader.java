package com.evdalix.ekinglink.widget.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evdalix.ekinglink.widget.emotion_hw.EmotionManager;

import java.util.ArrayList;

/**
 * The emoji faces as bitmaps, in key order, for the emoji grid.
 */
public class EmotionBitmapLoader {

    public static ArrayList<Bitmap> loadEmotionBitmaps(Context context) {
        EmotionManager manager = EmotionManager.getInstance(context);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Drawable drawable : manager.getDrawables(0, manager.getEmotionCount())) {
            Rect bounds = drawable.copyBounds();
            int width = bounds.width() > 0 ? bounds.width() : Math.max(1, drawable.getIntrinsicWidth());
            int height = bounds.height() > 0 ? bounds.height() : Math.max(1, drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }
}
