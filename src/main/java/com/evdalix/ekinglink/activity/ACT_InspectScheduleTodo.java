package com.evdalix.ekinglink.activity;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.InspectTaskRefresher;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.InspectBean;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 巡检日程提醒页面
 */
public class ACT_InspectScheduleTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.inspect_name));
    }

    @Override
    protected void reloadList() {
        // The list is rebuilt from scratch on each call, so repeated events never duplicate rows,
        // and a null result counts as empty.
        todoList.clear();
        List<InspectBean> taskList = ScheduleDao.getInspectSchedules();
        boolean emptyData = true;
        if (taskList != null && taskList.size() > 0) {
            todoList.addAll(taskList);
            emptyData = false;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // With no schedules the page finishes instead of showing the empty view, which is hidden
        // above in every case.
        if (emptyData) {
            finish();
        }
        listView.setDividerHeight(DensityUtil2.dip2px(this, 1.0F));
    }

    @Override
    protected void loadData(boolean isShowLoading) {
        InspectTaskRefresher.refreshIfDue(this,isShowLoading);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UpdateMessagePanel")
    public void onEventUpdateMessagePanel(String menu) {
        // Only the "WORKBENCH_INSPECT" menu value clears resumeRefresh; any other menu leaves it
        // unchanged.
        if ("WORKBENCH_INSPECT".equals(menu)) {
            resumeRefresh = false;
        }
    }

    /**
     * 自动触发刷新巡检日程提醒，显示数据，无数据关闭当前页面
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "onInspectSchedule")
    public void onEventInspectScheduleChange(String event) {
        reloadList();
    }

}
