/*
 * Shows chat contacts grouped by initial. Each row is handed to a ContactItemViewBinder, which is
 * told whether to show the letter header above that row.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.ContactItemViewBinder;
import com.evtavia.javabean.ChatContact;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<ChatContact> contacts;
    private ContactItemViewBinder binder;


    public ContactListAdapter(Context context,
                              List<ChatContact> contacts) {
        this.context = context;
        this.contacts = contacts;
        binder = new ContactItemViewBinder(null);
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    public ChatContact getContact(int position) {
        return contacts == null ? null : contacts.get(position);
    }
    
    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (contacts == null)
            return null;
        ChatContact contact = contacts.get(position);

        int firstLetter = getFirstLetter(position);
        // The header appears only on the first row whose upper-cased initial matches. For example,
        // initials A, A, B give headers at positions 0 and 2. The last argument is true for every
        // row except the first.
        boolean showLetter = position == getLetterPosition(firstLetter);
        return binder.getView(context, convertView, contact, showLetter, position > 0);
    }

    /**
     * Returns the character code of the contact's first letter, which getView passes to
     * getLetterPosition.
     */
    public int getFirstLetter(int position) {
        return contacts.get(position).getFirstLetterNotNull().charAt(0);
    }

    /**
     * A linear scan from the top, so each getView costs time in proportion to the list length.
     * Returns -1 when nothing matches, and showLetter is then false.
     */
    public int getLetterPosition(int letter) {
        for (int i = 0; i < getCount(); i++) {
            if ((int) contacts.get(i).getFirstLetterNotNull().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }

        return -1;
    }
}
