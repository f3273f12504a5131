// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// groups and discussions on the IM server: create, modify, invite, join and the answers to both,
// quit, dismiss, members and their cards and roles, message options. Other members hear of each
// change as a group notice message (ECGroupNoticeMessage) through OnChatReceiveListener.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    public enum Target { GROUP, DISCUSSION }

    /** FORCE_PULL adds the invited at once; NEED_CONFIRM waits for their answer. */
    public enum InvitationMode { NEED_CONFIRM, FORCE_PULL }

    /** TRANSFER makes the member the owner; MANAGER and MEMBER set the role (2, 3). */
    public enum ECGroupMemberRole { TRANSFER, MANAGER, MEMBER }

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    public interface OnModifyMemberCardListener {
        void onModifyMemberCardComplete(ECError error, ECGroupMember member);
    }

    public interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    public interface OnModifyGroupListener {
        void onModifyGroupComplete(ECError error, ECGroup group);
    }

    public interface OnInviteJoinGroupListener {
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    public interface OnQuitGroupListener {
        void onQuitGroupComplete(ECError error, String groupId);
    }

    public interface OnDeleteGroupListener {
        void onDeleteGroupComplete(ECError error, String groupId);
    }

    public interface OnDeleteGroupMembersListener {
        void onDeleteGroupMembersComplete(ECError error, String groupId, String member);
    }

    public interface OnSetGroupMessageOptionListener {
        void onSetGroupMessageOptionComplete(ECError error, String groupId);
    }

    public interface OnSetGroupMemberRoleListener {
        void onSetGroupMemberRoleComplete(ECError error, String groupId);
    }

    public interface OnAckInviteJoinGroupRequestListener {
        void onAckInviteJoinGroupRequestComplete(ECError error, String groupId);
    }

    public interface OnAckJoinGroupRequestListener {
        void onAckJoinGroupRequestComplete(ECError error, String groupId, String member);
    }

    ECGroupManager() {
    }

    private static JSONObject q(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void call(String op, final JSONObject body, ECDevice.Reply reply) {
        ECDevice.request("/group/" + op, new ECDevice.Req() {
            @Override
            JSONObject build() {
                return body;
            }
        }, reply);
    }

    public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener l) {
        try {
            call("own", q("target", target.name()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    List<ECGroup> out = null;
                    JSONArray a = r == null ? null : r.optJSONArray("groups");
                    if (a != null) {
                        out = new ArrayList<>();
                        for (int i = 0; i < a.length(); i++) out.add(ECGroup.fromJson(a.optJSONObject(i)));
                    }
                    if (l != null) l.onQueryOwnGroupsComplete(error, out);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void getGroupDetail(String groupId, final OnGetGroupDetailListener l) {
        try {
            call("detail", q("groupId", groupId), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    JSONObject g = r == null ? null : r.optJSONObject("group");
                    if (l != null) l.onGetGroupDetailComplete(error, g == null ? null : ECGroup.fromJson(g));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener l) {
        try {
            call("members", q("groupId", groupId), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    List<ECGroupMember> out = null;
                    JSONArray a = r == null ? null : r.optJSONArray("members");
                    if (a != null) {
                        out = new ArrayList<>();
                        for (int i = 0; i < a.length(); i++) out.add(ECGroupMember.fromJson(a.optJSONObject(i)));
                    }
                    if (l != null) l.onQueryGroupMembersComplete(error, out);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void modifyMemberCard(final ECGroupMember member, final OnModifyMemberCardListener l) {
        try {
            call("card", q("groupId", member.getBelong(), "member", member.getVoipAccount(), "card", member.toJson()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    JSONObject m = r == null ? null : r.optJSONObject("member");
                    if (l != null) l.onModifyMemberCardComplete(error, m == null ? member : ECGroupMember.fromJson(m));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void createGroup(ECGroup group, final OnCreateGroupListener l) {
        try {
            call("create", q("group", group.toJson()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    JSONObject g = r == null ? null : r.optJSONObject("group");
                    if (l != null) l.onCreateGroupComplete(error, g == null ? null : ECGroup.fromJson(g));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void modifyGroup(final ECGroup group, final OnModifyGroupListener l) {
        try {
            call("modify", q("groupId", group.getGroupId(), "group", group.toJson()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    JSONObject g = r == null ? null : r.optJSONObject("group");
                    if (l != null) l.onModifyGroupComplete(error, g == null ? group : ECGroup.fromJson(g));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void inviteJoinGroup(final String groupId, String reason, final String[] members, InvitationMode mode, final OnInviteJoinGroupListener l) {
        try {
            JSONArray a = new JSONArray();
            for (String m : members) a.put(m);
            call("invite", q("groupId", groupId, "reason", reason, "members", a, "mode", mode.name()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onInviteJoinGroupComplete(error, groupId, members);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void joinGroup(final String groupId, String declared, final OnJoinGroupListener l) {
        try {
            call("join", q("groupId", groupId, "declared", declared), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onJoinGroupComplete(error, groupId);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void quitGroup(final String groupId, final OnQuitGroupListener l) {
        try {
            call("quit", q("groupId", groupId), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onQuitGroupComplete(error, groupId);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Dismisses the group (owner only). */
    public void deleteGroup(final String groupId, final OnDeleteGroupListener l) {
        try {
            call("dismiss", q("groupId", groupId), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onDeleteGroupComplete(error, groupId);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void deleteGroupMember(final String groupId, final String member, final OnDeleteGroupMembersListener l) {
        try {
            call("removeMember", q("groupId", groupId, "member", member), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onDeleteGroupMembersComplete(error, groupId, member);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setGroupMessageOption(final ECGroupOption option, final OnSetGroupMessageOptionListener l) {
        try {
            call("option", q("groupId", option.getGroupId(), "rule", option.getRule().name()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onSetGroupMessageOptionComplete(error, option.getGroupId());
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setGroupMemberRole(final String groupId, String member, ECGroupMemberRole role, final OnSetGroupMemberRoleListener l) {
        try {
            call("role", q("groupId", groupId, "member", member, "role", role.name()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onSetGroupMemberRoleComplete(error, groupId);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** This account answers an invitation to the group. */
    public void ackInviteJoinGroupRequest(final String groupId, ECAckType ack, String inviter, final OnAckInviteJoinGroupRequestListener l) {
        try {
            call("ackInvite", q("groupId", groupId, "ack", ack.name(), "inviter", inviter), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onAckInviteJoinGroupRequestComplete(error, groupId);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A manager answers an account's request to join the group. */
    public void ackJoinGroupRequest(final String groupId, final String proposer, ECAckType ack, final OnAckJoinGroupRequestListener l) {
        try {
            call("ackJoin", q("groupId", groupId, "member", proposer, "ack", ack.name()), new ECDevice.Reply() {
                @Override
                void done(ECError error, JSONObject r) {
                    if (l != null) l.onAckJoinGroupRequestComplete(error, groupId, proposer);
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
