/*
 * Shows a paged list of notices for one public number and opens the tapped notice in the message
 * viewer. The public number comes in through the intent extra that start() writes, and its id
 * drives every page request. Requests go through MessageActions.loadNotice, and results come back
 * as an "EVENT_RESPONSE" event that onEvent merges into the adapter. The refresh layout's mode is
 * changed after each page so that load-more is only offered while full pages keep arriving.
 * Leaving the screen marks the public number's notices as read.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMessage;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberNoticeBean;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 公众号消息-通知公告：通知公告通知列表页
 */
public class ACT_PnNoticeList extends ACT_Base implements View.OnClickListener,
        PublicNumberNoticeListAdapter.OnNoticeClickListener {
    /**
     * Read from the intent in onContentViewReady; also used by onNoticeClick and onDestroy.
     */
    private PublicNumberBean publicNumber;
    private PublicNumberNoticeListAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_list;
    }

    /**
     * The extra key written here must match the one read in onContentViewReady.
     */
    public static void start(Context context, PublicNumberBean publicNumber) {
        Intent intent = new Intent(context, ACT_PnNoticeList.class);
        intent.putExtra("EXTRA_PublicNumber", publicNumber);
        TransitionStarter.start(context, intent);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.pn_msgnotice));

        publicNumber = (PublicNumberBean) getIntent().getSerializableExtra("EXTRA_PublicNumber");
        emptyView = findViewById(R.id.empty);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        // Load-more starts off; onEvent turns it on once a full page has arrived.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_START);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh asks again from offset 0, which makes onEvent clear the list
                // before adding rows.
                loadNotices(0);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is the number of rows already shown. For example, after two full
                // pages the next request starts at 40.
                loadNotices(adapter.getCount());
            }
        });

        adapter = new PublicNumberNoticeListAdapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    protected void loadData() {
        MessageActions.getFlux(this).setKeepRegistered(true);
        // The dialog is dismissed in onEvent once the first page answers.
        LoadingDialog.showDialog(this, getString(R.string.me_loading));
        loadNotices(0);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    /**
     * Asks for 20 rows starting at index. The same 20 is the full-page threshold in onEvent, so
     * the two numbers must change together.
     */
    private void loadNotices(int index) {
        MessageActions.loadNotice(publicNumber.getPublicNumID(), index, 20);
    }

    @Subscriber(tag = "EVENT_RESPONSE")
    public void onEvent(ResponseEvent resp) {
        String action = resp.getName();
        if (action.equals("ACTION_LOAD_NOTICE") && resp.getSimple()) {
            // Guards against a response that arrives before onContentViewReady has built the
            // adapter.
            if (adapter == null) {
                return;
            }

            List list = (List) resp.getParam("datalist");
            int index = (int) resp.getParam("index");

            if (index == 0) {
                adapter.clear();
            }

            if (list != null && !list.isEmpty()) {
                adapter.addAll(list);
                // A full page of 20 suggests more may exist, so both directions are enabled. A
                // short page, such as 7 rows at index 20, leaves only pull-to-refresh.
                refreshLayout.setMode(list.size() >= 20 ? MaterialRefreshLayout.RefreshMode.BOTH : MaterialRefreshLayout.RefreshMode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_START);
            }

            adapter.notifyDataSetChanged();

            // Checked against the adapter's total rather than this page, so an empty later page
            // keeps the earlier rows visible.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

            // Both finish calls are made because the response does not say whether a refresh or a
            // load-more started it.
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void onNoticeClick(PublicNumberNoticeBean notice) {
        if (notice != null) {
            PublicNumberMessage message = new PublicNumberMessage();
            message.setUrl(notice.getPageUrl());
            message.setPublicNumId(publicNumber.getPublicNumID());
            message.setContent(notice.getContent());
            message.setTitle(notice.getTitle());
            message.setPicUrl(notice.getPicUrl());
            message.setAccount(publicNumber.getPublicNumName());
            message.setTime(DateUtils.formatDateOnly(notice.getCTimeMillis()));
            message.setMsg(true);
            ACT_PublicNumberMsgViewer.startWithMessage(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        if (publicNumber != null) {
            // Skipped when the intent carried no public number.
            MessageActions.setNoticeRead(publicNumber.getPublicNumID(), "");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }
}
