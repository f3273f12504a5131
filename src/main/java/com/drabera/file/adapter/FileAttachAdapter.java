package com.drabera.file.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.drabera.file.javabean.FileAttachmtBean;

import java.util.ArrayList;
import java.util.List;

public class FileAttachAdapter  extends RecyclerView.Adapter {
    private List<FileAttachmtBean> attachments = new ArrayList<>();

    public FileAttachAdapter() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Appends only attachments whose IDs are not already shown and returns true if anything was
     * added. Duplicates are removed from the caller's own list, so on return it holds just the new
     * items.
     */
    public boolean addAttachments(List<FileAttachmtBean> attachmentList){
        List<FileAttachmtBean> existedItems =new ArrayList<>();
        if(attachmentList!=null&&attachmentList.size()>0){
            for(FileAttachmtBean item : attachmentList){
                for(FileAttachmtBean old : attachments){
                    // IDs are compared with equals, so every incoming item needs a non-null
                    // attachment ID.
                    if(item.getAttachmtID().equals(old.getAttachmtID())){
                        existedItems.add(item);
                    }
                }
            }
        }
        attachmentList.removeAll(existedItems);
        if(attachmentList.size()>0) {
            attachments.addAll(attachmentList);
            notifyDataSetChanged();
        }
        return attachmentList.size()>0;
    }


    /**
     * Replaces the whole list, and null clears it. Items are copied into the adapter's own list,
     * so later changes to the argument do not show.
     */
    public void setAttachments(List<FileAttachmtBean> attachmentList){
        if(attachmentList==null){
            attachmentList = new ArrayList<>();
        }
        attachments.clear();
        attachments.addAll(attachmentList);
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_attach, parent, false);
        return new ItemViewHolder(root);
    }


    public void bindHolder(ItemViewHolder holder, int position) {
        FileAttachmtBean attach = attachments.get(position);

        TextView name = (TextView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.name);
        ImageView avater=(ImageView) ViewHolderUtils.findViewCached(holder.getContentView(),R.id.avater);
        // The time view ID comes from the SDK's R class, not the app's.
        TextView time=(TextView) ViewHolderUtils.findViewCached(holder.getContentView(), com.drabera.sdk.R.id.time);

        name.setText(attach.getAttachmtName());
        time.setText(attach.getOperateDate());

        avater.setImageResource(FileOpenUtil.getFileIconRes(attach.getType()));
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }


}
