/*
 * Hosts the colleague list and a search screen in one container. The list fragment is placed when
 * the content view is ready, without a back-stack entry. showSearch swaps in a new search fragment
 * with a back-stack entry, changes the title and sets searchActive. onBackPressed uses that flag
 * so that popping back from search also restores the list title; otherwise back behaves as the
 * base activity defines.
 */
package com.evdalix.ekinglink.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.fragment.FRA_NewTongRenList;
import com.evdalix.ekinglink.fragment.FRA_TongRenSearch;

public class ACT_TongRenTree extends ACT_Base implements View.OnClickListener {
    private FRA_NewTongRenList userListFragment;
    private FRA_TongRenSearch searchFragment;
    /**
     * True only between showSearch and the next back press; onBackPressed reads it to decide
     * whether the list title must be put back.
     */
    private boolean searchActive = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_act_tongren;
    }

    @Override
    protected void onContentViewReady(View root) {
        setTitle(getString(R.string.contact_tongren_lab));

        userListFragment = new FRA_NewTongRenList();
        searchFragment = new FRA_TongRenSearch();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_user_list, userListFragment, "FRA_TONGREN_LIST_KEY");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commits even if state was already saved, so placing the list cannot throw here; no
        // back-stack entry is added, so back from the list leaves the activity.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    public void showSearch() {
        searchFragment = new FRA_TongRenSearch();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_user_list, searchFragment, "FRA_TONGREN_SEARCH_KEY");
        // The back-stack entry makes the next back press pop search and return to the list instead
        // of closing the activity.
        transaction.addToBackStack(null);
        transaction.commit();

        setTitle(getResources().getString(R.string.contact_search));
        LifecycleTracker.reportEvent("搜索同仁", "");
        searchActive = true;
    }

    @Override
    public void onBackPressed() {
        if (searchActive) {
            // super pops the search transaction; the title set in showSearch is then replaced with
            // the list title, since popping a fragment does not change the activity title.
            super.onBackPressed();
            setTitle(getResources().getString(R.string.contact_tongren_lab));
            searchActive = false;
        } else {
            super.onBackPressed();
        }
    }
}
