/*
 * Lists a fixed array of language names, one text row per entry. Recycled rows are reused through
 * a small holder kept in each view's tag. The constructor keeps the array by reference, and its
 * length sets the row count.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalix.ekinglink.R;

public class LanguageAdapter extends BaseAdapter {
    private String[] items = new String[0];


    private LayoutInflater inflater;
    private Context activity;

    public LanguageAdapter(Context activity, String[] items) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;
        // A new row is inflated and its label looked up once; a recycled row gets the holder back
        // from its tag, so only the text changes per position.
        if (convertView == null) {
            holder = new LanguageViewHolder();

            convertView = inflater.inflate(R.layout.view_language_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.text_language_item);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        holder.label.setText(items[position]);
        return convertView;
    }

    /**
     * Caches the single label so findViewById runs only when a row is first inflated.
     */
    private class LanguageViewHolder {
        TextView label;
    }


}
