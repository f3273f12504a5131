/*
 * Shows a list of chat contacts, handing each row to a ContactItemViewBinder built from the picker
 * selection. For each row, getView takes the contact's first-letter code and scans the list for
 * the first row with that code. It tells the binder to draw a section header only when the current
 * row is that first row. A null list is treated as empty throughout.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.ContactItemViewBinder;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evtavia.javabean.ChatContact;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private List<ChatContact> items;
    private ContactItemViewBinder renderer;

    public ContactAdapter(Context context, List<ChatContact> items, PickerIntents.PickerSelection selection) {
        super();
        this.context = context;
        this.items = items;
        this.renderer = new ContactItemViewBinder(selection);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public ChatContact getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        ChatContact user = items.get(position);

        // Example: with first letters A, A, B, row 1 gives key 'A' and findSectionPosition returns
        // 0, so no header is drawn; row 2 returns 2, so it gets one.
        int key = getSectionCode(position);
        int firstPos = findSectionPosition(key);

        // The last argument is false only for row 0.
        return renderer.getView(context, convertView, user, position == firstPos, position > 0);
    }

    public int getSectionCode(int position) {
        ChatContact user = items.get(position);
        return user.getFirstLetterNotNull().charAt(0);
    }

    /**
     * Scans from index 0 and compares the upper-cased first letter of each contact with key. It
     * returns the first matching index, or -1 when nothing matches or the list is empty.
     */
    public int findSectionPosition(int key) {

        for (int i = 0; i < getCount(); ++i) {

            ChatContact user = items.get(i);

            int nextKey = user.getFirstLetterNotNull().toUpperCase().charAt(0);
            if (nextKey == key) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
