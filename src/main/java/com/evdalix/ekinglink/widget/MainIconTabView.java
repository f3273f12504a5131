package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the main screen: an icon over a title. The selected tab (TabLayout marks its custom
 * view selected) shows its title in the accent blue.
 */
public class MainIconTabView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;

    public MainIconTabView(Context context) {
        this(context, null);
    }

    public MainIconTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        iconView = new ImageView(context);
        int size = (int) (24 * density);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{0xFF1E88E5, 0xFF888888}));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (2 * density);
        addView(titleView, params);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setAlpha(selected ? 1f : 0.5f);
    }
}
