/*
 * Stores chat messages in the local database and keeps session summaries, file records and recent
 * contacts in step. A lazily created singleton holds three maps or lists guarded by its monitor:
 * saves parked during group or discussion sync, revoke data awaiting a message id, and ids to
 * drop. saveMessage handles one message. saveMessages splits a list by session and hands each
 * slice to saveMessageBatch. Both apply pending revokes and ignored ids first, then park group
 * chat saves during sync, then set a session id, write, and post MessageInsert.
 * flushPendingMessages replays the parked saves once sync ends.
 */
package com.im.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.session.LoginState;
import com.im.cache.AccountHolder;
import com.im.cache.ImConfig;
import com.im.cache.MessageType;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.FileMessageRecord;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.evtavia.javabean.LastContact;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.MeetingPush;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageUtils;
import com.im.notify.MessageNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 消息管理器：各类消息的存储。
 *
 */
public class MessageManager {

    /**
     * getInstance is synchronized, so concurrent first calls still create a single instance.
     */
    private static MessageManager instance = null;
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Holds group chat saves parked while GroupManager reports a pending group or discussion sync.
     * Each entry holds either one ImMessage or a List of them, and flushPendingMessages replays
     * them.
     */
    private List<PendingMessage> pendingMessages = new ArrayList<>();
    /**
     * Revoke data keyed by message id. When a message with that id is later saved, the revoke is
     * applied through MessageDao.applyRevoke instead of the normal save, and the entry is used
     * only once.
     */
    private HashMap<String, ChatRevokeData> sentCallbacks = new HashMap<>();
    /**
     * Used as a set, with the id as both key and value. The next save of each listed id is
     * dropped, and the entry is then removed.
     */
    private HashMap<String, String> ignoredMessageIds = new HashMap<>();

    public synchronized void addSentCallback(String messageId, ChatRevokeData callbackData) {
        sentCallbacks.put(messageId, callbackData);
    }

    public synchronized void addIgnoredMessageId(String messageId) {
        ignoredMessageIds.put(messageId, messageId);
    }

    /**
     * Pairs a parked payload with the postEvent value it was saved with, which is true for every
     * parked entry. On replay, flushPendingMessages passes this flag as the updateSession
     * argument.
     */
    public class PendingMessage {
        private final Object payload;
        private final boolean notify;
        public PendingMessage(Object payload, boolean notify) {
            this.payload = payload;
            this.notify = notify;
        }
        public Object getPayload() {
            return payload;
        }
        public boolean shouldNotify() {
            return notify;
        }
    }

    public void flushPendingMessages() {

        // Nothing is replayed while either sync is still pending. The queue stays intact for a
        // later call.
        if (GroupManager.getInstance().getGroupSyncPending()
                || GroupManager.getInstance().getDiscussionSyncPending()) {
            return;
        }

        // The queue is copied and cleared under the lock and then replayed outside it. A save that
        // parks again during replay therefore adds a new entry instead of being processed twice in
        // this pass.
        List<PendingMessage> queued = new ArrayList<>();
        synchronized (this) {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                queued.addAll(pendingMessages);
                pendingMessages.clear();
            }
        }
        if (queued.size() > 0) {
            for (PendingMessage pendingMessage : queued) {
                try {
                    Object payload = pendingMessage.getPayload();
                    // Replays with postEvent true. If a sync has started again in the meantime,
                    // saveMessage parks the message back into the queue.
                    if (payload != null && (payload instanceof ImMessage)) {
                        saveMessage((ImMessage)payload, true, pendingMessage.shouldNotify(), null);
                    }
                    else if (payload != null && (payload instanceof List)) {
                        // List payloads are created only by saveMessageBatch, which always parks a
                        // List of ImMessage. Replay goes through saveMessages, which splits the
                        // list by session again.
                        saveMessages((List<ImMessage>) payload, true, pendingMessage.shouldNotify());
                    }
                } catch (Exception ex) {
                    // An exception from one entry is printed, and the remaining entries still
                    // replay.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存消息
     *
     * @param message  消息体
     */
    public void saveMessage(ImMessage message, SendCallback callback) {
        // Uses postEvent true.
        saveMessage(message, true, callback);
    }

    /**
     * 保存消息
     *
     * @param message  消息体
     */
    public void saveMessage(ImMessage message, boolean postEvent, SendCallback callback) {
        // Uses updateSession true.
        saveMessage(message, postEvent, true, callback);
    }

    /**
     * 保存消息
     *
     * @param message  消息体
     */
    public void saveMessage(ImMessage message,
                            boolean postEvent,
                            boolean updateSession,
                            SendCallback callback) {
        // The whole save runs under the instance lock that also guards the revoke, ignore and
        // pending state.
        synchronized (this) {
            try {
                // A stored revoke for this id takes priority. The revoke is written instead of the
                // message, the entry is consumed, and no callback runs.
                if (sentCallbacks != null && sentCallbacks.size() > 0 &&
                        sentCallbacks.containsKey(message.getMsgId())) {
                    ChatRevokeData callbackData = sentCallbacks.get(message.getMsgId());
                    if (callbackData != null) {
                        sentCallbacks.remove(message.getMsgId());

                        //将撤回消息落地
                        MessageDao.applyRevoke(message, callbackData);
                        return;
                    }
                }
                // An ignored id is consumed and the message is dropped, again without any
                // callback.
                if (ignoredMessageIds != null && ignoredMessageIds.size() > 0 &&
                        ignoredMessageIds.containsKey(message.getMsgId())) {
                    ignoredMessageIds.remove(message.getMsgId());
                    return;
                }
                // Only group chat messages saved with postEvent while the IM connection is up are
                // checked against sync state and local group existence. All other messages go
                // straight to the write below.
                if (LoginState.isImConnected()
                        && postEvent
                        && message.isGroup()
                        && message.getMsgType() == MessageType.CHAT.getCode()) {

                    ChatGroup group = GroupRepository.getGroup(message.getGroupId());

                    // During a sync the message is queued and the callback reports success before
                    // anything is written. flushPendingMessages writes it later.
                    if (GroupManager.getInstance().getGroupSyncPending()
                            || GroupManager.getInstance().getDiscussionSyncPending()) {
                        pendingMessages.add(new PendingMessage(message, postEvent));
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    } else if (group == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                }
                DbManager db = DatabaseManager.getInstance().getDbManager();
                // A message gets a new session id when its id is empty or is not a special type
                // according to MessageUtils.isSpecialMsgType. The new id is the existing session
                // with this partner, or a random UUID when there is none. A non-empty special
                // session id is kept.
                if (TextUtils.isEmpty(message.getSessionId()) ||
                    !MessageUtils.isSpecialMsgType(message.getSessionId())) {
                    ImThread seconversation = SessionDao.findSessionByPartner(message.getPartnerId());
                    if (seconversation != null) {
                        message.setSessionId(seconversation.getSessionId());
                    }
                    else {
                        message.setSessionId("" + UUID.randomUUID());
                    }
                }
                // preSave runs only after the session id has been settled.
                message.preSave();
                MessageDao.saveOrUpdateMessage(db, message);
                ChatAddInfo addInfo = message.getChatAddInfo();
                // This is an exact class check, so a subclass of FileAddInfo gets no file record.
                if (addInfo != null && addInfo.getClass().equals(FileAddInfo.class)) {
                    MessageDao2.saveFileRecord(new FileMessageRecord(message));
                }
                if (updateSession) {
                    List<ImMessage> messages = new ArrayList<>();
                    messages.add(message);
                    // The one-element list gives listeners the same payload type that batch saves
                    // post under MessageInsert.
                    EventBus.getDefault().post(messages, "MessageInsert");
                }
                // Runs whether or not updateSession is set; the flag is passed on as is.
                MessageDao.updateSessionSummary(message.getSessionId(), updateSession);

                //保存最近有过聊天的联系人
                if (!message.isGroup()) {
                    // Only one-to-one chat messages update the recent contact list.
                    if (message.getMsgType() == MessageType.CHAT.getCode()) {
                        LastChatContactDao.saveContact(new LastContact(message));
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (DbException ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * 保存消息
     *
     * @param messages  消息体（可属于不同会话，按会话分组保存）
     */
    public void saveMessages(List<ImMessage> messages,
                             boolean postEvent,
                             boolean updateSession) {

        // Groups messages by session key: the session id if set, otherwise the group id for group
        // messages or the partner id for the rest. For example, three group g1 messages without a
        // session id and one message to partner p2 give two slices, g1 and p2.
        HashMap<String, List<ImMessage>> messageMap = new HashMap<>();

        if (messages != null && messages.size() > 0) {
            for (ImMessage message : messages) {
                String sessionId = message.getSessionId();
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = message.getPartnerId();
                    if (message.isGroup()) {
                        sessionId = message.getGroupId();
                    }
                }
                List<ImMessage> slicedMessages = messageMap.get(sessionId);
                if (slicedMessages == null) {
                    slicedMessages = new ArrayList<>();
                    messageMap.put(sessionId, slicedMessages);
                }
                slicedMessages.add(message);
            }
        }
        if (messageMap.size() > 0) {
            for(Map.Entry<String, List<ImMessage>> mapItem : messageMap.entrySet()) {
                // Each slice is saved separately with no callback, in HashMap iteration order.
                saveMessageBatch(mapItem.getValue(), postEvent, updateSession, null);
            }
        }
    }

    /**
     * 保存消息
     *
     * @param messages  消息体（同一会话的消息）
     */
    private void saveMessageBatch(List<ImMessage> messages,
                                  boolean postEvent,
                                  boolean updateSession,
                                  SendCallback callback) {
        // Follows the same steps as saveMessage, applied to a whole slice: revokes, then ignored
        // ids, then the sync and group checks, then the write.
        synchronized (this) {
            // The caller's list is changed in place. Messages with a pending revoke are removed
            // after their revoke is applied, and ignored ids are removed the same way below.
            if (sentCallbacks != null && sentCallbacks.size() > 0 &&
                    messages != null && messages.size() > 0) {
                List<ImMessage> cleanMessages = new ArrayList<>();
                for (ImMessage message : messages) {
                    if (sentCallbacks.containsKey(message.getMsgId())) {
                        ChatRevokeData callbackData = sentCallbacks.get(message.getMsgId());
                        if (callbackData != null) {
                            sentCallbacks.remove(message.getMsgId());
                            //将撤回消息落地
                            MessageDao.applyRevoke(message, callbackData);
                            cleanMessages.add(message);
                        }
                    }
                }
                if (cleanMessages.size() > 0) messages.removeAll(cleanMessages);
            }
            if (ignoredMessageIds != null && ignoredMessageIds.size() > 0 &&
                    messages != null && messages.size() > 0) {
                List<ImMessage> cleanMessages = new ArrayList<>();
                for (ImMessage message : messages) {
                    if (ignoredMessageIds.containsKey(message.getMsgId())) {
                        ignoredMessageIds.remove(message.getMsgId());
                        cleanMessages.add(message);
                    }
                }
                if (cleanMessages.size() > 0) messages.removeAll(cleanMessages);
            }
            if (messages != null && messages.size() > 0) {
                //临时引用，只是用message访问一些字段
                ImMessage message = messages.get(0);
                try {
                    // The first message stands for the whole slice. Its group, type and session
                    // decide parking, failure and the session id given to every message.
                    if (LoginState.isImConnected()
                            && postEvent
                            && message.isGroup()
                            && message.getMsgType() == MessageType.CHAT.getCode()) {

                        ChatGroup group = GroupRepository.getGroup(message.getGroupId());

                        if (GroupManager.getInstance().getGroupSyncPending()
                                || GroupManager.getInstance().getDiscussionSyncPending()) {
                            // The whole remaining slice is parked as a single entry.
                            pendingMessages.add(new PendingMessage(messages, postEvent));
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            return;
                        } else if (group == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                    }
                    DbManager db = DatabaseManager.getInstance().getDbManager();
                    String sessionId = message.getSessionId();
                    // The session id is chosen once from the first message and then set on every
                    // message in the slice.
                    if (TextUtils.isEmpty(message.getSessionId()) ||
                        !MessageUtils.isSpecialMsgType(message.getSessionId())) {

                        ImThread seconversation = SessionDao.findSessionByPartner(message.getPartnerId());
                        if (seconversation != null) {
                            sessionId = seconversation.getSessionId();
                        }
                        else {
                            sessionId = "" + UUID.randomUUID();
                        }
                    }
                    for (ImMessage eachMessage : messages) {
                        eachMessage.setSessionId(sessionId);
                        eachMessage.preSave();
                    }
                    // All messages of the slice are written in one call, after every one has its
                    // session id and has run preSave.
                    MessageDao.saveOrUpdateMessages(db, messages);
                    for (ImMessage eachMessage : messages) {
                        ChatAddInfo addInfo = eachMessage.getChatAddInfo();
                        if (addInfo != null && addInfo.getClass().equals(FileAddInfo.class)) {
                            MessageDao2.saveFileRecord(new FileMessageRecord(eachMessage));
                        }
                    }
                    if (updateSession) {
                        EventBus.getDefault().post(messages, "MessageInsert");
                    }
                    // message is the first element, and its session id was set in the loop above,
                    // so this refreshes the chosen session.
                    MessageDao.updateSessionSummary(message.getSessionId(), updateSession);

                    //保存最近有过聊天的联系人
                    if (!message.isGroup()) {
                        if (message.getMsgType() == MessageType.CHAT.getCode()) {
                            // The recent contact is built from the first message only, even when
                            // the slice holds several.
                            LastChatContactDao.saveContact(new LastContact(message));
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (DbException ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }
    }

    /**
     * 保存消息并按需展示新消息提醒
     */
    public void saveMessageAndNotify(final ImMessage message, final boolean notify) {
        // postEvent follows ConnectionManager.isInitialized(), so the sync and group existence
        // checks in saveMessage apply only once it is initialized.
        saveMessage(message, ConnectionManager.isInitialized(), new SendCallback() {
            @Override
            public void onSuccess() {
                ChatUserData userData = message.getChatUserData();
                // MeetingPush payloads never raise a notification.
                if (userData != null && userData instanceof MeetingPush) {
                    return;
                }
                // Compares the sender with the logged-in user id, so getFromId must be non-null.
                // Messages sent by this user never notify.
                boolean isFromMe = message.getFromId().equals(AccountHolder.getInstance().getUserId());
                if (notify && !isFromMe) {
                    // Uses the session id that saveMessage has just set on the message.
                    MessageNotifier.getInstance().showFromJson(ImConfig.getAppContext(), message.getSessionId());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 保存消息
     *
     * @param messages  消息体
     */
    public void saveMessages(List<ImMessage> messages, boolean notify) {
        // With notify, each message is saved on its own so each can raise its own notification.
        // Without notify, the list takes the batched path that splits it by session.
        if (messages != null && messages.size() > 0) {
            if (notify) {
                for (ImMessage message : messages) {
                    saveMessageAndNotify(message, notify);
                }
            }
            else {
                saveMessages(messages, ConnectionManager.isInitialized(), true);
            }
        }
    }

    /**
     * Reports the result of a single save. Both methods run on the caller's thread while the
     * MessageManager lock is held.
     */
    public interface SendCallback {
        public void onSuccess();
        public void onFailure();
    }
}
