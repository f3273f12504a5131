/*
 * Shows the results of one category of global search for a keyword, and handles a tap on a result
 * according to its item type. start() launches the screen with the keyword and the ItemType
 * ordinal. onContentViewReady maps that ordinal to a BaseSearch subclass and a title. loadData
 * saves the keyword to search history and runs the search, passing this activity as the
 * SearchCallback. Each onSearchFinished copies the task's current results into the adapter's list
 * and switches between the list, progress and empty views.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.SearchUserAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.search.BaseSearch;
import com.evdalix.ekinglink.util.search.ChatSearch;
import com.evdalix.ekinglink.util.search.GroupSearch;
import com.evdalix.ekinglink.util.search.LightAppSearch;
import com.evdalix.ekinglink.util.search.LocalUserSearch;
import com.evdalix.ekinglink.util.search.NetWorkUserSearch;
import com.evdalix.ekinglink.util.search.PhoneUserSearch;
import com.evdalix.ekinglink.util.search.RecordSearch;
import com.evdalix.ekinglink.util.search.SearchCallback;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;

import java.util.ArrayList;
import java.util.List;

public class ACT_SearchResult extends ACT_OpenlightAppBase implements SearchUserAdapter.OnItemClickListener, SearchCallback {
    private String keyword = "";
    private ListView listView;
    private SearchUserAdapter adapter;
    private View noDataTip;
    private View progressView;
    /**
     * Chosen once from the type extra. It stays null when no branch matches, and then
     * performSearch does nothing.
     */
    private BaseSearch searchTask;

    /**
     * The list behind the adapter. refreshResults refills it in place, so the adapter always holds
     * the same instance.
     */
    private List<ListItem> results = new ArrayList<>();
    private CallHelper callHelper = new CallHelper();


    /**
     * Does nothing when the keyword is null or empty. The type travels as its ordinal, which
     * onContentViewReady compares against ItemType constants.
     */
    public static void start(Context context, String keyword, ListItem.ItemType type) {
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = new Intent(context, ACT_SearchResult.class);
            intent.putExtra("SREACH_KEYWORD_KEY", keyword);
            intent.putExtra("SREACH_TYPE_KEY", type.ordinal());
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        }
    }

    @Override
    protected void onContentViewReady(View view) {
        setTitle(getString(R.string.str_global_search));


        keyword = getIntent().getStringExtra("SREACH_KEYWORD_KEY");
        // A missing type extra gives 0, the ordinal of the first ItemType constant.
        int type = getIntent().getIntExtra("SREACH_TYPE_KEY", 0);

        // Each branch pairs a search implementation with its own title. The generic global search
        // title set above stays only when no branch matches.
        if (type == ListItem.ItemType.RECORD.ordinal()) {
            searchTask = new RecordSearch();
            setTitle(getString(R.string.str_global_search_record_label));
        } else if (type == ListItem.ItemType.LOCALUSER.ordinal()) {
            searchTask = new LocalUserSearch();
            setTitle(getString(R.string.str_global_search_friend_label));
        } else if (type == ListItem.ItemType.PHONEUSER.ordinal()) {
            searchTask = new PhoneUserSearch(this);
            setTitle(getString(R.string.str_global_search_user_label));
        } else if (type == ListItem.ItemType.CHAT.ordinal()) {
            searchTask = new ChatSearch();
            setTitle(getString(R.string.str_global_search_chat_label));
        } else if (type == ListItem.ItemType.LIGHTAPP.ordinal()) {
            searchTask = new LightAppSearch();
            setTitle(getString(R.string.str_global_search_lightapp_label));
        } else if (type == ListItem.ItemType.NETWORKUSER.ordinal()) {
            searchTask = new NetWorkUserSearch(this);
            setTitle(getString(R.string.me_searchFriend));
        } else if (type == ListItem.ItemType.GROUP.ordinal()) {
            searchTask = new GroupSearch(this);
            setTitle(getString(R.string.str_global_search_group_label));
        }

        titleLeftLayout.setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.listview_sreachuser);
        progressView = findViewById(R.id.me_progress);
        noDataTip = findViewById(R.id.me_text_nodata_tip);
        adapter = new SearchUserAdapter(this, results);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // The list stays hidden and the progress view stays visible until refreshResults runs for
        // the first time.
        listView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.me_ui_sreachresult;
    }

    @Override
    protected void loadData() {
        // Saving to search history is best effort; a failure is printed and the search still runs.
        try {
            SearchHistoryDao.addSearchWord(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The search starts before the parent class's loadData.
        performSearch();
        super.loadData();
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void performSearch() {
        if (searchTask != null) {
            // Empties the task and the screen before a new search, so no rows from an earlier
            // search remain. It then requests page 0 with 20 items and reports back through
            // onSearchFinished.
            searchTask.clearResults();
            refreshResults();
            searchTask.setPageIndex(0)
                    .setPageSize(20)
                    .search(keyword, this);
        }
    }

    @Override
    public void onSearchFinished(BaseSearch task) {
        refreshResults();
    }

    /**
     * Rebuilds results from the task's current list and notifies the adapter. With any rows it
     * shows the list; otherwise it shows the no-data tip. The progress view is hidden in both
     * cases.
     */
    private void refreshResults() {
        results.clear();
        if (searchTask != null) {
            List<ListItem> items = searchTask.getResults();
            if (items != null && !items.isEmpty()) {
                results.addAll(items);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (results != null && results.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchItemClick(ListItem listItem, View view) {
        // The type decides which class getData is cast to, so each branch must match what its
        // search puts into the ListItem. A phone contact is only called when it has at least one
        // number.
        if (listItem.getType() == ListItem.ItemType.PHONEUSER) {
            ContactItem data = (ContactItem) listItem.getData();
            if (data.getUserNumberList() != null && data.getUserNumberList().size() > 0) {
                callHelper.startDoudouCallToPhones(this, data);
            }
            LifecycleTracker.reportEvent("点击手机通讯录搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.CHAT) {
            ImThread data = (ImThread) listItem.getData();
            ActivityNavigator.openSession(this, data);
            LifecycleTracker.reportEvent("点击消息记录搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.LIGHTAPP) {
            LightAppItem data = (LightAppItem) listItem.getData();
            // Opens the light app by its id through openApp, inherited from ACT_OpenlightAppBase.
            openApp(data.getItemBean().getId());
            LifecycleTracker.reportEvent("点击微应用搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.NETWORKUSER) {
            EvdalixOrgUser organizationsUser = (EvdalixOrgUser) listItem.getData();
            ActivityNavigator.openUserDetail(this, organizationsUser.getUserAccount(), true);
            LifecycleTracker.reportEvent("点击我的同仁搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.LOCALUSER) {
            ChatContact chatContact = (ChatContact) listItem.getData();
            ActivityNavigator.openUserDetail(this, chatContact.getUserAccount(), true);
            LifecycleTracker.reportEvent("点击我的联系人搜索结果", "");
        } else if (listItem.getType() == ListItem.ItemType.GROUP) {
            ChatGroup group = (ChatGroup) listItem.getData();
            ActivityNavigator.openGroupChat(this, group.getGroupId(), 0);
            LifecycleTracker.reportEvent("点击群组搜索结果", "");
        }
    }
}
