package com.evdalix.ekinglink.jiaobiao;

import com.evdalix.ekinglink.dao.DatabaseManager;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * Table of the light-app modules' unread counts (BadgeNumBean), one row per module.
 */
public class BadgeNumStore {

    public static List<BadgeNumBean> loadAll() {
        try {
            return db().findAll(BadgeNumBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BadgeNumBean findByModuleId(String moduleId) {
        try {
            return db().selector(BadgeNumBean.class).where("moduleId", "=", moduleId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteOne(String moduleId) {
        try {
            db().delete(BadgeNumBean.class, org.xutils.db.sqlite.WhereBuilder.b("moduleId", "=", moduleId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored counts with the given ones.
     */
    static void replaceAll(List<BadgeNumBean> beans) {
        try {
            DbManager db = db();
            db.delete(BadgeNumBean.class);
            if (beans != null && !beans.isEmpty()) {
                db.save(beans);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static DbManager db() {
        return DatabaseManager.getInstance().getDbManager();
    }
}
