package com.evdalix.ekinglink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Composes a group avatar from its members' avatars: one fills the picture, two to four share a
 * 2 x 2 grid, five to nine a 3 x 3 grid; rows are centred and a short first row is centred too.
 */
public class AvatarGroupUtils {

    private static final int GAP = 4;

    public static Bitmap createAvatarGroupBitmap(int width, int height, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#DDDDDD"));
        int count = bitmaps == null ? 0 : Math.min(bitmaps.size(), 9);
        if (count == 0) {
            return result;
        }
        if (count == 1) {
            canvas.drawBitmap(bitmaps.get(0), null, new Rect(0, 0, width, height), null);
            return result;
        }
        int columns = count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        float cell = Math.min((width - GAP * (columns + 1)) / (float) columns,
                (height - GAP * (columns + 1)) / (float) columns);
        float top = (height - rows * cell - (rows - 1) * GAP) / 2f;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            // the first row takes the remainder, so the last rows are full
            int inRow = row == 0 ? count - (rows - 1) * columns : columns;
            float left = (width - inRow * cell - (inRow - 1) * GAP) / 2f;
            for (int col = 0; col < inRow; col++) {
                float x = left + col * (cell + GAP);
                float y = top + row * (cell + GAP);
                canvas.drawBitmap(bitmaps.get(index++), null, new RectF(x, y, x + cell, y + cell), null);
            }
        }
        return result;
    }
}
