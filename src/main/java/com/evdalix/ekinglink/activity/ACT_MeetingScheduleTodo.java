package com.evdalix.ekinglink.activity;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.MeetingBean;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_MeetingScheduleTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.calendar_meeting));
    }

    /**
     * 重新加载列表数据
     */
    @Override
    protected void reloadList() {

        todoList.clear();

        // Stays true unless at least one schedule is found, so a null or empty result finishes the
        // screen after the adapter is notified.
        boolean destroyWhenEmpty = true;

        List<MeetingBean> meetingBeans = ScheduleDao.getMeetingSchedules();

        if (meetingBeans != null && meetingBeans.size() > 0) {
            todoList.addAll(meetingBeans);
            destroyWhenEmpty = false;
        }

        adapter.notifyDataSetChanged();
        // The empty placeholders are always hidden, because an empty list closes the screen
        // instead.
        emptyText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (destroyWhenEmpty){
            finish();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "UpdateMessagePanel")
    public void onEventUpdateMessagePanel(String event) {
        // Only this event string sets resumeRefresh to false. Other strings under the tag are
        // ignored.
        if ("WORKBENCH_DOCTRANSITION_LIST".equals(event)) {
            resumeRefresh = false;
        }
    }

    /**
     * Any string posted under this tag triggers a full reload, and the payload is ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "onMeetingSchedule")
    public void onEventMeetingScheduleChange(String event) {
        reloadList();
    }

    @Override
    protected void loadData(boolean pullToRefresh) {
        ScheduleRefresher.refreshExchangeCalendarIfDue(this, pullToRefresh);
    }
}
