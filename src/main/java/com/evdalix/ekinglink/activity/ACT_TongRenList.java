/*
 * Hosts an FRA_TongRenList fragment listing the contacts of one organisation, identified by the id
 * and name in the launching intent. start() packs both extras. loadData builds the fragment, asks
 * it to load that organisation, and adds it to fragment_container. The organisation name replaces
 * the default title when it is not empty.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_TongRenList;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

public class ACT_TongRenList extends ACT_Base implements View.OnClickListener {
    private FRA_TongRenList fragment;
    private String organId = "";
    private String organName = "";

    public static void start(Context from, String organId, String organName) {
        Intent intent = new Intent(from, ACT_TongRenList.class);
        intent.putExtra("ORGAN_ID_KEY", organId);
        intent.putExtra("ORGAN_NAME_KEY", organName);
        ActivityNavigator.startActivity(from, intent);
    }

    @Override
    protected void onContentViewReady(View view) {
        // Default title, replaced in openFragment when an organisation name is present.
        setTitle(R.string.contact_tongren_lab);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_detail;
    }

    @Override
    protected void loadData() {
        openFragment();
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

    private void openFragment() {
        try {
            Intent intent = getIntent();
            organId = intent.getStringExtra("ORGAN_ID_KEY");
            organName = intent.getStringExtra("ORGAN_NAME_KEY");

            fragment = new FRA_TongRenList();
            // The fragment is set up, with its search bar hidden and loading started for this
            // organisation, before the transaction adds it.
            fragment.setSearchVisible(false);
            fragment.loadContacts(organId, true);
            if (!TextUtils.isEmpty(organName)) {
                setTitle(organName);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "tongrenList").commit();
        } catch (Exception e) {
            finish();
        }
    }
}
