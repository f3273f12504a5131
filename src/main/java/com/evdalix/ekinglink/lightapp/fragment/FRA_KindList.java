/*
 * Fragment that lists app categories in a ListView with pull-up loading; tapping a category opens
 * ACT_KindAppList for it. loadKinds builds a request through the overridable createRequest, runs
 * it with SoapRequestTask and KindListParser, and on success replaces itemList with the parsed
 * categories and refreshes the adapter. Success, failure and error all finish the same way: the
 * progress view or the onLoadingChanged hook is turned off, and both refresh states of the layout
 * are ended. pageIndex is reset on refresh and increased on load-more so that subclasses can use
 * it in createRequest.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.AppKindAdapter;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.activity.ACT_KindAppList;
import com.evdalix.ekinglink.lightapp.javabean.MoudleKindBean;
import com.evdalix.ekinglink.lightapp.parser.KindListParser;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FRA_KindList extends FRA_Base implements AdapterView.OnItemClickListener {

    private MaterialRefreshLayout refreshLayout;

    private ListView listView;

    private View progressView, emptyView;

    private AppKindAdapter adapter;

    /**
     * Shared with the adapter; every change is followed by notifyDataSetChanged.
     */
    protected List<MoudleKindBean> itemList = new ArrayList<>();

    /**
     * Page numbers start at 1.
     */
    protected int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_ui_appmarketlist;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {

        refreshLayout = (MaterialRefreshLayout) mainView.findViewById(R.id.swipe_common_data);
        listView = (ListView) mainView.findViewById(R.id.listview_listdata);
        progressView = mainView.findViewById(R.id.me_progress);
        emptyView = mainView.findViewById(R.id.me_text_nodata_tip);
        // The empty view starts hidden and the list visible; nothing here shows the empty view.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);

        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
		refreshLayout.setLoadNoFull(false);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout view) {
                // Refresh goes back to the first page.
                pageIndex = 1;
                loadKinds(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout view) {
                // Load-more asks for the next page number.
                pageIndex = pageIndex + 1;
                loadKinds(false);
            }
        });

        adapter = new AppKindAdapter(getActivity(), itemList);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        loadKinds(true);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * No-op here; subclasses can override it to show their own indicator during loads that skip
     * the progress view.
     */
    public void onLoadingChanged(boolean show) {
    }

    /**
     * This version ignores both arguments and always requests the whole category list; a subclass
     * returning null makes loadKinds return before showing any progress.
     */
    public SoapRequest createRequest(int pageIndex, int pageSize) {
        return AppApi.getKindList(getActivity());
    }

    public void loadKinds(final boolean showProgress) {
        // Pages are requested with a size of 20.
        SoapRequest request = createRequest(pageIndex, 20);
        if (null == request) {
            return;
        }
        if (showProgress) {
            showProgress();
        } else {
            onLoadingChanged(true);
        }
        new SoapRequestTask(getActivity(), new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest request) {
                if (showProgress) {
                    hideProgress();
                } else {
                    onLoadingChanged(false);
                }
                // Both finish calls run so that whichever state, refresh or load-more, was active
                // gets ended.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();

                if (request instanceof KindListParser) {
                    ArrayList<MoudleKindBean> kindList = ((KindListParser) request).getList();
                    // The list is cleared first, so each successful response replaces every item
                    // rather than adding to them.
                    itemList.clear();
                    appendKinds(kindList);
                }
            }

            @Override
            public void onFailure() {
                if (showProgress) {
                    hideProgress();
                } else {
                    onLoadingChanged(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onError() {
                if (showProgress) {
                    hideProgress();
                } else {
                    onLoadingChanged(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        }).start(new KindListParser(request, getActivity()));
    }

    public void appendKinds(List<MoudleKindBean> list) {
        // A null or empty list leaves itemList as it is, but the adapter is still notified.
        if (null != list && list.size() > 0) {
            itemList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null category for the position means nothing opens.
        MoudleKindBean kind = adapter.getKind(position);
        if (null != kind) {
            Intent intent = new Intent(getActivity(), ACT_KindAppList.class);
            // The category id and name travel as extras under these two keys.
            intent.putExtra("KINDID_KEY", kind.KindID);
            intent.putExtra("KINDID_NAME_KEY", kind.KindName);
            ActivityNavigator.startActivity(getActivity(), intent);
        }
    }
}
