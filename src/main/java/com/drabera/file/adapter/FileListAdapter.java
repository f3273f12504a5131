/*
 * Adapts a list of FileItemBinder rows where each item binds its own view. getView reuses or
 * inflates a view_file row and keeps an ItemRowHolder in the view's tag. It then passes that
 * holder and the context to the item's bindItems.
 */
package com.drabera.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.R;
import com.drabera.file.javabean.FileItemBinder;
import com.drabera.file.ui.ItemRowHolder;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    Context context;
    ArrayList<FileItemBinder> items;
    public FileListAdapter(Context context, ArrayList<FileItemBinder> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemRowHolder holder=null;
        // A new row view and holder are made only when the list has no recycled view to offer. A
        // recycled view already carries its holder in the tag, which the cast relies on.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.view_file,null);
            holder=new ItemRowHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder =(ItemRowHolder)convertView.getTag();
        }
        FileItemBinder row_pos = items.get(position);
        row_pos.bindItems(context,holder);
        return convertView;
    }
}
