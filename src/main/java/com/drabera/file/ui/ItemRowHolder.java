/*
 * Finds six row slots in an inflated view and wraps each slot's container and its four text views
 * in a FileRowItem. The items are kept in rows in slot order so that callers can fill them by
 * index.
 */
package com.drabera.file.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.drabera.file.javabean.FileRowItem;

import java.util.ArrayList;

public class ItemRowHolder {

    /**
     * Holds exactly six entries after construction. Index 0 is layout_1 with the text_1 views, up
     * to index 5 for layout_6. Index 6 or higher throws, so callers filling rows from a longer
     * list must stop at six.
     */
    public ArrayList<FileRowItem> rows;

    /**
     * The view must be the layout that contains all six id groups. findViewById returns null for
     * an id it cannot find, and that null is passed into the FileRowItem.
     */
    public ItemRowHolder(View view) {
        LinearLayout item1 = view.findViewById(R.id.layout_1);
        TextView item1Title = view.findViewById(R.id.text_1);
        TextView item1Group = view.findViewById(R.id.text_1_group);
        TextView item1Time = view.findViewById(R.id.text_1_time);
        TextView item1Browsed = view.findViewById(R.id.text_1_browsed);
        // Each FileRowItem takes the container first, then the title, group, time and browsed
        // views. The other five slots repeat this order with their own ids.
        FileRowItem fileRowItem1 = new FileRowItem(item1, item1Title, item1Group, item1Time, item1Browsed);

        LinearLayout item2 = view.findViewById(R.id.layout_2);
        TextView item2Title = view.findViewById(R.id.text_2);
        TextView item2Group = view.findViewById(R.id.text_2_group);
        TextView item2Time = view.findViewById(R.id.text_2_time);
        TextView item2Browsed = view.findViewById(R.id.text_2_browsed);
        FileRowItem fileRowItem2 = new FileRowItem(item2, item2Title, item2Group, item2Time, item2Browsed);

        LinearLayout item3 = view.findViewById(R.id.layout_3);
        TextView item3Title = view.findViewById(R.id.text_3);
        TextView item3Group = view.findViewById(R.id.text_3_group);
        TextView item3Time = view.findViewById(R.id.text_3_time);
        TextView item3Browsed = view.findViewById(R.id.text_3_browsed);
        FileRowItem fileRowItem3 = new FileRowItem(item3, item3Title, item3Group, item3Time, item3Browsed);

        LinearLayout item4 = view.findViewById(R.id.layout_4);
        TextView item4Title = view.findViewById(R.id.text_4);
        TextView item4Group = view.findViewById(R.id.text_4_group);
        TextView item4Time = view.findViewById(R.id.text_4_time);
        TextView item4Browsed = view.findViewById(R.id.text_4_browsed);
        FileRowItem fileRowItem4 = new FileRowItem(item4, item4Title, item4Group, item4Time, item4Browsed);

        LinearLayout item5 = view.findViewById(R.id.layout_5);
        TextView item5Title = view.findViewById(R.id.text_5);
        TextView item5Group = view.findViewById(R.id.text_5_group);
        TextView item5Time = view.findViewById(R.id.text_5_time);
        TextView item5Browsed = view.findViewById(R.id.text_5_browsed);
        FileRowItem fileRowItem5 = new FileRowItem(item5, item5Title, item5Group, item5Time, item5Browsed);

        LinearLayout item6 = view.findViewById(R.id.layout_6);
        TextView item6Title = view.findViewById(R.id.text_6);
        TextView item6Group = view.findViewById(R.id.text_6_group);
        TextView item6Time = view.findViewById(R.id.text_6_time);
        TextView item6Browsed = view.findViewById(R.id.text_6_browsed);
        FileRowItem fileRowItem6 = new FileRowItem(item6, item6Title, item6Group, item6Time, item6Browsed);

        // The list is created only after all lookups, so rows stays null until the constructor
        // reaches this point. The add order fixes each slot's index.
        rows = new ArrayList<>();
        rows.add(fileRowItem1);
        rows.add(fileRowItem2);
        rows.add(fileRowItem3);
        rows.add(fileRowItem4);
        rows.add(fileRowItem5);
        rows.add(fileRowItem6);
    }
}
