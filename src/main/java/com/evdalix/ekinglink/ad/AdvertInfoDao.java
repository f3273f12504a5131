/*
 * Caches advert records in the local database that DbHelper provides, keyed by the id column, and
 * keeps no more than five after each save. Each method gets the shared DbManager and runs a query
 * or delete. On a DbException it prints the stack trace and returns null or simply returns instead
 * of throwing. save replaces any stored row with the same id, stamps the record with the current
 * time, then trims every row past the five newest by that time, deleting each trimmed row's image
 * file as well. findLatest reads the newest row by the same timestamp.
 */
package com.evdalix.ekinglink.ad;

import com.evdalix.ekinglink.webpage.AdvertInfo;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.dao.DbHelper;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class AdvertInfoDao {

    /**
     * 清空缓存数据
     */
    public static void clearAll() {
        try {
            // Removes every row of the advertinfo table; unlike the trimming in save, it does not
            // delete the image files.
            DbHelper.getInstance().getDb().delete(AdvertInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最新的一条广告缓存数据
     */
    public static AdvertInfo findLatest() {
        DbManager dbManager = DbHelper.getInstance().getDb();
        AdvertInfo data = null;
        try {
            // In xUtils, passing true to orderBy sorts descending, so findFirst gives the most
            // recently saved row, or null when the table is empty.
            data = dbManager.selector(AdvertInfo.class).orderBy("lastsavetime", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 通过ID查询
     */
    public static AdvertInfo findById(String id) {
        DbManager dbManager = DbHelper.getInstance().getDb();
        AdvertInfo data = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            data = dbManager.selector(AdvertInfo.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 通过ID 删除
     */
    public static AdvertInfo deleteById(String id) {
        DbManager dbManager = DbHelper.getInstance().getDb();
        AdvertInfo data = null;
        try {
            // The row is read first so it can be returned after it is deleted; null means no row
            // had that id or the lookup failed.
            data = dbManager.selector(AdvertInfo.class).where("id", "=", id).findFirst();

            if (data != null) {
                dbManager.delete(data);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 保存后只保留最新的5条缓存，其余的连同本地图片一起删除
     */
    public static void save(AdvertInfo advertInfo) {
        if (advertInfo != null) {
            // The timestamp is set before saving so this record sorts first in the trim query
            // below.
            advertInfo.setLastsavetime(System.currentTimeMillis());
            DbManager dbManager = DbHelper.getInstance().getDb();
            AdvertInfo load = null;
            try {
                load = dbManager.selector(AdvertInfo.class).where("id", "=", advertInfo.getID()).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Any stored row with the same id is removed before the new record is written.
            if (load != null) {
                try {
                    dbManager.delete(load);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            try {
                dbManager.saveOrUpdate(advertInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }

            List<AdvertInfo> all = null;
            try {
                all = dbManager.selector(AdvertInfo.class).orderBy("lastsavetime", true).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Rows come newest first, so indexes 5 and up are the oldest. For example, with seven
            // rows, indexes 5 and 6 lose their image files and rows, leaving five. A DbException
            // on one row is caught inside the loop, so the later rows are still processed.
            if (all != null && !all.isEmpty() && all.size() > 5) {
                try {
                    for (int i = 5; i < all.size(); i++) {
                        try {
                            // The path falls back to one derived from the id and image URL when
                            // LocalPath is empty.
                            FileUtil2.deleteFile(all.get(i).getLocalSaveImageFilePath());
                            dbManager.delete(all.get(i));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
