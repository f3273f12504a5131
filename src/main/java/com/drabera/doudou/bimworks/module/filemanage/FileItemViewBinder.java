/*
 * Shows a java.io.File as one row of a MultiType list. onCreateViewHolder inflates the
 * item_filemanager layout, and onBindViewHolder fills the row's icon, name and description views,
 * which it looks up through ViewHolderUtils.findViewCached. Folders get the folder icon and no
 * description; other files get an icon chosen from their extension and their formatted byte size.
 */
package com.drabera.doudou.bimworks.module.filemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.io.File;

import me.drakeet.multitype.ItemViewBinder;

public final class FileItemViewBinder extends ItemViewBinder<File, ItemViewHolder> {

    public FileItemViewBinder(Context ctx){}

    @Override
    protected ItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the list itself adds the row to parent.
        View itemView = inflater.inflate(R.layout.item_filemanager, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(ItemViewHolder holder, File item) {
        ImageView avatar = (ImageView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.cloud_folder_avatar);
        TextView name = (TextView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.tv_cloud_file_name);
        TextView desc = (TextView) ViewHolderUtils.findViewCached(holder.getContentView(), R.id.tv_file_desc);

        if (item.isDirectory()) {
            avatar.setImageResource(R.drawable.icon_folder);
            name.setText(item.getName());
            desc.setVisibility(View.GONE);
        } else {
            // The icon comes from FileOpenUtil.getFileIconRes, given the extension that
            // FileUtil2.getFileExtension takes from the file name.
            avatar.setImageResource(FileOpenUtil.getFileIconRes(FileUtil2.getFileExtension(item.getName())));
            name.setText(item.getName());
            // 文件大小，保留两位小数
            desc.setText(FileUtil2.formatFileSize(item.length()));
            // Rows are reused, so a row last bound to a folder still has its description GONE, and
            // the file branch must set it VISIBLE again.
            desc.setVisibility(View.VISIBLE);
        }
    }
}
