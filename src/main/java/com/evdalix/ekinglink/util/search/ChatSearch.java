/*
 * Searches chat sessions by key and turns each match into a CHAT list item. Group threads are
 * resolved through GroupRepository and one-to-one threads through the local user cache. search
 * runs synchronously, fills the inherited results and then calls the callback. The includeGroups
 * flag is passed straight to SessionDao.searchSessions.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.ListItem;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;

import java.util.List;

public class ChatSearch extends BaseSearch {

    private boolean includeGroups = true;
    private Context context;

    public ChatSearch(Context context) {
        this.context = context;
        type = ListItem.ItemType.CHAT;
    }

    public ChatSearch() {
        this(MainApplication.getInstance());
    }

    public ChatSearch(boolean includeGroups) {
        this(MainApplication.getInstance());
        this.includeGroups = includeGroups;
    }

    @Override
    public void search(String key, SearchCallback callback) {
        results.clear();

        // An empty key leaves results empty and never calls the callback, so callers must not wait
        // for it in that case.
        if (!TextUtils.isEmpty(key)) {
            List<ImThread> threads = SessionDao.searchSessions(key, includeGroups);
            if (threads != null) {
                for (ImThread thread : threads) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.CHAT);
                    if (thread.isGroup()) {
                        ChatGroup group = GroupRepository.getGroup(thread.getGroupId());
                        // A thread whose group or contact is not found locally is skipped, so
                        // results can be shorter than threads.
                        if (group != null) {
                            String groupName = group.getName();
                            String hits = ChatGroup.getGroupCount(group);
                            // The subtitle is the highlighted group name followed by the string
                            // from ChatGroup.getGroupCount. plainText keeps the bare name, data
                            // holds the thread and title holds the partner id.
                            item.setSubtitle(highlight(groupName, key) + hits);
                            item.setPlainText(groupName);
                            item.setData(thread);
                            item.setTitle(thread.getPartnerId());
                            results.add(item);
                        }
                    } else {
                        ChatContact contact = UserInfoLoader.getInstance().findLocalUser(thread.getPartnerId());
                        if (contact != null) {
                            String userName = contact.getUserName();
                            item.setSubtitle(highlight(userName, key));
                            item.setPlainText(userName);
                            // One-to-one items carry the avatar URL in text, while group items
                            // leave text unset.
                            item.setText(contact.getFaceUrl());
                            item.setData(thread);
                            item.setTitle(thread.getPartnerId());
                            results.add(item);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onSearchFinished(ChatSearch.this);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_chat);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_chat);
    }

}
