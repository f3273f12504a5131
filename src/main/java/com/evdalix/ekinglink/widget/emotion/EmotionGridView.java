/*
 * Grid view that, from whichever constructor runs, fills itself with bitmaps from
 * EmotionBitmapLoader through an EmotionAdapter, so it can be used directly in layouts.
 */
package com.evdalix.ekinglink.widget.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

public class EmotionGridView extends GridView {

    private Context context;

    public EmotionGridView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EmotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public EmotionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Needs the context field already set, which is why every constructor assigns it before
     * calling this.
     */
    private void initView() {
        ArrayList<Bitmap> items = EmotionBitmapLoader.loadEmotionBitmaps(context);
        setAdapter(new EmotionAdapter(context, items));
    }
}
