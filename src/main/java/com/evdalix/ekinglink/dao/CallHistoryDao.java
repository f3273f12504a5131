package com.evdalix.ekinglink.dao;

import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.ScheduleBean;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class CallHistoryDao {
    public static CallHistoryBean findBySessionId(String sessionId) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            return  dbManager.selector(CallHistoryBean.class).where("SessionId", "=", sessionId).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<CallHistoryBean> findPage(int start, int count) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            return  dbManager.selector(CallHistoryBean.class).orderBy("CallStartTime",true).offset(start).limit(count).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void delete(CallHistoryBean callHistory) {
        try {
            if (callHistory.getRecordType() == 1) {
                EkMeetDao.deleteBySessionId(callHistory.getSessionId());
            }else {
                EkCallDao.deleteBySessionId(callHistory.getSessionId());
            }
            DatabaseManager.getInstance().getDbManager().delete(callHistory);
            EventBus.getDefault().post(callHistory, "CallHistoryDelete");

            //更新通话记录的todo
            if (TodoMessageDao.findLatestBySender("CALLHISTORYACCOUNT") !=null){
                updateUnreadBadge();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAllRead() {
        try {
            //全部设置为已读
            EkCallDao.markAllRead();
            EkMeetDao.markAllRead();
            //重置未读数量
            DatabaseManager.getInstance().getDbManager()
                    .update(CallHistoryBean.class,
                            WhereBuilder.b("UnReadCount", "<>", 0),
                            new KeyValue("UnReadCount", 0));

            //更新通话记录的todo
            if (TodoMessageDao.findLatestBySender("CALLHISTORYACCOUNT") !=null){
                updateUnreadBadge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void save(CallHistoryBean callHistory,boolean isMissCall) {
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            CallHistoryBean latest = dbManager.selector(CallHistoryBean.class).where("SessionId", "=", callHistory.getSessionId()).findFirst();
            boolean isInsert = true;

            if (latest != null) {
                isInsert = false;
            }
            //如果是未接通
            if (isMissCall) {
                callHistory.setMissCallCount(latest == null ? 1: latest.getMissCallCount() + 1);
                callHistory.setUnReadCount(latest == null? 1: latest.getUnReadCount() + 1);
            }else {
                callHistory.setMissCallCount(0);
                callHistory.setUnReadCount(latest == null ? 0 : latest.getUnReadCount());
            }



            dbManager.saveOrUpdate(callHistory);
            EventBus.getDefault().post(callHistory, isInsert ? "CallHistoryInsert"
                    : "CallHistoryUpdate");
            //更新通话记录的todo
            updateUnreadBadge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    private static void updateUnreadBadge(){
        try {

            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            CallHistoryBean message = dbManager.selector(CallHistoryBean.class).orderBy("CallStartTime",true).findFirst();
            if (message != null) {
                ScheduleBean scheduleBean = message.toScheduleBean();
                List<CallHistoryBean> unreadList = dbManager.selector(CallHistoryBean.class).where("UnReadCount",">",0).findAll();
                int unReadCount = 0;
                if (unreadList!=null){
                    for (CallHistoryBean item :unreadList) {
                        unReadCount += item.getUnReadCount();
                    }
                }
                scheduleBean.setUnreadCount(unReadCount);
                TodoMessageDao.saveTodo(scheduleBean);
            }else{
                TodoMessageDao.deleteBySender("CALLHISTORYACCOUNT");

            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
