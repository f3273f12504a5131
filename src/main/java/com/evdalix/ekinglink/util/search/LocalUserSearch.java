/*
 * Searches saved friends through ContactManager.searchFriends and turns each ChatContact into a
 * LOCALUSER list item. It then calls the callback synchronously.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.ListItem;
import com.im.dao.ContactManager;
import com.evtavia.javabean.ChatContact;

import java.util.List;

public class LocalUserSearch extends BaseSearch {

    private Context context;

    public LocalUserSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.LOCALUSER;
    }

    public LocalUserSearch() {
        this(MainApplication.getInstance());
    }

    @Override
    public void search(String key, SearchCallback callback) {
        results.clear();

        if (!TextUtils.isEmpty(key)) {
            // Every contact returned is added with no further filtering. A null list leaves
            // results empty, but the callback still fires.
            List<ChatContact> contacts = ContactManager.searchFriends(key);
            if (contacts != null) {
                for (ChatContact contact : contacts) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.LOCALUSER);
                    item.setSubtitle(highlight(contact.getUserName(), key));
                    item.setPlainText(contact.getUserName());
                    item.setText(contact.getFaceUrl());
                    // The organisation name goes in tag and the account in title, while data keeps
                    // the ChatContact itself.
                    item.setTag(contact.getDisplayOrganName());
                    item.setData(contact);
                    item.setTitle(contact.getUserAccount());
                    results.add(item);
                }
            }

            // Skipped entirely when the key is empty, because this block sits inside the non-empty
            // check.
            if (callback != null) {
                callback.onSearchFinished(LocalUserSearch.this);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_friend);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_friend);
    }

}
