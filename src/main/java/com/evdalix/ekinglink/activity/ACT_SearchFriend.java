/*
 * Shows a paged list of organisation users that match a keyword from the launching intent, and
 * opens a user's detail page when a row is tapped. onContentViewReady reads the keyword, saves it
 * to search history and shows only the progress view. loadData then binds the adapter to the
 * shared results list, sets up pull-to-refresh and load-more, and asks for page 0. Each loadUsers
 * call fetches ten users through UserApi2. Its callback appends them, steps the page counter back
 * after a failed load-more, and switches between the list and the empty tip.
 */
package com.evdalix.ekinglink.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.OrgUserAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索结果
 */
public class ACT_SearchFriend extends ACT_Base implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView listView;
    private View noDataTip;
    private View progressView;
    private TextView sureButton;
    /**
     * Zero-based index of the last page requested. Load-more raises it before the request, and
     * onFailed lowers it again so the same page is asked for next time.
     */
    private int pageIndex = 0;
    private MaterialRefreshLayout refreshLayout;
    private OrgUserAdapter adapter;
    private RelativeLayout checkLayout;
    private String keyword = "";
    /**
     * The list behind the adapter. loadUsers appends to it, and refreshEmptyState and onItemClick
     * read it, so it must stay the same instance that OrgUserAdapter was given.
     */
    private ArrayList<EvdalixOrgUser> results = new ArrayList<>();

    @Override
    protected void onContentViewReady(View view) {
        setTitle(getString(R.string.me_searchFriend));
        titleLeftLayout.setOnClickListener(this);
        refreshLayout = (MaterialRefreshLayout) this.findViewById(R.id.swipe_common_data);
        listView = (ListView) this.findViewById(R.id.me_list_searchfriend);
        progressView = findViewById(R.id.me_progress);
        noDataTip = findViewById(R.id.me_text_nodata_tip);
        checkLayout = (RelativeLayout) this.findViewById(R.id.layout_check);
        sureButton = (TextView) this.findViewById(R.id.me_sure);
        sureButton.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        getIntent();
        // If the "extra_searchfriend" extra is missing or empty, the activity finishes.
        keyword = getIntent().getStringExtra("extra_searchfriend");
        if (TextUtils.isEmpty(keyword)) {
            finish();
        }

        checkLayout.setVisibility(View.GONE);

        // Saving the keyword to history is best effort: any exception is printed and the screen
        // carries on.
        try {
            SearchHistoryDao.addSearchWord(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the progress view shows until the first response arrives; refreshEmptyState
        // replaces it.
        progressView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        adapter = new OrgUserAdapter(this, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // BOTH turns on pull-down refresh (onRefresh) and pull-up load-more (onRefreshLoadMore).
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.BOTH);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh starts again from page 0 and tells the callback to clear the old rows
                // before appending.
                pageIndex = 0;
                loadUsers(0, true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: with pages 0 and 1 loaded, pageIndex is 1. Load-more sets it to 2 and
                // requests page 2; if that fails, onFailed sets it back to 1.
                pageIndex++;
                loadUsers(pageIndex, false);
            }
        });
        loadUsers(0, true);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.me_ui_searchfriend;
    }

    /**
     * Requests page index, ten users per page. When refresh is true, the adapter is cleared before
     * the new users are appended; otherwise they are added after the existing rows. The title bar
     * is shown while the request runs and hidden again in either callback.
     */
    public void loadUsers(int index, final boolean refresh) {
        setTitleBarVisible(true);
        UserApi2.searchOrgUsers(ACT_SearchFriend.this, keyword, index, 10, new UserApi2.OrgUserCallback() {
            @Override
            public void onLoaded(List<EvdalixOrgUser> users) {
                setTitleBarVisible(false);
                // A null or empty page changes nothing, so a refresh that finds no users keeps the
                // rows already shown.
                if (users != null && users.size() > 0) {
                    if (refresh) {
                        // Builds an adapter over the same results list if none exists yet, so
                        // clear() has a target.
                        if (adapter == null) {
                            adapter = new OrgUserAdapter(ACT_SearchFriend.this, results);
                        }
                        adapter.clear();
                    }
                    results.addAll(users);
                    adapter.notifyDataSetChanged();
                }
                refreshEmptyState();
                // Both finish calls always run, so whichever gesture started the load stops its
                // indicator.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onFailed() {
                setTitleBarVisible(false);
                // Only a failed load-more moves the counter back, and never below 0.
                if (!refresh && pageIndex > 0) {
                    pageIndex--;
                }
                refreshEmptyState();
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * Always hides the progress view. It shows the list when results has any rows, and the no-data
     * tip otherwise.
     */
    private void refreshEmptyState() {
        if (results != null && results.size() > 0) {
            progressView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions beyond the data, so results.get cannot go out of range.
        if (position >= results.size()) {
            return;
        }
        EvdalixOrgUser user = results.get(position);
        ActivityNavigator.openUserDetail(this, user.getUserAccount(), true);
        LifecycleTracker.reportEvent("点击我的同仁搜索结果", "");
    }

}
