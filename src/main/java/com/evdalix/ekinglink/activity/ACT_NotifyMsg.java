/*
 * Shows the stored group notification messages in a list and lets the user act on them.
 * refreshMsgList reloads msgList in place from MessageDao, and the adapter holds that same list,
 * so each reload ends with notifyDataSetChanged. The reload runs on load, on refresh, and whenever
 * a registered listener sees a change in the "groupMessage" session or in the group of a listed
 * message. The adapter reports accept and refuse through NotifyActionListener; these answer the
 * group request through the SDK group manager and, on success, record the outcome on the message
 * and save it. Listeners added in bindListeners are removed in onDestroy, which also marks unread
 * messages as read.
 */
package com.evdalix.ekinglink.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.NotifyMessageAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.DiscussInfo;
import com.im.javabean.addinfo.GroupApplyMessage;
import com.im.javabean.addinfo.GroupInfoMessage;
import com.im.javabean.addinfo.GroupJoinReplyMessage;
import com.im.javabean.addinfo.GroupJoinRequestMessage;
import com.im.javabean.addinfo.GroupMemberInfo;
import com.im.javabean.addinfo.GroupNoticeMessage;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.GroupJoinPush;
import com.im.listener.ChatMessageAdapter;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;
import com.im.message.ChatMessageSender;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageUtils;
import com.im.cache.ImErrorHelper;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECAckType;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知消息
 */
public class ACT_NotifyMsg extends ACT_Base implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, NotifyMessageAdapter.NotifyActionListener {
    /**
     * Backing list shared with NotifyMessageAdapter. It is cleared and refilled rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<ImMessage> msgList = new ArrayList<>();
    private NotifyMessageAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onContentViewReady(View v) {
        titleText.setText(getString(R.string.str_system_message_group_notice));
        listView = (ListView) v.findViewById(R.id.list_notify);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_notify);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The pull gesture is disabled; the list is kept current by the registry listeners
        // instead.
        refreshLayout.setEnabled(false);
        adapter = new NotifyMessageAdapter(this, msgList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        // Both registry listeners must be removed again in onDestroy, or the registries keep
        // referencing this activity after it closes.
        ListenerRegistry.getChatMessageListeners().addFirst(chatListener);
        ListenerRegistry.getStringEventListeners().addFirst(groupListener);
        refreshLayout.setOnRefreshListener(this);
        titleLeftLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void loadData() {
        refreshMsgList();
    }

    /**
     * A null or empty query result leaves the list empty, and the adapter is notified either way
     * so stale rows disappear.
     */
    private void refreshMsgList() {
        msgList.clear();
        List<ImMessage> msgs = MessageDao.getGroupMessages();
        if (null != msgs && msgs.size() > 0) {
            msgList.addAll(msgs);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_notifymsglist;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Every message still RECEIVEUNREAD is moved to RECEIVEREADUNPLAY, and only those changed
        // messages are saved in one batch; messages in other states are untouched. If none are
        // unread, saveMessages receives an empty list.
        if (msgList != null && msgList.size() > 0) {
            List<ImMessage> msgs = new ArrayList<>();
            for (ImMessage message : msgList) {
                if (message.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                    message.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                    msgs.add(message);
                }
            }
            MessageDao.saveMessages(msgs);
        }


        ListenerRegistry.getChatMessageListeners().remove(chatListener);
        ListenerRegistry.getStringEventListeners().remove(groupListener);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refreshMsgList();
        // The reload above is synchronous, so the spinner can be stopped right after it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    

    /**
     * Only SYSTEMNOTIFY messages can open the group chat, and only when the notice type allows it.
     * Notices, discussion toggles and member changes always qualify; a join request or join reply
     * needs confirm == 2; an invitation qualifies unless confirm is 2 while doaction is not 1. For
     * example, an invitation with confirm 2 and doaction 0 stays closed, while confirm 2 with
     * doaction 1, or any other confirm value, opens the chat. Unrecognised notice types never open
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImMessage msg = adapter.getItemAt(position);
        ChatAddInfo addInfo = msg.getChatAddInfo();
        if (msg.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
            boolean isOperate = true;
            if (addInfo instanceof GroupNoticeMessage) {//群公告
                isOperate = true;
            } else if (addInfo instanceof DiscussInfo) {//群讨论开启和关闭
                isOperate = true;
            } else if (addInfo instanceof GroupMemberInfo) {//群成员变更
                isOperate = true;
            } else if (addInfo instanceof GroupJoinRequestMessage) {//加入群请求
                int confirm = ((GroupJoinRequestMessage) addInfo).getConfirm();
                isOperate = confirm == 2;
            } else if (addInfo instanceof GroupInfoMessage) {//群邀请
                GroupInfoMessage info = (GroupInfoMessage) addInfo;
                int confirm = info.getConfirm();
                int action = info.getDoaction();
                isOperate = confirm != 2 || action == 1;
            } else if (addInfo instanceof GroupJoinReplyMessage) {//加入群申请的回复
                int confirm = ((GroupJoinReplyMessage) addInfo).getConfirm();
                isOperate = confirm == 2;
            } else {
                isOperate = false;
            }
            if (isOperate) {
                LifecycleTracker.reportEvent("打开群组聊天", "");
                ActivityNavigator.openGroupChat(this, msg.getGroupId(), 0);
            }
        }
    }

    /**
     * Accept handles two request kinds: an invitation is acknowledged to its admin, and a join
     * application is acknowledged for its proposer. Both calls are asynchronous. Only on success
     * does the callback set doaction to 1, mark the message RECEIVEREADPLAY, save it and fetch the
     * group details with the flag true. A failure shows the join-failure error and leaves the
     * message unchanged.
     */
    @Override
    public void onAccept(final ImMessage posMsg) {
        ChatAddInfo addInfo = posMsg.getChatAddInfo();
        if (addInfo instanceof GroupInfoMessage) {//群邀请
            final GroupInfoMessage groupInfoMessage = (GroupInfoMessage) addInfo;
            GroupManager.getInstance().getGroupManager().ackInviteJoinGroupRequest(posMsg.getGroupId(), ECAckType.AGREE, groupInfoMessage.getAdmin(), new ECGroupManager.OnAckInviteJoinGroupRequestListener() {
                @Override
                public void onAckInviteJoinGroupRequestComplete(ECError ecError, String groupId) {
                    if (ConnectionManager.isSuccess(ecError)) {
                        groupInfoMessage.setDoaction(1);
                        posMsg.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                        MessageDao.saveMessage(posMsg);
                        //加入群
                        GroupManager.getInstance().getGroupDetail(groupId, true, null);
                    } else {
                        ImErrorHelper.showError(ACT_NotifyMsg.this, getString(R.string.group_chat_join_fail), ecError);
                    }
                }
            });
        } else if (addInfo instanceof GroupApplyMessage) {//改变群状态为同意加群
            final GroupApplyMessage applyMsg = (GroupApplyMessage) addInfo;
            GroupManager.getInstance().getGroupManager().ackJoinGroupRequest(posMsg.getGroupId(), applyMsg.getProposer(), ECAckType.AGREE, new ECGroupManager.OnAckJoinGroupRequestListener() {
                @Override
                public void onAckJoinGroupRequestComplete(ECError ecError, String groupId, String member) {
                    if (ConnectionManager.isSuccess(ecError)) {
                        applyMsg.setDoaction(1);
                        posMsg.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                        MessageDao.saveMessage(posMsg);
                        //获取群详情
                        GroupManager.getInstance().getGroupDetail(groupId, true, null);
                    } else {
                        ImErrorHelper.showError(ACT_NotifyMsg.this, getString(R.string.group_chat_join_fail), ecError);
                    }
                }
            });
        }
        // This step runs independently of the branch above and does not wait for its callback. If
        // the message carries a GroupJoinPush, the member with that account in the locally stored
        // member list of the group is made a manager. Only the first matching account is used;
        // with no match nothing happens.
        ChatUserData userData = posMsg.getChatUserData();
        if (userData instanceof GroupJoinPush) {
            final String member = ((GroupJoinPush) userData).getMember();
            List<ChatGroupMember> memberList = GroupMemberRepository.getMembers(posMsg.getGroupId());
            for (ChatGroupMember groupMember : memberList) {
                if (groupMember.getEkUserAccount().equals(member)) {
                    setGroupManager(groupMember);
                    break;
                }
            }
        }
    }

    /**
     * Reports the event, then asks the group manager to give this member the MANAGER role by its
     * VoIP account. Success shows a toast; failure goes to ImErrorHelper with the set-manager
     * failure text.
     */
    private void setGroupManager(ChatGroupMember member) {
        LifecycleTracker.reportEvent("设置管理员", "");
        GroupManager.getInstance().setGroupMemberRole(member.getGroupId(), member.getVoipAccount(), ECGroupManager.ECGroupMemberRole.MANAGER, new ECGroupManager.OnSetGroupMemberRoleListener() {
            @Override
            public void onSetGroupMemberRoleComplete(ECError ecError, String groupId) {
                if (ConnectionManager.isSuccess(ecError)) {
                    ToastHelper.getInstance().show(getString(R.string.group_setmanager_success));
                } else {
                    ImErrorHelper.showError(ACT_NotifyMsg.this, getString(R.string.group_setmanager_fail), ecError);
                }
            }
        });
    }

    /**
     * Refuse mirrors onAccept with REJECT and doaction 2, and saves the message only after the SDK
     * reports success. An invitation is always answered through ackInviteJoinGroupRequest. When
     * the message carries a GroupJoinPush, a rejection is sent with the locally stored group's
     * name and the inverse of its dismissed flag. In that case the GroupApplyMessage branch is
     * skipped, even if the add info is an application.
     */
    @Override
    public void onRefuse(final ImMessage negMsg) {
        final ChatAddInfo addInfo = negMsg.getChatAddInfo();
        if (addInfo instanceof GroupInfoMessage) {
            GroupManager.getInstance().getGroupManager().ackInviteJoinGroupRequest(negMsg.getGroupId(), ECAckType.REJECT, ((GroupInfoMessage) addInfo).getAdmin(), new ECGroupManager.OnAckInviteJoinGroupRequestListener() {
                @Override
                public void onAckInviteJoinGroupRequestComplete(ECError ecError, String groupId) {
                    if (ConnectionManager.isSuccess(ecError)) {
                        ((GroupInfoMessage) addInfo).setDoaction(2);
                        negMsg.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                        MessageDao.saveMessage(negMsg);
                    } else {
                        ImErrorHelper.showError(ACT_NotifyMsg.this, getString(R.string.group_chat_reject_join_fail), ecError);
                    }
                }
            });
        }
        ChatUserData userData = negMsg.getChatUserData();
        if (userData instanceof GroupJoinPush) {
            String member = ((GroupJoinPush) userData).getMember();
            String groupId = negMsg.getGroupId();
            ChatGroup group = GroupRepository.getGroup(groupId);
            ChatMessageSender.getInstance().sendGroupManagerReject(negMsg, groupId, member, group.getName(), !group.isDismiss());
        } else if (addInfo instanceof GroupApplyMessage) {
            //改变群状态为拒绝加群
            final GroupApplyMessage applyMessage = (GroupApplyMessage) addInfo;
            GroupManager.getInstance().getGroupManager().ackJoinGroupRequest(negMsg.getGroupId(), applyMessage.getProposer(), ECAckType.REJECT, new ECGroupManager.OnAckJoinGroupRequestListener() {
                @Override
                public void onAckJoinGroupRequestComplete(ECError ecError, String groupId, String member) {
                    if (ConnectionManager.isSuccess(ecError)) {
                        applyMessage.setDoaction(2);
                        negMsg.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                        MessageDao.saveMessage(negMsg);
                    } else {
                        ImErrorHelper.showError(ACT_NotifyMsg.this, getString(R.string.group_chat_reject_join_fail), ecError);
                    }
                }
            });
        }

    }

    /**
     * Shows a one-item dialog; picking the item deletes the message from storage and closes the
     * dialog. msgList itself is not changed here, so the row leaves the screen only through a
     * later refresh.
     */
    private void showDeleteDialog(final ImMessage msg) {
        ChatAddInfo addInfo = msg.getChatAddInfo();
        msg.getMsgType();
        MessageUtils.resolveGroupName(msg.getGroupId(), addInfo);
        String deleteText = getString(R.string.systemmessage_delete);
        String[] items = {deleteText};
        final CommonDialog dialog = new CommonDialog(this);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageDao.deleteMessage(msg);
                LifecycleTracker.reportEvent("删除消息", "");
                dialog.dismiss();
            }
        };
        dialog.showItemList(this, items, listener);
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Returning true consumes the long press, so no normal click follows. If looking up the item
     * or building the dialog throws, false lets the press fall through.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ImMessage msg = adapter.getItemAt(position);
            showDeleteDialog(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * When a group's head changes, the whole list is reloaded, but only if at least one listed
     * group message belongs to that group.
     */
    private StringEventAdapter groupListener = new StringEventAdapter() {
        @Override
        public void onGroupHeadChanged(String groupId) {
            ImMessage msg = null;
            if (null != msgList) {
                for (ImMessage message : msgList) {
                    if (message.isGroup() && message.getGroupId().equals(groupId)) {
                        msg = message;
                        break;
                    }
                }
                if (null != msg) {
                    refreshMsgList();
                }
            }
        }
    };

    /**
     * Reloads the list on inserts, updates or deletions that touch the "groupMessage" session.
     */
    private ChatMessageAdapter chatListener = new ChatMessageAdapter() {
        // A batch is judged by its first message's session id alone. onMessagesDeleted, by contrast,
        // checks every message.
        @Override
        public void onMessagesInserted(List<ImMessage> list) {
            // 批量消息回调
            if (null != list && list.size() > 0 && list.get(0).getSessionId().equals("groupMessage")) {
                refreshMsgList();
            }
        }

        // A single updated message is judged by its own session id.
        @Override
        public void onMessageUpdated(ImMessage message) {
            if (message.getSessionId().equals("groupMessage")) {
                refreshMsgList();
            }
        }

        // The loop stops at the first message from the group session, so at most one reload runs
        // per batch.
        @Override
        public void onMessagesDeleted(List<ImMessage> list) {
            if (null != list && list.size() > 0) {
                boolean bNeed = false;
                for (ImMessage imMessage : list) {
                    if(imMessage.getSessionId().equals("groupMessage")){
                        bNeed = true;
                        break;
                    }
                }
                if(bNeed){
                    refreshMsgList();
                }
            }
        }
    };

}
