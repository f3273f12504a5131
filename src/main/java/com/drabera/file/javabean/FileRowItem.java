package com.drabera.file.javabean;

import android.view.View;
import android.widget.TextView;

/**
 * Views of one file slot in a flip page (ItemRowHolder): the clickable row, title, catalogue,
 * time and click count.
 */
public class FileRowItem {

    public View itemView;
    public TextView titleView;
    public TextView catalogView;
    public TextView timeView;
    public TextView countView;

    public FileRowItem(View itemView, TextView titleView, TextView catalogView, TextView timeView, TextView countView) {
        this.itemView = itemView;
        this.titleView = titleView;
        this.catalogView = catalogView;
        this.timeView = timeView;
        this.countView = countView;
    }
}
