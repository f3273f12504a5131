/*
 * Base screen for creating a group: it sets the shared layout, exposes its head container to
 * subclasses and wires the back button. A tap on the title's right text disables that text,
 * reports an analytics event and then calls createGroup.
 */
package com.evdalix.ekinglink.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;

/**
 * description ：新建群组的基类
 */

public class ACT_GroupCreateBase extends ACT_Base implements View.OnClickListener {

    /**
     * Container in the layout that subclasses fill with their own content.
     */
    protected ViewGroup headLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_create;
    }

    @Override
    protected void onContentViewReady(View root) {
        headLayout = (ViewGroup) root.findViewById(R.id.layout_create_head);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (titleRightText == v) {
            // 点击创建群组
            titleRightText.setEnabled(false);
            LifecycleTracker.reportEvent("创建群组","");
            createGroup();
        }

    }

    /**
     * Runs on the create tap. Subclasses create the group; the base only enables the title button
     * again.
     */
    public void createGroup() {
        titleRightText.setEnabled(true);
    }
}
