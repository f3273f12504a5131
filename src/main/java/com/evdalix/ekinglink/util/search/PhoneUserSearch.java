/*
 * Searches the phone's address book by name through the app's util ContactManager and maps each
 * ContactItem to a PHONEUSER list item before calling the callback.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.util.ContactManager;

import java.util.List;

public class PhoneUserSearch extends BaseSearch {

    private Context context;

    public PhoneUserSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.PHONEUSER;
    }

    @Override
    public void search(String key, SearchCallback callback) {
        results.clear();

        if (!TextUtils.isEmpty(key)) {
            // This is the util ContactManager, not the IM one used by the friend search, and it
            // takes the context as an argument.
            List<ContactItem> contacts = ContactManager.getInstance().searchContactsByName(context, key);
            if (contacts != null && !contacts.isEmpty()) {
                for (ContactItem contact : contacts) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.PHONEUSER);
                    item.setSubtitle(highlight(contact.getUserName(), key));
                    item.setPlainText(contact.getUserName());
                    // The first phone number goes in tag, and title takes the numeric user id as a
                    // string, so 42 becomes "42".
                    item.setTag(contact.getFirstUserNumber());
                    item.setData(contact);
                    item.setTitle("" + contact.getUserId());
                    results.add(item);
                }
            }

            // An empty key clears results and returns without calling back.
            if (callback != null) {
                callback.onSearchFinished(PhoneUserSearch.this);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.contact_phone);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_user);
    }

}
