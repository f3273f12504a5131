/*
 * Reads and replaces the member rows of a meeting, keyed by MtID. The finder returns null on a
 * database error, and the writers only print the error.
 */
package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.javabean.MeetingMemberBean;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MeetMemberDao {
    public static List<MeetingMemberBean> findByMeetId(String meetId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // Creator rows come first because isCreate is sorted descending, and the rest follow
            // by account in ascending order.
            return  dbManager.selector(MeetingMemberBean.class)
                    .where("MtID","=",meetId)
                    .orderBy("isCreate",true)
                    .orderBy("userAccount")
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveMembers(List<MeetingMemberBean> beans) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        if (beans !=null && beans.size() > 0) {
            try {

                // The whole list is treated as one meeting, that of its first element: every
                // stored member of that meeting is deleted and the list is written back, so anyone
                // left out of the list disappears. A null or empty list changes nothing.
                dbManager.delete(MeetingMemberBean.class, WhereBuilder.b("MtID","=",beans.get(0).getMtID()));
                dbManager.saveOrUpdate(beans);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteByMeetId(String mtID) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            dbManager.delete(MeetingMemberBean.class, WhereBuilder.b("MtID","=",mtID));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
