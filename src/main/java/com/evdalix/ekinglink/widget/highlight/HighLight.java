package com.evdalix.ekinglink.widget.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.evdalix.ekinglink.widget.highlight.shape.HighLightShape;
import com.evdalix.ekinglink.widget.highlight.tip.HighLightTipOptions;
import com.evdalix.ekinglink.widget.highlight.utils.ViewRectUtils;
import com.evdalix.ekinglink.widget.highlight.view.HightLightView;

import java.util.ArrayList;
import java.util.List;

/**
 * First-use guide: dims the activity, leaves the given views visible through holes of the given
 * shapes and shows a tip layout beside each, placed by its tip options. A tap anywhere removes it.
 */
public class HighLight {

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public static class HighLightInfo {
        public int layoutId;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public HighLightShape shape;
        public HighLightTipOptions tipOptions;
    }

    private static final int MASK_COLOR = 0xCC000000;

    private final Context context;
    private final List<HighLightInfo> items = new ArrayList<>();
    private HightLightView hightLightView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight addHighLight(View view, int tipLayoutId, HighLightShape shape, HighLightTipOptions tipOptions) {
        HighLightInfo info = new HighLightInfo();
        info.view = view;
        info.layoutId = tipLayoutId;
        info.shape = shape;
        info.tipOptions = tipOptions;
        info.rectF = new RectF();
        info.marginInfo = new MarginInfo();
        items.add(info);
        computePosition(info);
        return this;
    }

    private ViewGroup getAnchor() {
        return (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }

    private void computePosition(HighLightInfo info) {
        ViewGroup anchor = getAnchor();
        Rect rect = ViewRectUtils.getRectRelativeTo(anchor, info.view);
        info.rectF.set(rect);
        info.marginInfo = new MarginInfo();
        info.tipOptions.getPos(anchor.getWidth(), anchor.getHeight(), info.rectF, info.marginInfo);
    }

    /** Recomputes every highlighted view's place; the overlay calls it before drawing. */
    public void prepare() {
        for (HighLightInfo info : items) {
            computePosition(info);
        }
    }

    public void show() {
        if (hightLightView != null || items.isEmpty()) {
            return;
        }
        hightLightView = new HightLightView(context, this, MASK_COLOR, items, false);
        hightLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        getAnchor().addView(hightLightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return hightLightView != null;
    }

    public void remove() {
        if (hightLightView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) hightLightView.getParent();
        if (parent != null) {
            parent.removeView(hightLightView);
        }
        hightLightView = null;
    }
}
