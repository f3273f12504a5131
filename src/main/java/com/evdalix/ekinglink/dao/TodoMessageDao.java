package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.im.cache.ImConfig;
import com.im.dao.SessionDao;
import com.im.notify.CalendarNotifier;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TodoMessageDao {

    /**
     * Returns the row for sender with the latest sendTime, since true sorts descending. Returns
     * null when no row exists or the query fails.
     */
    public static ScheduleBean findLatestBySender(String sender) {
        ScheduleBean bean = null;
        try {
            DbManager manager = DatabaseManager.getInstance().getDbManager();
            bean = manager.selector(ScheduleBean.class).where("SenderAccount", "=", sender).orderBy("sendTime", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static List<ScheduleBean> findAll() {
        try {
            DbManager manager = DatabaseManager.getInstance().getDbManager();
            return manager.selector(ScheduleBean.class).orderBy("sendTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static boolean saveTodo(ScheduleBean todo) {
        if (todo != null) {
            DbManager manager = DatabaseManager.getInstance().getDbManager();
            try {
                todo.preSave();

                ScheduleBean tempBean = manager
                        .selector(ScheduleBean.class).where("SenderAccount", "=", todo.getSenderAccount()).findFirst();
                if (tempBean != null && tempBean.equals(todo)) { //todo 没有变化
                    return false;
                }
                manager.saveOrUpdate(todo);
                EventBus.getDefault().post("saveOrUpdate", "onScheduleChange");
                refreshBadge();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean showCalendarNotice(ScheduleBean todo) {
        if (todo != null) {
            CalendarNotifier.getInstance().showCalendarNotice(ImConfig.getAppContext(), todo);
        }
        return false;
    }

    /**
     * 根据SenderAccount删除信息
     *
     * @param senderAccount (系统标识)
     */
    public static void deleteBySender(String senderAccount) {
        // Only when a row with this SenderAccount exists is it deleted, using senderAccount as the
        // primary key value. The event and refreshBadge follow only in that case.
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            ScheduleBean tempBean = manager.selector(ScheduleBean.class).where("SenderAccount", "=", senderAccount).findFirst();
            if (tempBean != null) {
                manager.deleteById(ScheduleBean.class, senderAccount);
                EventBus.getDefault().post("Delete", "onScheduleChange");
                refreshBadge();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    static void refreshBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<ScheduleBean> todoList = null;
        try {
            todoList = manager.selector(ScheduleBean.class).orderBy("sendTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (todoList == null || todoList.isEmpty()) {
            SessionDao.removeSession("todoMessage");
        } else {
            int unreadCount = 0;
            for (ScheduleBean item1 : todoList) {
                unreadCount += item1.getUnreadCount();
            }
            ScheduleBean todo = todoList.get(0);
            notifyBadge(todo, unreadCount, todoList.size());
        }
    }

    /**
     * Same sum as refreshBadge, with no side effects. Returns 0 when the table is empty or the
     * query fails.
     */
    public static int getTotalUnread() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<ScheduleBean> todoList = null;
        try {
            todoList = manager.selector(ScheduleBean.class).orderBy("sendTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        int unreadCount = 0;
        if (todoList == null || todoList.isEmpty()) {

        } else {
            for (ScheduleBean item1 : todoList) {
                unreadCount += item1.getUnreadCount();
            }
        }
        return unreadCount;
    }

    private static void notifyBadge(ScheduleBean todo, int unreadCount,
                                    int size) {
    }

}
