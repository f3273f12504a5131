package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.javabean.CalendarSchedule;
import com.evdalix.ekinglink.javabean.InspectBean;
import com.evdalix.ekinglink.javabean.MeetingBean;
import com.evdalix.ekinglink.javabean.NoteDocBean;
import com.evdalix.ekinglink.javabean.ReportDoc;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.javabean.SecretBoxBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ScheduleDao {

    /**
     * Returns cached calendar rows sorted by StartTime descending, since the true flag asks for
     * descending order. A failed query gives an empty list.
     */
    public static List<CalendarSchedule> getCalendarSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            return manager.selector(CalendarSchedule.class).orderBy("StartTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<CalendarSchedule>();
        }
    }

    /**
     * When calendarList is non-null and matches the cache, nothing is written, no event is posted
     * and the badge is left alone. Otherwise the table is cleared first, so rows absent from the
     * new list disappear. A null or empty list leaves the table empty and posts delete under
     * onCalendarSchedule; a non-empty list is written and posts saveOrUpdate. The badge refresh
     * runs on both of these paths.
     */
    public static void saveCalendarSchedules(List<CalendarSchedule> calendarList) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (calendarList != null) {
            try {
                List<CalendarSchedule> cacheList = manager.selector(CalendarSchedule.class).orderBy("StartTime", true).findAll();
                // A failed cache read is printed and falls through to the rewrite below.
                if (isSameList(cacheList, calendarList)) return;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        try {
            manager.delete(CalendarSchedule.class);
        } catch (Exception e) {
        }
        if (calendarList != null && !calendarList.isEmpty()) {
            try {
                manager.saveOrUpdate(calendarList);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post("saveOrUpdate", "onCalendarSchedule");
        } else {
            EventBus.getDefault().post("delete", "onCalendarSchedule");
        }
        refreshCalendarBadge();
    }

    public static void clearCalendarSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            manager.delete(CalendarSchedule.class);
        } catch (Exception e) {
        }
        refreshCalendarBadge();
    }

    static void refreshCalendarBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<CalendarSchedule> todoList = null;
        try {
            todoList = manager.selector(CalendarSchedule.class).orderBy("StartTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (todoList != null && todoList.size() > 0) {
            int size = todoList.size();
            CalendarSchedule cs = todoList.get(0);
            ScheduleBean todo = cs.toScheduleBean();
            todo.setUnreadCount(size);
            TodoMessageDao.saveTodo(todo);
        } else {
            TodoMessageDao.deleteBySender("ChatCalendarUserData&1");
        }
    }

    /**
     * Same ordering and failure result as getCalendarSchedules, applied to meetings.
     */
    public static List<MeetingBean> getMeetingSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            return manager.selector(MeetingBean.class).orderBy("StartTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<MeetingBean>();
        }
    }


    public static void clearMeetingSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            manager.delete(MeetingBean.class);
        } catch (Exception e) {
        }
        refreshMeetingBadge();
    }

    /**
     * Follows the same compare, clear, write and notify steps as saveCalendarSchedules, using the
     * onMeetingSchedule tag and refreshMeetingBadge.
     */
    public static void saveMeetingSchedules(List<MeetingBean> meetingList) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (meetingList != null) {
            try {
                List<MeetingBean> cacheList = manager.selector(MeetingBean.class).orderBy("StartTime", true).findAll();
                if (isSameList(cacheList, meetingList)) return;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        try {
            manager.delete(MeetingBean.class);
        } catch (Exception e) {
        }
        if (meetingList != null && !meetingList.isEmpty()) {
            try {
                manager.saveOrUpdate(meetingList);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post("saveOrUpdate", "onMeetingSchedule");
        } else {
            EventBus.getDefault().post("delete", "onMeetingSchedule");
        }
        refreshMeetingBadge();
    }

    static void refreshMeetingBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<MeetingBean> todoList = null;
        try {
            todoList = manager.selector(MeetingBean.class).orderBy("StartTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (todoList != null && todoList.size() > 0) {
            int size = todoList.size();
            MeetingBean cs = todoList.get(0);
            ScheduleBean todo = cs.toScheduleBean();
            todo.setUnreadCount(size);
            TodoMessageDao.saveTodo(todo);
        } else {
            TodoMessageDao.deleteBySender("ChatCalendarUserData&4");
        }
    }

    /**
     * Sorted by sortIndex ascending and, within equal indexes, by TaskDateTime descending.
     * saveInspectSchedules sets sortIndex to each item's list position, so rows come back in the
     * order of the last save.
     */
    public static List<InspectBean> getInspectSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            return manager.selector(InspectBean.class).orderBy("sortIndex", false).orderBy("TaskDateTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<InspectBean>();
        }
    }

    /**
     * Unlike the calendar and meeting saves, the cache comparison happens only for a non-empty
     * list. A null or empty list always clears the table and posts delete under onInspectSchedule.
     */
    public static void saveInspectSchedules(List<InspectBean> scheduleList) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (scheduleList != null && !scheduleList.isEmpty()) {
            // Each item without an id gets one from taskType and taskID joined by &, so type 3 and
            // task 15 give 3&15. Every item's sortIndex becomes its position, with 0 for the
            // first. The caller's objects are changed in place, and this happens before the
            // comparison, so the compared items carry the same derived ids and indexes as rows
            // stored by an earlier save.
            for (int i = 0; i < scheduleList.size(); i++) {
                InspectBean ib = scheduleList.get(i);
                if (TextUtils.isEmpty(ib.getId())) {
                    ib.setId(ib.getTaskType() + "&" + ib.getTaskID());
                }
                ib.setSortIndex(i);
            }
            try {
                ///插入数据库前先判断是否数据一致，一致的话就不插入！！
                List<InspectBean> cacheList = manager.selector(InspectBean.class).orderBy("sortIndex", false).orderBy("TaskDateTime", true).findAll();
                if (isSameList(cacheList, scheduleList)) return;
            } catch (DbException e) {
                e.printStackTrace();
            }

            try {
                manager.delete(InspectBean.class);
            } catch (Exception e) {
            }

            try {
                manager.saveOrUpdate(scheduleList);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post("saveOrUpdate", "onInspectSchedule");
        } else {
            try {
                manager.delete(InspectBean.class);
            } catch (Exception e) {
            }
            EventBus.getDefault().post("delete", "onInspectSchedule");
        }
        refreshInspectBadge();
    }

    public static void clearInspectSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            manager.delete(InspectBean.class);
        } catch (Exception e) {
        }
        refreshInspectBadge();
    }

    static void refreshInspectBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<InspectBean> todoList = null;
        try {
            todoList = manager.selector(InspectBean.class).orderBy("sortIndex", false).orderBy("TaskDateTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        int size = 0;
        if (todoList != null && todoList.size() > 0) {
            size = todoList.size();
            InspectBean cs = todoList.get(0);
            ScheduleBean todo = cs.toScheduleBean();
            todo.setUnreadCount(size);
            TodoMessageDao.saveTodo(todo);
        } else {
            TodoMessageDao.deleteBySender("INSPECTACCOUNT");
        }

        LightAppHelper.updateUnreadCount(AppConfig.inspectModuleId, size);
    }

    /**
     * Ordered by sortIndex ascending, then reportTime descending. A failed query gives an empty
     * list.
     */
    public static List<ReportDoc> getReportDocSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            return manager.selector(ReportDoc.class).orderBy("sortIndex", false).orderBy("reportTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<ReportDoc>();
        }
    }

    /**
     * Same flow as saveInspectSchedules but without filling ids. sortIndex is set from list
     * position before the comparison, and a null or empty list clears the table and posts delete
     * under onReportDocSchedule.
     */
    public static void saveReportDocSchedules(List<ReportDoc> scheduleList) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (scheduleList != null && !scheduleList.isEmpty()) {
            for (int i = 0; i < scheduleList.size(); i++) {
                ReportDoc ib = scheduleList.get(i);
                ib.setSortIndex(i);
            }
            try {
                ///插入数据库前先判断是否数据一致，一致的话就不插入！！
                List<ReportDoc> cacheList = manager.selector(ReportDoc.class).orderBy("sortIndex", false).orderBy("reportTime", true).findAll();
                if (isSameList(cacheList, scheduleList)) return;
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                manager.delete(ReportDoc.class);
            } catch (Exception e) {
            }
            try {
                manager.saveOrUpdate(scheduleList);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post("saveOrUpdate", "onReportDocSchedule");
        } else {
            try {
                manager.delete(ReportDoc.class);
            } catch (Exception e) {
            }
            EventBus.getDefault().post("delete", "onReportDocSchedule");
        }
        refreshReportDocBadge();
    }

    public static void clearReportDocSchedules() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            manager.delete(ReportDoc.class);
        } catch (Exception e) {
        }
        refreshReportDocBadge();
    }

    /**
     * Same as refreshCalendarBadge, applied to report documents and using the first row in
     * sortIndex order. The empty case removes sender REPORTDOCACCOUNT.
     */
    static void refreshReportDocBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<ReportDoc> todoList = null;
        try {
            todoList = manager.selector(ReportDoc.class).orderBy("sortIndex", false).orderBy("reportTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (todoList != null && todoList.size() > 0) {
            int size = todoList.size();
            ReportDoc cs = todoList.get(0);
            ScheduleBean todo = cs.toScheduleBean();
            todo.setUnreadCount(size);
            TodoMessageDao.saveTodo(todo);
        } else {
            TodoMessageDao.deleteBySender("REPORTDOCACCOUNT");
        }
    }

    public static void notifyNoteDoc(NoteDocBean scheduleBean, int size) {
        if (scheduleBean != null) {
            ScheduleBean todo = scheduleBean.toScheduleBean();
            todo.setUnreadCount(size);
            TodoMessageDao.saveTodo(todo);
        } else {
            TodoMessageDao.deleteBySender("NOTEDOCACCOUNT");
        }
    }

    public static void saveSecretBoxMessages(List<SecretBoxBean> scheduleList) {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        if (scheduleList != null && !scheduleList.isEmpty()) {
            try {
                ///插入数据库前先判断是否数据一致，一致的话就不插入！！
                List<SecretBoxBean> cacheList = manager.selector(SecretBoxBean.class).orderBy("MsgTime", true).findAll();
                if (isSameList(cacheList, scheduleList)) return;
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                manager.delete(SecretBoxBean.class);
            } catch (Exception e) {
            }

            try {
                manager.saveOrUpdate(scheduleList);
            } catch (DbException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post("saveOrUpdate", "onSecretBoxSchedule");
            refreshSecretBoxBadge();
        } else {
            try {
                List<SecretBoxBean> cacheList = manager.selector(SecretBoxBean.class).orderBy("MsgTime", true).findAll();
                if (cacheList != null && !cacheList.isEmpty()) {
                    try {
                        manager.delete(SecretBoxBean.class);
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post("delete", "onSecretBoxSchedule");
                }
                refreshSecretBoxBadge();
            } catch (Exception e) {
            }
        }
    }

    public static void clearSecretBoxMessages() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        try {
            manager.delete(SecretBoxBean.class);
        } catch (Exception e) {
        }
        refreshSecretBoxBadge();
    }

    /**
     * 根据SecretBoxBean来刷新中的信息
     */
    static void refreshSecretBoxBadge() {
        DbManager manager = DatabaseManager.getInstance().getDbManager();
        List<SecretBoxBean> secretBoxBeans = new ArrayList<>();
        try {
            secretBoxBeans = manager.selector(SecretBoxBean.class).orderBy("MsgTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        List<ScheduleBean> dbTodoList = new ArrayList<>();
        try {
            dbTodoList = manager.selector(ScheduleBean.class).where("SenderAccount", "like", "SECRETBOXACCOUNT%").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (secretBoxBeans != null && !secretBoxBeans.isEmpty()) {
            List<ScheduleBean> memTodoList = new ArrayList<>();  // 需要保存的数据

            //根据需求把secretBox转化成todo来存
            for (SecretBoxBean secret : secretBoxBeans) {
                ScheduleBean todo = secret.toScheduleBean();
                todo.setUnreadCount(secret.getUnReadNum());
                todo.setTodoContent(secret.getMsgContent());
                todo.setSendTime(secret.getMsgTime());
                todo.preSave();  // 转化为scheduleBean后，数据库保存前，需要先preSave
                memTodoList.add(todo);
            }

            if (dbTodoList == null) {
                dbTodoList = new ArrayList<>();
            }
            //比较todo数据库里的轻应用保险箱和待转化的数据是否一致，一致的话就忽略
            if (isSameList(memTodoList, dbTodoList)) {
                return;
            }

            try {
                manager.delete(dbTodoList);
                manager.saveOrUpdate(memTodoList);
                EventBus.getDefault().post("saveOrUpdate", "onScheduleChange");
                TodoMessageDao.refreshBadge();
            } catch (Exception e) {
            }
        } else {
            if (dbTodoList != null && dbTodoList.size() > 0) {
                try {
                    manager.delete(dbTodoList);
                    EventBus.getDefault().post("Delete", "onScheduleChange");
                    TodoMessageDao.refreshBadge(); // 更新角标
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Two nulls count as equal and one null as different. Otherwise the lists match when they have
     * the same size and s1 contains every element of s2 by equals, so order is ignored: [a, b] and
     * [b, a] match, while [a, b] and [a, c] do not.
     */
    public static boolean isSameList(List s1, List s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }

        if (s1.size() != s2.size()) {
            return false;
        }

        if (s1.containsAll(s2)) {
            return true;
        }

        return false;
    }

}
