package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole latest, hottest or recommended list of the public-number center: starts with the
 * items already shown there and loads further pages of the same kind as the list is scrolled. A
 * tap opens the public number's profile.
 */
public class ACT_PublicNumberList extends ACT_Base implements View.OnClickListener, FRA_PublicNumberList.ListCallback {

    public enum ListType {
        LATEST, HOTTEST, RECOMMEND
    }

    private FRA_PublicNumberList listFragment;
    private ListType listType;
    private boolean firstItemsShown = false;

    public static void launch(Context context, String title, List<PublicNumberBean> items, ListType type) {
        Intent intent = new Intent(context, ACT_PublicNumberList.class);
        intent.putExtra("EXTRA_Title", title);
        intent.putExtra("EXTRA_Items", new ArrayList<>(items));
        intent.putExtra("EXTRA_Type", type);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_common;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getIntent().getStringExtra("EXTRA_Title"));
        listType = (ListType) getIntent().getSerializableExtra("EXTRA_Type");
        MessageActions.getFlux(this).setKeepRegistered(true);
    }

    @Override
    protected void loadData() {
        listFragment = FRA_PublicNumberList.newInstance(false);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, listFragment).commit();
    }

    /** The list's adapter exists once the fragment has started: the first items are shown then. */
    @Override
    @SuppressWarnings("unchecked")
    protected void onStart() {
        super.onStart();
        if (!firstItemsShown) {
            firstItemsShown = true;
            listFragment.setData((List<PublicNumberBean>) getIntent().getSerializableExtra("EXTRA_Items"));
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void loadMore(int pageIndex, int pageSize) {
        switch (listType) {
            case LATEST:
                MessageActions.loadLatest(pageIndex, pageSize);
                break;
            case HOTTEST:
                MessageActions.loadHottest(pageIndex, pageSize);
                break;
            case RECOMMEND:
                MessageActions.loadRecommend(pageIndex, pageSize);
                break;
        }
    }

    @Override
    public void onItemSelected(PublicNumberBean item) {
        ACT_PublicNumberInfo.start(this, item);
    }

    @Subscriber(tag = "EVENT_MORE")
    public void onPublicNumberListEvent(PublicNumberEvent event) {
        String expected = listType == ListType.LATEST ? "ACTION_LOAD_LATEST"
                : listType == ListType.HOTTEST ? "ACTION_LOAD_HOTTEST" : "ACTION_LOAD_RECOMMEND";
        if (expected.equals(event.getAction())) {
            listFragment.appendData(event.getItems());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }
}
