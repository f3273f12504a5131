/*
 * Global search screen: each edit of the input sends the current text to a fixed list of
 * searchers, and their previews are merged into one list. The searchers are history records, local
 * contacts, phone contacts, chats, groups, network users and light apps. runSearch first clears
 * every searcher and redraws the list empty, then starts each search at page 0 with page size 4.
 * Each searcher reports back through onSearchFinished, which rebuilds the whole list from all
 * searchers in the order they were added. Tapping a row dispatches on its item type to open a
 * session, profile, group, light app, call or "more results" screen, then reports a tracking
 * event.
 */
package com.evdalix.ekinglink.activity;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.SearchUserAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.search.BaseSearch;
import com.evdalix.ekinglink.util.search.GroupSearch;
import com.evdalix.ekinglink.util.search.LocalUserSearch;
import com.evdalix.ekinglink.util.search.PhoneUserSearch;
import com.evdalix.ekinglink.util.search.RecordSearch;
import com.evdalix.ekinglink.util.search.SearchCallback;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户
 *
 */
public class ACT_Work_SearchUser extends ACT_OpenlightAppBase implements
        TextWatcher, SearchUserAdapter.OnItemClickListener, SearchCallback {
    /**
     * Hidden while the input is empty and shown once it has text; pressing it opens the friend
     * search with the current keyword.
     */
    private Button searchButton;

    private ListView resultListView;
    private EditText searchInput;
    private View voiceInputView;

    private SearchUserAdapter resultAdapter;

    /**
     * Backing list shared with resultAdapter; refreshResults clears and refills it in place, so
     * the adapter keeps seeing the same list instance.
     */
    private List<ListItem> results = new ArrayList<>();
    /**
     * Filled in loadData; any runSearch before that walks an empty list and finds nothing.
     */
    private List<BaseSearch> searchers = new ArrayList<>();
    /**
     * Text last read from the input and passed unchanged to every search and to the "more"
     * screens; it is null until the first text change.
     */
    private String keyword;

    private CallHelper callHelper = new CallHelper();

    public static void start(Context context) {
        ActivityNavigator.startActivity(context, new Intent(context, ACT_Work_SearchUser.class));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.me_ui_sreachuser;
    }

    @Override
    protected void onContentViewReady(View view) {
        this.setTitle(getString(R.string.str_global_search));
        titleLeftLayout.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.searchEditText);
        searchButton = (Button) findViewById(R.id.btn_search);
        voiceInputView = findViewById(R.id.img_voiceinput);
        resultListView = (ListView) findViewById(R.id.listview_sreachuser);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(true);

        searchInput.setHint(R.string.str_global_search_hint);
        searchInput.addTextChangedListener(this);

        new VoiceInputHelper(this).attach(voiceInputView, getBlurLayout(),
                new VoiceInputHelper.RecognitionListener() {
                    @Override
                    public void onRecognized(String result) {
                        // Inserts the recognized text at the cursor: both selection bounds are
                        // raised to at least 0 and put in order, then that range is replaced. A
                        // selection from 5 back to 2 replaces characters 2 to 5, and bounds of -1
                        // insert at 0. The replacement fires onTextChanged, which reruns the
                        // search.
                        int start = Math.max(searchInput.getSelectionStart(), 0);
                        int end = Math.max(searchInput.getSelectionEnd(), 0);
                        searchInput.getText().replace(
                                Math.min(start, end),
                                Math.max(start, end),
                                result,
                                0,
                                result.length());
                    }

                    @Override
                    public void onError() {
                    }
                });

        resultAdapter = new SearchUserAdapter(this, results);
        resultAdapter.setOnItemClickListener(this);
        if (resultListView != null) {
            resultListView.setVisibility(View.VISIBLE);
            resultListView.setAdapter(resultAdapter);
            resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only a fling hides the soft keyboard; touch scrolling and idle states leave
                    // it as it is.
                    if (scrollState == SCROLL_STATE_FLING) {
                        KeyboardUtils.setKeyboardHidden(ACT_Work_SearchUser.this, searchInput, true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        super.loadData();

        // The order of registration decides the order of sections in the result list, because
        // refreshResults walks searchers in this order.
        searchers.add(new RecordSearch());
        searchers.add(new LocalUserSearch());
        searchers.add(new PhoneUserSearch(this));
        searchers.add(new com.evdalix.ekinglink.util.search.ChatSearch());
        searchers.add(new GroupSearch(this));
        searchers.add(new com.evdalix.ekinglink.util.search.NetWorkUserSearch(this));
        searchers.add(new com.evdalix.ekinglink.util.search.LightAppSearch());

        // This first run uses keyword as it stands, which is null unless text has already changed.
        runSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == searchButton) {
            com.evdalix.ekinglink.util.ActivityNavigator.openSearchFriend(this, keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The full text is read from the view rather than from s, and every change, including
        // deleting down to empty, restarts all searches.
        keyword = searchInput.getText().toString();
        if (keyword.length() == 0) {
            searchButton.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
        }

        runSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Clearing every searcher and refreshing before the new searches start empties the list at
     * once, so previews for the previous keyword do not stay on screen while new results arrive.
     */
    private void runSearch() {
        for (BaseSearch searcher : searchers) {
            searcher.clearResults();
        }

        refreshResults();

        for (BaseSearch searcher : searchers) {
            // Each searcher gets page 0 with page size 4, and this activity as callback, so each
            // completion calls refreshResults.
            searcher.setPageIndex(0).setPageSize(4).search(keyword, this);
        }
    }

    @Override
    public void onSearchFinished(BaseSearch searcher) {
        refreshResults();
    }

    /**
     * Rebuilds the list from scratch on every call, so searchers can finish in any order and the
     * sections still come out in registration order. A searcher adds its getPreview() items only
     * when getResults() is non-null and non-empty; otherwise its section is left out.
     */
    private void refreshResults() {
        results.clear();
        for (BaseSearch searcher : searchers) {
            searcher.getType();
            List<ListItem> list = searcher.getResults();
            if (list != null && list.size() > 0) {
                results.addAll(searcher.getPreview());
            }
        }
        // resultAdapter is created in onContentViewReady; this guard covers a refresh that comes
        // before it exists.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSearchItemClick(final ListItem listItem, View view) {


        // A RECORD row copies the history text into the input with the cursor at its end, which
        // fires onTextChanged and reruns the search, and then hides the keyboard.
        if (listItem.getType() == ListItem.ItemType.RECORD) {
            // 粘贴搜索结果到输入框
            searchInput.setText(listItem.getPlainText());
            searchInput.setSelection(listItem.getPlainText().length());
            KeyboardUtils.setKeyboardHidden(this, searchInput, true);
            LifecycleTracker.reportEvent("点击历史记录", "");
        } else if (listItem.getType() == ListItem.ItemType.PHONEUSER) {
            ContactItem item = (ContactItem) listItem.getData();
            // A call starts only when the contact has at least one number; the tracking event is
            // sent either way.
            if (item.getUserNumberList() != null && item.getUserNumberList().size() > 0) {
                callHelper.startDoudouCallToPhones(this, item);
            }
            LifecycleTracker.reportEvent("点击手机通讯录搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.CLEARRECORD) {
            SearchHistoryDao.clearSearchHistory();
            // Rerunning the search after the stored history is cleared rebuilds the record section
            // from the emptied history.
            runSearch();
            LifecycleTracker.reportEvent("点击清空历史搜索", "");
        } else if (listItem.getType() == ListItem.ItemType.CHAT) {
            com.evdalix.ekinglink.util.ActivityNavigator
                    .openSession(this, (ImThread) listItem.getData());
            LifecycleTracker.reportEvent("点击消息记录搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.LIGHTAPP) {
            LightAppItem lightApp = (LightAppItem) listItem.getData();
            openApp(lightApp.getItemBean().getId());
            LifecycleTracker.reportEvent("点击微应用搜索结果", "");

        } else if (listItem.getType() == ListItem.ItemType.NETWORKUSER) {
            com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(this, ((EvdalixOrgUser) listItem.getData()).getUserAccount(), true);
            LifecycleTracker.reportEvent("点击我的同仁搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.LOCALUSER) {
            com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(this, ((ChatContact) listItem.getData()).getUserAccount(), true);
            LifecycleTracker.reportEvent("点击我的联系人搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.GROUP) {
            com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(this, ((ChatGroup) listItem.getData()).getGroupId(), 0);
            LifecycleTracker.reportEvent("点击群组搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.TITLE) {
            // A TITLE row carries its section's ItemType as data. NETWORKUSER opens the friend
            // search, and any other type opens ACT_SearchResult for that type; data that is null
            // or not an ItemType does nothing.
            Object object = listItem.getData();
            if (object != null) {
                if (object instanceof ListItem.ItemType) {
                    ListItem.ItemType type = (ListItem.ItemType) object;
                   if (type == ListItem.ItemType.NETWORKUSER) {
                        com.evdalix.ekinglink.util.ActivityNavigator.openSearchFriend(this, keyword);
                       LifecycleTracker.reportEvent("点击查看更多同仁", "");
                    } else {
                        ACT_SearchResult.start(this, keyword, (ListItem.ItemType) object);
                       if (type == ListItem.ItemType.LOCALUSER) {
                            LifecycleTracker.reportEvent("点击更多我的联系人", "");
                        } else if (type == ListItem.ItemType.PHONEUSER) {
                            LifecycleTracker.reportEvent("点击查看更多联系人", "");
                        } else if (type == ListItem.ItemType.CHAT) {
                            LifecycleTracker.reportEvent("点击查看更多消息记录", "");
                        } else if (type == ListItem.ItemType.GROUP) {
                            LifecycleTracker.reportEvent("点击更多群组", "");
                        } else if (type == ListItem.ItemType.LIGHTAPP) {
                            LifecycleTracker.reportEvent("点击查看更多微应用", "");
                        }
                    }
                }
            }
        }
    }
}
