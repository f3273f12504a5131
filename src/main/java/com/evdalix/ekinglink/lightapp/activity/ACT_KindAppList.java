/*
 * Lists the apps of one category. The title comes from the "KINDID_NAME_KEY" extra, or a default
 * string when that is empty. loadData gives a new FRA_AppFeiLei the "KINDID_KEY" extra as its
 * category and places it in layout_data_content.
 */
package com.evdalix.ekinglink.lightapp.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.lightapp.fragment.FRA_AppFeiLei;

public class ACT_KindAppList extends ACT_Base implements View.OnClickListener {
    @Override
    protected void onContentViewReady(View root) {
        String name = getIntent().getStringExtra("KINDID_NAME_KEY");
        if(TextUtils.isEmpty(name)) {
            setTitle(getString(R.string.lightapp_kind_app));
        } else {
            setTitle(name);
        }
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        String category = getIntent().getStringExtra("KINDID_KEY");
        FRA_AppFeiLei appFeiLeiFragment = new FRA_AppFeiLei();
        appFeiLeiFragment.setCategory(category);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in that container and tags the new one
        // "CONTENT_FRAGMENT_KEY".
        transaction.replace(R.id.layout_data_content, appFeiLeiFragment, "CONTENT_FRAGMENT_KEY");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The commit goes through even after the activity state has been saved, in which case the
        // change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_act_feileiapplist;
    }

    @Override
    public void onClick(View view) {
        if(view == titleLeftLayout){
            onBackPressed();
        }
    }
}
