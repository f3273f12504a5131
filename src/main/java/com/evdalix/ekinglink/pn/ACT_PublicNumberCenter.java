/*
 * Hosts the public-number center fragment under a title bar that has back and search buttons. The
 * first list request is sent from onContentViewReady, while the fragment is created and added in
 * loadData. List results arrive as "EVENT_LIST" events, which are sent to the matching fragment
 * update by their action name. Tapping search opens SearchActivity and reports an analytics event.
 */
package com.evdalix.ekinglink.pn;

import android.view.View;
import android.widget.LinearLayout;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.pn.search.SearchActivity;

import org.simple.eventbus.Subscriber;

/**
 * 公众号中心首页
 */
public class ACT_PublicNumberCenter extends ACT_Base implements View.OnClickListener {
    /**
     * Assigned in loadData; onPublicNumberListEvent calls it without a null check, so list events
     * are expected only after it exists.
     */
    private FRA_PublicNumberCenter fragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_common;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.pn_center));
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setImageResource(R.drawable.ic_menu_search);
        // Fixes the search icon's width at 24dp converted to pixels. The -2 height is
        // LayoutParams.WRAP_CONTENT.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 24.0F), -2);
        titleRightImage.setLayoutParams(lp);

        MessageActions.getFlux(this).setKeepRegistered(true);
        MessageActions.loadTopN();
    }

    @Override
    protected void loadData() {
        fragment = new FRA_PublicNumberCenter();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
    }

    @Subscriber(tag = "EVENT_LIST")
    public void onPublicNumberListEvent(PublicNumberEvent event) {
        String type = event.getAction();

        // Latest, hottest and recommended results each refresh their own section. Any other action
        // name is ignored.
        switch (type) {
            case "ACTION_LOAD_LATEST":
                fragment.updateLatest(event.getItems());
                break;
            case "ACTION_LOAD_HOTTEST":
                fragment.updateHottest(event.getItems());
                break;
            case "ACTION_LOAD_RECOMMEND":
                fragment.updateRecommend(event.getItems());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == titleRightImage) {
            SearchActivity.start(this);
            LifecycleTracker.reportEvent("\u641c\u7d22", "");
        }
    }
}
