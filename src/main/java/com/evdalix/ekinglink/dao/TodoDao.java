package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.javabean.DocTodoItem;
import com.evdalix.ekinglink.javabean.FinanceBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TodoDao {
    /**
     * Defaults to true, so clearRecalled(false) still deletes recalled items unless
     * setForceDelete(false) was called.
     */
    private static boolean forceDelete = true;

    public static void setForceDelete(boolean forceDelete) {
        TodoDao.forceDelete = forceDelete;
    }

    public static List<DocTodoItem> getPendingItems() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // Pending items sort by sortIndex ascending (the remote order assigned in
            // replacePendingItems), then by speedName and sendTime descending.
            return db.selector(DocTodoItem.class)
                    .where("recallType", "=", 0)
                    .orderBy("sortIndex", false)
                    .orderBy("speedName", true)
                    .orderBy("sendTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<DocTodoItem> getRecalledItems() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            return db.selector(DocTodoItem.class)
                    .where("recallType", "=", 1)
                    .orderBy("sortIndex", false)
                    .orderBy("sendTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 保存公文至本地，本地不存在时返回true
     *
     * @param item
     */
    private static boolean saveItem(DocTodoItem item) {
        if (item != null) {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            try {
                // commonPartId is used as the primary key, so a null result means the item is new.
                // Either way the item is written; only the return value differs.
                DocTodoItem tmp = db.findById(DocTodoItem.class, item.getCommonPartId());
                if (tmp == null) {
                    db.saveOrUpdate(item);
                    return true;
                } else {
                    db.saveOrUpdate(item);  // 每次进行更新
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void clearRecalled(boolean deleteAll) {
        // Non-short-circuit OR of two booleans: deletion runs when either flag is set. The event
        // and summary update follow only if recalled rows existed.
        if (deleteAll | forceDelete) {
            try {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                List<DocTodoItem> items = db.selector(DocTodoItem.class)
                        .where("recallType", "=", 1).findAll();
                if (items != null && !items.isEmpty()) {
                    db.delete(items);
                    EventBus.getDefault().post("delete", "onDocTodoChange");
                    updateSummary();
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 清空待审清单，不通过通知来更新
     */
    private static void clearPending() {
        // Posts no onDocTodoChange event itself; its caller, replacePendingItems, posts one
        // afterwards.
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            List<DocTodoItem> items = db.selector(DocTodoItem.class)
                    .where("recallType", "=", 0).findAll();
            if (items != null && !items.isEmpty()) {
                db.delete(items);
                updateSummary();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static void deleteByCommonPartId(String commonPartId) {

        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();

            List<DocTodoItem> items = db.selector(DocTodoItem.class)
                    .where("commonPartId", "=", commonPartId).findAll();
            if (items != null && !items.isEmpty()) {
                db.delete(items);
                EventBus.getDefault().post("delete", "onDocTodoChange");
                updateSummary();

            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a pending item moves to recalled. A missing item, an item already recalled, or a
     * database error returns false with nothing changed.
     */
    public static boolean recallItem(String commonPartId) {

        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            DocTodoItem recalledItem = db.selector(DocTodoItem.class)
                    .where("commonPartId", "=", commonPartId)
                    .findFirst();


            // 收回时，只有从PENDING的变为RECALLED
            if (recalledItem != null
                    && recalledItem.getRecallType() == 0) {
                recalledItem.setRecallType(1);
                // saveItem finds the existing row, so this is an update; its false return value is
                // ignored here.
                TodoDao.saveItem(recalledItem);
                EventBus.getDefault().post("saveOrUpdate", "onDocTodoChange");
                updateSummary();
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param remoteItems
     * @return 是否有新保存的公文
     */
    public static boolean replacePendingItems(List<DocTodoItem> remoteItems) {

        // A null or empty remote list clears the pending rows and, through forceDelete, the
        // recalled rows. It then posts a delete event and reports that nothing new was saved.
        if (remoteItems == null || remoteItems.isEmpty()) {
            // 代办事件为空时，进行消除缓存清空及消息通知更新
            clearPending();
            clearRecalled(false);
            EventBus.getDefault().post("delete", "onDocTodoChange");
            return false;
        }
        boolean flag = false;
        // 比较数据是否有变化
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            List<DocTodoItem> dbItems = db.selector(DocTodoItem.class)
                    .where("recallType", "=", 0).findAll();
            if (dbItems != null && !dbItems.isEmpty()) {
                // Compares item by item with DocTodoItem.equals. Only when the sizes match and
                // every pair is equal does it return false early, skipping the writes, the event
                // and the summary refresh.
                if (remoteItems.size() == dbItems.size()) {
                    int i = 0;
                    for (; i < remoteItems.size(); i++) {
                        DocTodoItem t1 = remoteItems.get(i);
                        DocTodoItem t2 = dbItems.get(i);
                        if (!t1.equals(t2)) {
                            break;
                        }
                    }
                    // 数据无变化
                    if (i == remoteItems.size()) {
                        return false;
                    }
                }

                // 进行本地数据的删除
                dbItems.removeAll(remoteItems);   // 在本地的数据中删除掉不需要留存的数据
                if (dbItems != null && !dbItems.isEmpty()) {
                    db.delete(dbItems);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        // 进行批量更新
        for (int i = 0; i < remoteItems.size(); i++) {
            DocTodoItem item = remoteItems.get(i);
            // sortIndex records the remote position, which getPendingItems sorts by. flag becomes
            // true if any item was not stored before; for example, remote [a, b, c] with only a
            // stored locally gives true.
            item.setSortIndex(i);
            if (saveItem(item)) {
                flag = true;
            }
        }

        EventBus.getDefault().post("saveOrUpdate", "onDocTodoChange");
        updateSummary();
        return flag;
    }

    /**
     * 统计公文待办的未读数，并更新待办提醒
     */
    static void updateSummary() {
        // The candidates for the summary text are the first pending item in the pending sort order
        // and the newest finance item by submitDate.
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<DocTodoItem> beans = null;
        List<FinanceBean> docs = null;
        try {
            beans = db.selector(DocTodoItem.class)
                    .where("recallType", "=", 0)
                    .orderBy("sortIndex", false)
                    .orderBy("speedName", true)
                    .orderBy("sendTime", true).findAll();
            docs = db.selector(FinanceBean.class).
                    orderBy("submitDate", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (beans == null) {
            beans = new ArrayList<>();
        }
        if (docs == null) {
            docs = new ArrayList<>();
        }
        // Recalled rows are added only when pending plus finance is above zero. For example, 2
        // pending, 1 finance and 3 recalled give 6, but 0, 0 and 3 remove the entry and report 0.
        int todosCount = beans.size() + docs.size();
        DocTodoItem docTodoItem = null;
        FinanceBean financeBean = null;
        if (todosCount <= 0) {
            TodoMessageDao.deleteBySender("ddsystemmsg");
        } else {
            try {
                List<DocTodoItem> todos = db.selector(DocTodoItem.class)
                        .where("recallType", "=", 1)
                        .orderBy("sortIndex", false)
                        .orderBy("speedName", true)
                        .orderBy("sendTime", true).findAll();
                if (todos != null && !todos.isEmpty()) {
                    todosCount += todos.size();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (docs != null && !docs.isEmpty()) {
                financeBean = docs.get(0);
            }
            if (beans != null && !beans.isEmpty()) {
                docTodoItem = beans.get(0);
            }
            long docTime = 0;
            if (financeBean != null) {
                try {
                    // submitDate is parsed as yyyy-MM-dd HH:mm:ss. On a parse failure docTime
                    // stays 0, so the finance item loses to any pending item below.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = sdf.parse(financeBean.getSubmitDate());
                    docTime = d.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            long beanTime = 0;
            if (docTodoItem != null) {
                beanTime = docTodoItem.getSendTime();
            }

            ScheduleBean scheduleBean = new ScheduleBean();
            scheduleBean.setSenderAccount("ddsystemmsg");
            scheduleBean.setUnreadCount(todosCount);
            scheduleBean.setModuleID("");

            // The finance item wins when there is no pending item, or when its parsed time is
            // later than the pending item's sendTime. If docTodoItem is null, a count above zero
            // means docs was non-empty, so financeBean is set here.
            if (docTodoItem == null || (docTime != 0 && docTime > beanTime)) {
                scheduleBean.setLastItemID("" + financeBean.getDocumentId());
                scheduleBean.setSendTime(docTime);
                scheduleBean.setTodoContent(financeBean.getTitle());
            } else {
                scheduleBean.setLastItemID(docTodoItem.getCommonPartId());
                scheduleBean.setSendTime(docTodoItem.getSendTime());
                scheduleBean.setTodoContent(docTodoItem.getTitle());
            }
            TodoMessageDao.saveTodo(scheduleBean);
        }

        // Runs in both branches, so a zero count is also pushed.
        LightAppHelper.updateUnreadCount("", todosCount);
    }

    /**
     * Uses the same counting rule as updateSummary without touching the summary entry.
     */
    public static int countUnread() {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<DocTodoItem> beans = null;
        List<FinanceBean> docs = null;
        try {
            beans = db.selector(DocTodoItem.class)
                    .where("recallType", "=", 0)
                    .orderBy("sortIndex", false)
                    .orderBy("speedName", true)
                    .orderBy("sendTime", true).findAll();
            docs = db.selector(FinanceBean.class).orderBy("submitDate", true).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        if (beans == null) {
            beans = new ArrayList<>();
        }
        if (docs == null) {
            docs = new ArrayList<>();
        }

        int todosCount = beans.size() + docs.size();
        if (todosCount > 0) {
            try {
                List<DocTodoItem> todos = db.selector(DocTodoItem.class)
                        .where("recallType", "=", 1)
                        .orderBy("sortIndex", false)
                        .orderBy("speedName", true)
                        .orderBy("sendTime", true).findAll();
                if (todos != null && !todos.isEmpty()) {
                    todosCount += todos.size();
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return todosCount;
    }
}
