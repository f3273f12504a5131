/*
 * Deletes every stored download task and its files, reading the rows from the xUtils database
 * named download at version 1. A database error is printed and leaves the rows in place.
 */
package com.evdalix.ekinglink.lightapp.download;

import java.util.List;

import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 清除所有下载相关记录和文件，包含数据库和文件
 *
 */
public class DownloadCleaner {
    public static void clearAllDownloads() {
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);
        DbManager dbManager = x.getDb(config);
        try {
            List<DownloadTask2> tasks = dbManager.selector(DownloadTask2.class).findAll();
            if (tasks!=null){
                for(DownloadTask2 task:tasks){
                    // Each saved path is passed to deleteZipAndFolder while the rows still exist.
                    LightAppLauncher.deleteZipAndFolder(task.getFileSavePath());
                }
                // Rows are removed in one batch call after all files have been handled.
                dbManager.delete(tasks);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
