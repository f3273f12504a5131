/*
 * Binds a list of FileInfo entries onto the six row views of an ItemRowHolder. Each filled row
 * gets its title, catalog, time and click count, a read or unread colour, and a click handler, and
 * rows past the list size are blanked. A click marks the file read both in memory and through
 * HnaFileDao, raises the shown click count by one and starts the download via FileLauncher with
 * the binder's moduleId.
 */
package com.drabera.file.javabean;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.dao.HnaFileDao;
import com.drabera.file.launch.FileLauncher;
import com.drabera.file.ui.ItemRowHolder;

import java.io.Serializable;
import java.util.ArrayList;

public class FileItemBinder implements Serializable {

    private ArrayList<FileInfo> files;

    private String moduleId;
    private int position;

    public FileItemBinder(ArrayList<FileInfo> files, String moduleId, int position) {
        this.files = files;
        this.moduleId = moduleId;
        this.position = position;
    }

    public ArrayList<FileInfo> getFiles() {
        return files;
    }

    /**
     * 提取绑定的行代码，与holder数据绑定
     */
    public void bindItems(final Context context, ItemRowHolder holder) {
        // 每排有6个格子
        int sum = files.size();
        // Expects files.size() to be no larger than holder.rows, six per the clearing loop below;
        // a longer list fails on holder.rows.get.
        for (int i = 0; i < sum; i++) {
            final FileInfo info = files.get(i);
            final FileRowItem row = holder.rows.get(i);

            // The title is parsed as HTML, so markup in it is rendered, and it already carries the
            // abolished marker from getShowTitle.
            row.titleView.setText(Html.fromHtml(info.getShowTitle()));

            FileLauncher.setTextOrEmpty(row.catalogView, info.CatalogName);

            FileLauncher.setTextOrEmpty(row.timeView, info.getShowTimeStr());

            row.countView.setVisibility(View.VISIBLE);
            FileLauncher.setTextOrEmpty(row.countView, "" + info.ClickCount);

            // 判断是否已读
            if (isRead(info.IsRead)) {
                // Grey for read, black for unread; the click handler applies the same grey.
                row.titleView.setTextColor(0xFF73797B);
            } else {
                row.titleView.setTextColor(0xFF000000);
            }

            // 设置点击事件
            row.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 设置已读
                    if (!isRead(info.IsRead)) {
                        // Updating the shared FileInfo first means the next bind of this entry
                        // already shows it as read without reloading from the database.
                        info.IsRead = "true";
                        HnaFileDao.markAsRead(info.PaperId, info.type);
                    }
                    row.titleView.setTextColor(0xFF73797B);

                    // 修改阅读数(ClickCount)
                    try {
                        // A null or non-numeric ClickCount throws NumberFormatException, which is
                        // caught and printed, so the count stays unchanged and the download still
                        // starts.
                        int cli = Integer.parseInt(info.ClickCount);
                        cli++;
                        row.countView.setText("" + cli);
                        info.ClickCount = "" + cli;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 启动交互代码
                    FileLauncher.startFileDownload(context, info.PaperId, info.Title, moduleId);
                }
            });

        }
        // Rows from index sum up to 5 are cleared and lose their listener, so a holder reused for
        // a shorter list keeps no stale text or clicks.
        for (int i = sum; i < 6; i++) {
            final FileRowItem row = holder.rows.get(i);
            row.titleView.setText("");
            row.catalogView.setText("");
            row.timeView.setText("");
            row.countView.setText("");
            row.itemView.setOnClickListener(null);
        }
    }

    /**
     * Null or empty counts as unread; otherwise only a case-insensitive "true" counts as read.
     */
    private boolean isRead(String isReaded) {
        if (TextUtils.isEmpty(isReaded))
            return false;
        return isReaded.equalsIgnoreCase("true");
    }

}
