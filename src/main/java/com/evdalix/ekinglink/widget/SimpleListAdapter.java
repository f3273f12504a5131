/*
 * Feeds a string array to a list, one text row per item, with a divider view visible on every row
 * except the first. setItems swaps the array and refreshes the list; items must not be null when
 * the list asks for its count.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.ViewHolderUtils;

public class SimpleListAdapter extends BaseAdapter {

    private Context context;
    private String[] items = null;
    private boolean centered = false;

    public SimpleListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row reports type 0 and all others type 1; getView does not branch on the type.
        if (position == items.length - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are inflated only when no recycled view is offered; divider visibility and text
        // gravity are set on every call because a recycled row keeps its earlier state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_list, null);
        }

        View line = ViewHolderUtils.findViewCached(convertView, R.id.layout_line);
        if (position > 0) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        TextView textContent = (TextView) convertView.findViewById(R.id.text_simple_list_content);
        textContent.setText(items[position]);

        // centered starts false and is not changed in this class, so text is vertically centered.
        if (centered) {
            textContent.setGravity(Gravity.CENTER);
        } else {
            textContent.setGravity(Gravity.CENTER_VERTICAL);
        }

        return convertView;
    }
}
