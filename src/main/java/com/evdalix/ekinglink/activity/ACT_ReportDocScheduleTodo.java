package com.evdalix.ekinglink.activity;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ReportListRefresher;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.ReportDoc;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_ReportDocScheduleTodo extends ACT_BaseTodo {

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.reportdoc_name));
    }

    @Override
    protected void reloadList() {
        todoList.clear();
        List<ReportDoc> reportDocs = ScheduleDao.getReportDocSchedules();
        boolean isNull = true;
        if (reportDocs != null && reportDocs.size() > 0) {
            isNull = false;
            todoList.addAll(reportDocs);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (isNull) {
            finish();
        }
        listView.setDividerHeight(DensityUtil2.dip2px(this, 1.0F));
    }

    @Override
    protected void loadData(boolean isRefresh) {
        ReportListRefresher.refreshReportListIfDue(this, isRefresh);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UpdateMessagePanel")
    public void onEventUpdateMessagePanel(String msg) {
        if ("WORKBENCH_REPORTDOC".equals(msg)) {
            // Only the WORKBENCH_REPORTDOC message clears the flag; other messages on this tag are
            // ignored.
            resumeRefresh = false;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "onReportDocSchedule")
    public void onEventDocTodoChange(String msg) {
        reloadList();
    }
}
