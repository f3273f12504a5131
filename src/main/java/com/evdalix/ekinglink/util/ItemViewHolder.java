/*
 * Keeps a RecyclerView row's root view and hands it back through getContentView, so adapters can
 * reach its children.
 */
package com.evdalix.ekinglink.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public ItemViewHolder(View view) {
        super(view);
        this.view = view;
    }

    public View getContentView() {
        return this.view;
    }
}
