/*
 * Keeps meetings the same way calls are kept. A complete meeting with a partner id takes the
 * partner's history session id or a new UUID, has its member list replaced, is written and posted
 * under "DbEkMeetInsert". The newest meeting of its session then becomes a call history entry.
 * Deleting a session removes that session's meeting members, its meetings and its calls together.
 * Errors are printed and swallowed, and finders then return null.
 */
package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.MeetingRecord;

import java.util.List;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class EkMeetDao {
    public static MeetingRecord findById(String mtId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            return  dbManager.findById(MeetingRecord.class, mtId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<MeetingRecord> findBySessionId(String sessionId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // Passing true to orderBy sorts descending, so the newest meeting comes first.
            return  dbManager.selector(MeetingRecord.class).where("SessionId","=",sessionId).orderBy("MtStartTime",true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void save(MeetingRecord meet) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (meet !=null) {
            try {
                if (meet.isComplete()) {
                    String partnerId = meet.getPartnerId();
                    // Incomplete meetings, and meetings with no partner id, are dropped without
                    // any error.
                    if (TextUtils.isEmpty(partnerId)) return;
                    CallHistoryBean callHistory = dbManager.selector(CallHistoryBean.class)
                            .where("PartnerId", "=", partnerId)
                            .findFirst();
                    if (callHistory != null) {
                        meet.setSessionId(callHistory.getSessionId());
                    } else {
                        meet.setSessionId(UUID.randomUUID().toString());
                    }
                    // Members are written first. saveMembers swallows its own errors, so the
                    // meeting row is written whether or not the members were.
                    MeetMemberDao.saveMembers(meet.getDbMeetMemberList());

                    dbManager.saveOrUpdate(meet);
                    EventBus.getDefault().post(meet, "DbEkMeetInsert");

                    linkCallHistory(meet);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteBySessionId(String sessionId) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            // Member rows are keyed by meeting id rather than by session, so each meeting's
            // members must be deleted one by one before the meetings themselves.
            List<MeetingRecord> meetList = dbManager.selector(MeetingRecord.class).where("SessionId","=",sessionId)
                    .orderBy("MtStartTime",true).findAll();
            if (meetList != null) {
                for (MeetingRecord item: meetList
                     ) {
                    MeetMemberDao.deleteByMeetId(item.getMtID());
                }
            }


            dbManager.delete(MeetingRecord.class, WhereBuilder.b("SessionId","=",sessionId));
            // Calls take their session id from the same partner history row as meetings, so
            // clearing a session removes that partner's calls as well.
            dbManager.delete(DbEkCall.class, WhereBuilder.b("SessionId","=",sessionId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAllRead() {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // Every unread meeting is switched to read in a single update.
            dbManager.update(MeetingRecord.class,
                    WhereBuilder.b("isRead","=",false),
                    new KeyValue("isRead",true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void linkCallHistory(MeetingRecord meet) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            MeetingRecord cur = dbManager.selector(MeetingRecord.class).where("SessionId", "=", meet.getSessionId())
                    .orderBy("MtStartTime",true).findFirst();

            if (cur != null) {
                // As with calls, the meeting with the latest MtStartTime feeds the history entry,
                // but the missed flag always comes from the meeting just saved.
                MeetingRecord latest = (meet.getMtID().equals(cur.getMtID())) ? meet: cur;
                CallHistoryDao.save(latest.toCallHistory(),meet.isMissCall());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
