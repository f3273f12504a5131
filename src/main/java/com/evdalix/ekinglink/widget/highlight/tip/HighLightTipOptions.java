package com.evdalix.ekinglink.widget.highlight.tip;

import android.graphics.RectF;

import com.evdalix.ekinglink.widget.highlight.HighLight;

/**
 * Places a highlight's tip layout: by default below the highlighted view, from its left edge.
 */
public class HighLightTipOptions {

    /**
     * @param parentWidth  width of the overlay
     * @param parentHeight height of the overlay
     * @param rectF        the highlighted view's bounds in the overlay
     * @param marginInfo   set here: the tip's margins in the overlay
     */
    public void getPos(float parentWidth, float parentHeight, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        marginInfo.topMargin = rectF.bottom;
    }
}
