package com.drabera.doudou.bimworks.module.filemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileSizeUtils;
import com.evdalix.ekinglink.util.BaseViewHolder;
import com.evdalix.ekinglink.util.FileTypeUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.io.File;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds a local File to one row of item_filemanager, giving folders and files different icons.
 */
public final class FileItemViewBinder extends ItemViewBinder<File, BaseViewHolder> {

    public FileItemViewBinder(Context ctx){}

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false lets the row use the parent's layout params while the list attaches the
        // row itself.
        View itemView = inflater.inflate(R.layout.item_filemanager, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, File item) {
        ImageView avatar = (ImageView) ViewHolderUtils.get(holder.getMView(), R.id.cloud_folder_avatar);
        TextView name = (TextView) ViewHolderUtils.get(holder.getMView(), R.id.tv_cloud_file_name);
        TextView desc = (TextView) ViewHolderUtils.get(holder.getMView(), R.id.tv_file_desc);

        if (item.isDirectory()) {
            avatar.setImageResource(R.drawable.icon_folder);
            name.setText(item.getName());
            // Folders show no size line.
            desc.setVisibility(View.GONE);
        } else {
            avatar.setImageResource(FileTypeUtils.getIconResId(item.getName()));
            name.setText(item.getName());
            // 文件大小，保留两位小数
            desc.setText(FileSizeUtils.formatFileSize(item.length(), 2));
            // Rows are recycled, so a row that last showed a folder arrives with the size line
            // GONE and must be made visible again.
            desc.setVisibility(View.VISIBLE);
        }
    }
}
