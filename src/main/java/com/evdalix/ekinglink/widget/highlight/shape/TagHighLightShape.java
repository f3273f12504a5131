package com.evdalix.ekinglink.widget.highlight.shape;

import android.graphics.RectF;

/**
 * Hole for a tag (label) view: the tag's bounds widened a little on every side so the whole
 * rounded tag shows.
 */
public class TagHighLightShape extends HighLightShape {

    private static final float PADDING = 8f;

    public TagHighLightShape(float radius) {
        super(radius);
    }

    @Override
    protected RectF getShapeRect(RectF viewRect) {
        return new RectF(viewRect.left - PADDING, viewRect.top - PADDING, viewRect.right + PADDING, viewRect.bottom + PADDING);
    }
}
