/*
 * Adapts OrgUserItemBinder to a multitype list: each EvdalixOrgUser row inflates me_item_newfriend
 * and is bound through the shared OrgUserItemBinder, which holds any picker callback.
 */
package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.util.ItemViewHolder;

import me.drakeet.multitype.ItemViewBinder;

public final class OrgUserViewBinder extends ItemViewBinder<EvdalixOrgUser, ItemViewHolder> {

    private final Context context;
    private OrgUserItemBinder orgUserBinder;

    public OrgUserViewBinder( @NonNull Context ctx,@NonNull OrgUserItemBinder orgUserBinder) {
        this.context = ctx;
        this.orgUserBinder = orgUserBinder;
    }

    @NonNull
    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.me_item_newfriend, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder holder,  @NonNull EvdalixOrgUser item) {
        // A spacer goes above the first row of each new run of item types, and a divider goes on
        // the other rows after the first. For example, position 0 gets neither, position 4 after a
        // different type gets the spacer, and position 5 after the same type gets the line. If
        // reading the adapter throws, the spacer is dropped.
        boolean isShowSpace = false;
        try {
            isShowSpace =  ((holder.getAdapterPosition()>0&&getAdapter().getItemViewType(holder.getAdapterPosition()-1)!=getAdapter().getItemViewType(holder.getAdapterPosition())));
        }catch (Exception e){
        }

        orgUserBinder.getView(context,  holder.getContentView(), item,!isShowSpace&&holder.getAdapterPosition()>0,isShowSpace);
    }

}
