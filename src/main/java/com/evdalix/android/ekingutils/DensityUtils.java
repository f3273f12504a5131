package com.evdalix.android.ekingutils;

import android.content.Context;
import android.view.View;

/**
 * 尺寸换算与测量
 */
public class DensityUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 未布局的 View 先按内容测量, 之后可读 getMeasuredWidth/Height
     */
    public static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
