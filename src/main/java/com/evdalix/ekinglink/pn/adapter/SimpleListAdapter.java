/*
 * Fixes the holder type to ViewHolder and creates or reuses one per row through ViewHolder.get,
 * leaving only bindItem to subclasses.
 */
package com.evdalix.ekinglink.pn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseListAdapter<T, ViewHolder> {
    public SimpleListAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    public SimpleListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        // A null convertView inflates layoutResId; otherwise the holder in its tag is reused with
        // the new position.
        return ViewHolder.get(context, convertView, parent, layoutResId, position);
    }


}
