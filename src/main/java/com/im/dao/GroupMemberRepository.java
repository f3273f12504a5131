/*
 * Reads and writes the im_groupmembers table through the shared xUtils DbManager from
 * DatabaseManager, using only static methods and no state of their own. The three search methods
 * build raw SQL with a LIKE pattern and collect one column from a Cursor, while the other reads
 * use the xUtils selector builder. Writes match a member by the pair groupId and voipAccount.
 * After a change they post a GroupSubscriber.GroupMemberEvent on the default EventBus, tagged
 * GroupMemberUpdate or GroupMemberDelete, and tell GroupHeadLoader that the group's head changed.
 * DbException is caught and printed, so callers see null, an empty list or no change instead of an
 * exception.
 */
package com.im.dao;

import android.database.Cursor;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.im.cache.ImConfig;
import com.im.event.GroupSubscriber;
import com.evtavia.javabean.ChatGroupMember;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 表im_groupmembers的数据访问对象。
 *
 */
public class GroupMemberRepository {

    //搜索所有群的成员姓名
    public static List<String> searchGroupIdsByMemberName(String searchStr){
        try {
            // Single quotes are doubled for the SQL literal. % and _ remain wildcards.
            searchStr = searchStr.replace("'", "''");//单引号需要转义
            // A search text such as Li matches every displayName containing Li. DISTINCT keeps
            // each group id once, even when several members of that group match.
            String sql = "select DISTINCT groupId from im_groupmembers " +
                    "where displayName like '%" + searchStr + "%'";
            // execQuery returns a raw Cursor. A null cursor falls through to the null return at
            // the end, while a query with no matching rows gives an empty list.
            Cursor cursor = DatabaseManager.getInstance().getDbManager().execQuery(sql);
            List<String> groupIdList = null;
            if(cursor!=null){
                groupIdList = new ArrayList<>();
                while(cursor.moveToNext()){
                    groupIdList.add(cursor.getString(cursor.getColumnIndex("groupId")));
                }
                if(cursor!=null){
                    cursor.close();
                }
                return groupIdList;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        // Reached when the cursor is null or the query throws DbException, so callers must handle
        // null as well as an empty list.
        return null;
    }

    //搜索所有正常群的成员姓名
    public static List<String> searchNormalGroupIdsByMemberName(String searchStr){
        try {
            searchStr = searchStr.replace("'", "''");//单引号需要转义
            // The where clause joins the two tables. A group id is returned only when im_group
            // holds that group with isDiscuss 0 and at least one of its member rows has a
            // displayName containing the text. DISTINCT collapses several matching members of one
            // group into one id.
            String sql = "select DISTINCT im_group.groupId from im_group,im_groupmembers" +//多张表
                    " where " +//条件
                    "im_group.groupId = " + //关联表条件
                    "im_groupmembers.groupId" + //关联表条件
                    " and " +
                    "im_group.isDiscuss = 0" + //本表表条件，非讨论组
                    " and " +
                    "im_groupmembers.displayName like '%" + searchStr + "%'";//从表条件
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

    //搜索指定群的成员姓名
    public static List<String> searchMemberNames(String searchStr, String groupId){
        try {
            searchStr = searchStr.replace("'", "''");//单引号需要转义
            // Restricts the search to one group and returns display names rather than ids. There
            // is no DISTINCT, so two members with the same name give two entries. The group id has
            // its single quotes doubled the same way as the search text.
            String sql = "select displayName from im_groupmembers " +
                    "where displayName like '%" + searchStr + "%'" +
                    " and groupId = '" + (groupId == null ? null : groupId.replace("'", "''")) + "'";
            Cursor cursor = DatabaseManager.getInstance().getDbManager().execQuery(sql);
            List<String> smNameList = null;
            if(cursor!=null){
                smNameList = new ArrayList<>();
                while(cursor.moveToNext()){
                    smNameList.add(cursor.getString(cursor.getColumnIndex("displayName")));
                }
                if(cursor!=null){
                    cursor.close();
                }
                return smNameList;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取群成员列表
     */
    public static List<ChatGroupMember> getMembers(String groupId) {
        // Stays null if the query throws DbException, otherwise it holds whatever findAll
        // returned.
        List<ChatGroupMember> members = null;
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // orderBy with a single column sorts ascending, so lower role values come first.
            members = db.selector(ChatGroupMember.class)
                    .where("groupId", "=", groupId)
                    .orderBy("role")//按角色排序
                    .findAll();
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return members;
    }

    /**
     * 获取群成员列表
     */
    public static List<ChatGroupMember> getMembersByRole(String groupId, int role) {
        List<ChatGroupMember> members = null;
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Both conditions must hold, so every returned row has the requested role value.
            members = db.selector(ChatGroupMember.class)
                    .where("groupId", "=", groupId)
                    .and("role", "=", role)
                    .orderBy("role")//按角色排序
                    .findAll();
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return members;
    }

    /**
     * 分页获取群成员列表
     */
    public static List<ChatGroupMember> getMembersPage(String groupId, int skip, int take) {
        List<ChatGroupMember> members = null;
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // offset and limit page through the group, so skip 20 and take 10 return up to ten
            // rows that come after the first twenty.
            members = db.selector(ChatGroupMember.class)
                    .where("groupId", "=", groupId)
                    .offset(skip)
                    .limit(take)
                    .findAll();
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return members;
    }

    /**
     * Finds one account's member rows across every group. If the query throws, the initial empty
     * list is returned rather than null.
     */
    public static List<ChatGroupMember> getMembersByVoipAccount(String ekAccount) {
        DbManager db = DatabaseManager.getInstance().getDbManager();
        List<ChatGroupMember> members = new ArrayList<>();
        try {
            members = db.selector(ChatGroupMember.class)
                    .where("voipAccount", "=", ekAccount)
                    .findAll();
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        return members;
    }

    /**
     * 本地数据库持久化群成员
     */
    public static void saveMembers(List<ChatGroupMember> members) {
        try {
            // Null or empty input does nothing, posts no event and leaves the head image alone.
            if (members != null && members.size() > 0) {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                List<ChatGroupMember> chatGroupMembers = new ArrayList<>();
                for (ChatGroupMember groupMember : members) {
                    // Looks up the stored row for the same member of the same group, using the
                    // groupId and voipAccount key that every write here uses.
                    ChatGroupMember dbRecord = db.selector(ChatGroupMember.class)
                            .where("groupId", "=", groupMember.getGroupId())
                            .and("voipAccount", "=", groupMember.getVoipAccount())
                            .findFirst();
                    if (dbRecord != null) {
                        // Copying the stored primary key makes saveOrUpdate update that row
                        // instead of inserting a second one for the same member.
                        groupMember.setId(dbRecord.getId());
                    }
                    // Only members that are new or differ from their stored row are written. When
                    // dbRecord is null the comparison is against null, which the equals contract
                    // makes false, so new members are always kept.
                    if (!groupMember.equals(dbRecord)) {
                        chatGroupMembers.add(groupMember);
                    }
                }
                if (chatGroupMembers != null && chatGroupMembers.size() > 0) {
                    // All changed members are written in one saveOrUpdate call.
                    db.saveOrUpdate(chatGroupMembers);
                    // Only one event is posted per call, built from the first changed member's
                    // groupId and ekUserAccount and tagged GroupMemberUpdate. This holds even when
                    // several members, or members of several groups, changed.
                    EventBus.getDefault().post(new GroupSubscriber.GroupMemberEvent(chatGroupMembers.get(0).getGroupId(), chatGroupMembers.get(0).getEkUserAccount()), "GroupMemberUpdate");
                    // The head refresh uses the same first changed member's group.
                    GroupHeadLoader.getInstance().notifyGroupHeadChanged(ImConfig.getAppContext(), chatGroupMembers.get(0).getGroupId(), null);
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //删除群组成员
    public static void deleteMember(ChatGroupMember delMember) {
        try {
            if (delMember != null) {
                DbManager db = DatabaseManager.getInstance().getDbManager();
                // Matches by groupId and voipAccount rather than by the passed object's id, so an
                // object without a local id still finds its row.
                ChatGroupMember dbRecord = db.selector(ChatGroupMember.class)
                        .where("groupId", "=", delMember.getGroupId())
                        .and("voipAccount", "=", delMember.getVoipAccount())
                        .findFirst();
                if (dbRecord != null) {
                    // The row is deleted before both notifications are sent, so a listener that
                    // re-reads the table no longer sees this member.
                    db.delete(dbRecord);
                    GroupHeadLoader.getInstance().notifyGroupHeadChanged(ImConfig.getAppContext(), dbRecord.getGroupId(), null);
                    // The event is built from the stored row's fields and tagged
                    // GroupMemberDelete.
                    EventBus.getDefault().post(new GroupSubscriber.GroupMemberEvent(dbRecord.getGroupId(), dbRecord.getEkUserAccount()), "GroupMemberDelete");
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }

    //删除群组全部成员
    public static void deleteMembersOfGroup(String groupId) {
        try {
            DbManager db = DatabaseManager.getInstance().getDbManager();
            // Loads every member row first and deletes them one at a time, so a GroupMemberDelete
            // event can be posted for each member.
            List<ChatGroupMember> delMembers = db.selector(ChatGroupMember.class)
                    .where("groupId", "=", groupId)
                    .findAll();
            if (delMembers != null && !delMembers.isEmpty()) {
                for (ChatGroupMember dbRecord : delMembers) {
                    db.delete(dbRecord);
                    EventBus.getDefault().post(new GroupSubscriber.GroupMemberEvent(dbRecord.getGroupId(), dbRecord.getEkUserAccount()), "GroupMemberDelete");
                }
                // The head refresh runs once per group after the loop, and only when at least one
                // member row was found.
                GroupHeadLoader.getInstance().notifyGroupHeadChanged(ImConfig.getAppContext(), groupId, null);
            }
        } catch (DbException ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
    }
}
