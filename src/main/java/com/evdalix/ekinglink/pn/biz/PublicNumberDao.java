package com.evdalix.ekinglink.pn.biz;

import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberSession;
import com.evtavia.javabean.ImThread;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.SessionDao;
import com.im.javabean.addinfo.TextMessageBody;
import com.yuntongxun.ecsdk.ECMessage;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Public-number messages (PN_MESSAGE) and sessions (PN_SESSION). Every change of a public
 * number's messages rebuilds its PN_SESSION row (latest title, unread count) and its session in
 * the message list (PublicNumberSessionIds), which goes away with the last message.
 */
public class PublicNumberDao {

    private static DbManager db() {
        return DatabaseManager.getInstance().getDbManager();
    }

    /** Stores the message and returns the public number's refreshed session (null if none). */
    public static ImThread saveMessage(PublicNumberMsgEntity entity) {
        try {
            if (entity.getId() == 0) {
                db().saveBindingId(entity);
            } else {
                db().saveOrUpdate(entity);
            }
            return refreshSession(entity.getPublicNumberId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Messages of the public number, newest first, from index, at most count. */
    public static List<PublicNumberMsgEntity> loadMessages(String id, int index, int count) throws DbException {
        List<PublicNumberMsgEntity> list = db().selector(PublicNumberMsgEntity.class)
                .where("PN_ID", "=", id).orderBy("CREATE_TIME", true).offset(index).limit(count).findAll();
        return list == null ? new ArrayList<PublicNumberMsgEntity>() : list;
    }

    /** All messages of one type of the public number, oldest first. */
    public static List<PublicNumberMsgEntity> loadMessagesByType(String id, String msgType) {
        try {
            List<PublicNumberMsgEntity> list = db().selector(PublicNumberMsgEntity.class)
                    .where("PN_ID", "=", id).and("MSG_TYPE", "=", msgType).orderBy("CREATE_TIME", false).findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** Sessions, stuck ones first, then by latest message. */
    public static List<PublicNumberSession> loadSessionList(int index, int count) throws DbException {
        List<PublicNumberSession> list = db().selector(PublicNumberSession.class)
                .orderBy("IS_STICK", true).orderBy("UPDATE_TIME", true).offset(index).limit(count).findAll();
        return list == null ? new ArrayList<PublicNumberSession>() : list;
    }

    /** Marks the public number's unread messages as read now. */
    public static void markMessageRead(String id) throws DbException {
        db().update(PublicNumberMsgEntity.class, WhereBuilder.b("PN_ID", "=", id).and("READ_TIME", "=", 0),
                new KeyValue("READ_TIME", System.currentTimeMillis()));
        refreshSession(id);
    }

    public static void deleteMessage(int msgId) throws DbException {
        PublicNumberMsgEntity entity = db().findById(PublicNumberMsgEntity.class, msgId);
        if (entity != null) {
            db().delete(entity);
            refreshSession(entity.getPublicNumberId());
        }
    }

    /** Deletes the public number's messages and its session. */
    public static void clearMessages(String id) {
        try {
            db().delete(PublicNumberMsgEntity.class, WhereBuilder.b("PN_ID", "=", id));
            refreshSession(id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Deletes every public-number message and session. */
    public static void clearAllMessages() {
        try {
            List<PublicNumberSession> sessions = db().selector(PublicNumberSession.class).findAll();
            db().delete(PublicNumberMsgEntity.class);
            db().delete(PublicNumberSession.class);
            if (sessions != null) {
                for (PublicNumberSession session : sessions) {
                    SessionDao.removeSession(PublicNumberSessionIds.toSessionId(session.getPublicNumberId()));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void updateSessionStick(String id, boolean stick, long time) {
        try {
            PublicNumberSession session = db().findById(PublicNumberSession.class, id);
            if (session != null) {
                session.setStick(stick);
                session.setUpdateTime(time);
                db().saveOrUpdate(session);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void updateSessionReceive(String id, boolean receive) {
        try {
            PublicNumberSession session = db().findById(PublicNumberSession.class, id);
            if (session != null) {
                session.setReceive(receive);
                db().saveOrUpdate(session);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Messages stored without a creation time get the time of their MSG_TIME text. */
    public static void fixMessageDateTimeIssue() {
        try {
            List<PublicNumberMsgEntity> list = db().selector(PublicNumberMsgEntity.class).where("CREATE_TIME", "=", 0).findAll();
            if (list == null) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (PublicNumberMsgEntity entity : list) {
                if (TextUtils.isEmpty(entity.getMsgTime())) {
                    continue;
                }
                try {
                    entity.setCreateTime(format.parse(entity.getMsgTime()).getTime());
                    db().saveOrUpdate(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static ImThread refreshSession(String id) throws DbException {
        String sessionId = PublicNumberSessionIds.toSessionId(id);
        List<PublicNumberMsgEntity> all = db().selector(PublicNumberMsgEntity.class)
                .where("PN_ID", "=", id).orderBy("CREATE_TIME", true).findAll();
        if (all == null || all.isEmpty()) {
            db().delete(PublicNumberSession.class, WhereBuilder.b("PN_ID", "=", id));
            SessionDao.removeSession(sessionId);
            return null;
        }
        int unread = 0;
        for (PublicNumberMsgEntity e : all) {
            if (e.isFromServer() && e.getReadTime() == 0) {
                unread++;
            }
        }
        PublicNumberMsgEntity latest = all.get(0);

        PublicNumberSession session = db().findById(PublicNumberSession.class, id);
        if (session == null) {
            session = new PublicNumberSession();
            session.setPublicNumberId(id);
            session.setCreateTime(all.get(all.size() - 1).getCreateTime());
            session.setStick(latest.isSessionStick());
            session.setReceive(latest.isReceiveMsg());
        }
        if (!TextUtils.isEmpty(latest.getPublicNumberAccount())) {
            session.setPublicNumberAccount(latest.getPublicNumberAccount());
            session.setPublicNumberName(latest.getPublicNumberName());
            session.setPublicNumberHeadUrl(latest.getPublicNumberHeadUrl());
        }
        session.setTitle(latest.getTitle());
        session.setUpdateTime(latest.getCreateTime());
        session.setUnreadCount(unread);
        session.setTypeClass(latest.getTypeClass());
        db().saveOrUpdate(session);

        ImThread thread = SessionDao.findSession(sessionId);
        if (thread == null) {
            thread = new ImThread();
            thread.setSessionId(sessionId);
        }
        thread.setPartnerId(session.getPublicNumberAccount());
        thread.setFromId(session.getPublicNumberAccount());
        thread.setMsgType(MessageType.PUBLICNUMBER.getCode());
        thread.setSubType(ECMessage.Type.TXT.ordinal());
        thread.setMsgStatus(unread > 0 ? MessageStatus.RECEIVEUNREAD.getCode() : MessageStatus.RECEIVEREADPLAY.getCode());
        thread.setMsgTime(latest.getCreateTime());
        thread.setChatAddInfo(new TextMessageBody(latest.getTitle()));
        thread.setUnreadCount(unread);
        thread.setSumCount(all.size());
        thread.setIsShow(true);
        SessionDao.saveSession(thread, true);
        return thread;
    }
}
