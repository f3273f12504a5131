/*
 * Hosts the life-app grid fragment under the base screen's title bar, and the left title area acts
 * as back. The fragment is looked up by the "lifeapp" tag before one is created, so a fragment the
 * manager already holds is reused rather than added again.
 */
package com.evdalix.ekinglink.activity;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_LifeAppGrid;

public class ACT_LifeApp extends ACT_Base implements View.OnClickListener {

    FRA_LifeAppGrid lifeAppGrid;

    @Override
    protected void onContentViewReady(View content) {
        setTitle(getString(R.string.main_tab_service));
        // After the activity is recreated, the fragment manager can already hold the tagged
        // fragment, and adding another would put a second grid in the container.
        lifeAppGrid = (FRA_LifeAppGrid) getSupportFragmentManager().findFragmentByTag("lifeapp");
        if (lifeAppGrid == null) {
            lifeAppGrid = new FRA_LifeAppGrid();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, lifeAppGrid, "lifeapp")
                    .commit();
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_life_app;
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

}
