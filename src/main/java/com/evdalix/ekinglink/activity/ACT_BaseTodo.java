package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.DataItemAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.TodoItemRenderer;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:待办消息
 */

public abstract class ACT_BaseTodo extends ACT_OpenlightAppBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected SmartRefreshLayout refreshLayout;
    protected ListView listView;
    protected View emptyView;
    protected View loadingView;
    protected TextView emptyText;
    protected DataItemAdapter adapter;
    /**
     * Passed to the adapter in onContentViewReady; subclasses refill this same list in reloadList
     * before notifying the adapter.
     */
    protected List<TodoItemRenderer> todoList = new ArrayList<>();
    protected TodoItemRenderer selectedItem = null;
    /**
     * When false, the next onResume skips loading and sets it back to true, and a 20005 result
     * skips its forced reload.
     */
    protected boolean resumeRefresh = true;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_notifymsglist;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setupTitle();
        listView = (ListView) contentView.findViewById(R.id.list_notify);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipe_notify);
        emptyView = contentView.findViewById(R.id.layout_notify);
        emptyText = (TextView) contentView.findViewById(R.id.text_notify);
        loadingView = contentView.findViewById(R.id.me_progress);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Both gestures are turned off, so the layout only hosts the list here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // 适配器
        adapter = new DataItemAdapter(this, todoList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleLeftLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The no-argument loadData only rebuilds the list through reloadList; fetching is left to
        // loadData(boolean), called from onResume and onActivityResult.
        reloadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a screen started with code 20005 forces a reload. Because
        // onActivityResult runs before onResume, a non-forced load follows right after it.
        if (requestCode == 20005) {
            if (this.resumeRefresh) {
                loadData(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            loadData(false);
        } else {
            resumeRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The tapped item is kept in selectedItem. NullPointerException and
            // ArrayIndexOutOfBoundsException from the lookup or a null item are caught and only
            // printed, so such a tap does nothing.
            selectedItem = adapter.getItemAt(position);
            // Items without an app id are not opened, and the open event is reported only after
            // openApp is called.
            if (!TextUtils.isEmpty(selectedItem.getAppID())) {
                openApp(selectedItem.getAppID(), selectedItem.getStartPath(), selectedItem.getStartParams());
                LifecycleTracker.reportEvent("打开微应用","");
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title text; called first in onContentViewReady, before any view lookup.
     */
    protected abstract void setupTitle();

    protected abstract void reloadList();

    /**
     * Fetches data: isForce is true after request 20005 returns and false on a normal resume.
     */
    protected abstract void loadData(boolean isForce);
}
