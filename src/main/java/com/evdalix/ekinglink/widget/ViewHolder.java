/*
 * Row holder for list adapters. The first call for a row inflates the layout and stores the holder
 * in the view's tag. Later calls with a recycled view get the holder back from the tag and update
 * its position. Child views are found by id once and cached, and the setters return the holder so
 * calls can be chained.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }
    /**
     * A non-null convertView must come from this class, because its tag is cast to ViewHolder
     * without a check.
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // Ids found once are served from the cache. An id missing from the layout is cached as
        // null and looked up again on every call. The unchecked cast means a wrong target type
        // fails with ClassCastException at the caller.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resource) {
        ImageView imageView = findView(id);
        imageView.setImageResource(resource);
        return this;
    }
    public ViewHolder loadImage(int id, String path) {
        // Delegates to the ImageLoaderUtil instance obtained with 3 and Type.LIFO, passing the
        // path and the child ImageView.
        ImageLoaderUtil.getInstance(3, ImageLoaderUtil.Type.LIFO).loadImage(path, (ImageView) findView(id));
        return this;
    }
}
