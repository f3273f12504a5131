/*
 * Lists the user's normal groups newest first and lets a search box, typed or filled by voice
 * recognition, narrow them by name before taps go to the hosting picker activity. allGroups holds
 * the full sorted set and filteredGroups the matches. filterGroups points the adapter at one or
 * the other, and loadGroups reruns it with the current query so a reload keeps the search applied.
 * The group event listener lives from onCreate to onDestroy, so insert, update and delete events
 * reload the list for the fragment's whole lifetime, not only while resumed, while head changes
 * only redraw rows.
 */
package com.evdalix.ekinglink.picker;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.UserListAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.GroupBean;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FRA_ContactsPicker_Group extends FRA_Base implements AdapterView.OnItemClickListener {
    private List<ChatGroup> allGroups = new ArrayList<>();
    private List<ChatGroup> filteredGroups = new ArrayList<>();
    private ListView listView;
    private UserListAdapter adapter;
    private EditText searchEditText;
    private List<ChatGroup> cachedGroups = new ArrayList<>();
    /**
     * Null when the activity does not implement PickerSelection; onItemClick then does nothing
     * beyond hiding the keyboard.
     */
    private PickerIntents.PickerSelection host;
    private List<GroupBean> groupBeans = new ArrayList<GroupBean>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            host = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onResume, so group events reach this fragment from
        // creation until onDestroy removes the listener.
        ListenerRegistry.getStringEventListeners().addFirst(groupListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.contact_group));
        loadGroups();
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getStringEventListeners().remove(groupListener);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_common_listdata;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list_common_data);
        listView.setEmptyView(view.findViewById(R.id.textview_nodata));
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(searchWatcher);
        ImageView voiceView = (ImageView) view.findViewById(R.id.img_voiceinput);
        // Without an ACT_Base context the voice helper is given a null blur layout.
        MyBlurLayout blurLayout = context instanceof ACT_Base ? ((ACT_Base) context).getBlurLayout() : null;
        new VoiceInputHelper(getActivity()).attach(voiceView, blurLayout, new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String text) {
                // Selection indexes are clamped to 0 and ordered, so recognized text replaces the
                // current selection or is inserted at the cursor; for example a selection from 5
                // back to 2 replaces characters 2 to 5.
                int start = Math.max(searchEditText.getSelectionStart(), 0);
                int end = Math.max(searchEditText.getSelectionEnd(), 0);
                searchEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                        text, 0, text.length());
            }

            @Override
            public void onError() {
            }
        });
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than the changed range, so every edit, including a
            // voice insertion, refilters from scratch.
            String query = searchEditText.getText().toString().trim();
            filterGroups(query);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void filterGroups(String query) {
        // The query arrives trimmed, so a blank one shows every group. Otherwise filteredGroups is
        // rebuilt from allGroups with case-sensitive substring matches: "ab" keeps "Lab team" but
        // not "AB team". The matches keep allGroups' newest-first order.
        if (!TextUtils.isEmpty(query)) {
            filteredGroups.clear();
            for (ChatGroup group : allGroups) {
                if (group.getName().contains(query)) {
                    filteredGroups.add(group);
                }
            }
            adapter.setItems(filteredGroups);
        }else {
            adapter.setItems(allGroups);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // The adapter starts on allGroups; filterGroups later switches it between allGroups and
        // filteredGroups with setItems.
        adapter = new UserListAdapter(getActivity(), allGroups, host);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private StringEventAdapter groupListener = new StringEventAdapter() {
        @Override
        public void onGroupInserted(String jid) {
            loadGroups();
        }

        @Override
        public void onGroupUpdated(String jid) {
            loadGroups();
        }

        @Override
        public void onGroupDeleted(String jid) {
            loadGroups();
        }

        @Override
        public void onGroupHeadChanged(String jid) {
            // Head changes leave membership alone, so rows are only redrawn; the null check covers
            // events that arrive before initData has built the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    public void loadGroups() {
        List<ChatGroup> groups = GroupRepository.getNormalGroups();
        // Refills allGroups in place because the adapter may be holding this same list.
        allGroups.clear();
        if (groups != null) {
            allGroups.addAll(groups);
            Collections.sort(allGroups, new Comparator<ChatGroup>() {
                @Override
                public int compare(ChatGroup o1, ChatGroup o2) {
                    return GroupRepository.compareNewestFirst(o1, o2);
                }
            });
        }
        // Visibility follows the unfiltered count, so a search with no matches still leaves the
        // list visible.
        if (allGroups != null && allGroups.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.GONE);
        }

        // Reapplies the current query, so a reload from onResume or a group event keeps the search
        // result shown.
        filterGroups(searchEditText.getText().toString().trim());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Hides the keyboard on every tap, even when no selection follows.
        KeyboardUtils.setKeyboardHidden(getContext(), searchEditText, true);
        CompositionAvatarView imageView = (CompositionAvatarView) view.findViewById(R.id.image_groupicon);
        ChatGroup selected = (ChatGroup) adapterView.getItemAtPosition(position);
        if (selected != null && host != null) {
            LifecycleTracker.reportEvent("\u901a\u8fc7\u6211\u7684\u7fa4\u7ec4\u9009\u62e9", "");
            // Redraws only when the host reports that the toggle took effect.
            if (host.toggleSelection(new PickerIntents.GroupItem(selected), imageView)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
