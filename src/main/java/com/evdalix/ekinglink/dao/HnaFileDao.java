package com.evdalix.ekinglink.dao;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.api.FunctionMenuLoader;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.lightapp.javabean.HnaFileMoudleItemBean;
import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.javabean.OrganInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class HnaFileDao {


    /**
     * Replaces every stored file of the list's type with the given list. The type is read from the
     * first element only, so the list is expected to hold a single type. A null or empty list
     * leaves the table untouched.
     */
    public synchronized static void saveFiles(List<FileInfo> files) {
        if (files == null || files.size() <= 0) return;
        String type = files.get(0).type;
        // needNotify is false, so the old rows vanish without clearing the to-do entry; for type
        // "all" the summary is rebuilt after the save instead.
        deleteByType(type, false);
        for (int i = 0; i < files.size(); i++) {
            try {
                // The list position becomes fileIndex, which getFilesByType sorts ascending, so
                // reads return files in the order given here.
                files.get(i).setFileIndex(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            db.saveOrUpdate(files);
            if ("all".equals(type)) {
                updateSummary();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the file by type and PaperId and writes isRead as "true" only when it is not
     * already marked, so repeated calls cause no extra update. A missing file or any exception is
     * ignored after printing.
     */
    public static void markAsRead(String fileID, String type) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            FileInfo file = db.selector(FileInfo.class).where("type", "=", type)
                    .and("PaperId", "=", fileID)
                    .findFirst();
            if (file != null) {
                if (!isMarkedRead(file.getIsRead())) {
                    //标记为已读
                    file.setIsRead("true");
                    db.update(file);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A null or empty value counts as unread; the comparison ignores case, so "TRUE" also counts
     * as read.
     */
    private static boolean isMarkedRead(String isRead) {
        return !TextUtils.isEmpty(isRead) && isRead.equalsIgnoreCase("true");
    }

    public static List<FileInfo> getFilesByType(String type) {
        List<FileInfo> result = new ArrayList<>();
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // In xUtils the second orderBy argument means descending, so false gives ascending
            // fileIndex. On a database error, the empty list created above is returned.
            result = db.selector(FileInfo.class).where("type", "=", type).orderBy("fileIndex", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Public deletion path; unlike the delete inside saveFiles, it also removes the file to-do
     * entry.
     */
    public static void clearByType(String type) {
        deleteByType(type, true);

    }

    /**
     * Deletes only the rows fetched for this type, so other types stay. When nothing is stored for
     * the type, neither the delete nor the summary removal happens.
     */
    private static void deleteByType(String type, boolean needNotify) {
        List<FileInfo> fileInfos = getFilesByType(type);
        if (fileInfos != null && fileInfos.size() > 0) {

            DbManager db = DatabaseManager.getInstance().getDbManager();
            try {
                db.delete(fileInfos);
                if (needNotify) {
                    clearSummary();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing when the feature is disabled in the function menu. If "all" files exist, the
     * first one by fileIndex becomes the to-do entry, tagged with the module item id and carrying
     * the unread count from HnaFileMoudleItemBean. If none exist, the entry for that id is
     * deleted.
     */
    public static void updateSummary() {
        if (!FunctionMenuLoader.isHnaFileEnabled()) {
            return;
        }
        List<FileInfo> fileInfos = getFilesByType("all");
        if (fileInfos != null && !fileInfos.isEmpty()) {
            int unreadCount = HnaFileMoudleItemBean
                    .getInstance(MainApplication.getInstance())
                    .getCount(MainApplication.getInstance());
            ScheduleBean scheduleBean = fileInfos.get(0).toScheduleBean(HnaFileMoudleItemBean
                    .getInstance(MainApplication.getInstance())
                    .getItemBean().getId());
            scheduleBean.setUnreadCount(unreadCount);
            TodoMessageDao.saveTodo(scheduleBean);
        } else {
            TodoMessageDao.deleteBySender(HnaFileMoudleItemBean
                    .getInstance(MainApplication.getInstance())
                    .getItemBean().getId());
        }
    }

    /**
     * 删除文件传阅的待办提醒
     */
    public static void clearSummary() {
        TodoMessageDao.deleteBySender(HnaFileMoudleItemBean
                .getInstance(MainApplication.getInstance())
                .getItemBean().getId());
    }

    /**
     * Same replace pattern as saveFiles: all stored orgs are deleted, and each new one gets its
     * list position as orgIndex, so getOrgs later returns them in that order.
     */
    public synchronized static void saveOrgs(List<FileOrgInfo> vs) {
        if (vs == null || vs.size() <= 0) return;
        clearOrgs();
        for (int i = 0; i < vs.size(); i++) {
            vs.get(i)
                    .setOrgIndex(i);
        }

        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            db.saveOrUpdate(vs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<FileOrgInfo> getOrgs() {
        List<FileOrgInfo> result = new ArrayList<>();
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            // Any exception, including one raised by addAll, is caught, so callers get a possibly
            // empty list rather than an error.
            result.addAll(db.selector(FileOrgInfo.class).orderBy("orgIndex", false).findAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void clearOrgs() {
        List<FileOrgInfo> orgs = getOrgs();
        if (orgs != null && !orgs.isEmpty()) {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            try {
                db.delete(orgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 保存各分组下的标签，替换原有标签
    public static void saveTags(List<OrganGroup> groups) {
        // Flattens the organs of every group into one list in group order. groups must be
        // non-null; groups whose organs are null or empty add nothing.
        List<OrganInfo> tags = new ArrayList<>();
        int i;
        for (i = 0; i < groups.size(); i++) {
            OrganGroup t = groups.get(i);
            if (t.organs != null && t.organs.size() > 0) {
                tags.addAll(t.organs);
            }
        }

        // When no group has any organ, the stored tags are kept as they are instead of being
        // wiped.
        if (!tags.isEmpty()) {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            try {
                // All OrganInfo rows are dropped before inserting. orgIndex is the position in the
                // flattened list, so each group's organs stay contiguous for getTagGroups.
                db.delete(OrganInfo.class);
                for (i = 0; i < tags.size(); i++) {
                    tags.get(i).setOrgIndex(i);
                }
                db.saveOrUpdate(tags);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveOrg(OrganInfo org) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            db.saveOrUpdate(org);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose organName matches, or null when none matches or the query fails.
     */
    public static OrganInfo findOrgByName(String orgName) {
        OrganInfo organInfo = null;
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            organInfo = db.selector(OrganInfo.class).where("organName", "=", orgName).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return organInfo;
    }

    /**
     * Rebuilds groups by walking rows in orgIndex order and starting a new group whenever tagID
     * differs from the current group's id. For example, tag IDs A, A, B, A give three groups:
     * A(2), B(1), A(1). Every rebuilt group starts unselected and takes its id and name from its
     * first row.
     */
    public static List<OrganGroup> getTagGroups() {
        List<OrganGroup> organGroups = new ArrayList<>();
        DbManager db = DatabaseManager.getInstance().getDbManager();
        try {
            List<OrganInfo> organInfos = db.selector(OrganInfo.class).orderBy("orgIndex", false).findAll();
            OrganGroup organGroup = null;
            for (int i = 0; i < organInfos.size(); i++) {

                OrganInfo organInfo = organInfos.get(i);
                if (organGroup == null) {
                    organGroup = new OrganGroup();
                    organGroup.organs = new ArrayList<>();
                    organGroup.id = organInfo.getTagID();
                    organGroup.name = organInfo.getTagName();
                    organGroup.selected = false;
                    organGroup.organs.add(organInfo);
                    organGroups.add(organGroup);
                } else {
                    if (organInfo.getTagID().equals(organGroup.id))
                        organGroup.organs.add(organInfo);
                    else {
                        organGroup = new OrganGroup();
                        organGroup.organs = new ArrayList<>();
                        organGroups.add(organGroup);
                        organGroup.id = organInfo.getTagID();
                        organGroup.name = organInfo.getTagName();
                        organGroup.selected = false;
                        organGroup.organs.add(organInfo);
                    }
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return organGroups;
    }
}
