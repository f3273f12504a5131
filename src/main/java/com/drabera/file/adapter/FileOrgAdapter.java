/*
 * Shows each FileOrgInfo as a row holding only its organisation type name in text_file_org. The
 * layout comes from the id given to the constructor.
 */
package com.drabera.file.adapter;

import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.drabera.file.javabean.FileOrgInfo;

import java.util.List;

/**
 * 文件的从属机构适配器
 */

public class FileOrgAdapter extends SimpleListAdapter<FileOrgInfo> {
    public FileOrgAdapter(Context context, int resLayoutId, List<FileOrgInfo> list) {
        super(context, resLayoutId, list);
    }

    @Override
    protected void bindItem(ViewHolder holder, FileOrgInfo item) {
        holder.setText(R.id.text_file_org, item.getOrgTypeName());
    }
}
