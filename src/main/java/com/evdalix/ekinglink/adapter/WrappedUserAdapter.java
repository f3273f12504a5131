/*
 * Lists recent contacts wrapped in AccountLoader, drawing every row through one
 * SortedContactItemBinder created with false. A null list counts as empty and makes getView return
 * null. Otherwise the binder gets the contact together with one fixed flag and one flag derived
 * from the row position.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.SortedContactItemBinder;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evtavia.javabean.LastContact;

import java.util.List;

public class WrappedUserAdapter extends BaseAdapter {

    private Context context;
    private List<AccountLoader<LastContact>> items;
    private SortedContactItemBinder renderer;

    public WrappedUserAdapter(Context context, List<AccountLoader<LastContact>> items) {
        super();
        this.context = context;
        this.items = items;
        // This single binder instance draws every row.
        this.renderer = new SortedContactItemBinder(false);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public AccountLoader<LastContact> getItemAt(int position) {
        // Returns null when there is no list; a position outside the list throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. -1 appears only when there is no list, and then getCount reports 0.
        return items == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }
        AccountLoader<LastContact> contact = items.get(position);
        // The checked flag is always false, and the last flag is false only for the first row.
        return renderer.getView(this.context, convertView, contact, false, position > 0);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
