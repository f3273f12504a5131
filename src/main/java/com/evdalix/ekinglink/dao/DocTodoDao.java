package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.javabean.FinanceBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DocTodoDao {

    public static List<FinanceBean> getFinanceItems() {
        final DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            return db.selector(FinanceBean.class).orderBy("submitDate", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void clearFinanceItems() {
        final DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // Probing with findFirst means an already empty table causes no delete and no summary
            // refresh; any exception is dropped silently.
            FinanceBean old = db.selector(FinanceBean.class).findFirst();
            if (old != null) {
                db.delete(FinanceBean.class);
                updateSummary();
            }
        } catch (Exception e) {

        }
    }

    static void updateSummary() {
        TodoDao.updateSummary();
    }


}
