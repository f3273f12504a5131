/*
 * Binds MenuItem2 entries to share-menu rows, each with an optional icon and a name. Each bind
 * sets both children even for a null entry, so a recycled row never keeps an earlier item's icon
 * or text. A null list yields no rows, a null view and an item id of -1.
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

public class ShareMenuAdapter extends BaseAdapter {
	private Context context;
	private List<MenuItem2> items;

	public ShareMenuAdapter(Context context, List<MenuItem2> items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}
	
	public MenuItem2 getMenuItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
    public long getItemId(int position) {
        return items == null ? -1 : position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items == null) {
			return null;
		}
		if(convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_pn_share, null);
    	}

		ImageView image_menu_icon = ViewHolderUtils.findViewCached(convertView, R.id.image_pn_menu_icon);
		TextView text_menu_name = ViewHolderUtils.findViewCached(convertView, R.id.text_pn_menu_name);

		MenuItem2 menuItem = items.get(position);
		if(menuItem != null) {
            // The icon appears only when the item asks for it and has a nonzero resource id, since
            // 0 is never a valid Android resource id; otherwise it is GONE.
            if(menuItem.isIconVisible() && menuItem.getIconRes() != 0) {
                image_menu_icon.setVisibility(View.VISIBLE);
                image_menu_icon.setImageResource(menuItem.getIconRes());
            } else {
                image_menu_icon.setVisibility(View.GONE);
            }
			// A null name clears the text rather than leaving the previous item's name.
			if(menuItem.getName() != null) {
				text_menu_name.setText(menuItem.getName());
			} else {
				text_menu_name.setText("");
			}
		} else {
			// A null entry still yields a blank row with no icon.
			image_menu_icon.setVisibility(View.GONE);
			text_menu_name.setText("");
		}
		
		return convertView;
	}

}
