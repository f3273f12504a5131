package com.evdalix.ekinglink.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout of {@link TagView}s (wrapping rows). With dragging enabled a tag after the first
 * "cannot drag" ones can be moved to another place; the new order is reported when it is dropped.
 */
public class TagContainerLayout extends ViewGroup {

    public interface OnTagDragListener {
        void onDragEnd(List<String> list);
    }

    private final List<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener tagClickListener;
    private OnTagDragListener dragListener;
    private boolean enableCross;
    private boolean dragEnable;
    private int cannotDragCount;
    private final int spacing;
    private final int touchSlop;

    private TagView dragging;
    private float downX;
    private float downY;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTags(List<String> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        removeAllViews();
        for (String tag : tags) {
            addView(createTagView(tag));
        }
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void addTag(String text) {
        tags.add(text);
        addView(createTagView(text));
    }

    public void removeTag(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            removeViewAt(position);
        }
    }

    public String getTagText(int position) {
        return tags.get(position);
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.tagClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setOnTagClickListener(listener);
        }
    }

    public void setOnDragListener(OnTagDragListener listener) {
        this.dragListener = listener;
    }

    public void setEnableCross(boolean enableCross) {
        this.enableCross = enableCross;
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setEnableCross(enableCross && i >= cannotDragCount);
        }
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    /** The first count tags stay in place and show no cross. */
    public void setCannotDragCount(int count) {
        this.cannotDragCount = count;
        setEnableCross(enableCross);
    }

    private TagView createTagView(String text) {
        TagView view = new TagView(getContext(), text);
        view.setOnTagClickListener(tagClickListener);
        view.setEnableCross(enableCross && getChildCount() >= cannotDragCount);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = getChildCount() == 0 ? 0 : y + rowHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private TagView findTagAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return (TagView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    TagView tag = findTagAt(downX, downY);
                    if (tag != null && indexOfChild(tag) >= cannotDragCount) {
                        dragging = tag;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragging.setTranslationX(ev.getX() - downX);
                dragging.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float cx = dragging.getLeft() + dragging.getTranslationX() + dragging.getWidth() / 2f;
                float cy = dragging.getTop() + dragging.getTranslationY() + dragging.getHeight() / 2f;
                dragging.setTranslationX(0);
                dragging.setTranslationY(0);
                TagView target = findTagAt(cx, cy);
                int from = indexOfChild(dragging);
                int to = target == null ? from : indexOfChild(target);
                if (to >= cannotDragCount && to != from) {
                    String text = tags.remove(from);
                    tags.add(to, text);
                    removeViewAt(from);
                    addView(dragging, to);
                }
                dragging = null;
                if (dragListener != null) {
                    dragListener.onDragEnd(getTags());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
