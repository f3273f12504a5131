/*
 * Saves and lists call-history entries through the shared database manager. After each save it
 * posts the saved object itself on EventBus as onPhoneHistoryAdd or onPhoneHistoryUpdate. Every
 * method does nothing, or returns null, when the manager is unavailable, and prints errors rather
 * than rethrowing them.
 */
package com.im.dao;

import java.util.List;

import com.evtavia.javabean.PhoneHistory;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import com.evdalix.ekinglink.dao.DatabaseManager;

public class PhoneHistoryDao {

    /**
     * 保存通话记录并发出新增事件
     */
    public static void addPhoneHistory(PhoneHistory phoneHistory) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (dbManager != null) {
            try {
                dbManager.saveOrUpdate(phoneHistory);
                // The event is posted only after saveOrUpdate succeeds; a failed save skips it.
                EventBus.getDefault().post(phoneHistory, "onPhoneHistoryAdd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void updatePhoneHistory(PhoneHistory phoneHistory) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (dbManager != null) {
            try {
                dbManager.saveOrUpdate(phoneHistory);
                EventBus.getDefault().post(phoneHistory, "onPhoneHistoryUpdate");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<PhoneHistory> getPhoneHistoryList(){
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (dbManager != null) {
            try {
                // Newest first: the true flag sorts beginTime descending. Null comes back when
                // there is no manager or the query throws.
                return dbManager.selector(PhoneHistory.class)
                        .orderBy("beginTime", true).findAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
