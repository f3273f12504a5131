/*
 * Reads and writes the ImThread session table through the shared DbManager, and announces changes
 * on EventBus with the tags SessionInsert, SessionUpdate and SessionDelete. upsertMessageSession
 * builds or refreshes a session from a message and hands it to saveSession. saveSession compares
 * the stored isShow value with the new one to choose which tag to post. Pinning is stored as
 * rowindex 1000, and lists sort by rowindex and then msgTime, both descending, so pinned sessions
 * come first. Database errors are printed and turned into empty, null or zero results.
 */
package com.im.dao;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.pn.biz.PublicNumberSessionIds;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 会话表
 */
public class SessionDao {

    /**
     * 搜索会话
     */
    public static List<ImThread> searchSessions(String keyword, boolean includeGroups) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        // The keyword must not be null: replace() would throw a NullPointerException, which the
        // DbException catch does not handle. With includeGroups the second contact condition
        // becomes '1' = '1', which matches every row, so group contacts are kept. Otherwise
        // contacts whose isGroup is true are dropped.
        try {
            // 处理特殊字符
            String escapedKeyword = keyword.replace("'", "''");
            // 按用户名模糊查询联系人,不含群组时排除群会话
            List<ChatContact> contactList = db.selector(ChatContact.class).where("UserName", "like", "%" + escapedKeyword + "%")
                    .and(WhereBuilder.b(includeGroups ? "1" : "isGroup", includeGroups ? "=" : "!=", includeGroups ? "1" : true)).findAll();
            // Each matching contact's account id becomes a candidate partnerId for the thread
            // query.
            List<String> partnerIdList = new ArrayList<>();
            if (contactList != null && !contactList.isEmpty()) {
                for (ChatContact contact : contactList) {
                    partnerIdList.add(contact.getUserAccount());
                }
            }
            // Group ids found by group name and by member name are merged without duplicates, so a
            // group found both ways is queried once.
            if (includeGroups) {
                // 查询群组
                List<String> idList = GroupRepository.searchGroupIds(keyword);
                if (idList != null && idList.size() > 0) {
                    for (String idBean : idList) {
                        if (!partnerIdList.contains(idBean)) {
                            partnerIdList.add(idBean);
                        }
                    }
                }
                // 根据群成员模糊查询群组编号
                List<String> groupIdList = GroupMemberRepository.searchGroupIdsByMemberName(keyword);
                if (groupIdList != null && groupIdList.size() > 0) {
                    for (String groupIdBean : groupIdList) {
                        if (!partnerIdList.contains(groupIdBean)) {
                            partnerIdList.add(groupIdBean);
                        }
                    }
                }
            }
            if (partnerIdList.size() > 0) {
                // 匹配当前用户好友/群组的聊天对象编号
                List<ImThread> result = db.selector(ImThread.class).where("partnerId", "in", partnerIdList)
                        .and(WhereBuilder.b("sessionId", "<>", "groupMessage")
                                .and("sessionId", "<>", "todoMessage")
                                .and("sessionId", "<>", "lightAppMessage")
                                .and("sessionId", " not like ", "lightAppMessage" + "%")
                                .and("sessionId", "<>", "PublicNumberMsg"))
                        .and("isShow", "=", true)
                        .orderBy("rowindex", true)
                        .orderBy("msgTime", true).findAll();
                return result;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * 获取会话信息
     */
    public static ImThread findSession(String sessionId) {
        // Returns the first session with this id, or null when there is no row or the query fails.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            return db.selector(ImThread.class).where("sessionId", "=", sessionId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分页获取全部会话列表
     */
    public static List<ImThread> loadSessions(int offset, int limit) {
        // Returns only visible sessions, pinned first and then newest first. sessionId is the last
        // sort key, so rows with equal rowindex and msgTime keep a fixed order across offset
        // pages. Returns null if the query throws.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<ImThread> sessions = null;
        try {
            sessions = db.selector(ImThread.class)
                    .where("isShow", "=", true)
                    .orderBy("rowindex", true)
                    .orderBy("msgTime", true)
                    .orderBy("sessionId", true)
                    .offset(offset)
                    .limit(limit)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 分页获取聊天会话列表
     */
    public static List<ImThread> loadVisibleSessions(int offset, int limit, boolean isLoadGroupChat) {
        // Keeps visible chat or custom-message sessions. When isLoadGroupChat is true, the extra
        // condition 1 = 1 filters nothing; otherwise group sessions are dropped. There is no
        // sessionId tie-break here, and a failed query returns null.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<ImThread> sessions = null;
        try {
            Selector selector = db.selector(ImThread.class)
                    .where("isShow", "=", true)
                    .and(WhereBuilder.b("msgType", "=", MessageType.CHAT.getCode())
                            .or("msgType", "=", MessageType.CUSTOMMSG.getCode()));
            if (isLoadGroupChat) {
                sessions = selector.and(WhereBuilder.b("1", "=", "1")).orderBy("rowindex", true)
                        .orderBy("msgTime", true).offset(offset).limit(limit).findAll();
            } else {
                sessions = selector.and(WhereBuilder.b("isGroup", "!=", true)).orderBy("rowindex", true)
                        .orderBy("msgTime", true).offset(offset).limit(limit).findAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 置顶会话
     */
    public static void pinSession(ImThread session) {
        // The guard skips both the save and the SessionUpdate post when the session is already
        // pinned at 1000.
        if (session.getRowindex() != 1000) {
            try {
                session.setRowindex(1000);
                DatabaseManager.getInstance().getDbManager().saveOrUpdate(session);
                EventBus.getDefault().post(session, "SessionUpdate");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消置顶会话
     */
    public static void unpinSession(ImThread session) {
        // Only a session at exactly 1000 is reset to 0. Any other rowindex is left untouched and
        // nothing is posted.
        if (session.getRowindex() == 1000) {
            try {
                session.setRowindex(0);
                DatabaseManager.getInstance().getDbManager().saveOrUpdate(session);
                EventBus.getDefault().post(session, "SessionUpdate");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 统计未读会话数
     */
    public static int countUnreadSessions() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // 查询未读消息大于0且会话显示状态为true(即isShow==true)的所有会话
            List<ImThread> records = db.selector(ImThread.class)
                    .where("unreadCount", ">", 0).and("isShow", "=", true)
                    .and("sessionId", "<>", "todoMessage")
                    .findAll();
            if (records == null || records.isEmpty()) {
                return 0;
            }
            return records.size();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 统计全部未读数
     */
    public static int sumUnreadCount() {
        // Uses the same rows as countUnreadSessions but adds up their counts, so 5, 1 and 2 unread
        // give 8.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        int count = 0;
        try {
            // 查询未读消息大于0且会话显示状态为true(即isShow==true)的所有会话
            List<ImThread> records = db.selector(ImThread.class)
                    .where("unreadCount", ">", 0).and("isShow", "=", true)
                    .and("sessionId", "<>", "todoMessage")
                    .findAll();
            if (records == null || records.isEmpty()) {
                return count;
            }
            for (ImThread record : records) {
                count += record.getUnreadCount();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 统计全部未读数(待办会话也算在内)
     */
    public static int sumUnreadCountAll() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        int count = 0;
        try {
            // 查询未读消息大于0且显示的所有会话
            List<ImThread> records = db.selector(ImThread.class)
                    .where("unreadCount", ">", 0)
                    .and("isShow", "=", true)
                    .findAll();
            if (records == null || records.isEmpty()) {
                return count;
            }
            for (ImThread record : records) {
                count += record.getUnreadCount();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除会话
     */
    public static void deleteSession(ImThread session) {
        try {
            /** 特殊会话直接返回，不执行删除操作 */
            if ("todoMessage".equals(session.getSessionId())) {
                return;
            }
            // 1.删除会话
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // The session row goes first. A DbException here or later skips the rest of the
            // clean-up and the SessionDelete post.
            db.delete(session);
            // 2.删除关联
            if ("lightAppMessage".equals(session.getSessionId())) {
                LightAppMsgDao.deleteAllMessages();
            } else if ("PublicNumberMsg".equals(session.getSessionId())) {
                com.evdalix.ekinglink.pn.biz.MessageActions.clearSessionList();
            } else if (PublicNumberSessionIds.isPublicNumberMsgSessionId(session.getSessionId())) {
                com.evdalix.ekinglink.pn.biz.MessageActions.clearMsg(PublicNumberSessionIds.toPublicNumberId(session.getSessionId()));
            }
            MessageDao.deleteSessionMessages(session.getSessionId());
            // 3.发送通知
            EventBus.getDefault().post(session, "SessionDelete");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询会话
     */
    public static ImThread findSessionByPartner(String partnerId) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        /** 当前用户好友/群组的聊天对象编号 */
        synchronized (db) {
            try {
                return db.selector(ImThread.class).where("partnerId", "=", partnerId)
                        .and(WhereBuilder.b("sessionId", "<>", "groupMessage")
                                .and("sessionId", "<>", "todoMessage")
                                .and("sessionId", "<>", "lightAppMessage"))
                        .findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 显示某个会话.
     * 调用 {@link #hideSession(ImMessage, boolean)} 隐藏会话.
     *
     * @param notify 标记是否发送会话变更通知
     */
    static void showSession(ImMessage msg, boolean notify) {
        // Package-private. It upserts the message's session as visible.
        upsertMessageSession(msg, true, notify);
    }

    /**
     * 隐藏某个会话.
     */
    static void hideSession(ImMessage msg, boolean notify) {
        // Upserts the message's session with isShow false. saveSession then posts SessionDelete if
        // the session was shown and notify is set.
        upsertMessageSession(msg, false, notify);
    }

    /**
     * The whole read-modify-write runs under the db lock, so two messages for the same session
     * can't both create a row from a null lookup. A failed lookup is treated like a missing row,
     * and a fresh ImThread is filled from the message.
     */
    static void upsertMessageSession(ImMessage msg, boolean show, boolean notify) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        synchronized (db) {
            ImThread session = null;
            try {
                session = db.selector(ImThread.class).where("sessionId", "=", msg.getSessionId()).findFirst();
            } catch (Exception ignored) {
            }
            if (session == null) {
                session = new ImThread();
            }
            session.setSessionId(msg.getSessionId());
            session.setMsgTime(msg.getMsgTime());
            session.setPartnerId(msg.getPartnerId());
            session.setFromId(msg.getFromId());
            session.setToId(msg.getToId());
            session.setIsGroup(msg.isGroup());
            session.setGroupId(msg.getGroupId());
            session.setMsgType(msg.getMsgType());
            session.setSubType(msg.getSubType());
            session.setMsgStatus(msg.getMsgStatus());
            session.setDbContent(msg.getDbContent());
            session.setDbUserData(msg.getDbUserData());
            // 未读数与总数从消息表重新统计
            session.setUnreadCount(MessageDao.countUnreadMessages(msg.getSessionId()));
            session.setSumCount(MessageDao.countMessagesInSession(msg.getSessionId()));
            session.setIsShow(show);
            ChatAddInfo chatAddInfo = msg.getChatAddInfo();
            // Sets the mention flag only for an unread received text message marked as @. This
            // method never resets the flag to false, so a later message keeps the stored value.
            if (chatAddInfo != null && chatAddInfo instanceof TextMessageBody) {
                if (((TextMessageBody) chatAddInfo).isAt() && msg.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                    session.setAt(true);
                }
            }
            // saveSession locks the same db monitor again. Java monitors are reentrant, so this
            // nested lock does not block.
            saveSession(session, notify);
        }
    }

    /**
     * 保存会话.
     *
     * @param session 会话
     */
    public static void saveSession(ImThread session, boolean notify) {
        // Null sessions are ignored. The stored row is read first to learn whether it exists and
        // its previous isShow. Shown to hidden posts SessionDelete, hidden or absent to shown
        // posts SessionInsert, shown to shown posts SessionUpdate, and hidden to hidden posts
        // nothing. When notify is false, nothing is posted at all.
        if (session == null) return;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            synchronized (db) {
                boolean newSession;
                boolean boldValue;
                ImThread oldValue = db.selector(ImThread.class).where("sessionId", "=", session.getSessionId()).findFirst();
                if (oldValue != null) {
                    newSession = false;
                    boldValue = oldValue.isShow();
                } else {
                    newSession = true;
                    boldValue = false;
                }
                // preSave runs before saveOrUpdate, so whatever it prepares on the session is
                // written with it.
                session.preSave();
                db.saveOrUpdate(session);
                if (boldValue && !session.isShow()) {
                    if (notify) {
                        EventBus.getDefault().post(session, "SessionDelete");
                    }
                } else if (!boldValue && session.isShow()) {
                    if (notify) {
                        EventBus.getDefault().post(session, "SessionInsert");
                    }
                } else if (boldValue || session.isShow()) {
                    if (boldValue && session.isShow()) {
                        if (notify) {
                            if (newSession) {
                                EventBus.getDefault().post(session, "SessionInsert");
                            } else {
                                EventBus.getDefault().post(session, "SessionUpdate");
                            }
                        }
                    }
                } else {
                    // 当前会话不显示，则不发送通知。
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除会话.
     *
     * @param sessionId 会话编号
     */
    public static void removeSession(String sessionId) {
        // Always posts SessionDelete when a row is removed.
        removeSessionById(sessionId, true);
    }

    /**
     * 删除会话.
     *
     * @param sessionId 会话编号
     * @param notify    标记是否发送会话删除通知
     */
    public static void removeSessionById(String sessionId, boolean notify) {
        // The row is looked up first so the removed ImThread can be posted with SessionDelete.
        // Nothing is deleted or posted when no row has this id. deleteById receives the session id
        // as the key value.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            ImThread session = db.selector(ImThread.class).where("sessionId", "=", sessionId).findFirst();
            if (session != null) {
                db.deleteById(ImThread.class, sessionId);
                if (notify) {
                    EventBus.getDefault().post(session, "SessionDelete");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
