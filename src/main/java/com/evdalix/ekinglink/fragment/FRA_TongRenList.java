/*
 * Lists the users of one organId, filtered by a keyword, fetched from UserApi2 in pages of 20 and
 * shown through OrgUserAdapter with pull-up paging and a search bar. Each request captures the
 * page, keyword and organId it was made with. Its reply is dropped if the keyword or organId
 * changed in the meantime. When the host activity implements PickerSelection, tapping a row
 * toggles its selection instead of opening the user's details.
 */
package com.evdalix.ekinglink.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_TongRenTree;
import com.evdalix.ekinglink.adapter.OrgUserAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.SearchBarHelper;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FRA_TongRenList extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener, SearchBarHelper.OnSearchClickListener {


    protected OrgUserAdapter adapter;
    protected ListView listView;


    // 回调
    private SearchBarHelper.OnSearchClickListener searchListener;
    /**
     * Set from the host activity in onAttach, which runs before initView, so the adapter is built
     * with it.
     */
    private PickerIntents.PickerSelection pickerCallback;

    private MaterialRefreshLayout refreshLayout;
    private View progressView, emptyView;
    private SearchBarHelper searchHelper;

    private EditText searchEdit;
    private View searchView;

    private ImageView voiceIcon;

    protected List<EvdalixOrgUser> contacts = new ArrayList<>();
    /**
     * The zero-based page to request next; pull-to-refresh resets it and load-more advances it.
     */
    protected int pageIndex = 0;
    protected String keyword = "";
    protected String organId = "";

    /**
     * Kept so setSearchVisible can be called before the view exists; initView applies the stored
     * value.
     */
    private boolean showSearch=true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            pickerCallback = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    protected void initView(View rootView,Bundle bundle) {

        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.swipe_common_data);
        listView = (ListView) rootView.findViewById(R.id.listview_listdata);
        progressView = rootView.findViewById(R.id.me_progress);
        emptyView = rootView.findViewById(R.id.me_text_nodata_tip);

        searchView = rootView.findViewById(R.id.view_search_edittext);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);

        voiceIcon = (ImageView) rootView.findViewById(R.id.img_voiceinput);
        voiceIcon.setVisibility(View.GONE);

        // Both callbacks pass progress false, so they use the inline loading state rather than the
        // progress ring.
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                pageIndex = 0;
                loadContacts(false,true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                loadContacts(false,true);
            }
        });

        adapter = new OrgUserAdapter(getActivity(), contacts, pickerCallback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        searchHelper = new SearchBarHelper(getActivity(),rootView);
        searchHelper.setListener(this);
        searchEdit = (EditText)rootView.findViewById(R.id.searchEditText);
        searchEdit.setHint(getString(R.string.contact_tongren_search));

        setSearchVisible(showSearch);

    }

    public void setSearchVisible(boolean visible){
        this.showSearch = visible;
        // searchView is null until initView, so before then only the flag is stored.
        if (searchView!=null){
            if (showSearch){
                searchView.setVisibility(View.VISIBLE);
            }else {
                searchView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initData() {
        // The first load shows the progress ring and uses whatever organId and keyword were set
        // before the view existed.
        loadContacts(true,true);
    }

    /**
     * Only reloads when the keyword changes. A new keyword restarts at page 0 and clears
     * organId.
     */
    public void searchKeyword(String keyword,boolean showAll) {
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            this.pageIndex = 0;
            this.organId = "";
            loadContacts(false,showAll);
        }
    }

    // 显示进度环
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    // 隐藏进度环
    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows on each resume so changes made while away are drawn.
        refreshList();
    }

    /**
     * Lists the users of one department (organ id). Before the view exists the id is only kept,
     * and the first load (initData) uses it.
     */
    public void loadContacts(String organId, boolean progress) {
        this.organId = organId;
        this.pageIndex = 0;
        // progressView is null before initView, so only the id and the page reset are kept then.
        if (progressView != null) {
            loadContacts(progress, true);
        }
    }

    public void loadContacts(final boolean progress,final boolean needShowAll) {
        if (progress){
            showProgress();
        }else {
            setLoadingState(true);
        }

        // A snapshot of the request's parameters, compared in the callback with the fields at
        // reply time.
        final int requestPage = pageIndex;
        final String requestKeyword = keyword;
        final String requestOrganId = organId;
        UserApi2.fetchOrgUsers(context, organId, keyword, pageIndex, 20, new UserApi2.OrgUserCallback() {
            @Override
            public void onLoaded(List<EvdalixOrgUser> users) {

                if (progress){
                    hideProgress();
                }else {
                    setLoadingState(false);
                }

                // The indicators are stopped before the stale check, so a dropped reply still ends
                // the spinner.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();

                // A reply for an older keyword or organId is dropped: typing "a" and then "ab"
                // discards a late "a" result.
                if (!TextUtils.equals(requestKeyword, FRA_TongRenList.this.keyword)
                        || !TextUtils.equals(requestOrganId, FRA_TongRenList.this.organId)) {
                    return;
                }

                if (users != null && users.size() > 0) {
                    // Page 0 replaces the list and later pages append to it. An empty page leaves
                    // the list as it is, except page 0 with needShowAll, which clears it. So a
                    // search with showAll false that finds nothing keeps the previous rows.
                    if (requestPage == 0) {
                        FRA_TongRenList.this.contacts.clear();
                    }
                    FRA_TongRenList.this.contacts.addAll(users);
                } else {
                    if (requestPage == 0&&needShowAll) {
                        FRA_TongRenList.this.contacts.clear();
                    }
                }
                refreshEmptyState();
            }

            @Override
            public void onFailed() {
                // A failed load-more moves the page back so the next pull retries it: page 2
                // failing while pageIndex is still 2 resets it to 1. Page 0, and pages already
                // superseded, are left alone, and the list is not touched.
                if (requestPage > 0 && FRA_TongRenList.this.pageIndex == requestPage) {
                    FRA_TongRenList.this.pageIndex = requestPage - 1;
                }
                if (progress){
                    hideProgress();
                }else {
                    setLoadingState(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    public void refreshEmptyState() {
        // Shows either the list or the no-data tip, never both, then redraws the rows.
        if (contacts != null && contacts.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignores positions past the adapter's rows.
        if (position >= adapter.getCount()) {
            return;
        }

        EvdalixOrgUser user = adapter.getItemAt(position);
        if (pickerCallback != null) {
            // Users failing validate() can be neither picked nor contacted; a toast says which of
            // the two was refused.
            if (!user.validate()) {
                ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_select));
                return;
            }
            CompositionAvatarView avatar = (CompositionAvatarView) view.findViewById(R.id.me_imageview_headicon);
            LifecycleTracker.reportEvent("通过示例同仁选择",  "");
            // The avatar view is passed along with the item, and the list redraws only when
            // toggleSelection returns true.
            boolean selected = pickerCallback.toggleSelection(new PickerIntents.OrgUserItem(user), avatar);
            if (selected) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!user.validate()) {
                ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_contact));
                return;
            }
            LifecycleTracker.reportEvent("点击示例同仁",  "");
            ActivityNavigator.openUserDetail(getActivity(), user);
        }


    }
    @Override
    public void onSearchTouched() {
        // Without a listener the host activity is cast to ACT_TongRenTree, so any other host
        // throws ClassCastException here.
        if (searchListener!=null){
            searchListener.onSearchTouched();
        }else {
            ((ACT_TongRenTree)getActivity()).showSearch();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_fra_tongrenlist;
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Does nothing here; loads started with progress false call it in place of the progress ring.
     */
    public void setLoadingState(boolean loading){
    }

}
