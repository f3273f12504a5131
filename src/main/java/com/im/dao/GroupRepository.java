/*
 * Reads and writes the im_group table through the shared xUtils DbManager, using only static
 * methods. Rows are split by the isDiscuss flag into normal groups and discussion groups, and
 * matched by groupId. A save skips the write when the stored row already equals the given group;
 * otherwise it posts GroupInsert or GroupUpdate on the default EventBus and passes the group name
 * to MessageDao2. Deletes also clear the group's messages through MessageDao and its members
 * through GroupMemberRepository, then post GroupDelete with the group id. compareNewestFirst gives
 * a total order for sorting groups by creation time.
 */
package com.im.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evtavia.javabean.ChatGroup;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class GroupRepository {

    /**
     * Newest first by the creation time parsed as a long, e.g. 200 before 100. Groups whose time
     * parses come before those whose time does not, and those are ordered by group id, descending,
     * so the order holds for every pair.
     */
    public static int compareNewestFirst(ChatGroup a, ChatGroup b) {
        // A null or non-numeric dataCreate becomes null here, because Long.parseLong throws
        // NumberFormatException for both.
        Long timeA = parseCreateTime(a.getDataCreate());
        Long timeB = parseCreateTime(b.getDataCreate());
        if (timeA != null && timeB != null) {
            // The arguments are swapped so larger times sort first. With timeA 100 and timeB 200,
            // Long.compare(200, 100) returns 1, which places b before a.
            return Long.compare(timeB, timeA);
        }
        if (timeA == null && timeB == null) {
            // Sorts by the groupId string in descending order, so g2 comes before g1. Both group
            // ids must be non-null.
            return b.getGroupId().compareTo(a.getGroupId());
        }
        // Here exactly one time parsed, and that group sorts first. The result is -1 when a has
        // the time and 1 when b has it.
        return timeA != null ? -1 : 1;
    }

    private static Long parseCreateTime(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static List<String> searchGroupIds(String searchStr) {
        try {
            // Single quotes are doubled so the search text stays inside the single-quoted LIKE literal.
            // For example, O'Neil becomes O''Neil. Any % or _ typed by the user still acts as a
            // LIKE wildcard.
            searchStr = searchStr.replace("'", "''");//单引号需要转义
            // Matches group names containing the text. SQLite's LIKE ignores ASCII case by
            // default, so team also finds Sales Team.
            String sql = "select groupId from im_group where name like '%" + searchStr + "%'";
            // A null cursor leads to the null return below, and a query with no matches gives an
            // empty list.
            Cursor cursor = DatabaseManager.getInstance().getDbManager().execQuery(sql);
            List<String> groupIdList = null;
            if (cursor != null) {
                groupIdList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    groupIdList.add(cursor.getString(cursor.getColumnIndex("groupId")));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return groupIdList;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return null;
    }

    public static List<ChatGroup> getNormalGroups() {
        try {
            // The isDiscuss false rows are the normal groups. Both a null result from findAll and
            // a DbException end in a null return.
            List<ChatGroup> chatGroups = DatabaseManager.getInstance().getDbManager()
                    .selector(ChatGroup.class)
                    .where("isDiscuss", "=", false)
                    .findAll();
            if (chatGroups != null) {
                return chatGroups;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return null;
    }

    public static List<ChatGroup> getDiscussGroups() {
        try {
            // The isDiscuss true rows are the discussion groups. Null is returned on the same
            // conditions as in getNormalGroups.
            List<ChatGroup> chatGroups = DatabaseManager.getInstance().getDbManager()
                    .selector(ChatGroup.class)
                    .where("isDiscuss", "=", true)
                    .findAll();
            if (chatGroups != null) {
                return chatGroups;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取群组/讨论组
     */
    public static ChatGroup getGroup(String groupId) {
        ChatGroup chatGroup = null;
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Returns the first row with that groupId, whether it is a normal or a discussion
            // group. The result is null when there is no such row or the query throws.
            chatGroup = db.selector(ChatGroup.class)
                    .where("groupId", "=", groupId)
                    .findFirst();
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return chatGroup;
    }

    /**
     * 本地数据库持久化群信息
     */
    public static void saveGroup(ChatGroup chatGroup) {
        // Always posts an event when the group changed.
        saveGroup(chatGroup, true);
    }

    /**
     * 本地数据库更新群信息
     */
    public static void updateGroup(ChatGroup chatGroup) {
        // Same call as saveGroup(chatGroup). saveOrUpdate handles both insert and update, and the
        // event tag depends on whether a row existed, not on which method was called.
        saveGroup(chatGroup, true);
    }

    /**
     * 本地数据库持久化群信息
     */
    public synchronized static void saveGroup(ChatGroup chatGroup, boolean notify) {
        // The method is synchronized on the class, so two concurrent saves cannot interleave their
        // read, compare and write. This keeps the choice between GroupInsert and GroupUpdate
        // matched to the row that was actually found.
        try {
            if (chatGroup != null) {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                ChatGroup dbRecord = db.selector(ChatGroup.class)
                        .where("groupId", "=", chatGroup.getGroupId())
                        .findFirst();
                // An unchanged group returns early, with no write, no event and no group-name
                // update in MessageDao2.
                if (dbRecord!=null && chatGroup.equals(dbRecord))
                    return;
                db.saveOrUpdate(chatGroup);
                if (notify) {
                    // A null dbRecord means this call inserted the row, so the tag is GroupInsert;
                    // otherwise it is GroupUpdate. Both events carry only the group id string.
                    if (dbRecord == null) {
                        EventBus.getDefault().post(chatGroup.getGroupId(), "GroupInsert");
                    } else {
                        EventBus.getDefault().post(chatGroup.getGroupId(), "GroupUpdate");
                    }
                }
                // Runs after every save that changed the row, whether or not notify is set.
                MessageDao2.updateGroupName(chatGroup.getGroupId(), chatGroup.getName());
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //删除群组，同时清理群关联的聊天记录和群成员
    public static void deleteGroup(ChatGroup group) {
        try {
            if (group != null) {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                // The stored row is fetched before the cleanup calls, so it can still be deleted
                // and its id posted afterwards.
                ChatGroup dbRecord = db.selector(ChatGroup.class)
                        .where("groupId", "=", group.getGroupId())
                        .findFirst();
                //群消息
                MessageDao.deleteGroupMessages(group.getGroupId());
                //清理群成员
                GroupMemberRepository.deleteMembersOfGroup(group.getGroupId());
                //群记录可能已不存在
                if (dbRecord != null) {
                    // Messages and members are cleared whether or not the row exists, but
                    // GroupDelete is posted only when a row was deleted.
                    db.delete(dbRecord);
                    EventBus.getDefault().post(dbRecord.getGroupId(), "GroupDelete");
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //根据groupId删除群
    public static void deleteGroupById(String groupId) {
        try {
            // A null or empty id returns before any database work, including the message and
            // member cleanup.
            if (TextUtils.isEmpty(groupId)) return;
            DbManager db = DatabaseManager.getInstance().getDbManager();
            ChatGroup dbRecord = db.selector(ChatGroup.class)
                    .where("groupId", "=", groupId)
                    .findFirst();
            //群消息
            MessageDao.deleteGroupMessages(groupId);
            //清理群成员
            GroupMemberRepository.deleteMembersOfGroup(groupId);
            //群记录可能已不存在
            if (dbRecord != null) {
                db.delete(dbRecord);
                EventBus.getDefault().post(dbRecord.getGroupId(), "GroupDelete");
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //清空群组
    public static void deleteNormalGroups() {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Each normal group's row is deleted first, then its messages and members, and then
            // GroupDelete is posted for that group.
            List<ChatGroup> chatGroups = db.selector(ChatGroup.class)
                    .where("isDiscuss", "=", false)
                    .findAll();
            if (chatGroups != null && !chatGroups.isEmpty()) {
                for (ChatGroup group : chatGroups) {
                    db.delete(group);
                    //群消息
                    MessageDao.deleteGroupMessages(group.getGroupId());
                    //清理群成员
                    GroupMemberRepository.deleteMembersOfGroup(group.getGroupId());
                    // One GroupDelete is posted per group. By this point deleteMembersOfGroup has
                    // already posted a GroupMemberDelete for each of that group's members.
                    EventBus.getDefault().post(group.getGroupId(), "GroupDelete");
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //清空讨论组
    public static void deleteDiscussGroups() {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Same flow as deleteNormalGroups, applied to the rows with isDiscuss true.
            List<ChatGroup> chatGroups = db.selector(ChatGroup.class)
                    .where("isDiscuss", "=", true)
                    .findAll();
            if (chatGroups != null && !chatGroups.isEmpty()) {
                for (ChatGroup group : chatGroups) {
                    db.delete(group);
                    //群消息
                    MessageDao.deleteGroupMessages(group.getGroupId());
                    //清理群成员
                    GroupMemberRepository.deleteMembersOfGroup(group.getGroupId());
                    EventBus.getDefault().post(group.getGroupId(), "GroupDelete");
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }
}
