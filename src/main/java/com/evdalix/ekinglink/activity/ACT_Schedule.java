package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.DataBindingListAdapter;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.api.InspectTaskRefresher;
import com.evdalix.ekinglink.api.NoteDocSync;
import com.evdalix.ekinglink.api.ReportListRefresher;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.TodoMessageDao;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.javabean.VipInfo;
import com.evdalix.ekinglink.javabean.VipInfoManager;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.lightapp.javabean.HnaFileMoudleItemBean;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.im.javabean.message.CalendarPushData;
import com.im.javabean.message.ChatUserData;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnFinishListener;
import com.im.message.VoipCallManager;
import com.im.notify.CalendarNotifier;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class ACT_Schedule extends ACT_OpenlightAppBase implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView notifyList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The backing list handed to the adapter in onContentViewReady. It is cleared and refilled in
     * place, so the adapter must be notified after each rebuild.
     */
    private List<AccountLoader<ScheduleBean>> messages = new ArrayList<>();
    private DataBindingListAdapter messageAdapter;
    /**
     * Registered in bindListeners and removed in onDestroy using this same instance, so it must
     * not be reassigned while the screen lives.
     */
    private OnFinishListener messageListener = new OnFinishListener() {
        @Override
        public void onFinish() {
            reloadMessages();
        }
    };
    /**
     * Set by openMessageApp to the message it was given, including null.
     */
    private ScheduleBean selectedMessage;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_notifymsglist;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        titleText.setText(getString(R.string.str_system_message_todo));
        notifyList = (ListView) contentView.findViewById(R.id.list_notify);
        refreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_notify);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The pull gesture is off, so onRefresh does not run from a swipe while this stays false.
        refreshLayout.setEnabled(false);
        messageAdapter = new DataBindingListAdapter(this, messages);
        notifyList.setAdapter(messageAdapter);
    }

    @Override
    protected void bindListeners() {
        // Added at the head of the shared schedule listener list. The matching remove is in
        // onDestroy; without it, the list would keep this activity reachable.
        ListenerRegistry.getScheduleListeners().addFirst(messageListener);
        refreshLayout.setOnRefreshListener(this);
        titleLeftLayout.setOnClickListener(this);
        notifyList.setOnItemClickListener(this);
        notifyList.setOnItemLongClickListener(this);
    }

    @Override
    protected void loadData() {
        reloadMessages();
    }

    private void reloadMessages() {
        messages.clear();
        List<ScheduleBean> list = TodoMessageDao.findAll();
        if (list != null && list.size() > 0) {
            for (ScheduleBean dataBean : list) {
                messages.add(new AccountLoader<>(this, dataBean.getSenderAccount(), dataBean));
            }
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.notifyDataSetChanged();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notifier is off while this list is on screen and back on in onPause. Each source
        // refresher is then called with false as its second argument.
        CalendarNotifier.getInstance().setEnabled(false);
        DocumentToDoManager.getInstance().refresh(this, false);
        FinanceReportRefresher.refreshIfDue(this, false);
        ScheduleRefresher.refreshDeskListIfDue(this, false);
        ScheduleRefresher.refreshExchangeCalendarIfDue(this, false);
        InspectTaskRefresher.refreshIfDue(this, false);
        ReportListRefresher.refreshReportListIfDue(this, false);
        NoteDocSync.refreshNoteDocsIfDue(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalendarNotifier.getInstance().setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        ListenerRegistry.getScheduleListeners().remove(messageListener);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Rebuilds the list first, then stops the spinner if it is showing.
        reloadMessages();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ScheduleBean scheduleBean = (ScheduleBean) messageAdapter.getEntryAt(position).getData();
            if (scheduleBean.getSenderAccount().equals("ddsystemmsg")) {
                Intent intent = new Intent(this, ACT_DocTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("ChatCalendarUserData&1")) { // 日程待办
                Intent intent = new Intent(this, ACT_CalendarScheduleTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("ChatCalendarUserData&4")) { // 会议待办
                Intent intent = new Intent(this, ACT_MeetingScheduleTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("INSPECTACCOUNT")) { // 巡查待办
                Intent intent = new Intent(this, ACT_InspectScheduleTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("REPORTDOCACCOUNT")) {
                Intent intent = new Intent(this, ACT_ReportDocScheduleTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("NOTEDOCACCOUNT")) {
                Intent intent = new Intent(this, ACT_NoteDocScheduleTodo.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("CALLHISTORYACCOUNT")) {
                Intent intent = new Intent(this, ACT_NewDialing.class);
                ActivityNavigator.startActivity(this, intent);
            } else if (scheduleBean.getSenderAccount().equals("VIPSE_ACCOUNT")) { //VIP专席
                // With no VIP info available, the tap does nothing.
                final VipInfo vipInfo = VipInfoManager.INSTANCE.getInfo();
                if (vipInfo != null) {
                    String dialogContent = getString(R.string.vipse_dialogcontent, vipInfo.getUserName());
                    new MaterialDialog.Builder(this)
                            .title("")
                            .cancelable(true)
                            .content(dialogContent)
                            .negativeText(R.string.common_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .positiveText(R.string.common_sure)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Dialing waits for the CALL_PHONE runtime grant; no denial
                                    // action is set, so a refusal just ends the flow. The stored
                                    // number is normalized before dialing.
                                    AndPermission.with(ACT_Schedule.this)
                                            .runtime()
                                            .permission(Manifest.permission.CALL_PHONE)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> permissions) {
                                                    com.evdalix.ekinglink.util.ActivityNavigator.dialPhone(ACT_Schedule.this, VoipCallManager.normalizeDialNumber(vipInfo.getUserPhone()));
                                                }
                                            }).start();
                                }
                            }).show();
                }
            } else if (HnaFileMoudleItemBean.getInstance(MainApplication.getInstance()).getItemBean().getId().equals(scheduleBean.getSenderAccount())) {
                // Rows whose sender matches the file module item id launch that module directly,
                // without touching unread counts.
                HnaFileMoudleItemBean.getInstance(MainApplication.getInstance()).launch(this);
            } else {
                // The unread count is written back only when it is above zero, so rows already
                // read cause no database write.
                if (scheduleBean.getUnreadCount() > 0) {
                    scheduleBean.setUnreadCount(0);
                    TodoMessageDao.saveTodo(scheduleBean);
                }
                openMessageApp(scheduleBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only calendar push data can be opened; any other data type, or a null message, does nothing.
     */
    public void openMessageApp(ScheduleBean message) {
        selectedMessage = message;
        if (selectedMessage != null) {
            ChatUserData userData = selectedMessage.getChatUserData();
            if (userData != null && userData instanceof CalendarPushData) {
                // Both operateParam and para fall back to an empty string when missing, so openApp
                // always gets non-null text; moduleId is passed as it is.
                String operateParam = "";
                if (selectedMessage != null) {
                    CalendarPushData pushData = (CalendarPushData) userData;
                    if (!TextUtils.isEmpty(pushData.getOperateParam())) {
                        operateParam = pushData.getOperateParam();
                    }
                }
                String para = "";
                if (selectedMessage != null) {
                    CalendarPushData pushData = (CalendarPushData) userData;
                    if (!TextUtils.isEmpty(pushData.getPara())) {
                        para = pushData.getPara();
                    }
                }
                openApp(((CalendarPushData) userData).getModuleId(), operateParam, para);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses are not handled here; returning false reports them as unconsumed.
        return false;
    }
}
