/*
 * Lists the members of one group, configured by fragment arguments: group id, role filter, an
 * optional preset member list, and flags for role headers, search and an "all members" header row.
 * initData reads the arguments and calls loadMembers. loadMembers takes members from the arguments
 * or from GroupMemberRepository, records the current user's entry, and passes the list to
 * GroupMemberItem.loadMembers. Its callback refills memberItems, sorts it and reapplies the search
 * text. filterMembers shows memberItems directly for empty text; otherwise it starts a
 * MemberFilterTask that matches display names on a background thread and sets the adapter when
 * done. Clicks, long presses, header taps and filter completion are passed to an externally set
 * MemberActionListener.
 */
package com.evdalix.ekinglink.fragment;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.RoleGroupedAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupMemberRepository;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupMemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员显示控制
 */
public class FRA_GroupMembers extends FRA_Base implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    protected ListView listView;
    protected RoleGroupedAdapter adapter;

    private SideBar sideBar;
    private TextView letterOverlay;

    /**
     * Most recent search task. It is cancelled when a new search starts; a cancelled AsyncTask
     * does not run onPostExecute, so an older, slower result cannot replace a newer one.
     */
    private MemberFilterTask currentFilterTask;

    private EditText searchEditText;
    private Button searchButton;
    private View voiceInputButton;
    private View searchLayout;

    private String groupId;

    private List<ChatGroupMember> members;
    private GroupMemberItem.MemberComparator memberComparator;

    private MemberActionListener listener;
    private ViewGroup allMembersHeader;

    /**
     * Sorted source list for the adapter and for every search. The final instance is refilled in
     * place by the load callback.
     */
    protected final List<GroupMemberItem> memberItems = new ArrayList<>();

    /**
     * The current user's own entry, or null when that account is not among the loaded members.
     */
    private ChatGroupMember selfMember = null;
    /**
     * A value above 0 limits the repository query to that role; the default -1 loads the whole
     * group.
     */
    private int role = -1;

    /**
     * True when the arguments carried a member list. loadMembers then never queries the repository
     * and reuses that list on every call.
     */
    private boolean hasPresetMembers = false;

    /**
     * Passed to GroupMemberItem.loadMembers. setShowAllMembers changes it, but the new value is
     * used only on the next loadMembers call.
     */
    protected boolean showAllMembers = false;
    private boolean allMembersEnabled = false;
    private int selectionCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_group_members;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        listView = (ListView) view.findViewById(R.id.list_common_data);
        searchLayout = view.findViewById(R.id.layout_sreach);

        letterOverlay = (TextView) view.findViewById(R.id.dialog);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setTextView(letterOverlay);

        adapter = new RoleGroupedAdapter(context, memberItems);
        listView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // Hides the keyboard when the side bar is touched so it does not cover the list.
                hideKeyboard();

                // findSectionStart returns -1 when no member falls under the touched letter; in
                // that case the list stays where it is.
                int position = adapter.findSectionStart(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + 1);
                }
            }
        });

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        voiceInputButton = view.findViewById(R.id.img_voiceinput);
        searchButton.setOnClickListener(this);

        // The search button stays hidden because the text watcher filters on every keystroke.
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(true);
        searchEditText.setHint(R.string.contact_search);
        searchEditText.addTextChangedListener(this);

        MyBlurLayout blurLayout = null;
        if (context instanceof ACT_Base) {
            blurLayout = ((ACT_Base) context).getBlurLayout();
        }
        new VoiceInputHelper(getActivity()).attach(voiceInputButton, blurLayout,
                new VoiceInputHelper.RecognitionListener() {
                    @Override
                    public void onRecognized(String text) {
                        // Inserts recognized speech at the cursor or over the selection, with
                        // negative indexes clamped to 0 and a reversed selection reordered. The
                        // edit triggers onTextChanged, which filters again.
                        int start = Math.max(searchEditText.getSelectionStart(), 0);
                        int end = Math.max(searchEditText.getSelectionEnd(), 0);
                        searchEditText.getText().replace(Math.min(start, end), Math.max(start, end), text,
                                0, text.length());
                    }

                    @Override
                    public void onError() {
                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Hides the keyboard only when a drag or fling begins, not when scrolling stops.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    hideKeyboard();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });


        // Read from the arguments here, so arguments must be set before the view is built. The
        // header row is added only when this flag is true.
        allMembersEnabled = getArguments().getBoolean("extra_str_group_useallmembers", false);
        if (allMembersEnabled) {
            //创建选择人员列表
            allMembersHeader = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.me_item_newfriend, null);

            ImageView headImage = (ImageView) ViewHolderUtils.findViewCached(allMembersHeader, R.id.me_imageview_headicon);
            TextView nameText = (TextView) ViewHolderUtils.findViewCached(allMembersHeader, R.id.me_textview_myname);
            TextView companyText = (TextView) ViewHolderUtils.findViewCached(allMembersHeader, R.id.me_textview_mycompany);
            TextView positionText = (TextView) ViewHolderUtils.findViewCached(allMembersHeader, R.id.text_position);
            View lineView = ViewHolderUtils.findViewCached(allMembersHeader, R.id.layout_line);
            TextView newFriendTypeText = (TextView) ViewHolderUtils.findViewCached(allMembersHeader, R.id.me_text_new_friend_type);

            headImage.setImageResource(R.drawable.all_user);
            nameText.setText(context.getString(R.string.group_all_member));
            companyText.setVisibility(View.GONE);
            positionText.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            newFriendTypeText.setVisibility(View.GONE);

            allMembersHeader.setOnClickListener(this);
            // Header rows shift positions. parent.getItemAtPosition accounts for this, and for the
            // header itself it yields no member, so the header is handled by onClick instead.
            listView.addHeaderView(allMembersHeader);
            adapter.setDividerStartPosition(-1);
        }
    }

    @Override
    protected void initData() {

        Bundle args = getArguments();
        groupId = args.getString("extra_str_group_id");
        // One flag drives both the comparator's ordering and whether the adapter draws role
        // headers, so the two stay consistent.
        boolean showRole = args.getBoolean("extra_str_group_showrole", true);
        role = args.getInt("extra_str_group_role", -1);

        memberComparator = new GroupMemberItem.MemberComparator(showRole);
        adapter.setShowRoleHeaders(showRole);

        members = args.getParcelableArrayList("extra_str_group_members");

        boolean useSearch = args.getBoolean("extra_str_group_usesearch", true);
        // When search is turned off, the search bar and the letter side bar are both hidden.
        if (!useSearch) {
            searchLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        }

        hasPresetMembers = members != null;
        loadMembers();
    }

    public void setShowAllMembers(boolean showAllMembers) {
        this.showAllMembers = showAllMembers;
    }

    public void hideKeyboard() {
        try {
            KeyboardUtils.setKeyboardHidden(context, searchEditText, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadMembers() {
        // With preset members, the repository is never queried.
        if (!hasPresetMembers) {
            if (role > 0) {
                //指定角色成员
                members = GroupMemberRepository.getMembersByRole(groupId, role);
            } else {
                //全部成员
                members = GroupMemberRepository.getMembers(groupId);
            }
        }

        // Stops at the first member whose account equals the logged-in account.
        if (members != null)
        for (ChatGroupMember m : members) {
            if (UserSession.getCurrentUserAccount().equals(m.getEkUserAccount())) {
                selfMember = m;
                break;
            }
        }

        if (members != null) {
            // Nothing is loaded when members is null. The callback replaces memberItems, sorts it,
            // and refilters with the current search text so a reload keeps the user's filter.
            GroupMemberItem.loadMembers(getActivity(), members, showAllMembers,
                    new GroupMemberItem.MemberListCallback() {
                        @Override
                        public void onMembersLoaded(List<GroupMemberItem> data) {
                            memberItems.clear();
                            memberItems.addAll(data);
                            Collections.sort(memberItems, memberComparator);
                            filterMembers(searchEditText.getText().toString());
                        }
                    });
        }
    }


    private void filterMembers(String filter) {
        // Before a new search starts, any unfinished task is cancelled so that only the latest
        // search can update the adapter.
        if (currentFilterTask != null
                && !currentFilterTask.isCancelled()) {
            try {
                currentFilterTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Empty text needs no background work: the adapter gets memberItems itself and the
        // listener is told at once. Untrimmed text such as "  " still starts a task; the task
        // trims it to "", and contains("") then matches every member whose display name is not
        // empty.
        if (TextUtils.isEmpty(filter)) {
            adapter.setItems(memberItems);
            if (listener != null) {
                listener.onFilterDone();
            }
        } else {
            currentFilterTask = new MemberFilterTask();
            currentFilterTask.execute(filter);
        }
    }


    public void updateMemberInfo(String account) {
        // Returns before anything is loaded, since there are no rows yet to update.
        if (adapter == null || memberItems == null || memberItems.isEmpty()) {
            return;
        }

        // 更新GroupMemberItem的contact属性
        for (GroupMemberItem item : memberItems) {
            // Only the first member with that account is updated. Its contact is read again from
            // the local user cache, and the whole list is redrawn.
            if (item.getMember().getEkUserAccount().equals(account)) {
                item.setContact(UserInfoLoader.getInstance().findLocalUser(account));

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * 设置成员操作事件监听器
     */
    public void setOnMemberActionListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public ChatGroupMember getSelfMember() {
        return selfMember;
    }

    /**
     * 获取所有成员的Account列表
     */
    public ArrayList<String> getMemberAccounts() {
        // Accounts come from the full sorted list, not from the current search results.
        ArrayList<String> accounts = new ArrayList<>();
        for (GroupMemberItem item : memberItems) {
            accounts.add(item.getMember().getEkUserAccount());
        }
        return accounts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For the header row this gives null, so the listener is not called.
        GroupMemberItem item = (GroupMemberItem) parent.getItemAtPosition(position);
        if (item != null && listener != null) {
            listener.onMemberClick(item, view);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMemberItem item = (GroupMemberItem) parent.getItemAtPosition(position);
        if (item != null && listener != null) {
            // The long press is consumed only when the listener returns true; otherwise the list
            // handles it normally.
            return listener.onMemberLongClick(item);
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The raw text is passed on; trimming happens inside MemberFilterTask.
        String filter = s.toString();
        filterMembers(filter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Only the all-members header leads to the listener here; a tap on the search button falls
        // through with no effect.
        if (allMembersHeader == v) {//allMembers
            if (listener != null) {
                listener.onAllMembersClick();
            }
        }
    }


    public interface MemberActionListener {
        void onMemberClick(GroupMemberItem item, View view);

        boolean onMemberLongClick(GroupMemberItem item);

        void onFilterDone();

        void onAllMembersClick();
    }

    /**
     * Inner class that reads the fragment's memberItems, comparator, adapter and listener.
     * doInBackground runs off the UI thread; onPostExecute runs on it.
     */
    public class MemberFilterTask extends AsyncTask<Object, Void, Object> {

        /**
         * Snapshot copied when the task is created on the UI thread, so the background loop does
         * not walk memberItems while the load callback refills it.
         */
        private final List<GroupMemberItem> source = new ArrayList<>(memberItems);

        @Override
        protected Object doInBackground(Object... params) {
            String filter = (String) params[0];
            final List<GroupMemberItem> matches = new ArrayList<GroupMemberItem>();

            if (TextUtils.isEmpty(filter)) {
                Collections.sort(memberItems, memberComparator);
                return memberItems;
            }

            matches.clear();
            filter = filter.trim();

            for (GroupMemberItem member : source) {
                String name = member.getDisplayName();

                // Case-sensitive substring match. Members with no display name never match.
                if (!TextUtils.isEmpty(name) && name.contains(filter)) {
                    matches.add(member);
                }

            }

            // Matches are sorted with the same comparator as the full list, so search results keep
            // its ordering.
            Collections.sort(matches, memberComparator);

            return matches;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {

                List<GroupMemberItem> items = (List<GroupMemberItem>) result;
                // Shows the matches and then tells the listener that filtering has finished.
                adapter.setItems(items);

                if (listener != null) {
                    listener.onFilterDone();
                }
            }

        }
    }
}
