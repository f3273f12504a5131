/*
 * Backs a ListView of menu entries, each row showing an optional icon and a name from a MenuItem2.
 * Rows are recycled through convertView, so getView sets the icon visibility and the text on every
 * call. This includes null entries, so nothing left by a previous item carries over. A null items
 * list reads as empty.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.MenuItem2;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem2> items;

    public long getItemId(int position) {
        // Returns -1 only for a null list, and otherwise uses the position as the id.
        return this.items == null ? -1 : (long) position;
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MenuListAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public MenuItem2 getItemAt(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.items == null) {
            return null;
        }
        View root;
        if (convertView == null) {
            root = LayoutInflater.from(this.context).inflate(R.layout.item_listmenu, null);
        } else {
            root = convertView;
        }
        ImageView icon = ViewHolderUtils.findViewCached(root, R.id.image_menu_icon);
        TextView name = ViewHolderUtils.findViewCached(root, R.id.text_menu_name);
        MenuItem2 item = this.items.get(position);
        if (item != null) {
            // An icon resource of 0 counts as no icon even when isIconVisible is true, so
            // setImageResource is only reached with a non-zero resource.
            if (!item.isIconVisible() || item.getIconRes() == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getIconRes());
            }
            // A null name is written as an empty string, so a recycled row never shows the
            // previous item's label.
            if (item.getName() != null) {
                name.setText(item.getName());
            } else {
                name.setText("");
            }
        } else {
            // A null entry still yields a row, blank with no icon and empty text.
            icon.setVisibility(View.GONE);
            name.setText("");
        }
        return root;
    }
}
