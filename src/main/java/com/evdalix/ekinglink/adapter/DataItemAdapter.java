package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.javabean.TodoItemRenderer;
import com.evdalix.ekinglink.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 数据列表适配器
 */
public class DataItemAdapter extends BaseAdapter{
    
    private Context context;
    private List<TodoItemRenderer> items;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String sortField;

    public DataItemAdapter(Context context,
                           List<TodoItemRenderer> items) {
        this.context = context;
        this.items = items;
        // Read once here, so a sort field changed in preferences later reaches the rows only
        // through a new adapter.
        sortField = PreferenceUtil.getString(context,"sortField");
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public TodoItemRenderer getItemAt(int position) {
        return items == null ? null : items.get(position);
    }
    
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null)
            return null;
        TodoItemRenderer item = items.get(position);
        // A null item leaves convertView untouched, and it may be null.
        if(item != null){
            // A new view is inflated from this item's own layout. A recycled convertView is passed
            // to showItem as it is, without checking which layout it came from.
            if(convertView == null)
                convertView = LayoutInflater.from(context).inflate(item.getItemLayoutResourceId(),null);
            item.showItem(context, position, convertView, sortField);
        }
        return convertView;
    }
   
}
