/*
 * Fills one file-list row per FileInfo. It renders the title from HTML, shows an organisation
 * name, the time and a formatted read count, and colours the title grey for read items and black
 * for unread ones. The Context is kept only to look up strings and colours.
 */
package com.drabera.file.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.drabera.file.javabean.FileInfo;

import java.util.List;

/***
 * 文件列表的适配器
 */
public class FileDocAdapter extends SimpleListAdapter<FileInfo> {
    private Context context4;

    public FileDocAdapter(Context context, int resLayoutId, List<FileInfo> list) {
        super(context, resLayoutId, list);
        this.context4 = context;
    }

    @Override
    protected void bindItem(ViewHolder holder, FileInfo item) {
        holder.setText(R.id.text_file_title, Html.fromHtml(item.getShowTitle()));
        // A null or empty short organisation name falls back to the catalog name. Otherwise the
        // short name is shown.
        holder.setText(R.id.text_file_org, TextUtils.isEmpty(item.getShortOrganName()) ?
                item.getCatalogName() : item.getShortOrganName());
        holder.setText(R.id.text_file_time, item.getShowTimeStr());
        TextView readView = (TextView) holder.findView(R.id.text_file_count);
        // file_read_count is a format string, and the item's click count is put into it. If the
        // pattern and the count's type don't match, String.format throws.
        readView.setText(String.format(context4.getString(R.string.file_read_count), item.getClickCount()));

        if (parseFlag(item.getIsRead())) {
            holder.setTextColor(R.id.text_file_title, context4.getResources().getColor(R.color.grey_light));
        } else {
            holder.setTextColor(R.id.text_file_title, Color.BLACK);
        }
    }

    /**
     * Only the text "true", in any letter case, counts as read. Null, empty, "1" or "yes" all
     * leave the title black. The isEmpty check comes first so a null flag is never dereferenced.
     */
    private boolean parseFlag(String flag) {
        return !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("true");
    }
}
