/*
 * Stores file-message records in the app database and announces each change on the default
 * EventBus. Each announcement posts the record's msgId under a tag of RecordInsert, RecordUpdate
 * or RecordDelete. Every method first reads the current row by msgId, or every row of a group. It
 * writes and posts only when that row is found or its state differs. Database errors are printed
 * and swallowed, so callers get no failure signal. Only saveFileRecord runs under the class lock;
 * the other methods read and write without it.
 */
package com.im.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evtavia.javabean.FileMessageRecord;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 文件消息记录的存储
 */
public class MessageDao2 {

    /*************************************************
     * 保存记录
     ************************************************/

    public static void saveFileRecord(FileMessageRecord fileMessage) {
        // Passes true, so any write made by saveOrNotify is followed by an insert or update event.
        saveOrNotify(fileMessage, true);
    }

    public static void updateLocalUrl(String msgId, String localUrl) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            // Only the first row with this msgId is touched; when no row exists the call does
            // nothing.
            FileMessageRecord oldData = dbManager.selector(FileMessageRecord.class)
                    .where("msgId", "=", msgId).findFirst();
            if (oldData != null) {
                // Writes only when the path differs. For example, stored "/a.pdf" and new "/a.pdf"
                // means no save and no RecordUpdate. A null localUrl throws here and is caught
                // below.
                if (!localUrl.equals(oldData.getLocalUrl())) {
                    oldData.setLocalUrl(localUrl);
                    dbManager.saveOrUpdate(oldData);
                    EventBus.getDefault().post(oldData.getMsgId(), "RecordUpdate");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void updateGroupName(String groupId, String groupName) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            // Every row of the group is rewritten and posted, one RecordUpdate per row, even when
            // the name is already the same. A group with no rows does nothing.
            List<FileMessageRecord> oldDataList = dbManager.selector(FileMessageRecord.class)
                    .where("groupId", "=", groupId).findAll();
            if (oldDataList != null && oldDataList.size() > 0) {
                for (FileMessageRecord oldData : oldDataList) {
                    oldData.setGroupName(groupName);
                    dbManager.saveOrUpdate(oldData);
                    EventBus.getDefault().post(oldData.getMsgId(), "RecordUpdate");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void markDownloaded(String msgId) {
        try {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            FileMessageRecord oldData = dbManager.selector(FileMessageRecord.class)
                    .where("msgId", "=", msgId).findFirst();
            if (oldData != null) {
                // Rows already marked downloaded are left alone, so repeat calls post nothing. The
                // first call posts the msgId under RecordInsert.
                if (!oldData.isDownload()) {
                    oldData.setDownload(true);
                    dbManager.saveOrUpdate(oldData);
                    EventBus.getDefault().post(oldData.getMsgId(), "RecordInsert");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holding the class lock, one save's lookup and write finish before another save's lookup
     * begins. So two saves of the same new msgId yield one RecordInsert, then at most a
     * RecordUpdate.
     */
    private static synchronized void saveOrNotify(FileMessageRecord fileMessage, boolean shouldNotify) {
        // A null record is ignored without touching the database.
        if (fileMessage != null) {
            try {
                DbManager dbManager = DatabaseManager.getInstance().getDbManager();
                FileMessageRecord oldData = dbManager.selector(FileMessageRecord.class)
                        .where("msgId", "=", fileMessage.getMsgId()).findFirst();
                //没变化不保存
                if (oldData != null) {//有缓存
                    // Whether anything is written depends on FileMessageRecord.equals; an equal
                    // record is neither saved nor announced. A differing one is saved as passed
                    // in, not merged with the stored row.
                    if (!fileMessage.equals(oldData)) {
                        dbManager.saveOrUpdate(fileMessage);
                        if (shouldNotify) {
                            EventBus.getDefault().post(fileMessage.getMsgId(), "RecordUpdate");
                        }
                    }
                } else {//无缓存
                    dbManager.saveOrUpdate(fileMessage);
                    if (shouldNotify) {
                        EventBus.getDefault().post(fileMessage.getMsgId(), "RecordInsert");
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
                e.printStackTrace();
            }

        }
    }

    public static void deleteFileRecord(String msgId) {
        // Null or empty ids are skipped without touching the database.
        if (!TextUtils.isEmpty(msgId)) {
            try {
                DbManager dbManager = DatabaseManager.getInstance().getDbManager();
                FileMessageRecord oldData = dbManager.selector(FileMessageRecord.class)
                        .where("msgId", "=", msgId).findFirst();
                if (oldData != null) {
                    // The row is deleted only when toChatFileAddInfo() returns a non-empty value;
                    // otherwise it stays and no event is posted.
                    if(!oldData.toChatFileAddInfo().isEmpty()) {
                        dbManager.delete(oldData);
                        EventBus.getDefault().post(oldData.getMsgId(), "RecordDelete");
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
                e.printStackTrace();
            }
        }
    }

    public static void cleanMissingFile(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            try {
                DbManager dbManager = DatabaseManager.getInstance().getDbManager();
                FileMessageRecord oldData = dbManager.selector(FileMessageRecord.class)
                        .where("msgId", "=", msgId).findFirst();
                if (oldData != null) {
                    // When MessageDao has no message for this id, the record is removed outright.
                    // When the message still exists but the record is marked downloaded, only the
                    // flag is cleared. Both cases post RecordDelete; a record not marked
                    // downloaded is left unchanged with no event.
                    if (MessageDao.getMessageById(msgId) == null) {
                        dbManager.delete(oldData);
                        EventBus.getDefault().post(oldData.getMsgId(), "RecordDelete");
                    } else if (oldData.isDownload()) {
                        oldData.setDownload(false);
                        dbManager.saveOrUpdate(oldData);
                        EventBus.getDefault().post(oldData.getMsgId(), "RecordDelete");
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
                e.printStackTrace();
            }
        }
    }

}
