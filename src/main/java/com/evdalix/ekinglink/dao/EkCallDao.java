/*
 * Stores finished calls and keeps each partner's call history in step with them. save gives a call
 * the session id held by the partner's history row, or a new random one if there is no such row.
 * It then writes the call, posts it on EventBus under the tag "DbEkCALLInsert", and hands the
 * session's newest call to CallHistoryDao. Database errors are printed and swallowed, so finders
 * then return null and writes do nothing.
 */
package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.DbEkCall;

import java.util.List;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class EkCallDao {
    public static DbEkCall findById(String callId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            return  dbManager.findById(DbEkCall.class, callId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<DbEkCall> findBySessionId(String sessionId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // Passing true to orderBy sorts descending, so the newest call comes first.
            return  dbManager.selector(DbEkCall.class).where("SessionId","=",sessionId).orderBy("CallStartTime",true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void save(DbEkCall call) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (call !=null) {
            try {
                // A call that is not complete, or that has no partner id, is never stored.
                if (call.isComplete()) {
                    String partnerId = call.getPartnerId();
                    if (TextUtils.isEmpty(partnerId)) return;
                    CallHistoryBean callHistory = dbManager.selector(CallHistoryBean.class)
                            .where("PartnerId", "=", partnerId)
                            .findFirst();
                    // Every call with one partner takes that partner's history session id, so they
                    // all group under one session; a fresh UUID is used only when the partner has
                    // no history row yet.
                    if (callHistory != null) {
                        call.setSessionId(callHistory.getSessionId());
                    } else {
                        call.setSessionId(UUID.randomUUID().toString());
                    }
                    dbManager.saveOrUpdate(call);
                    EventBus.getDefault().post(call, "DbEkCALLInsert");

                    linkCallHistory(call);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteBySessionId(String sessionId) {
        try {
            DatabaseManager.getInstance().getDbManager()
                    .delete(DbEkCall.class, WhereBuilder.b("SessionId","=",sessionId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAllRead() {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // One statement switches every unread call to read, and rows that are already read are
            // left as they are.
            dbManager.update(DbEkCall.class,
                    WhereBuilder.b("isRead","=",false),
                    new KeyValue("isRead",true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void linkCallHistory(DbEkCall call) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            DbEkCall cur = dbManager.selector(DbEkCall.class).where("SessionId", "=", call.getSessionId())
                    .orderBy("CallStartTime",true).findFirst();

            if (cur != null) {
                // The newest row of the session may be a different call. For example, if a call
                // that started at 10:00 is saved after one that started at 11:00, the history is
                // built from the 11:00 row, yet the missed flag still comes from the 10:00 call
                // that was just saved.
                DbEkCall latest = (call.getCallID().equals(cur.getCallID())) ? call: cur;
                CallHistoryDao.save(latest.toCallHistory(),call.isMissCall());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
