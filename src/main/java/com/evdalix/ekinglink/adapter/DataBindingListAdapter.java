/*
 * Adapts a possibly null list of loader-wrapped schedule entries for an Android list view,
 * treating a null list as empty. Row building is handed to one ScheduleItemBinder, created with
 * the adapter and reused for every row, along with the recycled view and whether the row is not
 * the first.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.ScheduleItemBinder;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ScheduleBean;

import java.util.List;

public class DataBindingListAdapter extends BaseAdapter {
    private Context context;
    private List<AccountLoader<ScheduleBean>> entries;

    private ScheduleItemBinder binder;

    public DataBindingListAdapter(Context context, List<AccountLoader<ScheduleBean>> entries) {
        this.context = context;
        this.entries = entries;
        binder = new ScheduleItemBinder();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    public AccountLoader<ScheduleBean> getEntryAt(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntryAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; -1 is returned only when there is no list.
        return entries == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null list getCount reports zero rows, so this branch only matters for direct
        // calls.
        if (entries == null) return null;
        AccountLoader<ScheduleBean> loader = entries.get(position);
        // The last argument is false only for position 0 and true for every later row.
        return binder.bindScheduleItem(context, convertView, loader, position > 0);
    }
}
