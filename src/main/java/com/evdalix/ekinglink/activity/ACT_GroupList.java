/*
 * Shows the current user's normal chat groups, newest first, with a search box that narrows them
 * by name substring and a voice button that types into that box. Group insert, update, delete and
 * head-change events arrive through a string-event listener registered in onCreate and removed in
 * onDestroy. Each event leads to reloadGroups or an adapter refresh. While the screen is paused,
 * reloads are deferred through the isNeedReload and isNotifyUi flags, which onResume reads to
 * choose between a full reload and a plain redraw. The title-bar image opens a contact picker, and
 * the picked ids start group creation.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.UserListAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Group list screen.
 */
public class ACT_GroupList extends ACT_Base implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private UserListAdapter adapter;
    /**
     * Full sorted group list from the repository; the adapter is created over it, and the search
     * falls back to it when the query is empty.
     */
    private List<ChatGroup> list = new ArrayList<ChatGroup>();
    /**
     * Matches for the current query, rebuilt in place by both filterGroups and reloadGroups.
     */
    private List<ChatGroup> tempList = new ArrayList<ChatGroup>();
    /**
     * True between onPause and onResume; while it is set, reloadGroups only records that a reload
     * is pending.
     */
    private boolean isSuspended = false;
    private boolean isNeedReload = false;
    private ListView listView;
    private TextView emptyText;
    /**
     * False only while a full reload is deferred; true means a pending change needs just an
     * adapter redraw, so onResume can skip the repository query.
     */
    private boolean isNotifyUi = true;
    private EditText searchEditText;
    /**
     * Last trimmed search text, reused by reloadGroups to re-filter after new data arrives.
     */
    private String name;
    private ImageView img_voiceinput;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_common_listdata;
    }

    @Override
    public void onCreate(Bundle bl) {
        super.onCreate(bl);
        // addFirst puts this screen ahead of listeners already registered; the matching remove in
        // onDestroy stops the finished activity from receiving events.
        ListenerRegistry.getStringEventListeners().addFirst(mStringEventListener);
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getStringEventListeners().remove(mStringEventListener);
        super.onDestroy();
    }

    @Override
    protected void onContentViewReady(View root) {
        setTitle(getString(R.string.default_group_name));
        emptyText = root.findViewById(R.id.textview_nodata);
        listView = root.findViewById(R.id.list_common_data);
        emptyText.setText(getString(R.string.group_list_empty));
        searchEditText = root.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(watcher);
        img_voiceinput = root.findViewById(R.id.img_voiceinput);
        new VoiceInputHelper(this).attach(img_voiceinput, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String text) {
                // With no selection these calls can return -1, so both ends are clamped to 0, and
                // min/max orders them; a selection made backwards from 7 to 3 has characters 3 to
                // 7 replaced by the recognized text.
                int start = searchEditText.getSelectionStart();
                int end = searchEditText.getSelectionEnd();
                start = Math.max(start, 0);
                end = Math.max(end, 0);
                searchEditText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
            }

            @Override
            public void onError() {
            }
        });
        titleRightImage.setImageResource(R.drawable.icon_conf_create);
        titleRightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void loadData() {
        adapter = new UserListAdapter(this, list);
        listView.setAdapter(adapter);
        reloadGroups();
    }

    /**
     * Case-sensitive substring match on the group name via indexOf: the query "dev" keeps "Android
     * devs" but not "Dev team". An empty query restores the full list, and every non-empty search
     * is reported to analytics.
     */
    private void filterGroups(String query) {
        if (!TextUtils.isEmpty(query)) {
            tempList.clear();
            for (ChatGroup c : list) {
                if (c.getName().indexOf(query) > -1) {
                    tempList.add(c);
                }
            }
            adapter.setItems(tempList);
            LifecycleTracker.reportEvent("查找群组", "");
        } else {
            adapter.setItems(list);
        }
        adapter.notifyDataSetChanged();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke, so the list is re-filtered as the user types; trimming
            // means a query of only spaces shows all groups.
            name = searchEditText.getText().toString().trim();
            filterGroups(name);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            this.onBackPressed();
        } else if (titleRightText == v || titleRightImage == v) {
            openContactPicker();
            LifecycleTracker.reportEvent("点击创建群组", "");
        }
    }

    private StringEventAdapter mStringEventListener = new StringEventAdapter() {

        @Override
        public void onGroupInserted(String event) {
            reloadGroups();
        }

        @Override
        public void onGroupUpdated(String event) {
            reloadGroups();
        }

        @Override
        public void onGroupDeleted(String event) {
            reloadGroups();
        }

        // A head change does not always reload. If the screen is not paused and a full reload was
        // deferred, it reloads now; otherwise it only redraws. If paused, it marks a pending
        // redraw and leaves isNotifyUi unchanged, so onResume still reloads when a reload was
        // already owed.
        @Override
        public void onGroupHeadChanged(String event) {
            if (!isSuspended) {
                if (isNeedReload && !isNotifyUi) {
                    reloadGroups();
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    isNeedReload = false;
                }
            } else {
                isNeedReload = true;
            }
        }
    };

    /**
     * Queries the repository, replaces the contents of list, sorts it, toggles the list and empty
     * views, and re-filters tempList for the active query before redrawing. When paused it sets
     * isNeedReload and clears isNotifyUi instead, which makes onResume run a full reload rather
     * than a redraw.
     */
    public void reloadGroups() {
        if (!this.isSuspended) {
            this.isNeedReload = false;
            this.isNotifyUi = true;
            List<ChatGroup> temp = GroupRepository.getNormalGroups();
            this.list.clear();
            if (temp != null && temp.size() > 0) {
                this.list.addAll(temp);
                // Newest first; see GroupRepository.compareNewestFirst.
                Collections.sort(this.list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return GroupRepository.compareNewestFirst((ChatGroup) o1, (ChatGroup) o2);
                    }
                });
            }

            if (this.list != null && this.list.size() > 0) {
                this.listView.setVisibility(View.VISIBLE);
                this.emptyText.setVisibility(View.GONE);
            } else {
                this.emptyText.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }

            // tempList is refilled in place rather than passed to setItems again, so an active
            // search follows the new data.
            if (!TextUtils.isEmpty(name)) {
                tempList.clear();
                for (ChatGroup c : list) {
                    if (c.getName().indexOf(name) > -1) {
                        tempList.add(c);
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        } else {
            this.isNeedReload = true;
            this.isNotifyUi = false;
        }
    }

    protected void openContactPicker() {
        // The current user's account is disabled in the picker; request code 49153 must match the
        // check in onActivityResult.
        PickerIntents.builder().setTitle(this.getString(R.string.group_chat_create_choice)).setDisabledAccounts(UserSession.getCurrentUserAccount(), new String[0]).setShowColleagues().startPicker(this, 49153);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ids of the picked items are passed on to group creation.
        if (requestCode == 49153 && resultCode == RESULT_OK) {
            List<PickerIntents.PickerItem> datas = PickerIntents.takePickedItems();
            ArrayList<String> ids = new ArrayList<String>();
            for (PickerIntents.PickerItem item : datas) {
                ids.add(item.getId());
            }
            ACT_ChatGroupCreate.start(this, ids);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isSuspended = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isSuspended = false;
        // Example: a group delete while paused sets isNeedReload true and isNotifyUi false, so
        // this branch reloads; a head change alone leaves isNotifyUi true, so only the adapter
        // redraws.
        if (this.isNeedReload) {
            this.isNeedReload = false;
            if (this.isNotifyUi) {
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                this.reloadGroups();
            }

            this.isNotifyUi = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Jump to group chat screen
        ActivityNavigator.openGroupChat(this, adapter.getItemAt(pos).getGroupId(), 0);
        LifecycleTracker.reportEvent("点击群组", "");
    }
}
