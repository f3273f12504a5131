package com.evdalix.ekinglink.widget.treemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.widget.treemenu.model.IBreadcrumbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal path of crumbs ("A > B > C") for a tree such as the organisation. The last crumb is
 * the current place; tapping a crumb reports it with its position.
 */
public class BreadcrumbsView extends HorizontalScrollView {

    private final LinearLayout container;
    private final List<IBreadcrumbItem> items = new ArrayList<>();
    private SimpleBreadcrumbsCallback callback;

    public BreadcrumbsView(Context context) {
        this(context, null);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(SimpleBreadcrumbsCallback callback) {
        this.callback = callback;
    }

    public <T extends IBreadcrumbItem> void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        refresh();
    }

    public void addItem(IBreadcrumbItem item) {
        items.add(item);
        refresh();
    }

    /** Drops the crumb at position and all after it. */
    public void removeItemsFrom(int position) {
        while (items.size() > position && position >= 0) {
            items.remove(items.size() - 1);
        }
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        container.removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                TextView arrow = new TextView(getContext());
                arrow.setText(">");
                arrow.setTextColor(0xFF999999);
                container.addView(arrow);
            }
            final int position = i;
            final IBreadcrumbItem item = items.get(i);
            TextView crumb = new TextView(getContext());
            crumb.setText(String.valueOf(item.getCurrentItem()));
            crumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            crumb.setPadding(pad, pad, pad, pad);
            boolean last = i == items.size() - 1;
            crumb.setTextColor(last ? 0xFF333333 : 0xFF1E88E5);
            crumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onBreadcrumbSelected(item, position);
                    }
                }
            });
            container.addView(crumb);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
