package com.evdalix.ekinglink.widget.highlight.tip;

import android.graphics.RectF;

import com.evdalix.ekinglink.widget.highlight.HighLight;

/**
 * Tip for an edit button at the right of a title bar: below the button, right-aligned with it.
 */
public class EditTipOptions extends HighLightTipOptions {

    @Override
    public void getPos(float parentWidth, float parentHeight, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = parentWidth - rectF.right;
        marginInfo.topMargin = rectF.bottom;
    }
}
