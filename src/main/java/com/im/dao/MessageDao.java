/*
 * Persists chat messages through the xUtils DbManager and keeps session summaries and listeners in
 * step with each change. Queries read the ImMessage table by session, group, sender, recipient or
 * type; orderBy(..., true) gives newest-first order. Most writes and deletes run the message's
 * hook (preSave or onPreDelete), change the rows, post the affected messages on the default
 * EventBus under "MessageUpdate" or "MessageDelete", and then call refreshSession for each touched
 * session. refreshSession shows, hides or removes that session's row. Database errors are printed
 * and swallowed, so list queries can return null.
 */
package com.im.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.im.cache.AccountHolder;
import com.im.cache.ImConfig;
import com.im.cache.MessageContentType;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * All members are static, and each one fetches the shared DbManager from DatabaseManager per call;
 * the class keeps no state of its own.
 */
public class MessageDao {

    /**
     * Returns every message stored under the literal session id "groupMessage", newest first, or
     * null if the query throws.
     */
    public static List<ImMessage> getGroupMessages() {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            list = db.selector(ImMessage.class).where("sessionId", "=", "groupMessage").orderBy("msgTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ImMessage getMessageById(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        ImMessage message = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            message = db.selector(ImMessage.class).where("msgId", "=", msgId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Unlike getGroupMessages, this result is not sorted, so rows come back in whatever order the
     * database returns them.
     */
    public static List<ImMessage> getGroupMessagesByGroupId(String groupId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            list = db.selector(ImMessage.class).where("groupId", "=", groupId).and("sessionId", "=", "groupMessage").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same filter as getGroupMessagesByGroupId, narrowed to one sender; this result is
     * also unsorted.
     */
    public static List<ImMessage> getGroupMessagesByGroupAndFrom(String groupId, String fromId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            list = db.selector(ImMessage.class).where("groupId", "=", groupId).and("sessionId", "=", "groupMessage").and("fromId", "=", fromId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the messages of fromMessage's session in the half-open range [fromMessage.msgTime,
     * toMessage.msgTime), newest first. For from at 100 and to at 250, messages at 100 and 200 are
     * included but the one at 250 is not. A null argument yields an empty list; a DbException
     * yields null.
     */
    public static List<ImMessage> getMessagesBetween(ImMessage fromMessage, ImMessage toMessage) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            if (fromMessage != null && toMessage != null) {
                list = db.selector(ImMessage.class).where("sessionId", "=", fromMessage.getSessionId()).and("msgTime", "<", toMessage.getMsgTime()).and("msgTime", ">=", fromMessage.getMsgTime()).orderBy("msgTime", true).findAll();
            } else {
                list = new ArrayList<ImMessage>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Resolves both ids to stored messages and then applies the same range as getMessagesBetween;
     * if either id is unknown, an empty list comes back.
     */
    public static List<ImMessage> getMessagesBetweenIds(String startId, String endId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            ImMessage fromMessage = db.selector(ImMessage.class).where("msgId", "=", startId).findFirst();
            ImMessage toMessage = db.selector(ImMessage.class).where("msgId", "=", endId).findFirst();
            if (fromMessage != null && toMessage != null) {
                list = db.selector(ImMessage.class).where("sessionId", "=", fromMessage.getSessionId()).and("msgTime", "<", toMessage.getMsgTime()).and("msgTime", ">=", fromMessage.getMsgTime()).orderBy("msgTime", true).findAll();
            } else {
                list = new ArrayList<ImMessage>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Pages backwards through a conversation. Page boundaries are counted in CHAT and CUSTOMMSG
     * messages only, but every message type inside a page's time span is returned, newest first.
     * The first argument is resolved as a partner via SessionDao.findSessionByPartner. An unknown
     * partner or a pageSize of 0 gives an empty list; a DbException gives null.
     */
    public static List<ImMessage> getSessionMessagesPage(String sessionId, int lastPosion, int pageSize) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        if (pageSize == 0) {
            return new ArrayList<ImMessage>();
        }
        ImThread session = SessionDao.findSessionByPartner(sessionId);
        try {
            if (session != null) {
                // First page: take the newest pageSize chat messages and return everything at or
                // after the oldest of them, so notices interleaved with those chats are included.
                if (lastPosion == 0) {
                    List<ImMessage> temp = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).and(WhereBuilder.b("msgType", "=", MessageType.CHAT.getCode()).or("msgType", "=", MessageType.CUSTOMMSG.getCode())).orderBy("msgTime", true).offset(lastPosion).limit(pageSize).findAll();
                    if (temp != null && !temp.isEmpty()) {
                        list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).and("msgTime", ">=", temp.get(temp.size() - 1).getMsgTime()).orderBy("msgTime", true).findAll();
                    } else {
                        // When the session holds no chat messages, this falls back to plain offset
                        // paging over all types.
                        list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).orderBy("msgTime", true).offset(lastPosion).limit(pageSize).findAll();
                    }
                } else if (lastPosion > 0) {
                    // Reads one extra row starting at lastPosion - 1; that first row is the oldest
                    // chat of the previous page and becomes an exclusive upper bound. With
                    // pageSize 10 and lastPosion 10, chat rows 9 to 19 are read, and everything
                    // older than row 9 down to row 19 inclusive is returned.
                    List<ImMessage> temp = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).and(WhereBuilder.b("msgType", "=", MessageType.CHAT.getCode()).or("msgType", "=", MessageType.CUSTOMMSG.getCode())).orderBy("msgTime", true).offset(lastPosion - 1).limit(pageSize + 1).findAll();
                    if (temp != null && !temp.isEmpty()) {
                        list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).and("msgTime", "<", temp.get(0).getMsgTime()).and("msgTime", ">=", temp.get(temp.size() - 1).getMsgTime()).orderBy("msgTime", true).findAll();
                    } else {
                        list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).orderBy("msgTime", true).offset(lastPosion).limit(pageSize).findAll();
                    }
                } else {
                    // A lastPosion below zero uses plain offset paging over all types.
                    list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).orderBy("msgTime", true).offset(lastPosion).limit(pageSize).findAll();
                }
            } else {
                return new ArrayList<ImMessage>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches type, subtype and recipient exactly, newest first.
     */
    public static List<ImMessage> getMessagesByTypeAndTo(int msgType, int subType, String toId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            list = db.selector(ImMessage.class).where("msgType", "=", msgType).and("subType", "=", subType).and("toId", "=", toId).orderBy("msgTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<ImMessage> getMessagesByTypeSubFromTo(int msgType, int subType, String fromId, String toId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            list = db.selector(ImMessage.class).where("msgType", "=", msgType).and("subType", "=", subType).and("fromId", "=", fromId).and("toId", "=", toId).orderBy("msgTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The descending sort makes this return the newest message addressed to
     * toId. It returns null when none exists or the query fails.
     */
    public static ImMessage getLatestMessageByToId(String toId) {

        DbManager db = DatabaseManager.getInstance().getDbManager();

        List<ImMessage> list = null;
        try {
            list = db.selector(ImMessage.class).where("toId", "=", toId).orderBy("msgTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        if (list != null && list.size() != 0) {
            return list.get(0);
        }


        return null;

    }

    /**
     * Returns the partner's CHAT messages whose subType equals the ordinal of the SDK's IMAGE
     * type, sorted oldest first because the sort flag is false; if the partner has no session, the
     * list is empty.
     */
    public static List<ImMessage> getImageMessagesByPartner(String partnerId) {
        List<ImMessage> list = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        ImThread session = SessionDao.findSessionByPartner(partnerId);
        try {
            if (session != null) {
                list = db.selector(ImMessage.class).where("sessionId", "=", session.getSessionId()).and("msgType", "=", MessageType.CHAT.getCode()).and("subType", "=", ECMessage.Type.IMAGE.ordinal()).orderBy("msgTime", false).findAll();
            } else {
                return new ArrayList<ImMessage>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Moves every RECEIVEUNREAD message of the partner's session to RECEIVEREADUNPLAY, which takes
     * them out of countUnreadMessages, then refreshes the session summary. Nothing happens when
     * the partner has no session.
     */
    public static void markSessionRead(String pId) {

        DbManager db = DatabaseManager.getInstance().getDbManager();

        ImThread session = SessionDao.findSessionByPartner(pId);
        if (session != null) {
            try {
                // Status codes are concatenated into the SQL as integers; only the session id is
                // passed as a bound argument.
                SqlInfo sqlInfo = new SqlInfo("UPDATE im_message SET msgStatus = " + MessageStatus.RECEIVEREADUNPLAY.getCode() + " WHERE msgStatus = " + MessageStatus.RECEIVEUNREAD.getCode() + " AND sessionId = ?");
                sqlInfo.addBindArg(new KeyValue("sessionId", session.getSessionId()));
                db.execNonQuery(sqlInfo);
                refreshSession(session.getSessionId());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns every message still marked SENDING into SENDFAIL across all sessions; no events are
     * posted and no session is refreshed.
     */
    public static void markSendingAsFailed() {

        DbManager db = DatabaseManager.getInstance().getDbManager();

        try {
            db.execNonQuery("UPDATE im_message SET msgStatus = " + MessageStatus.SENDFAIL.getCode() + " WHERE msgStatus = " + MessageStatus.SENDING.getCode());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a batch whose messages must already carry their session ids, since none are resolved
     * here as they are in saveMessageAndNotify. preSave runs on each message, then rows and
     * attachments are written, one "MessageUpdate" event is posted per message, and each distinct
     * session is refreshed once. A DbException from the write skips both the events and the
     * refreshes.
     */
    public static void saveMessages(List<ImMessage> messages) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            List<String> needUpdateSessions = new ArrayList<String>();
            if (messages != null && !messages.isEmpty()) {
                for (ImMessage msg : messages) {
                    msg.preSave();
                    // Distinct session ids are gathered in first-seen order, so a batch of many
                    // messages in one session refreshes that session only once.
                    if (!needUpdateSessions.contains(msg.getSessionId())) {
                        needUpdateSessions.add(msg.getSessionId());
                    }
                }
                saveOrUpdateMessages(db, messages);

                for (ImMessage msg : messages) {
                    EventBus.getDefault().post(msg, "MessageUpdate");
                }

                if (needUpdateSessions != null && !needUpdateSessions.isEmpty()) {
                    for (String sessionId : needUpdateSessions) {
                        refreshSession(sessionId);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void revokeMessage(ChatRevokeData revokeData) {
        // An unknown id reaches applyRevoke as a null message.
        ImMessage revokedMessage = getMessageById(revokeData.getMsgId());
        applyRevoke(revokedMessage, revokeData);
    }

    /**
     * Turns a stored message into a revoke notice, or hands the revoke to MessageManager when the
     * message is not stored.
     */
    public static void applyRevoke(ImMessage revokedMessage, ChatRevokeData revokeData) {
        if (revokedMessage == null) {
            // When the message is absent and the current user is the revoker, nothing is recorded.
            if(AccountHolder.getInstance().getUserId().equals(revokeData.getRevoker())){
                return;
            }
            // Otherwise the revoke data is registered with MessageManager under the revoked
            // message's id.
            MessageManager.getInstance().addSentCallback(revokeData.getMsgId(), revokeData);
        } else if (revokedMessage != null) {
            // A message whose user data is already ChatRevokeData has been revoked before, so a
            // repeated revoke leaves it unchanged.
            if(revokedMessage.getChatUserData() == null || !(revokedMessage.getChatUserData() instanceof ChatRevokeData)) {
                revokedMessage.setMsgType(MessageType.CUSTOMNOTIFYMSG.getCode());
                revokedMessage.setSubType(MessageContentType.TEXT.getCode());
                // An unread incoming message becomes read, so it no longer counts in
                // countUnreadMessages; status codes below RECEIVEUNREAD become SENDSUCCESS.
                if (revokedMessage.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                    revokedMessage.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                } else if (revokedMessage.getMsgStatus() < MessageStatus.RECEIVEUNREAD.getCode()) {
                    revokedMessage.setMsgStatus(MessageStatus.SENDSUCCESS.getCode());
                }
                // onPreDelete runs while the old content is still attached, before the user data
                // and body are replaced by the revoke data and the localized revoke text.
                revokedMessage.onPreDelete();
                revokedMessage.setChatUserData(revokeData);
                TextMessageBody body = new TextMessageBody(ImConfig.getAppContext().getString(R.string.msg_revokemsg_content));
                revokedMessage.setChatAddInfo(body);
                // saveMessage re-resolves the session id, posts "MessageUpdate" and refreshes the
                // session summary.
                saveMessage(revokedMessage);
            }
        }

    }

    public static void saveMessage(ImMessage message) {
        // Always posts "MessageUpdate"; see saveMessageAndNotify.
        saveMessageAndNotify(message, true);
    }

    /**
     * Writes one message after resolving its session. Any message outside the "groupMessage"
     * session has its session id replaced by the id of the partner's session, or by a fresh random
     * UUID when the partner has none. The summary is refreshed even when doNotify is false,
     * because refreshSession always notifies; doNotify controls only the "MessageUpdate" event.
     */
    public static void saveMessageAndNotify(ImMessage message, boolean doNotify) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            if (TextUtils.isEmpty(message.getSessionId()) || !message.getSessionId().equals("groupMessage")) {

                ImThread session = SessionDao.findSessionByPartner(message.getPartnerId());
                if (session != null) {
                    message.setSessionId(session.getSessionId());
                } else {
                    message.setSessionId(UUID.randomUUID() + "");
                }
            }
            // preSave runs after the session id is settled and before the row is written.
            message.preSave();
            saveOrUpdateMessage(db, message);
            if (doNotify) {
                EventBus.getDefault().post(message, "MessageUpdate");
            }
            refreshSession(message.getSessionId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs onPreDelete, deletes the row, posts a one-element list as "MessageDelete" as every
     * delete in this class does, and refreshes the session, which removes it if this was its last
     * message.
     */
    public static void deleteMessage(ImMessage message) {
        DbManager db = null;
        try {
            db = DatabaseManager.getInstance().getDbManager();
            message.onPreDelete();
            db.delete(message);
            List<ImMessage> delMessages = new ArrayList<ImMessage>();
            delMessages.add(message);
            EventBus.getDefault().post(delMessages, "MessageDelete");
            refreshSession(message.getSessionId());

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteMessageById(String msgId) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            ImMessage message = db.selector(ImMessage.class).where("msgId", "=", msgId).findFirst();
            if (message != null) {
                message.onPreDelete();
                db.delete(message);
                List<ImMessage> delMessages = new ArrayList<ImMessage>();
                delMessages.add(message);
                EventBus.getDefault().post(delMessages, "MessageDelete");
                refreshSession(message.getSessionId());
            } else {
                // An id with no stored row is recorded among MessageManager's ignored ids instead.
                MessageManager.getInstance().addIgnoredMessageId(msgId);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch form of deleteMessage: every onPreDelete hook runs before the single delete call, then
     * one "MessageDelete" event carries the whole list and each distinct session is refreshed
     * once.
     */
    public static void deleteMessages(List<ImMessage> messages) {
        try {
            if (messages != null && !messages.isEmpty()) {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                List<String> needUpdateSessions = new ArrayList<String>();
                for (ImMessage message : messages) {
                    message.onPreDelete();
                    if (!needUpdateSessions.contains(message.getSessionId())) {
                        needUpdateSessions.add(message.getSessionId());
                    }
                }
                db.delete(messages);
                EventBus.getDefault().post(messages, "MessageDelete");
                if (needUpdateSessions != null && !needUpdateSessions.isEmpty()) {
                    for (String sessionId : needUpdateSessions) {
                        refreshSession(sessionId);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by groupId alone, so that group's rows are removed from any session they are stored
     * in.
     */
    public static void deleteGroupMessages(String groupId) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            List<ImMessage> messages = db.selector(ImMessage.class).where("groupId", "=", groupId).findAll();
            if (messages != null && !messages.isEmpty()) {
                List<String> needUpdateSessions = new ArrayList<String>();
                for (ImMessage message : messages) {
                    message.onPreDelete();
                    if (!needUpdateSessions.contains(message.getSessionId())) {
                        needUpdateSessions.add(message.getSessionId());
                    }
                }
                db.delete(messages);
                EventBus.getDefault().post(messages, "MessageDelete");

                if (needUpdateSessions != null && !needUpdateSessions.isEmpty()) {
                    for (String sessionId : needUpdateSessions) {
                        refreshSession(sessionId);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteServerPushMessages() {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Selects messages with status RECEIVEREADPLAY whose stored dbUserData text contains
            // the ServerPush entry matched by this LIKE pattern.
            List<ImMessage> messages = db.selector(ImMessage.class).where("msgStatus", "=", MessageStatus.RECEIVEREADPLAY.getCode()).and("dbUserData", "like", "%\"ServerPush\":\"11\"%").findAll();
            if (messages != null && !messages.isEmpty()) {
                List<String> needUpdateSessions = new ArrayList<String>();
                for (ImMessage message : messages) {
                    message.onPreDelete();
                    // Remove the preference entry keyed by this message id
                    PreferenceUtils.remove(ImConfig.getAppContext(), message.getMsgId());
                    if (!needUpdateSessions.contains(message.getSessionId())) {
                        needUpdateSessions.add(message.getSessionId());
                    }
                }
                db.delete(messages);
                EventBus.getDefault().post(messages, "MessageDelete");

                if (needUpdateSessions != null && !needUpdateSessions.isEmpty()) {
                    for (String sessionId : needUpdateSessions) {
                        refreshSession(sessionId);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every message of a session and posts the event but, unlike the other delete methods,
     * does not call refreshSession.
     */
    static void deleteSessionMessages(String sessionId) {
        DbManager db;
        try {
            db = DatabaseManager.getInstance().getDbManager();
            List<ImMessage> messages = db.selector(ImMessage.class).where("sessionId", "=", sessionId).findAll();
            if (messages != null && !messages.isEmpty()) {
                for (ImMessage message : messages) {
                    message.onPreDelete();
                }
                db.delete(messages);
                EventBus.getDefault().post(messages, "MessageDelete");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts by loading all matching rows and taking the list size; only statuses strictly above
     * DRAFT count. Returns 0 when nothing matches or the query fails.
     */
    static int countMessagesInSession(String sessionId) {
        DbManager db;
        try {
            db = DatabaseManager.getInstance().getDbManager();
            List<ImMessage> messages = db.selector(ImMessage.class).where("sessionId", "=", sessionId).and("msgStatus", ">", MessageStatus.DRAFT.getCode()).findAll();
            if (messages != null && !messages.isEmpty()) {
                return messages.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts only RECEIVEUNREAD rows, the status that markSessionRead and applyRevoke move
     * messages away from; returns 0 when there are none or on failure.
     */
    static int countUnreadMessages(String sessionId) {
        DbManager db;
        try {
            db = DatabaseManager.getInstance().getDbManager();
            List<ImMessage> messages = db.selector(ImMessage.class).where("sessionId", "=", sessionId).and("msgStatus", "=", MessageStatus.RECEIVEUNREAD.getCode()).findAll();
            if (messages != null && !messages.isEmpty()) {
                return messages.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Always notifies listeners of the summary change.
     */
    static void refreshSession(String sessionId) {
        updateSessionSummary(sessionId, true);
    }

    /**
     * Synchronized on the class, so concurrent summary refreshes run one at a time. An empty id is
     * ignored.
     */
    static synchronized void updateSessionSummary(String sessionId, boolean notify) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        DbManager db = DatabaseManager.getInstance().getDbManager();
        ImMessage latestMessage = null;
        try {
            latestMessage = db.selector(ImMessage.class).where("sessionId", "=", sessionId).orderBy("msgTime", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A session with no messages left is removed.
        if (latestMessage == null) {
            SessionDao.removeSessionById(sessionId, notify);
        } else {
            try {
                ImMessage latestShowMsg;
                // The group session shows its newest message of any type; other sessions show
                // their newest CHAT, CUSTOMMSG, SYSTEMNOTIFY or CUSTOMNOTIFYMSG message.
                if (sessionId.equals("groupMessage")) {
                    latestShowMsg = db.selector(ImMessage.class).where("sessionId", "=", sessionId).orderBy("msgTime", true).findFirst();
                } else {
                    latestShowMsg = db.selector(ImMessage.class).where("sessionId", "=", sessionId).and(WhereBuilder.b("msgType", "=", MessageType.CHAT.getCode()).or("msgType", "=", MessageType.CUSTOMMSG.getCode()).or("msgType", "=", MessageType.SYSTEMNOTIFY.getCode()).or("msgType", "=", MessageType.CUSTOMNOTIFYMSG.getCode())).orderBy("msgTime", true).findFirst();
                }
                if (latestShowMsg != null) {
                    SessionDao.showSession(latestShowMsg, notify);
                } else {
                    // If only other message types remain, the session is hidden using its newest
                    // message rather than removed.
                    SessionDao.hideSession(latestMessage, notify);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the row and then, when the message carries ChatAttachmentData, saves that attachment
     * against the message id. A DbException propagates to the caller.
     */
    public static void saveOrUpdateMessage(DbManager db, ImMessage message) throws DbException {
        db.saveOrUpdate(message);

        ChatUserData userData = message.getChatUserData();
        if (userData != null && userData instanceof ChatAttachmentData) {
            AttachmentManager.getInstance().saveAttachmentWithMessage((ChatAttachmentData) userData, message.getMsgId(), false);
        }
    }

    /**
     * Batch form: all rows are written in one saveOrUpdate call before any attachment is saved.
     */
    public static void saveOrUpdateMessages(DbManager db, List<ImMessage> messages) throws DbException {

        db.saveOrUpdate(messages);

        for (ImMessage message : messages) {
            ChatUserData userData = message.getChatUserData();
            if (userData != null && userData instanceof ChatAttachmentData) {
                AttachmentManager.getInstance().saveAttachmentWithMessage((ChatAttachmentData) userData, message.getMsgId(), false);
            }
        }
    }
}
