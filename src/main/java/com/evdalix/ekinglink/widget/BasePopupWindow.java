/*
 * Popup window tied to an anchor view that closes when a touch lands outside it. The constructor
 * stores the anchor, its context and the items, passes any extra parameters to setParams, and sets
 * up touch handling. It then calls initView, initData and initListener in that order, so
 * subclasses build their content entirely from these hooks.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Popup window that is dismissed when touched outside.
 */

public abstract class BasePopupWindow<T> extends PopupWindow {

    protected View anchorView;
    protected Context context;
    protected List<T> items;//data source

    public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items) {
        // The empty array makes the main constructor skip setParams.
        this(anchorView, width, height, focusable, items, new Object[]{});
    }

    public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items, Object... params) {
        super(anchorView, width, height, focusable);
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        if (items != null) {
            // A null list leaves the field null.
            this.items = items;
        }
        if (params != null && params.length > 0) {
            setParams(params);
        }
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // These hooks run inside the superclass constructor, so subclass field initializers have
        // not run yet when they execute.
        initView();
        initData();
        initListener();
    }

    protected abstract void setParams(Object... params);

    public View findView(int id) {
        // Searches the anchor's view hierarchy, not the popup's content.
        return anchorView.findViewById(id);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();
}
