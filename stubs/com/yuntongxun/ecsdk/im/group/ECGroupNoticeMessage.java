// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a group change as it reaches members (joined, quit, invited, dismissed, roles...). Parcelable;
// the IM server sends it as JSON with the type's name.
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.JsonParcel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ECGroupNoticeMessage implements Parcelable {
    /** Ordinals are stored by the app (subType of group notices, 1..10): keep the order. */
    public enum ECGroupMessageType {
        NONE, JOIN, CHANGE_ADMIN, REPLY_INVITE, QUIT, INVITE, PROPOSE, REMOVE_MEMBER, REPLY_JOIN, DISMISS,
        CHANGE_MEMBER_ROLE, MODIFY_GROUP, MODIFY_GROUP_MEMBER, ANONYMITY
    }

    String msgId, groupId, groupName, sender, member, nickName, admin, declared, proposer, roleMsg;
    long dateCreated;
    boolean isDiscuss;
    int confirm;
    private ECGroupMessageType type = ECGroupMessageType.NONE;

    public String getMsgId() { return msgId; }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public String getSender() { return sender; }

    public long getDateCreated() { return dateCreated; }

    public boolean isDiscuss() { return isDiscuss; }

    public ECGroupMessageType getType() { return type; }

    /** Stand-in plumbing: builds the notice from the IM server's event. */
    public static ECGroupNoticeMessage fromJson(JSONObject o) {
        ECGroupMessageType t;
        try {
            t = ECGroupMessageType.valueOf(o.optString("type"));
        } catch (IllegalArgumentException e) {
            t = ECGroupMessageType.NONE;
        }
        ECGroupNoticeMessage n;
        switch (t) {
            case JOIN: n = new ECJoinGroupMsg(); break;
            case CHANGE_ADMIN: n = new ECChangeAdminMsg(); break;
            case REPLY_INVITE: n = new ECReplyInviteGroupMsg(); break;
            case QUIT: n = new ECQuitGroupMsg(); break;
            case INVITE: n = new ECInviterMsg(); break;
            case PROPOSE: n = new ECProposerMsg(); break;
            case REMOVE_MEMBER: n = new ECRemoveMemberMsg(); break;
            case REPLY_JOIN: n = new ECReplyJoinGroupMsg(); break;
            case DISMISS: n = new ECDismissGroupMsg(); break;
            case CHANGE_MEMBER_ROLE: n = new ECChangeMemberRoleMsg(); break;
            case MODIFY_GROUP_MEMBER: n = new ECModifyGroupMemberMsg(); break;
            case ANONYMITY: n = new ECAnonymityMsg(); break;
            default: n = new ECModifyGroupMsg(); t = ECGroupMessageType.MODIFY_GROUP; break;
        }
        n.type = t;
        n.msgId = o.optString("msgId");
        n.groupId = o.optString("groupId");
        n.groupName = o.optString("groupName");
        n.sender = o.optString("sender");
        n.member = o.optString("member", null);
        n.nickName = o.optString("nickName", null);
        n.admin = o.optString("admin", null);
        n.declared = o.optString("declared", null);
        n.proposer = o.optString("proposer", null);
        n.roleMsg = o.optString("roleMsg", null);
        n.dateCreated = o.optLong("dateCreated");
        n.isDiscuss = o.optBoolean("isDiscuss");
        n.confirm = o.optInt("confirm");
        return n;
    }

    private JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type.name()).put("msgId", msgId).put("groupId", groupId).put("groupName", groupName)
                .put("sender", sender).put("member", member).put("nickName", nickName).put("admin", admin)
                .put("declared", declared).put("proposer", proposer).put("roleMsg", roleMsg).put("dateCreated", dateCreated)
                .put("isDiscuss", isDiscuss).put("confirm", confirm);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this::toJson);
    }

    public static final Creator<ECGroupNoticeMessage> CREATOR = JsonParcel.creator(ECGroupNoticeMessage::fromJson, ECGroupNoticeMessage[]::new);
}
