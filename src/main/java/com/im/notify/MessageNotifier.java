package com.im.notify;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;
import com.im.cache.MessageNotifyHelper;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.im.dao.SessionDao;
import com.im.message.MessageUtils;

/**
 * 新消息通知:每个会话一条(id 0x23，标签前缀 "ChatMsg")，显示会话名、最新消息摘要和未读数。
 * 正在聊天的会话不弹通知，只按设置响铃或振动。
 */
public class MessageNotifier extends BaseNotifier<ImThread> {
    private static MessageNotifier instance;

    protected MessageNotifier() {
    }

    public static MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * 提醒总开关(强制登录同步离线消息时关闭)
     */
    public boolean shouldNotify() {
        return isEnabled();
    }

    /**
     * 按会话ID读出会话后提醒;会话不存在时不提醒
     */
    public void showFromJson(Context context, String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        ImThread thread = SessionDao.findSession(sessionId);
        if (thread != null) {
            show(context, thread);
        }
    }

    public void show(Context context, final ImThread imThread) {
        if (imThread == null || !shouldNotify()) {
            return;
        }
        final Context appContext = getContext(context);
        if (TextUtils.equals(imThread.getPartnerId(), MessageNotifyHelper.getActivePartnerId())) {
            startCheck();
            return;
        }
        // a sender not cached on the phone is fetched first (as the session list does), so the
        // notification names him; it shows with the account when he is not found
        UserInfoLoader.getInstance().fetchUserInfo(appContext, imThread.getFromId(), new UserInfoLoader.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ChatContact contact) {
                showLoaded(appContext, imThread);
            }

            @Override
            public void onUserNotFound(String userId) {
                showLoaded(appContext, imThread);
            }
        });
    }

    private void showLoaded(Context appContext, ImThread imThread) {
        NotificationData data = new NotificationData();
        // As AbstractNotifier.showNotification reads them: title is the ticker, content the
        // notification's title (the session name), subText its text (the message, when shown).
        data.setTitle(getTitle(imThread));
        data.setContent(data.getTitle());
        if (MessageNotifyHelper.isShowMsgDetail(appContext)) {
            String senderName = getUserName(imThread.getFromId());
            data.setSubText(MessageUtils.buildMessageText(imThread, senderName, senderName));
        }
        data.setUnreadCount(imThread.getUnreadCount());
        data.setSessionId(imThread.getSessionId());
        data.setBitmap(getAvatar(imThread));
        data.setPendingIntent(NotificationIntents.getMessageIntent(appContext, imThread));
        showNotification(appContext, data);
    }

    /**
     * 会话名:系统会话用固定名称，否则为群组名或对方姓名，查不到时用ID
     */
    protected String getTitle(ImThread imThread) {
        Context context = getContext(null);
        String sessionId = imThread.getSessionId();
        if (ImThread.GROUP_MSG_SESSION_KEY.equals(sessionId)) {
            return context.getString(R.string.str_system_message_group_notice);
        } else if (ImThread.TODO_MSG_SESSION_KEY.equals(sessionId)) {
            return context.getString(R.string.str_system_message_todo);
        } else if (ImThread.LIGHTAPP_MSG_SESSION_KEY.equals(imThread.getPartnerId())) {
            return context.getString(R.string.lightapp_msg_name);
        } else if (ImThread.PUBLIC_NUMBER_MSG_SESSION_KEY.equals(sessionId)) {
            return context.getString(R.string.pn_name);
        }
        if (imThread.isGroup()) {
            ChatGroup group = GroupRepository.getGroup(imThread.getGroupId());
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                return group.getName();
            }
            return imThread.getGroupId();
        }
        return getUserName(imThread.getPartnerId());
    }

    protected android.graphics.Bitmap getAvatar(ImThread imThread) {
        if (imThread.isGroup()) {
            return loadAvatar(null, imThread.getGroupId());
        }
        ChatContact contact = UserInfoLoader.getInstance().findLocalUser(imThread.getPartnerId());
        return loadAvatar(contact != null ? contact.getFaceUrl() : null, imThread.getPartnerId());
    }

    private String getUserName(String account) {
        ChatContact contact = UserInfoLoader.getInstance().findLocalUser(account);
        if (contact != null && !TextUtils.isEmpty(contact.getUserName())) {
            return contact.getUserName();
        }
        return account == null ? "" : account;
    }

    @Override
    protected String getTypeKey() {
        return "ChatMsg";
    }

    @Override
    public int getNotifyId() {
        return 0x23;
    }
}
