/*
 * Lists the user's public number sessions and opens a chat, an info page or a delete/stick menu
 * from them. Sessions are requested through MessageActions and arrive as EVENT_MORE events on the
 * main thread. There, LatestSessionFilter merges the current rows with the incoming ones before
 * they reach the adapter. Each onResume, push message and stick response clears the adapter and
 * reloads from offset 0, while pulling from the end loads the next page of 20 starting at the
 * current row count. Public number notifications are muted from onResume until onStop.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.PublicNumberCache;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberSession;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMoreEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMsgEvent;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.notify.PublicNumberNotifier;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * @description ACT_PublicNumberSessionList 服务号列表
 */
public class ACT_PublicNumberSessionList extends ACT_Base implements View.OnClickListener {
    private MaterialRefreshLayout refreshLayout;
    private PublicNumberSessionListAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_list;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onContentViewReady(View contentView) {
        this.setTitle(getString(R.string.pn_name));
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setLoadNoFull(true);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A plain refresh gesture just finishes at once; full reloads go through
                // loadSessions instead.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The current row count is the offset, so with 20 rows shown this asks for 20 more
                // starting at row 20.
                MessageActions.loadSessionList(adapter.getCount(), 20);
            }
        });

        adapter = new PublicNumberSessionListAdapter(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private long lastClickTime = -1;
            private final long interval = 500;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long curr = SystemClock.elapsedRealtime();
                // A click within 500 ms of the last accepted one is ignored. With an accepted
                // click at 1000 ms, a click at 1300 ms is dropped and one at 1500 ms goes through.
                if (curr - lastClickTime < interval) {
                    return;
                }

                lastClickTime = curr;
                PublicNumberSession session = (PublicNumberSession) parent.getItemAtPosition(position);
                // The unread count is cleared on the row itself and redrawn at once, before the
                // chat opens.
                session.setUnreadCount(0);
                adapter.notifyDataSetChanged();
                // The chat screen takes a PublicNumberBean, so one is built from the session's id,
                // account, name and head image URL; its other fields stay at their defaults.
                PublicNumberBean publicNumber = new PublicNumberBean();
                publicNumber.setPublicNumID(session.getPublicNumberId());
                publicNumber.setLoginAccount(session.getPublicNumberAccount());
                publicNumber.setPublicNumName(session.getPublicNumberName());
                publicNumber.setPicUrl(session.getPublicNumberHeadUrl());
                ACT_PublicNumberChat.launch(ACT_PublicNumberSessionList.this, publicNumber);
                LifecycleTracker.reportEvent("点击服务号会话", "");
            }

        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final PublicNumberSession session = (PublicNumberSession) parent.getItemAtPosition(position);
                final CommonDialog dialog = new CommonDialog(ACT_PublicNumberSessionList.this);
                dialog.setButtonsVisible(false);
                dialog.setCanceledOnTouchOutside(true);
                // Menu item 0 deletes and item 1 toggles stick. The second label reads the
                // session's current stick state, so a stuck session is offered the cancel text.
                dialog.showItemList(ACT_PublicNumberSessionList.this, new String[]{getString(R.string.session_delete),
                        getString(session.isStick() ? R.string.session_stick_cancle : R.string.session_stick)},
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position == 0) {
                                    // The row is removed locally at once, and that public number's
                                    // messages are cleared through MessageActions.
                                    adapter.remove(session);
                                    MessageActions.clearMsg(session.getPublicNumberId());
                                    LifecycleTracker.reportEvent("删除服务号会话", "");
                                } else if (position == 1) {
                                    // Only the request is sent here; the list reloads when the
                                    // ACTION_SET_SESSION_STICK response reaches onEvent.
                                    MessageActions.setSessionStick(session.getPublicNumberId(), !session.isStick());
                                    LifecycleTracker.reportEvent("置顶服务号", "");
                                }
                                dialog.dismiss();
                            }
                        });

                // Returning true consumes the long press, so the item click listener does not also
                // open the chat.
                return true;
            }
        });
        MessageActions.getFlux(this).setKeepRegistered(true);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Muting lasts until onStop unmutes; cancelAll also removes notifications already shown.
        PublicNumberNotifier.getPublicNumberInstance().mute();
        PublicNumberNotifier.getPublicNumberInstance().cancelAll();
        loadSessions();
    }

    private void loadSessions() {
        // Reloads at least 20 rows but never fewer than are shown, so a list paged out to 45 rows
        // gets 45 back from offset 0 rather than dropping back to the first page.
        int count = Math.max(adapter.getCount(), 20);
        // Clearing first means the reply rebuilds the rows instead of merging into the old ones.
        adapter.clear();
        MessageActions.loadSessionList(0, count);
    }


    @Override
    protected void onStop() {
        super.onStop();
        PublicNumberNotifier.getPublicNumberInstance().unmute();
    }

    @Override
    public void onClick(View v) {
        if (titleLeftLayout == v) {
            this.onBackPressed();
        }
    }

    @Subscriber(tag = "EVENT_MORE", mode = ThreadMode.MAIN)
    public void onPublicNumberMoreEvent(PublicNumberMoreEvent event) {
        switch (event.getAction()) {
            case "ACTION_LOAD_SESSION_LIST":
                refreshLayout.finishRefreshLoadMore();
                // The current rows go into the filter first and the reply second. A public number
                // already shown is replaced only by a session with a later create time, and new
                // public numbers are appended after existing ones.
                adapter.addAll(new LatestSessionFilter().addLatest(adapter.getSessions()).addLatest(event.getItems()).getSessions());
                break;
        }
    }

    @Subscriber(tag = "EVENT_ITEM")
    public void onPublicNumberMsgEvent(PublicNumberMsgEvent event) {
        switch (event.getAction()) {
            // A push message triggers the same full reload as onResume.
            case "ACTION_HANDLE_PUSH_MSG":
                loadSessions();
                break;
        }
    }

    @Subscriber(tag = "EVENT_RESPONSE")
    public void onEvent(ResponseEvent event) {
        switch (event.getName()) {
            // After starting a reload, a stick response continues into the redraw below, the same
            // as an unread count response.
            case "ACTION_SET_SESSION_STICK":
                loadSessions();
                // fall through
            case "ACTION_LOAD_UNREADNOTICECOUNT":
                // The redraw runs only when getSimple() is true; adapter is null until
                // onContentViewReady creates it.
                if (event.getSimple() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 按服务号合并会话，只保留创建时间最新的一条
     */
    private static class LatestSessionFilter {
        /**
         * sessions and sessionIds run in parallel: index i of sessionIds holds the public number
         * id of sessions.get(i), so indexOf on the ids finds the row to replace.
         */
        private List<PublicNumberSession> sessions = new ArrayList<PublicNumberSession>();
        private List<String> sessionIds = new ArrayList<String>();

        /**
         * A later session replaces an earlier one with the same public number only when its create
         * time is strictly later, and it keeps the first one's position. For example, adding A at
         * 100, B at 50 and then A at 200 gives A at 200 followed by B at 50, while another A at
         * 100 would be ignored.
         */
        private LatestSessionFilter addLatest(List<PublicNumberSession> sessions) {
            if (sessions != null) {
                for (PublicNumberSession session : sessions) {
                    int index = sessionIds.indexOf(session.getPublicNumberId());
                    if (index == -1) {
                        this.sessions.add(session);
                        sessionIds.add(session.getPublicNumberId());
                    } else {
                        PublicNumberSession another = this.sessions.get(index);
                        if (another.getCreateTime() < session.getCreateTime()) {
                            this.sessions.set(index, session);
                        }
                    }
                }
            }

            return this;
        }

        private List<PublicNumberSession> getSessions() {
            return sessions;
        }
    }

    private static class PublicNumberSessionListAdapter extends SimpleListAdapter<PublicNumberSession> {

        public PublicNumberSessionListAdapter(Context context) {
            super(context, R.layout.item_chat_session);
        }

        /**
         * Returns the adapter's live items list, not a copy.
         */
        public List<PublicNumberSession> getSessions() {
            return items;
        }

        @Override
        protected void bindItem(ViewHolder holder, final PublicNumberSession session) {
            int count = session.getUnreadCount();
            // Received sessions with unread messages show the count, capped so 150 shows "99+" and
            // 99 shows "99". Unread sessions that were not received, and zero-count rows whose
            // public number still has unread entries in PublicNumberCache, show only the red dot.
            // All other rows show neither.
            if (count > 0) {
                if (session.isReceive()) {
                    String string = "" + session.getUnreadCount();
                    if (session.getUnreadCount() > 99) {
                        string = "99+";
                    }
                    holder.setVisible(R.id.image_session_count_red, false);
                    holder.setVisible(R.id.text_session_count, true);
                    holder.setText(R.id.text_session_count, string);
                } else {
                    holder.setVisible(R.id.text_session_count, false);
                    holder.setText(R.id.text_session_count, "");
                    holder.setVisible(R.id.image_session_count_red, true);
                }
            } else if (PublicNumberCache.getUnreadCount(session.getPublicNumberId()) > 0) {
                holder.setVisible(R.id.text_session_count, false);
                holder.setText(R.id.text_session_count, "");
                holder.setVisible(R.id.image_session_count_red, true);
            } else {
                holder.setVisible(R.id.text_session_count, false);
                holder.setVisible(R.id.image_session_count_red, false);
            }

            // Stuck sessions get a translucent dark background and others plain white; setting it
            // on every bind stops recycled rows from keeping the wrong color.
            holder.getConvertView().setBackgroundColor(context.getResources().getColor(session.isStick() ? R.color.transparent_3a_black : android.R.color.white));
            holder.setText(R.id.text_session_name, (session.getPublicNumberName()));
            holder.setText(R.id.text_session_des, session.getTitle());
            holder.setText(R.id.text_session_time, DateUtils.formatRelativeTime(session.getCreateTime()));
            ImageView sessionIcon = (ImageView) holder.findView(R.id.image_session_icon);
            ImageFillUtils.fillUrlWithName(context, sessionIcon, session.getPublicNumberHeadUrl(), session.getPublicNumberName());

            // Tapping the icon opens the public number's info page, while a tap elsewhere on the
            // row opens the chat.
            holder.setOnClickListener(R.id.image_session_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACT_PublicNumberInfo.start(context, session.getPublicNumberId());
                }
            });

            // The divider is hidden on the first row, so no line appears above the top item.
            holder.setVisible(R.id.layout_line, holder.getPosition() <= 0 ? false : true);
        }
    }
}
