package com.evdalix.ekinglink.widget.highlight.tip;

import android.graphics.RectF;

import com.evdalix.ekinglink.widget.highlight.HighLight;

/**
 * Tip for a floating add button low on the screen: above the button, right-aligned with it.
 */
public class HighLightTipBuilder extends HighLightTipOptions {

    @Override
    public void getPos(float parentWidth, float parentHeight, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = parentWidth - rectF.right;
        marginInfo.bottomMargin = parentHeight - rectF.top;
    }
}
