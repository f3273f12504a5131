/*
 * Shows a meeting's members in a sorted, searchable list with a letter side bar and voice input
 * into the search box. initData reads the meeting from the arguments and calls loadMembers.
 * loadMembers fills the shared members list once names are resolved, sorts it, and reapplies the
 * current search text. Each text change goes through filterMembers, which either shows members
 * directly or runs a MemberSearchTask over a copy of it. Clicks, long clicks and the load notice
 * go to an optional MemberSelectListener, and an account-change listener registered in
 * initListeners is removed again in onDestroy.
 */
package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.meeting.adapter.MemberListAdapter;
import com.evdalix.ekinglink.meeting.data.MemberNameResolver;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.im.cache.UserInfoLoader;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRA_Mt_Members extends FRA_Base implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView;
    private SideBar sideBar;
    private TextView letterDialog;
    private EditText searchEditText;
    private Button searchButton;
    private View voiceInputView;
    /**
     * The search task most recently started; a newer search cancels it so an older result cannot
     * overwrite the list.
     */
    private MemberSearchTask searchTask;
    /**
     * The member whose account equals the signed-in user's account, or null if the meeting has
     * none.
     */
    private EKMeetMember currentMember;
    private EKMeeting meeting;
    /**
     * Sorted full member list; the adapter is handed this list directly whenever the search box is
     * empty.
     */
    private List<EKMeetMember> members = new ArrayList<>();
    private MemberListAdapter adapter;
    private MemberNameResolver.NameComparator memberComparator;
    private MemberSelectListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_group_members;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        listView = (ListView) rootView.findViewById(R.id.list_common_data);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        letterDialog = (TextView) rootView.findViewById(R.id.dialog);

        sideBar.setTextView(letterDialog);
        adapter = new MemberListAdapter(context, members);
        listView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                hideKeyboard();
                // A -1 result means no section starts with the touched letter, so the list stays
                // where it is.
                int position = adapter.findSectionStart(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);
        voiceInputView = rootView.findViewById(R.id.img_voiceinput);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(true);
        searchEditText.setHint(R.string.contact_search);
        searchEditText.addTextChangedListener(this);

        MyBlurLayout blurLayout = null;
        if (context instanceof ACT_Base) {
            blurLayout = ((ACT_Base) context).getBlurLayout();
        }
        VoiceInputHelper helper = new VoiceInputHelper(getActivity());
        helper.attach(voiceInputView, blurLayout, new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String text) {
                // Selection ends can be -1 when the box has no cursor, so both are clamped to 0.
                // They are also ordered, so a selection from 5 back to 2 replaces characters 2 to
                // 5 with the recognized text.
                int selectionStart = Math.max(searchEditText.getSelectionStart(), 0);
                int selectionEnd = Math.max(searchEditText.getSelectionEnd(), 0);
                searchEditText.getText().replace(
                        Math.min(selectionStart, selectionEnd),
                        Math.max(selectionStart, selectionEnd),
                        text,
                        0,
                        text.length());
            }

            @Override
            public void onError() {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only dragging or flinging the list hides the keyboard; the idle state does
                // nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    hideKeyboard();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("extra_str_mt")) {
                meeting = args.getParcelable("extra_str_mt");
            }
        }
        // Built before loadMembers so the resolve callback and every search task can sort with it.
        memberComparator = new MemberNameResolver.NameComparator(true);
        loadMembers();
    }

    public void hideKeyboard() {
        try {
            // Failures while hiding the keyboard are printed and ignored, so the scroll and
            // side-bar handlers never throw from here.
            KeyboardUtils.setKeyboardHidden(context, searchEditText, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMembers() {
        List<EKMeetMember> items = meeting.getMembers();
        if (items != null && !items.isEmpty()) {
            // Members are replaced only when the meeting has at least one; an empty or null list
            // leaves the previous members shown.
            MemberNameResolver.resolveNames(items, new MemberNameResolver.ResolveCallback() {
                @Override
                public void onResolved(List<EKMeetMember> resolved) {
                    members.clear();
                    members.addAll(resolved);
                    Collections.sort(members, memberComparator);
                    // Reapplying the current search text keeps an active filter in place after the
                    // list is refilled.
                    filterMembers(searchEditText.getText().toString());
                }
            });
        }

        if (items != null) {
            for (EKMeetMember item : items) {
                // Stops at the first member whose account matches, so a later duplicate account is
                // ignored.
                if (UserSession.getCurrentUserAccount().equals(item.getAccount())) {
                    currentMember = item;
                    break;
                }
            }
        }
        // Called even when the meeting has no members, after the current member has been looked
        // for.
        if (listener != null) {
            listener.onMembersLoaded();
        }
    }

    private void filterMembers(String keyword) {
        // cancel(true) keeps AsyncTask from running onPostExecute for the old task, so only the
        // newest search result reaches the adapter.
        if (searchTask != null && !searchTask.isCancelled()) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty keyword skips the background task and shows the already sorted members at once.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setMembers(members);
        } else {
            searchTask = new MemberSearchTask();
            searchTask.execute(keyword);
        }
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // addFirst puts this listener ahead of ones already registered; onDestroy removes it so
        // the registry stops calling a destroyed fragment.
        ListenerRegistry.getHeadChangeListeners().addFirst(imListener);
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getHeadChangeListeners().remove(imListener);
        super.onDestroy();
    }

    public void setListener(MemberSelectListener listener) {
        this.listener = listener;
    }

    public EKMeetMember getCurrentMember() {
        return currentMember;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter may hold a filtered list, so the member is taken from it by position rather
        // than from members.
        EKMeetMember member = adapter.getMember(position);
        if (member != null) {
            if (listener != null) {
                listener.onMemberClick(member);
            }
        }
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        EKMeetMember member = adapter.getMember(position);
        if (member != null) {
            if (listener != null) {
                // The listener decides whether the long click is consumed; with no listener or no
                // member the event is left unhandled.
                return listener.onMemberLongClick(member);
            }
        }
        return false;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Filtering runs on every keystroke, and each one replaces any search still running.
        filterMembers(charSequence.toString());
    }

    public void afterTextChanged(Editable editable) {
    }

    public void onClick(View view) {
    }

    // Refreshes the user info of the member whose account was updated
    private OnTextListener imListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            if (TextUtils.isEmpty(account)) {
                return;
            }
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    EKMeetMember item = adapter.getMember(i);
                    if (item != null && account.equals(item.getAccount())) {
                        // The row's user info is reloaded from the local cache, and only the first
                        // row with that account is refreshed.
                        item.setUserInfo(UserInfoLoader.getInstance().findLocalUser(account));
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Filters and sorts members off the main thread, then hands the result to the adapter.
     */
    public class MemberSearchTask extends AsyncTask {
        // Copied on the main thread when the task is created, so the background work never
        // reads members while it is being refilled.
        private final List<EKMeetMember> source = new ArrayList<>(members);

        protected Object doInBackground(Object[] params) {
            String keywords = (String) params[0];
            List result = new ArrayList();
            if (TextUtils.isEmpty(keywords)) {
                // The result is the copied list here, so the sort below leaves members
                // untouched.
                result = source;
            } else {
                result.clear();
                // The keyword is trimmed and matched as a substring with case kept, so " An "
                // finds "Ann Lee" but not "ann". Members with no display name never match.
                keywords = keywords.trim();
                for (EKMeetMember user : source) {
                    String displayName = user.getDisplayName();
                    if (!TextUtils.isEmpty(displayName)) {
                        if (displayName.contains(keywords)) {
                            result.add(user);
                        }
                    }
                }
            }

            // Matches come back in the same name order as the full list.
            Collections.sort(result, memberComparator);
            return result;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the adapter is only touched there.
            if (result != null) {
                List members = (List) result;
                adapter.setMembers(members);
            }
        }
    }

    /**
     * Receives the fragment's member clicks and the notice that loading has run.
     */
    public interface MemberSelectListener {
        void onMemberClick(EKMeetMember member);

        boolean onMemberLongClick(EKMeetMember member);

        void onMembersLoaded();
    }
}
