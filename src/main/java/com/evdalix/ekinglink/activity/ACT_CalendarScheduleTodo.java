/*
 * Lists calendar schedules from ScheduleDao as to-do items and closes itself once there are none.
 * Event bus messages drive it: onCalendarSchedule re-reads the list, and an UpdateMessagePanel
 * event for WORKBENCH_CALENDAR makes the next resume skip its refresh.
 */
package com.evdalix.ekinglink.activity;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.CalendarSchedule;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_CalendarScheduleTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.calendar_schedule));
    }

    @Override
    protected void reloadList() {
        todoList.clear();
        boolean isEmpty = true;
        List<CalendarSchedule> tempList = ScheduleDao.getCalendarSchedules();
        if (tempList != null && tempList.size() > 0) {
            isEmpty = false;
            todoList.addAll(tempList);
        }

        adapter.notifyDataSetChanged();
        // 列表中没有条目后该界面自动关闭
        if (!todoList.isEmpty()) { // 如果有数据
            emptyText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        if (isEmpty) {
            finish();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UpdateMessagePanel")
    public void onEventUpdateMessagePanel(String columncode) {
        if ("WORKBENCH_CALENDAR".equals(columncode)) {
            // Only this column code suppresses the next onResume refresh; the base class sets the
            // flag back to true on that resume.
            resumeRefresh = false;
        }
    }

    @Override
    protected void loadData(boolean isForce) {
        // isForce is handed straight through; ScheduleRefresher decides whether a refresh actually
        // happens.
        ScheduleRefresher.refreshDeskListIfDue(this, isForce);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onCalendarSchedule")
    public void onEventCalendarScheduleChange(String event) {
        reloadList();
    }
}
