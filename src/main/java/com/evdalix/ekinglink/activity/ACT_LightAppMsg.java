/*
 * Shows stored light app messages in pages of 20 and keeps the list in step with saves and
 * deletions reported through ListenerRegistry while the page is open. loadData reads the first
 * page from LightAppMsgDao, pulling from the end appends the next page, and the listener merges or
 * removes items by message id. Tapping a message marks it read and shows its content in a dialog,
 * which has an extra button to open the linked light app when operateType is "1"; a long press
 * offers deletion. The activity finishes whenever a load leaves the list empty, and on destroy it
 * unregisters its listener and calls markAllRead.
 */
package com.evdalix.ekinglink.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.LightAppMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.cache.MessageStatus;
import com.im.dao.LightAppMsgDao;
import com.evtavia.javabean.LightAppMessage;
import com.im.listener.ContactEventAdapter;
import com.im.listener.ListenerRegistry;
import com.im.notify.LightAppNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻应用消息列表
 */
public class ACT_LightAppMsg extends ACT_OpenlightAppBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * This same list instance is passed to the adapter, and each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<LightAppMessage> msgList = new ArrayList<>();
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private LightAppMessageAdapter adapter;
    /**
     * Set by openLightApp to the message being opened.
     */
    private LightAppMessage currentMsg;

    @Override
    protected void onContentViewReady(View content) {
        titleText.setText(getString(R.string.lightapp_msg_name));

        listView = (ListView) content.findViewById(R.id.list_notify);
        refreshLayout = (MaterialRefreshLayout) content.findViewById(R.id.swipe_notify);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            // This callback has no body, so only the load-more gesture fetches data.
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is the number of messages already shown, so with 40 loaded the next
                // call asks for entries 40 to 59.
                loadMessages(msgList.size(), 20);
            }
        });
        adapter = new LightAppMessageAdapter(this, msgList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {

        // Added at the front of the registry list and removed again in onDestroy, so the page
        // stops reacting once it is closed.
        ListenerRegistry.getLightAppMessageListeners().addFirst(msgListener);

        titleLeftLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void loadData() {
        loadMessages(0, 20);
    }

    /**
     * Offset 0 replaces the list and any other offset appends to it; a null or empty page adds
     * nothing.
     */
    private void loadMessages(int offset, int pageSize) {
        List<LightAppMessage> tempList = LightAppMsgDao.loadLightAppMsgs(offset, pageSize);
        if (offset == 0) {
            msgList.clear();
        }
        if (tempList != null && tempList.size() > 0) {
            msgList.addAll(tempList);
        }
        // If nothing is left after a load, for example when the first page is empty, the page
        // finishes instead of showing an empty list.
        if (msgList == null || msgList.size() <= 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    }

    private ContactEventAdapter msgListener = new ContactEventAdapter() {
        @Override
        public void onLightAppMessagesSaved(List<LightAppMessage> msgList) {
            // Saves are ignored while the local list is empty.
            if (ACT_LightAppMsg.this.msgList == null || ACT_LightAppMsg.this.msgList.size() <= 0) {
                return;
            }
            List<LightAppMessage> tmpList = new ArrayList<LightAppMessage>();
            for (LightAppMessage msg : msgList) {
                // i outlives the inner loop: if it reaches the list size, no local item had the
                // same id and the message counts as new. On a match the new data is copied into
                // the existing item, which keeps its position.
                int i = 0;
                for (; i < ACT_LightAppMsg.this.msgList.size(); i++) {
                    LightAppMessage tmp = ACT_LightAppMsg.this.msgList.get(i);
                    if (msg.getMsgId() == tmp.getMsgId()) {
                        tmp.cloneData(msg);
                        break;
                    }
                }
                if (i >= ACT_LightAppMsg.this.msgList.size()) {
                    tmpList.add(msg);
                }
            }

            if (tmpList == null || tmpList.size() <= 0) {
                // 没有新增的消息列表
            } else {
                // Each new message is inserted at index 0 in turn, so new messages [A, B] end up
                // as [B, A, ...] ahead of the older items.
                for (LightAppMessage msg : tmpList) {
                    ACT_LightAppMsg.this.msgList.add(0, msg);
                }
            }

            if (ACT_LightAppMsg.this.msgList.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLightAppMessagesDeleted(List<LightAppMessage> msgList) {
            if (ACT_LightAppMsg.this.msgList == null || ACT_LightAppMsg.this.msgList.size() <= 0) {
                return;
            }

            List<LightAppMessage> tmpList = new ArrayList<LightAppMessage>();
            // Matching local items are collected first and then removed with one removeAll, so the
            // list is not modified while it is being iterated.
            for (LightAppMessage message : msgList) {
                for (LightAppMessage tmp : ACT_LightAppMsg.this.msgList) {
                    if (message.getMsgId() == tmp.getMsgId()) {
                        tmpList.add(tmp);
                        break;
                    }
                }
            }

            if (tmpList == null || tmpList.size() <= 0) {
                // 没有删除的消息列表
            } else {
                ACT_LightAppMsg.this.msgList.removeAll(tmpList);
                if (ACT_LightAppMsg.this.msgList.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    // If the deletion emptied the list, reloading from offset 0 refills it from
                    // the DAO or, when the DAO returns nothing, finishes the page.
                    loadMessages(0, 20);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The light app notifier is disabled while this page is in the foreground and enabled
        // again in onPause.
        LightAppNotifier.getLightAppInstance().setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LightAppNotifier.getLightAppInstance().setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // 取消消息接收的监听
        ListenerRegistry.getLightAppMessageListeners().remove(msgListener);

        LightAppMsgDao.markAllRead();
        super.onDestroy();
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
            // Any exception while handling the tap or building the dialog is caught and printed
            // below, so the page keeps running.
            final LightAppMessage message = adapter.getMessage(position);

            if (message != null) {
                LifecycleTracker.reportEvent("查看消息", "");
                // Only messages still in the unread state are switched to the read state and
                // saved, and the adapter is refreshed so the row redraws.
                if (message.getStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                    message.setStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                    LightAppMsgDao.saveMessageNotify(message, false);
                    adapter.notifyDataSetChanged();
                }

                // An operateType of "1" adds a button that opens the app. Any other value shows
                // only cancel. A null operateType also shows only cancel.
                if ("1".equals(message.getOperateType())) {
                    new MaterialDialog.Builder(this).title(message.getName())
                            .autoDismiss(true)
                            .content(message.getMsgContent())
                            .negativeText(R.string.common_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                }
                            })
                            .positiveText(R.string.lightapp_open_app)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    LifecycleTracker.reportEvent("打开应用", "");
                                    openLightApp(message);
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(this).title(message.getName())
                            .autoDismiss(true)
                            .content(message.getMsgContent())
                            .negativeText(R.string.common_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                }
                            })
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openLightApp(LightAppMessage msg) {
        this.currentMsg = msg;
        if (this.currentMsg != null) {
            String operateParam = "";
            // A null or empty operate or URL parameter is passed to openApp as an empty string
            // rather than null.
            if (this.currentMsg != null && !TextUtils.isEmpty(this.currentMsg.getOperateParam())) {
                operateParam = this.currentMsg.getOperateParam();
            }
            String urlParam = "";
            if (this.currentMsg != null && !TextUtils.isEmpty(this.currentMsg.getUrlParam())) {
                urlParam = this.currentMsg.getUrlParam();
            }
            openApp(this.currentMsg.getModuleID(), operateParam, urlParam);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true only when a message exists consumes the long press, so no ordinary click
        // follows it.
        LightAppMessage message = adapter.getMessage(position);
        if (message != null) {
            showDeleteDialog(message);
            return true;
        }
        return false;
    }

    private void showDeleteDialog(final LightAppMessage message) {
        String[] items = new String[]{getString(R.string.lightapp_delete)};
        final CommonDialog dialog = new CommonDialog(this);
        dialog.showItemList(this, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    LifecycleTracker.reportEvent("删除消息", "");
                    // msgList is not edited here; it changes only through msgListener's
                    // onLightAppMessagesDeleted when a deletion is reported there.
                    LightAppMsgDao.deleteMessage(message);
                    dialog.dismiss();
                }
            }
        });
        // The dialog shows only the item list, and tapping outside closes it without deleting
        // anything.
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_lightappmsglist;
    }
}
