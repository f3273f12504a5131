/*
 * Binds department nodes in a multitype list: each DepartmentNode gets its own item_tongrengroup
 * row, and only the node's title is written, into tv_name.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import me.drakeet.multitype.ItemViewBinder;

public final class TongRenGroupViewBinder extends ItemViewBinder<DepartmentNode, ItemViewHolder> {

    private final Context context;

    public TongRenGroupViewBinder( @NonNull Context ctx) {
        this.context = ctx;
    }

    @NonNull
    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_tongrengroup, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder holder, @NonNull DepartmentNode item) {
        // Only the title text is set on each bind, so a recycled row has no other item state to
        // reset.
        TextView tv_name = ViewHolderUtils.findViewCached( holder.getContentView(),R.id.tv_name);
        tv_name.setText(item.getTitle());
    }

}
