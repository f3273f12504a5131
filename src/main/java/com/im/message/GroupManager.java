/*
 * Keeps a local store of chat groups, discussion groups and members in step with the server's
 * group service, and runs group operations through the SDK's ECGroupManager. syncAll starts two
 * asynchronous queries of the user's own groups and discussions. Each callback reconciles the
 * local rows against the remote list, then clears its pending flag and flushes queued messages
 * through MessageManager. The group-pending flag is shared with GroupDetailHandler, which uses it
 * to decide whether to fetch extra group info itself. Most operations do nothing when the SDK
 * manager is null; otherwise their listeners write to the repositories on success, log on failure
 * and then pass the result on.
 */
package com.im.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.ImConfig;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.im.dao.MessageDao;
import com.im.dao.MessageManager;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.ImMessage;
import com.im.service.IMCommandServer;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a single shared instance; the two pending flags below live only in that instance.
 */
public class GroupManager {

    /**
     * Starts true and is set false only by finishGroupSync, on success, failure or a null manager
     * alike. While it is true, GroupDetailHandler skips the single-group info fetch, because
     * finishGroupSync fetches info for every stored group in one batch.
     */
    private boolean groupSyncPending = true;
    /**
     * Starts true and is set false only by finishDiscussionSync; it is read only through its
     * getter.
     */
    private boolean discussionSyncPending = true;
    private static GroupManager instance;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /**
     * The SDK can return null here, which is why every operation below checks the manager before
     * using it.
     */
    public ECGroupManager getGroupManager(){
        return ECDevice.getECGroupManager();
    }


    /**
     * Both queries report back asynchronously, so this returns before either sync has finished.
     * The catch covers only exceptions thrown while the queries start, and flushes pending
     * messages so queued messages are not held back.
     */
    public void syncAll() {
        try {
            syncGroups();
            syncDiscussions();
        } catch (Exception e) {
            e.printStackTrace();
            MessageManager.getInstance().flushPendingMessages();
        }
    }


    public boolean getGroupSyncPending() {
        return groupSyncPending;
    }

    public boolean getDiscussionSyncPending() {
        return discussionSyncPending;
    }

    /**
     * Clears the flag before flushing, so any work triggered by the flush already sees the sync as
     * finished. It then joins the ids of the stored normal groups with commas. For ids A and B the
     * builder holds "A,B," and the trailing comma is cut off, giving "A,B". With no groups, an
     * empty string is sent instead.
     */
    private void finishGroupSync() {
        groupSyncPending = false;
        MessageManager.getInstance().flushPendingMessages();
        List<ChatGroup> localGroups = GroupRepository.getNormalGroups();
        StringBuilder sb = new StringBuilder();
        if (localGroups != null && !localGroups.isEmpty()) {
            for (ChatGroup group : localGroups) {
                sb.append(group.getGroupId()).append(",");
            }
        }
        if (sb.length() > 0) {
            com.im.dao.GroupManager.fetchGroupsInfo(ImConfig.getAppContext(), sb.substring(0, sb.length() - 1));
        } else {
            com.im.dao.GroupManager.fetchGroupsInfo(ImConfig.getAppContext(), "");
        }
    }

    /**
     * Unlike finishGroupSync, this triggers no follow-up info fetch.
     */
    private void finishDiscussionSync() {
        discussionSyncPending = false;
        MessageManager.getInstance().flushPendingMessages();
    }

    /**
     * On success the local normal groups are reconciled with the server list. For example, if
     * local {A,B} and remote {A,C} are compared, A matches and B is deleted, and then A and C are
     * written through updateGroup. When the manager is null, the sync is marked finished at once
     * so pending messages are not held.
     */
    public void syncGroups() {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.queryOwnGroups(ECGroupManager.Target.GROUP, new ECGroupManager.OnQueryOwnGroupsListener() {

                @Override
                public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
                    if (ConnectionManager.isSuccess(error)) {
                        if (groups != null && !groups.isEmpty()) {
                            List<ChatGroup> localGroups = GroupRepository.getNormalGroups();
                            if (localGroups != null && !localGroups.isEmpty()) {
                                // i is declared outside the loop so that, after the inner loop
                                // ends, its value shows whether a break happened. i equal to
                                // groups.size() means no remote group had this id.
                                int i = 0;
                                List<ChatGroup> removedGroups = new ArrayList<>();
                                for (ChatGroup localGroup : localGroups) {
                                    for (i = 0; i < groups.size(); i++) {
                                        ECGroup remoteGroup = groups.get(i);
                                        if (remoteGroup.getGroupId().equals(localGroup
                                                .getGroupId())) {
                                            // These locally held fields are copied onto the
                                            // matching remote object, so the updateGroup call
                                            // below writes them back rather than dropping them.
                                            remoteGroup.setDeclare(localGroup.getDeclare());
                                            remoteGroup.setCity(localGroup.getCity());
                                            remoteGroup
                                                    .setProvince(localGroup.getProvince());
                                            remoteGroup.setGroupDomain(localGroup
                                                    .getGroupDomain());
                                            break;
                                        }
                                    }
                                    // Reached with i == groups.size() only when the inner loop
                                    // found no match, so the group no longer exists on the server
                                    // for this user.
                                    if (i >= groups.size()) {
                                        removedGroups.add(localGroup);
                                    }
                                }
                                for (ChatGroup group : removedGroups) {
                                    GroupRepository.deleteGroup(group);
                                }
                                localGroups.removeAll(removedGroups);
                            }

                            // Every remote group is written, both matched ones (now carrying the
                            // local fields) and ones that are new locally.
                            for (ECGroup remoteGroup : groups) {
                                GroupRepository.updateGroup(MessageUtils
                                        .fromEcGroup(remoteGroup));
                            }
                            // Runs after all repository writes so the reload sees the final group
                            // set.
                            IMCommandServer.reloadLocalGroups(ImConfig.getAppContext());
                        } else {
                            // A successful but empty or null list means the user owns no groups,
                            // so all stored normal groups are removed.
                            GroupRepository.deleteNormalGroups();
                        }

                        finishGroupSync();
                    } else {
                        // A failed query leaves the local groups untouched, but finishGroupSync is
                        // still called so the pending state clears.
                        Logger2.error("-----同步群组失败" + error.errorCode);
                        AppLog.logError("-----同步群组失败" + error.errorCode);
                        finishGroupSync();
                    }
                }

            });
        } else {
            finishGroupSync();
        }
    }

    /**
     * Every group passed in here is already stored, so fetchGroupIfMissing takes its member-query
     * branch for each one.
     */
    public void reloadLocalGroups() {
        List<ChatGroup> list = GroupRepository.getNormalGroups();
        if (list != null && list.size() > 0) {
            for (ChatGroup group : list) {
                fetchGroupIfMissing(group.getGroupId());
            }
        }
    }


    /**
     * Uses the same matching as syncGroups, but on discussion groups. Remote discussions that are
     * not stored locally are not written here. The surviving local ones go through cleanupGroup
     * instead.
     */
    public void syncDiscussions() {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.queryOwnGroups(ECGroupManager.Target.DISCUSSION, new ECGroupManager.OnQueryOwnGroupsListener() {
                @Override
                public void onQueryOwnGroupsComplete(ECError error,
                                                     List<ECGroup> groups) {
                    if (ConnectionManager.isSuccess(error)) {
                        if (groups != null && !groups.isEmpty()) {
                            List<ChatGroup> localGroups = GroupRepository.getDiscussGroups();
                            if (localGroups != null && !localGroups.isEmpty()) {
                                int i = 0;
                                List<ChatGroup> removedGroups = new ArrayList<>();
                                for (ChatGroup localGroup : localGroups) {
                                    for (i = 0; i < groups.size(); i++) {
                                        ECGroup remoteGroup = groups.get(i);
                                        if (remoteGroup.getGroupId().equals(
                                                localGroup.getGroupId())) {
                                            remoteGroup.setDeclare(localGroup
                                                    .getDeclare());
                                            remoteGroup.setCity(localGroup
                                                    .getCity());
                                            remoteGroup.setProvince((localGroup.getProvince()));
                                            remoteGroup.setGroupDomain((localGroup.getGroupDomain()));
                                            break;
                                        }
                                    }
                                    if (i >= groups.size()) {
                                        removedGroups.add(localGroup);
                                    }
                                }
                                for (ChatGroup group : removedGroups) {
                                    GroupRepository.deleteGroup(group);
                                }
                                localGroups.removeAll(removedGroups);
                            }

                            // After removeAll, this list holds only discussions that still exist
                            // on the server.
                            if (localGroups != null && !localGroups.isEmpty()) {
                                for (ChatGroup group : localGroups) {
                                    cleanupGroup(group.getGroupId());
                                }
                            }

                        } else {
                            // A successful empty or null result removes every stored discussion
                            // group.
                            GroupRepository.deleteDiscussGroups();
                        }
                        finishDiscussionSync();
                    } else {
                        Logger2.error("-----同步讨论组失败" + error.errorCode);
                        AppLog.logError("-----同步讨论组失败" + error.errorCode);
                        finishDiscussionSync();
                    }
                }
            });
        } else {
            finishDiscussionSync();
        }
    }

    /**
     * Keeps a group only if it has any sign of use: a message in its first session page, a session
     * record, or any stored group message. The checks run in that order, and the first one that
     * hits refreshes the group and returns. Only when all three find nothing is the local group
     * row deleted.
     */
    public void cleanupGroup(String groupId) {
        List<ImMessage> sessionMessages = MessageDao.getSessionMessagesPage(groupId, 0, 1);
        if (sessionMessages != null && !sessionMessages.isEmpty()) {
            refreshGroup(groupId, (GroupDetailCallback) null);
            return;
        }

        if (SessionDao.findSession(groupId) != null) {
            refreshGroup(groupId, (GroupDetailCallback) null);
            return;
        }

        List<ImMessage> messages = MessageDao.getGroupMessagesByGroupId(groupId);
        if (messages != null && !messages.isEmpty()) {
            refreshGroup(groupId, (GroupDetailCallback) null);
            return;
        }

        GroupRepository.deleteGroupById(groupId);
    }

    /**
     * The callback argument is not used; only fetchGroupIfMissing runs.
     */
    public void refreshGroup(String groupId, GroupDetailCallback callback) {
        fetchGroupIfMissing(groupId);
    }

    /**
     * Always asks the handler to store the fetched group.
     */
    public void getGroupDetail(String groupId, boolean fetchMembers, GroupDetailCallback callback) {
        requestGroupDetail(groupId, true, fetchMembers, callback);
    }

    /**
     * When the manager is null nothing is requested and the callback is never called.
     */
    public void requestGroupDetail(String groupId, boolean saveGroup, boolean fetchMembers, GroupDetailCallback callback) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.getGroupDetail(groupId, new GroupDetailHandler(saveGroup, fetchMembers, callback));
        }
    }

    /**
     * Exceptions thrown while starting the query are printed and swallowed; the listener is then
     * not called.
     */
    public void queryGroupMembers(String groupId, ECGroupManager.OnQueryGroupMembersListener listener) {
        try {
            ECGroupManager manager = ECDevice.getECGroupManager();
            if (manager != null) {
                manager.queryGroupMembers(groupId, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown group is fetched in full with fetchMembers set. Its GroupDetailHandler stores the
     * group and then calls back here. The group is now found, so the second pass queries its
     * members. A known group goes straight to the member query.
     */
    public void fetchGroupIfMissing(String groupId) {
        ChatGroup localGroup = GroupRepository.getGroup(groupId);
        if (localGroup == null) {
            getGroupDetail(groupId, true, null);
        } else {
            queryGroupMembers(groupId, new MembersQueryListener(groupId));
        }
    }


    /**
     * The result of the card change is ignored; the local member row is not updated here.
     */
    private void modifyMemberCard(ECGroupMember member) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.modifyMemberCard(member,
                    new ECGroupManager.OnModifyMemberCardListener() {
                        @Override
                        public void onModifyMemberCardComplete(ECError error,
                                                               ECGroupMember member) {
                        }
                    });
        }
    }

    /**
     * Synchronized on the shared instance, so two member syncs cannot interleave their delete and
     * save steps. A local member is kept only when some remote member has the same group id
     * (getBelong) and the same VoIP account. For example, local {u1,u2} against remote {u1,u3}
     * deletes u2 and then saves u1 and u3. The group's count is set to the remote size.
     */
    public synchronized void syncGroupMembers(String groupId, List<ECGroupMember> members) {
        if (members != null && !members.isEmpty()) {
            List<ChatGroupMember> localMembers = GroupMemberRepository.getMembers(groupId);
            if (localMembers != null && !localMembers.isEmpty()) {
                int i = 0;
                List<ChatGroupMember> removedMembers = new ArrayList<>();
                for (ChatGroupMember localMember : localMembers) {
                    for (i = 0; i < members.size(); i++) {
                        ECGroupMember remoteMember = members.get(i);
                        if (remoteMember.getBelong().equals(localMember.getGroupId())
                                && remoteMember.getVoipAccount().equals(localMember.getVoipAccount())) {
                            break;
                        }
                    }
                    if (i >= members.size()) {
                        removedMembers.add(localMember);
                    }
                }
                for (ChatGroupMember member : removedMembers) {
                    GroupMemberRepository.deleteMember(member);
                }
                localMembers.removeAll(removedMembers);
            }

            List<ChatGroupMember> saveMembers = new ArrayList<>();
            if (members != null && members.size() > 0) {
                for (ECGroupMember item : members) {
                    saveMembers.add(MessageUtils.toGroupMember(item));
                }
                GroupMemberRepository.saveMembers(saveMembers);
            }

            ChatGroup group = GroupRepository.getGroup(groupId);
            if (group != null) {
                group.setCount(members.size());
                GroupRepository.saveGroup(group, true);
            }
        } else {
            GroupMemberRepository.deleteMembersOfGroup(groupId);
            ChatGroup group = GroupRepository.getGroup(groupId);
            if (group != null) {
                group.setCount(0);
                GroupRepository.saveGroup(group, true);
            }
        }
    }

    // ==================== group operations ====================

    public void createGroup(ChatGroup group, CreateGroupCallback callback) {
        // The new group is stored only on success. If the SDK returns no group object, result is
        // null and the callback still receives it along with the error.
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null && group != null) {
            ECGroup ecGroup = MessageUtils.toEcGroup(group);
            manager.createGroup(ecGroup, new ECGroupManager.OnCreateGroupListener() {
                @Override
                public void onCreateGroupComplete(ECError error, ECGroup newGroup) {
                    ChatGroup result = (newGroup != null) ? MessageUtils.fromEcGroup(newGroup) : null;
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.saveGroup(result);
                    } else {
                        AppLog.logError("createGroup fail, ErrorCode:" + error.errorCode);
                    }
                    if (callback != null) {
                        callback.onCreateComplete(error, result);
                    }
                }
            });
        }
    }

    /**
     * Each account is passed through encodeKey before sending. A null or empty member list sends
     * nothing and never calls the callback. The local group and members are refreshed only for
     * FORCE_PULL invitations.
     */
    public void inviteMembers(String groupId, boolean silent, List<String> members,
                              ECGroupManager.InvitationMode mode, InviteCallback callback) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null && members != null && !members.isEmpty()) {
            String[] encoded = new String[members.size()];
            for (int i = 0; i < members.size(); i++) {
                encoded[i] = MessageUtils.encodeKey(members.get(i));
            }
            manager.inviteJoinGroup(groupId, "", encoded, mode, new ECGroupManager.OnInviteJoinGroupListener() {
                @Override
                public void onInviteJoinGroupComplete(ECError error, String groupId, String[] members) {
                    if (ConnectionManager.isSuccess(error)) {
                        if (mode == ECGroupManager.InvitationMode.FORCE_PULL) {
                            GroupManager.getInstance().fetchGroupIfMissing(groupId);
                        }
                    } else {
                        AppLog.logError("inviteJoinGroup fail, ErrorCode:" + error.errorCode);
                    }
                    if (callback != null) {
                        callback.onInviteComplete(error, groupId, members);
                    }
                }
            });
        }
    }

    /**
     * With skipDetail set, the listener hears the join result at once. Otherwise the group detail
     * is fetched and stored first, and the listener gets the detail call's error instead of the
     * join's. It also gets the detail group's id when one came back.
     */
    public void joinGroup(String groupId, String message, boolean skipDetail, final ECGroupManager.OnJoinGroupListener listener) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.joinGroup(groupId, message, new ECGroupManager.OnJoinGroupListener() {
                @Override
                public void onJoinGroupComplete(ECError error, String id) {
                    // Error code 590017 is handled the same way as success.
                    if (ConnectionManager.isSuccess(error) || 590017 == error.errorCode) {
                        if (skipDetail) {
                            if (listener != null) {
                                listener.onJoinGroupComplete(error, id);
                            }
                        } else {
                            GroupManager.getInstance().getGroupDetail(id, true, new GroupDetailCallback() {
                                @Override
                                public void onGroupDetail(ECError error, ChatGroup chatGroup) {
                                    if (listener != null) {
                                        listener.onJoinGroupComplete(error,
                                                chatGroup != null ? chatGroup.getGroupId() : id);
                                    }
                                }
                            });
                        }
                    } else {
                        AppLog.logError("joinGroup fail, ErrorCode:" + error.errorCode);
                        if (listener != null) {
                            listener.onJoinGroupComplete(error, id);
                        }
                    }
                }
            });
        }
    }

    /**
     * On success the converted group goes through updateGroup. result is null if the SDK returned
     * no group, and the callback receives it either way.
     */
    public void modifyGroup(ChatGroup group, ModifyGroupCallback callback) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null && group != null) {
            ECGroup ecGroup = MessageUtils.toEcGroup(group);
            manager.modifyGroup(ecGroup, new ECGroupManager.OnModifyGroupListener() {
                @Override
                public void onModifyGroupComplete(ECError error, ECGroup modifiedGroup) {
                    ChatGroup result = (modifiedGroup != null) ? MessageUtils.fromEcGroup(modifiedGroup) : null;
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.updateGroup(result);
                    } else {
                        AppLog.logError("modifyGroup fail, ErrorCode:" + error.errorCode);
                    }
                    if (callback != null) {
                        callback.onModifyComplete(error, result);
                    }
                }
            });
        }
    }

    /**
     * The local group row is removed using the id reported by the callback, only when the quit
     * succeeds.
     */
    public void quitGroup(String groupId, ECGroupManager.OnQuitGroupListener listener) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {
                @Override
                public void onQuitGroupComplete(ECError error, String id) {
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.deleteGroupById(id);
                    } else {
                        AppLog.logError("quitGroup fail, ErrorCode:" + error.errorCode);
                    }
                    if (listener != null) {
                        listener.onQuitGroupComplete(error, id);
                    }
                }
            });
        }
    }

    /**
     * Same flow as quitGroup: the local row is deleted only after the server confirms.
     */
    public void deleteGroup(String groupId, ECGroupManager.OnDeleteGroupListener listener) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.deleteGroup(groupId, new ECGroupManager.OnDeleteGroupListener() {
                @Override
                public void onDeleteGroupComplete(ECError error, String id) {
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.deleteGroupById(id);
                    } else {
                        AppLog.logError("deleteGroup fail, ErrorCode:" + error.errorCode);
                    }
                    if (listener != null) {
                        listener.onDeleteGroupComplete(error, id);
                    }
                }
            });
        }
    }

    /**
     * An empty account sends nothing and never calls the listener. On success, fetchGroupIfMissing
     * refreshes the stored group and its members. The member id returned by the SDK is decoded
     * before it reaches the listener.
     */
    public void deleteGroupMembers(String groupId, String account, ECGroupManager.OnDeleteGroupMembersListener listener) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null && !TextUtils.isEmpty(account)) {
            manager.deleteGroupMember(groupId, MessageUtils.encodeKey(account), new ECGroupManager.OnDeleteGroupMembersListener() {
                @Override
                public void onDeleteGroupMembersComplete(ECError error, String id, String member) {
                    if (ConnectionManager.isSuccess(error)) {
                        fetchGroupIfMissing(id);
                    } else {
                        AppLog.logError("deleteGroupMember fail, ErrorCode:" + error.errorCode);
                    }
                    if (listener != null) {
                        listener.onDeleteGroupMembersComplete(error, id, MessageUtils.decodeKey(member));
                    }
                }
            });
        }
    }

    /**
     * On success the stored group's notice flag mirrors the rule: NORMAL sets it true, and any
     * other rule sets it false. A group that is not stored locally is left alone, but the listener
     * is still notified.
     */
    public void setGroupMessageOption(String groupId, ECGroupOption.Rule rule, ECGroupManager.OnSetGroupMessageOptionListener listener) {
        ECGroupOption option = new ECGroupOption(groupId);
        option.setRule(rule);

        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null) {
            manager.setGroupMessageOption(option, new ECGroupManager.OnSetGroupMessageOptionListener() {
                @Override
                public void onSetGroupMessageOptionComplete(ECError error, String id) {
                    if (ConnectionManager.isSuccess(error)) {
                        ChatGroup group = GroupRepository.getGroup(id);
                        if (group != null) {
                            if (rule == ECGroupOption.Rule.NORMAL) {
                                group.setIsNotice(true);
                            } else {
                                group.setIsNotice(false);
                            }
                            GroupRepository.saveGroup(group, false);
                        }
                    } else {
                        AppLog.logError("setGroupMessageOption fail, ErrorCode:" + error.errorCode);
                    }
                    if (listener != null) {
                        listener.onSetGroupMessageOptionComplete(error, id);
                    }
                }
            });
        }
    }

    /**
     * Changes no local state; failures are only logged before the listener is called.
     */
    public void setGroupMemberRole(String groupId, String account, ECGroupManager.ECGroupMemberRole role, ECGroupManager.OnSetGroupMemberRoleListener listener) {
        ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager != null && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(account)) {
            manager.setGroupMemberRole(groupId, account, role, new ECGroupManager.OnSetGroupMemberRoleListener() {
                @Override
                public void onSetGroupMemberRoleComplete(ECError error, String id) {
                    if (!ConnectionManager.isSuccess(error)) {
                        AppLog.logError("setGroupMemberRole fail, ErrorCode:" + error.errorCode);
                    }
                    if (listener != null) {
                        listener.onSetGroupMemberRoleComplete(error, id);
                    }
                }
            });
        }
    }

    // ==================== nested classes and interfaces ====================

    private class MembersQueryListener implements ECGroupManager.OnQueryGroupMembersListener {
        /**
         * Kept because the SDK callback carries only the member list, not the group it belongs to.
         */
        private final String groupId;

        public MembersQueryListener(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {
            if (ConnectionManager.isSuccess(error)) {
                if (members != null && !members.isEmpty()) {
                    IMCommandServer.updateGroupMembers(ImConfig.getAppContext(), groupId, (ArrayList) members);
                    for (ECGroupMember member : members) {
                        if (TextUtils.equals(MessageUtils.decodeKey(member.getVoipAccount()), UserSession.getCurrentUserAccount())) {
                            if (!TextUtils.equals(member.getDisplayName(), UserSession.getUserName())) {
                                member.setDisplayName(UserSession.getUserName());
                                modifyMemberCard(member);
                            }
                            break;
                        }
                    }
                } else {
                    // An empty successful result means the group has no members, so its count is
                    // set to 0 and its stored members are cleared.
                    ChatGroup group = GroupRepository.getGroup(groupId);
                    if (group != null) {
                        group.setCount(0);
                        GroupRepository.saveGroup(group, true);
                    }
                    GroupMemberRepository.deleteMembersOfGroup(groupId);
                }
            } else {
                // A failed query changes no local data.
                Logger2.error("----------" + error.errorCode);
                AppLog.logError("QueryGroupMembers fail, ErrorCode:" + error.errorCode);
            }
        }
    }

    /**
     * With saveGroup false, nothing is stored and the callback just receives the converted group.
     */
    public class GroupDetailHandler implements ECGroupManager.OnGetGroupDetailListener {
        private final boolean fetchMembers;
        private final boolean saveGroup;
        private final GroupDetailCallback callback;

        public GroupDetailHandler(boolean saveGroup, boolean fetchMembers, GroupDetailCallback callback) {
            this.fetchMembers = fetchMembers;
            this.saveGroup = saveGroup;
            this.callback = callback;
        }

        @Override
        public void onGetGroupDetailComplete(ECError error, ECGroup group) {
            // Any exception inside is printed and swallowed; in that case the callback below is
            // not reached.
            try {
                ChatGroup result = null;
                if (group != null) {
                    result = MessageUtils.fromEcGroup(group);
                }
                if (ConnectionManager.isSuccess(error)) {
                    if (saveGroup) {
                        GroupRepository.updateGroup(result);
                        // While the batch group sync is still pending, finishGroupSync will fetch
                        // info for all groups, so the single fetch is skipped here.
                        if (!groupSyncPending) {
                            com.im.dao.GroupManager.fetchGroupInfo(ImConfig.getAppContext(), result.getGroupId());
                        }
                        if (fetchMembers) {
                            // By now the group is stored, so fetchGroupIfMissing takes its
                            // member-query branch instead of fetching the detail again.
                            fetchGroupIfMissing(group.getGroupId());
                        }
                    }
                } else if (error.errorCode == 590010) {
                    AppLog.logError("GetGroupDetail fail, ErrorCode:" + error.errorCode);
                    if (group != null) {
                        GroupRepository.deleteGroupById(group.getGroupId());
                    }
                } else {
                    AppLog.logError("GetGroupDetail fail, ErrorCode:" + error.errorCode);
                }
                if (callback != null) {
                    callback.onGroupDetail(error, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the modified group, or null if the SDK returned none.
     */
    public interface ModifyGroupCallback {
        void onModifyComplete(ECError error, ChatGroup group);
    }

    /**
     * Gets the group id and the member list exactly as the SDK reported them.
     */
    public interface InviteCallback {
        void onInviteComplete(ECError error, String groupId, String[] members);
    }

    /**
     * Gets the created group converted to ChatGroup, or null if the SDK returned none.
     */
    public interface CreateGroupCallback {
        void onCreateComplete(ECError error, ChatGroup group);
    }

    /**
     * Gets the SDK error and the converted group, which may be null.
     */
    public interface GroupDetailCallback {
        void onGroupDetail(ECError error, ChatGroup group);
    }
}
