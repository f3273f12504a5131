package com.evdalix.ekinglink.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_CalendarScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_ChatGroupCreate;
import com.evdalix.ekinglink.activity.ACT_DocTodo;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_MeetingScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_NewDialing;
import com.evdalix.ekinglink.activity.ACT_NoteDocScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_ReportDocScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.adapter.SessionListAdapter;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.api.InspectTaskRefresher;
import com.evdalix.ekinglink.api.NoteDocSync;
import com.evdalix.ekinglink.api.ReportListRefresher;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.api.SecretBoxRefresher;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.TodoMessageDao;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.Announcement;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.javabean.VipInfo;
import com.evdalix.ekinglink.javabean.VipInfoManager;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.lightapp.fragment.FRA_OpenLightAppBase4Main;
import com.evdalix.ekinglink.lightapp.javabean.HnaFileMoudleItemBean;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.ImLoginManager;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.AnnouncementHelper;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.RotateAnimUtil;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.SessionPopupMenu;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ImThread;
import com.im.javabean.message.CalendarPushData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.PushCommand;
import com.im.listener.FileTransferListener;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnFinishListener;
import com.im.listener.OnTextListener;
import com.im.listener.StringEventAdapter;
import com.im.message.ConnectionManager;
import com.im.message.VoipCallManager;
import com.im.notify.CalendarNotifier;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 消息界面
 */
public class FRA_MainMsg extends FRA_OpenLightAppBase4Main implements
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener,
    SessionPopupMenu.OnMenuItemClickListener {
  /**
   * Pull refresh rebuilds the whole list and load-more appends the next page of sessions; both
   * paths go through loadSessions.
   */
  private MaterialRefreshLayout msgRefreshLayout;
  private ListView msgListView;

  /**
   * Holds AccountLoader to-do rows first (headerCount of them) and ImThread sessions after them.
   * Every reader checks an item's type with instanceof before casting.
   */
  private ArrayList<Object> sessionItems;

  /**
   * Built over the same sessionItems object, so any change to the list shows only after
   * refreshList notifies it.
   */
  private SessionListAdapter msgAdapter;

  private View connectStateLayout;//连接状态layout
  private View announcementLayout;
  /**
   * 连接状态
   */
  private TextView connectStateText;
  /**
   * Visible only when the connection failed or the connection manager is not initialized; a tap
   * calls connectIm under that same condition.
   */
  private TextView reconnectText;
  /**
   * 公告
   */
  private TextView announcementText;
  /**
   * Shown in place of the refresh layout whenever sessionItems is empty.
   */
  private ImageView emptyImage;
  private ImageView announcementImage;
  /**
   * Created in initData and used to re-run announceRunnable every second while an announcement is
   * visible; onDestroy removes the pending run.
   */
  private Handler handler;

  private TextView toolbarTitleText;//标题
  private ImageView toolbarRightImage;//右侧点击事件
  private View searchLayout;

  private SessionPopupMenu popupMenu;
  /**
   * Set by openMessageApp to the last to-do entry it was asked to open.
   */
  private ScheduleBean selectedSession;

  @Override
  protected void initView(View view, Bundle savedInstanceState) {
    // Only looks up views and wires listeners; the adapter and data are set up later in initData.
    emptyImage = (ImageView) view.findViewById(R.id.image_no_session);
    msgRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_msg);
    msgListView = (ListView) view.findViewById(R.id.list_msg);
    msgRefreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);

    connectStateText = (TextView) view.findViewById(R.id.text_connect_state);
    reconnectText = (TextView) view.findViewById(R.id.text_reconnect);
    connectStateLayout = view.findViewById(R.id.layout_connect_state);

    announcementText = (TextView) view.findViewById(R.id.text_announcement);
    announcementLayout = view.findViewById(R.id.layout_announcement);
    announcementImage = (ImageView) view.findViewById(R.id.image_announcement);

    toolbarTitleText = (TextView) view.findViewById(R.id.tv_toolbar_title_left);
    toolbarRightImage = (ImageView) view.findViewById(R.id.iv_toolbar_right);
    searchLayout = view.findViewById(R.id.layout_msg_search);

    // Menu choices come back through onMenuItemClick on this fragment.
    popupMenu = new SessionPopupMenu(getActivity());
    popupMenu.setListener(this);

    msgListView.setOnItemClickListener(this);
    msgListView.setOnItemLongClickListener(this);
    reconnectText.setOnClickListener(this);
    announcementImage.setOnClickListener(this);

    searchLayout.setOnClickListener(this);
    toolbarRightImage.setOnClickListener(this);

    toolbarTitleText.setText(getString(R.string.main_tab_msg));
    // This image opens popupMenu through onClick.
    toolbarRightImage.setVisibility(View.VISIBLE);

  }

  @Override
  protected void initData() {
    super.initData();

    handler = new Handler();

    sessionItems = new ArrayList<>();

    // The adapter gets the same list reference, so later edits to sessionItems reach it after
    // notifyDataSetChanged.
    msgAdapter = new SessionListAdapter(context, sessionItems);
    msgListView.setAdapter(msgAdapter);

    // Fresh load: rebuilds header rows and fetches the first page of sessions.
    loadSessions(false);

    // Syncs the banner with the current state, since no state event has reached the fragment yet.
    onEventConnectStateChange(ConnectionManager.getInstance().getConnectState());
  }

  /**
   * Every path that changes sessionItems ends here so the adapter redraws and the empty image
   * matches the list.
   */
  private void refreshList() {
    msgAdapter.notifyDataSetChanged();
    // Header rows count toward the size, so a single to-do row is enough to keep the list visible.
    if (sessionItems.size() <= 0) {
      msgRefreshLayout.setVisibility(View.GONE);
      emptyImage.setVisibility(View.VISIBLE);
    } else {
      msgRefreshLayout.setVisibility(View.VISIBLE);
      emptyImage.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frag_main_msg;
  }

  @Override
  protected void initListeners() {
    msgRefreshLayout.setMaterialRefreshListener(new RefreshListener() {
      @Override
      public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        // A pull refresh passes false, so the list is rebuilt from offset 0.
        loadSessions(false);
      }

      @Override
      public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
        // Load-more passes true and keeps the existing rows, appending from the current session
        // count.
        loadSessions(true);
      }
    });

    // Shows or hides the announcement bar at once and starts its one-second re-check if it is
    // shown; the Item argument is not read.
    onEventShowAnnounce(new Item());

    // addFirst places each listener at the head of its registry list; each one is removed again in
    // onDestroy.
    ListenerRegistry.getSessionListeners().addFirst(sessionListener);
    ListenerRegistry.getStringEventListeners().addFirst(groupListener);
    ListenerRegistry.getHeadChangeListeners().addFirst(messageListener);
    ListenerRegistry.getScheduleListeners().addFirst(connectListener);
  }

  @Override
  public void onDestroy() {
    // Unregisters all four listeners so the registries no longer call into this fragment after it
    // is destroyed.
    ListenerRegistry.getSessionListeners().remove(sessionListener);
    ListenerRegistry.getStringEventListeners().remove(groupListener);
    ListenerRegistry.getHeadChangeListeners().remove(messageListener);
    ListenerRegistry.getScheduleListeners().remove(connectListener);
    // handler is null if initData never ran; removing announceRunnable stops the announcement
    // loop.
    if (handler != null) {
      handler.removeCallbacks(announceRunnable);
    }
    super.onDestroy();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "ShowAnnouncement")
  public void onEventShowAnnounce(Item item) {
    try {
      // Drops any pending re-run first, so at most one announceRunnable is queued however often
      // this is called.
      handler.removeCallbacks(announceRunnable);
      Announcement announcement = AnnouncementHelper.getInstance().getAnnouncement();
      // If there is no announcement or shouldShow is false, the bar is hidden and no re-run is
      // scheduled, which ends the polling loop.
      if (announcement != null && announcement.shouldShow(context)) {
        if (TextUtils.isEmpty(announcement.getContent())) {
          announcementLayout.setVisibility(View.GONE);
        } else {
          announcementLayout.setVisibility(View.VISIBLE);
          String text = "";
          // Adds the announcement_lab prefix unless the content already begins with the
          // announcement_start string, so the label never appears twice.
          if (!announcement.getContent().startsWith(context.getString(R.string.announcement_start))) {
            text = context.getString(R.string.announcement_lab) + announcement.getContent();
          } else {
            text = announcement.getContent();
          }
          announcementText.setText(text);
          // The click listener is replaced on every pass and always uses the announcement the
          // helper holds at click time.
          announcementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              try {
                MyBlurLayout blurLayout = null;
                FragmentActivity activity = getActivity();
                // A blur layout exists only when the host is ACT_Main; any other host passes null
                // to showDetailDialog.
                if (activity instanceof ACT_Main) {
                  blurLayout = ((ACT_Main) activity).getBlurLayout();
                }
                LifecycleTracker.reportEvent("\u70b9\u51fb\u516c\u544a", "");
                AnnouncementHelper.getInstance().showDetailDialog(context, blurLayout);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });

          // Re-runs this method after 1000 ms, so the bar re-checks shouldShow each second and
          // hides once it turns false or the content becomes empty.
          handler.postDelayed(announceRunnable, 1000);
        }
      } else {
        announcementLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Set at construction and re-enters onEventShowAnnounce with a new, unused Item.
   */
  private Runnable announceRunnable = new Runnable() {
    @Override
    public void run() {
      onEventShowAnnounce(new Item());
    }
  };

  @Subscriber(mode = ThreadMode.MAIN, tag = "OnConnectStateChange")
  public void onEventConnectStateChange(ECDevice.ECConnectState state) {
    // isConnected is checked first, so state matters only when the connection is down. When down,
    // an uninitialized manager or CONNECT_FAILED shows the failure text with retry, CONNECTING
    // shows the progress text without retry, and any other state hides the banner.
    try {
      if (ConnectionManager.getInstance().isConnected()) {
        reconnectText.setVisibility(View.GONE);
        connectStateLayout.setVisibility(View.GONE);
      } else {
        if (!ConnectionManager.isInitialized() || state == ECDevice.ECConnectState.CONNECT_FAILED) {
          connectStateText.setText(context.getString(R.string.connect_fail));
          connectStateLayout.setVisibility(View.VISIBLE);
          reconnectText.setVisibility(View.VISIBLE);
        } else {
          if (state == ECDevice.ECConnectState.CONNECTING) {
            connectStateText.setText(context.getString(R.string.connect_ing));
            connectStateLayout.setVisibility(View.VISIBLE);
            reconnectText.setVisibility(View.GONE);
          } else {
            // The success text is set, but the banner is hidden in the same step, so it is not
            // seen.
            connectStateText.setText(context.getString(R.string.connect_success));
            reconnectText.setVisibility(View.GONE);
            connectStateLayout.setVisibility(View.GONE);
          }
        }

      }
    } catch (Exception e) {
      // Any exception while reading the state or updating views is printed and the banner is left
      // as it was.
      e.printStackTrace();
    }
  }

  private void loadSessions(boolean more) {
    if (!more) {
      sessionItems.clear();
      List<ScheduleBean> beans = TodoMessageDao.findAll();
      if (beans != null && beans.size() > 0) {
        for (ScheduleBean sessionBean : beans) {
          AccountLoader accountLoader = new AccountLoader(context, sessionBean.getSenderAccount(), sessionBean);
          sessionItems.add(accountLoader);
        }
        // headerCount has to be updated here, because the offset on the next line subtracts it
        // from the list size.
        headerCount = beans.size();
      } else {
        headerCount = 0;
      }
    }
    // The offset is the number of sessions already shown. With 3 to-do rows and 20 sessions, size
    // 23 minus 3 gives offset 20, so the next page starts at 20. After a fresh load, size equals
    // headerCount, so the offset is 0.
    List<ImThread> sessions = SessionDao.loadSessions(sessionItems.size() - headerCount, 20);
    if (sessions != null) {
      sessionItems.addAll(sessions);
    }
    refreshList();
    // Both indicators are finished whichever one started the load, so neither spinner is left
    // running.
    msgRefreshLayout.finishRefresh();
    msgRefreshLayout.finishRefreshLoadMore();
  }

  /**
   * Count of leading AccountLoader rows in sessionItems. It is 0 before the first load, and every
   * edit to the head of the list must keep it in step.
   */
  private int headerCount = 0;

  private void reloadSessions(int sessionCount) {
    // Keeps the header rows and drops every session, then reloads the first sessionCount
    // sessions from the start. Any reordering or new row from the database is picked up in one
    // pass.
    if (sessionItems.size() > headerCount) {
      sessionItems.subList(headerCount, sessionItems.size()).clear();
    }
    sessionItems.addAll(SessionDao.loadSessions(0, sessionCount));

    refreshList();
  }

  /**
   * Replaces only the leading to-do rows and leaves sessions in place; connectListener calls it
   * when its onFinish fires.
   */
  private void reloadHeaderRows() {
    if (headerCount > 0) {
      // Removes the old header rows by count, so headerCount must match the rows actually at the
      // head of the list.
      sessionItems.subList(0, headerCount).clear();
    }
    List<ScheduleBean> beans = TodoMessageDao.findAll();
    if (beans != null && beans.size() > 0) {
      List<AccountLoader> data = new ArrayList<>();
      for (ScheduleBean sessionBean : beans) {
        AccountLoader accountLoader = new AccountLoader(context, sessionBean.getSenderAccount(), sessionBean);
        data.add(accountLoader);
      }
      // Inserting at index 0 keeps the to-do rows ahead of the sessions, and headerCount is then
      // set to the new number of rows.
      sessionItems.addAll(0, data);
      headerCount = beans.size();
    } else {
      headerCount = 0;
    }

    refreshList();
  }


  @Override
  public void onResume() {
    super.onResume();
    try {
      CalendarNotifier.getInstance().setEnabled(false);

      DocumentToDoManager.getInstance().refresh(context, false);

      FinanceReportRefresher.refreshIfDue(context, false);
      ScheduleRefresher.refreshDeskListIfDue(context, false);
      ScheduleRefresher.refreshExchangeCalendarIfDue(context, false);
      InspectTaskRefresher.refreshIfDue(context, false);
      ReportListRefresher.refreshReportListIfDue(context, false);
      NoteDocSync.refreshNoteDocsIfDue(context, false);
      SecretBoxRefresher.refreshSecretBoxIfDue(context, false);
      AnnouncementHelper.getInstance().showAnnouncement(context);

      onEventConnectStateChange(ConnectionManager.getInstance().getConnectState());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Turns CalendarNotifier back on once the tab is no longer in front.
    CalendarNotifier.getInstance().setEnabled(true);
  }

  /**
   * Reacts to session changes from the database layer by reloading or removing ImThread rows; the
   * header rows are never touched here.
   */
  private FileTransferListener sessionListener = new FileTransferListener() {


    @Override
    public void onSessionInserted(ImThread session) {
      Log.d("Test", "onSessionInsert:" + session);
      if (session != null) {
        // Grows the loaded window by one so the new session fits without pushing out the last one
        // shown. With 2 header rows and 20 sessions, size 22 gives reloadSessions(21).
        reloadSessions(sessionItems.size() - headerCount + 1);
      }
    }

    @Override
    public void onSessionUpdated(ImThread session) {
      Log.d("Test", "onSessionUpdate:" + session);
      // Reloads the same number of sessions so that reordering or a changed preview is picked up
      // without paging in more rows.
      reloadSessions(sessionItems.size() - headerCount);
    }

    @Override
    public void onSessionDeleted(ImThread session) {
      Log.d("Test", "onSessionDelete:" + session);
      // Scans by session id, skips header rows through the instanceof check, and removes only the
      // first match before refreshing.
      for (int i = 0; i < sessionItems.size(); i++) {
        Object item = sessionItems.get(i);
        if (item instanceof ImThread && ((ImThread) item).getSessionId().equals(session.getSessionId())) {
          sessionItems.remove(i);
          refreshList();
          break;
        }
      }
    }
  };

  /**
   * Group name or avatar changes don't edit the list; the adapter is redrawn only when a shown
   * session belongs to that group.
   */
  private StringEventAdapter groupListener = new StringEventAdapter() {
    @Override
    public void onGroupUpdated(String groupId) {
      // msgAdapter is null until initData runs, so events that arrive earlier are ignored.
      if (msgAdapter != null) {
        for (Object item : sessionItems) {
          if (item instanceof ImThread && ((ImThread) item).getGroupId().equals(groupId)) {
            refreshList();
            break;
          }
        }
      }
    }

    @Override
    public void onGroupHeadChanged(String groupId) {
      if (msgAdapter != null) {
        for (Object item : sessionItems) {
          if (item instanceof ImThread && ((ImThread) item).getGroupId().equals(groupId)) {
            refreshList();
            break;
          }
        }
      }
    }
  };

  /**
   * Registered in the head-change registry. A change for an account redraws the list only if a
   * one-to-one session has that account as sender or receiver, and group sessions are skipped.
   */
  private OnTextListener messageListener = new OnTextListener() {
    @Override
    public void onText(String account) {
      if (msgAdapter != null) {
        for (Object item : sessionItems) {
          if (item instanceof ImThread) {
            ImThread session = (ImThread) item;
            if (!session.isGroup() && (account.equals(session.getFromId()) || account.equals(session.getToId()))) {
              refreshList();
              break;
            }
          }
        }
      }
    }
  };
  /**
   * Registered with the schedule listeners; each onFinish rebuilds the to-do header rows from the
   * DAO.
   */
  private OnFinishListener connectListener = new OnFinishListener() {
    @Override
    public void onFinish() {
      reloadHeaderRows();
    }
  };

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes sessionItems directly, which holds while the ListView has no header views
    // of its own.
    Object obj = sessionItems.get(position);
    if (obj instanceof ImThread) {
      ActivityNavigator.openSession(getActivity(), (ImThread) obj);
    } else if (obj instanceof AccountLoader) {
      try {
        // The to-do row's data is cast to ScheduleBean. Sender accounts are then checked in order
        // and the first match wins; any exception in a branch is printed and the tap does nothing.
        ScheduleBean scheduleBean = (ScheduleBean) ((AccountLoader) obj).getData();
        if (scheduleBean.getSenderAccount().equals("ddsystemmsg")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u516c\u6587\u6d41\u8f6c", "");
          Intent DocIntent = new Intent(context, ACT_DocTodo.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, DocIntent);
        } else if (scheduleBean.getSenderAccount().equals("ChatCalendarUserData&1")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u65e5\u7a0b", "");
          Intent calendarIntent = new Intent(context, ACT_CalendarScheduleTodo.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, calendarIntent);
        } else if (scheduleBean.getSenderAccount().equals("ChatCalendarUserData&4")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u4f1a\u8bae", "");
          Intent calendarIntent = new Intent(context, ACT_MeetingScheduleTodo.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, calendarIntent);
        } else if (scheduleBean.getSenderAccount().equals("INSPECTACCOUNT")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u7763\u529e", "");
          // This row opens through the inherited openApp with the inspect module id and a fixed
          // entry page, with no parameter.
          openApp(AppConfig.inspectModuleId, "www/native_entry_list.html", "");
        } else if (scheduleBean.getSenderAccount().equals("REPORTDOCACCOUNT")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u6284\u62a5\u516c\u6587", "");
          Intent intent = new Intent(context, ACT_ReportDocScheduleTodo.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        } else if (scheduleBean.getSenderAccount().equals("NOTEDOCACCOUNT")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u9605\u77e5\u516c\u6587", "");
          Intent intent = new Intent(context, ACT_NoteDocScheduleTodo.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        } else if (scheduleBean.getSenderAccount().equals("CALLHISTORYACCOUNT")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u6d88\u606f\u5217\u8868\u515c\u515c\u7535\u8bdd", "");
          Intent intent = new Intent(context, ACT_NewDialing.class);
          com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        } else if (scheduleBean.getSenderAccount().equals("VIPSE_ACCOUNT")) {
          LifecycleTracker.reportEvent("\u70b9\u51fb\u6d88\u606f\u5217\u8868VIP\u4e13\u5c5e\u670d\u52a1\u5de5\u7a0b\u5e08", "");
          // The dialog appears only when VIP info is available; otherwise the tap has no effect.
          final VipInfo vipInfo = VipInfoManager.INSTANCE.getInfo();
          if (vipInfo != null) {
            String content = context.getString(R.string.vipse_dialogcontent, vipInfo.getUserName());
            SpannableString spanString = new SpannableString(content);
            // Enlarges the first 7 characters by 1.25x. If the formatted content is shorter than
            // 7, setSpan throws and the outer catch swallows it.
            spanString.setSpan(new RelativeSizeSpan(1.25f), 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            new MaterialDialog.Builder(context)
                .autoDismiss(true)
                .content(spanString)
                .contentGravity(GravityEnum.CENTER)
                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                  }
                })
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    // Dials only after CALL_PHONE is granted, using the stored phone number
                    // normalized by VoipCallManager.
                    AndPermission.with(context).runtime().permission(Manifest.permission.CALL_PHONE).onGranted(new Action<List<String>>() {
                      @Override
                      public void onAction(List<String> permissions) {
                        ActivityNavigator.dialPhone(context, VoipCallManager.normalizeDialNumber(vipInfo.getUserPhone()));
                      }
                    }).start();
                  }
                })
                .show();
          }

        } else if (HnaFileMoudleItemBean.getInstance(MainApplication.getInstance()).getItemBean().getId().equals(scheduleBean.getSenderAccount())) {
          // Matches the sender against the id of the file module's item bean; this runs only after
          // all the fixed account names have failed to match.
          LifecycleTracker.reportEvent("\u70b9\u51fb\u6587\u4ef6", "");
          HnaFileMoudleItemBean.getInstance(MainApplication.getInstance()).launch(context);
        } else if (scheduleBean.getSenderAccount().startsWith("SECRETBOXACCOUNT")) {
          // A prefix match, so any sender account starting with SECRETBOXACCOUNT opens through
          // openMessageApp.
          LifecycleTracker.reportEvent("\u70b9\u51fb\u5bc6\u4ef6\u7bb1", "");
          openMessageApp(scheduleBean);
        }
        else {
          //单击一次不再显示小红点提示
          if (scheduleBean.getUnreadCount() > 0) {
            // The unread count is cleared and saved so the red dot stays gone after the next
            // reload; this happens only in the fallback branch.
            scheduleBean.setUnreadCount(0);
            TodoMessageDao.saveTodo(scheduleBean);
          }
          openMessageApp(scheduleBean);
        }


      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * 按消息携带的数据打开对应的轻应用页面
   *
   * @param scheduleBean 消息保存对象
   */
  public void openMessageApp(ScheduleBean scheduleBean) {
    // Does nothing for a null bean or a payload that is neither CalendarPushData nor PushCommand.
    // For those two types it passes the module id, operate param and para/param to openApp, with
    // empty strings in place of empty or null values.
    selectedSession = scheduleBean;
    if (selectedSession != null) {
      ChatUserData userData = selectedSession.getChatUserData();

      if (userData != null && userData instanceof CalendarPushData) {

        // Defaults to an empty string so openApp never receives null for the page argument.
        String operateParam = "";
        if (selectedSession != null) {
          CalendarPushData calendarPushData = (CalendarPushData) userData;

          if (!TextUtils.isEmpty(calendarPushData.getOperateParam())) {
            operateParam = calendarPushData.getOperateParam();
          } else {
            operateParam = "";
          }

        }
        String para = "";
        if (selectedSession != null) {
          CalendarPushData calendarPushData = (CalendarPushData) userData;

          if (!TextUtils.isEmpty(calendarPushData.getPara())) {
            para = calendarPushData.getPara();
          } else {
            para = "";
          }

        }
        // Opens the module named in the calendar payload, with the page and parameter resolved
        // above.
        openApp(((CalendarPushData) userData).getModuleId(), operateParam, para);

      }
      if (userData != null && userData instanceof PushCommand) {

        String operateParam = "";
        if (selectedSession != null) {
          PushCommand pushCommand = (PushCommand) userData;

          if (!TextUtils.isEmpty(pushCommand.getOperateParam())) {
            operateParam = pushCommand.getOperateParam();
          } else {
            operateParam = "";
          }

        }
        String param = "";
        if (selectedSession != null) {
          PushCommand pushCommand = (PushCommand) userData;

          if (!TextUtils.isEmpty(pushCommand.getParam())) {
            param = pushCommand.getParam();
          } else {
            param = "";
          }

        }

        // PushCommand payloads read getParam instead of getPara but go through the same openApp
        // call.
        openApp(((PushCommand) userData).getModuleId(), operateParam, param);

      }

    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
    // Returns true to consume the press: sessions get the delete menu and the CALLHISTORYACCOUNT
    // to-do row gets a delete dialog. Every other row returns false.
    Object obj = sessionItems.get(position);
    if (obj instanceof ImThread) {
      showSessionMenu((ImThread) obj, position);
      return true;
    } else if (obj instanceof AccountLoader) {
      try {
        final ScheduleBean scheduleBean = (ScheduleBean) ((AccountLoader) obj).getData();
        if (scheduleBean.getSenderAccount().equals("CALLHISTORYACCOUNT")) {
          String[] actions = {getString(R.string.lightapp_delete)};
          final CommonDialog dialog = new CommonDialog(context);
          dialog.showItemList(context,
              actions, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int itemIndex, long id) {
                  if (itemIndex == 0) {
                    TodoMessageDao.deleteBySender(scheduleBean.getSenderAccount());
                    dialog.dismiss();
                  }
                }
              });
          // Buttons are hidden so the item list is the only choice, and a tap outside the dialog
          // dismisses it.
          dialog.setButtonsVisible(false);
          dialog.setCanceledOnTouchOutside(true);
          return true;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  private void showSessionMenu(final ImThread session, int position) {
    // A single-item list; index 0 deletes the session through SessionDao and closes the dialog.
    final String[] action = {this.context.getString(R.string.session_delete)};
    final CommonDialog dialog = new CommonDialog(getActivity());
    dialog.showItemList(getActivity(),
        action, new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
            if (position == 0) {
              LifecycleTracker.reportEvent("\u70b9\u51fb\u5220\u9664\u4f1a\u8bdd\u6309\u94ae", "");
              SessionDao.deleteSession(session);
              dialog.dismiss();
            } else if (position == 1) {
              if (session.getRowindex() < 1000) {
                LifecycleTracker.reportEvent("\u70b9\u51fb\u7f6e\u9876\u4f1a\u8bdd\u6309\u94ae", "");
                SessionDao.pinSession(session);
              } else {
                LifecycleTracker.reportEvent("\u70b9\u51fb\u53d6\u6d88\u7f6e\u9876\u4f1a\u8bdd\u6309\u94ae", "");
                SessionDao.unpinSession(session);
              }
              dialog.dismiss();
            }
          }
        });
    // No confirm buttons; a tap outside closes the menu without action.
    dialog.setButtonsVisible(false);
    dialog.setCanceledOnTouchOutside(true);
  }

  @Override
  public void onClick(View view) {
    // Reconnects only under the same condition that shows the retry link: an uninitialized manager
    // or CONNECT_FAILED.
    if (view == reconnectText) {
      LifecycleTracker.reportEvent("\u70b9\u51fb\u91cd\u65b0\u8fde\u63a5", "");
      if (!ConnectionManager.isInitialized() || ECDevice.ECConnectState.CONNECT_FAILED == ConnectionManager.getInstance().getConnectState()) {
        ImLoginManager.connectIm(context, true, true);
      }
    } else if (view == announcementImage) {
      // Stores the current announcement id through AnnouncementHelper; the bar itself changes only
      // on a later onEventShowAnnounce pass, at most a second away while the loop runs.
      AnnouncementHelper.getInstance().saveAnnouncementId(context);
    } else if (view == searchLayout) {
      openSearch();
    } else if (view == toolbarRightImage) {
      popupMenu.showAt(toolbarRightImage);
      // Rotates the toolbar arrow as the popup opens.
      RotateAnimUtil.rotateArrow(true, toolbarRightImage);
    }
  }

  private void openDialer() {
    // Opens the dialing screen, then records the usage events.
    Intent intent = new Intent(getActivity(), ACT_NewDialing.class);
    com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(getActivity(), intent);
    EventReporter.reportUserEvent("\u62e8\u6253\u7535\u8bdd");
    LifecycleTracker.reportEvent("\u70b9\u51fb\u62e8\u6253\u7535\u8bdd\u6309\u94ae", "");
  }

  private void openSearch() {
    ACT_Work_SearchUser.start(getActivity());
    LifecycleTracker.reportEvent("\u70b9\u51fb\u5168\u5c40\u641c\u7d22", "");
  }

  private void openScanner() {
    // The capture screen opens and the events are reported only after the CAMERA permission is
    // granted.
    AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA)
        .onGranted(new Action<List<String>>() {
          @Override
          public void onAction(List<String> permissions) {
            ActivityNavigator.openActivity(getActivity(), CaptureActivity.class);
            EventReporter.reportUserEvent("\u4f7f\u7528\u4e8c\u7ef4\u7801");
            LifecycleTracker.reportEvent("\u70b9\u51fb\u4e8c\u7ef4\u7801\u626b\u63cf", "");
          }
        }).start();
  }

  private void openGroupCreate() {
    // Request code 49153 must match the check in onActivityResult. The current user is always
    // included in the picker, and the list shows colleagues.
    PickerIntents.builder()
        .setTitle(getString(R.string.group_chat_create_choice))
        .addForceIncludeIds(UserSession.getCurrentUserAccount())
        .setShowColleagues()
        .startPicker(getActivity(), 49153);
    EventReporter.reportUserEvent("\u521b\u5efa\u7fa4\u7ec4");
    LifecycleTracker.reportEvent("\u70b9\u51fb\u521b\u5efa\u7fa4\u7ec4\u6309\u94ae", "");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Selected ids are read from PickerIntents.takePickedItems, not from the returned Intent.
    // resultCode is not checked.
    if (requestCode == 49153) {
      // Collects the picked ids in picker order and passes them to the group-creation screen.
      List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
      ArrayList<String> userAccounts = new ArrayList<>();
      for (PickerIntents.PickerItem item : items) {
        userAccounts.add(item.getId());
      }
      ACT_ChatGroupCreate.start(getActivity(), userAccounts);
    }
  }

  @Override
  public void onMenuItemClick(int itemId) {
    // Ids come from the popup menu; any id other than these three is ignored.
    switch (itemId) {
      case R.id.tv_pop_create:
        openGroupCreate();
        break;
      case R.id.tv_pop_scan:
        openScanner();
        break;
      case R.id.tv_pop_phone:
        openDialer();
        break;
    }
  }
}
