/*
 * Keeps stored group avatar data in step with group changes. updateGroupHead saves the group's
 * head info through the shared database and posts the group id under the onGroupHeadChange tag.
 * deleteGroup removes the stored head record and the avatar file. Exceptions in both methods are
 * printed and swallowed.
 */
package com.im.dao;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.javabean.GroupBean;
import com.im.cache.ImFileManager;
import com.evtavia.javabean.GroupHeadInfo;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;

/**
 * 群头像管理
 */
public class GroupAvatar {

    public static void updateGroupHead(GroupBean groupBean) {
        try {
            if (groupBean != null) {
                DatabaseManager.getInstance().getDbManager().saveOrUpdate(groupBean.toGroupInfo());
                EventBus.getDefault().post(groupBean.getGroupId(), "onGroupHeadChange");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteGroup(String groupId) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Only the first record for this group id is deleted. The avatar file is removed even
            // when no record exists.
            GroupHeadInfo headerInfo = db.selector(GroupHeadInfo.class).where("groupid", "=", groupId).findFirst();
            if (headerInfo != null) {
                db.delete(headerInfo);
            }

            // 群组删除时,同时删除群头像文件
            FileUtil2.deleteFile(getGroupAvatarPath(groupId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group id 42 gives the avatar directory followed by /group_42.png. deleteGroup deletes the
     * file at this same path.
     */
    public static String getGroupAvatarPath(String groupId) {
        return ImFileManager.getInstance().getAvatarDir() + "/group_" + groupId + ".png";
    }

}
