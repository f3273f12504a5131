/*
 * Converts between the chat SDK's message and group types and the app's stored forms, and builds
 * the one-line summary shown for a message or conversation. Enum values are stored as ordinals,
 * and the int-to-enum methods map unknown numbers to fixed defaults. The group and member
 * converters copy fields one to one and return null for null input. buildSummaryText chooses
 * localized wording by message type and then by the concrete ChatUserData or ChatAddInfo subtype,
 * swapping in the "you" string when a decoded member key matches the current user.
 * buildMessageText adds a sender prefix for group chats and an @ label.
 */
package com.im.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.AccountHolder;
import com.im.cache.ImConfig;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.GroupRepository;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.DiscussInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.GroupAdminInfo;
import com.im.javabean.addinfo.GroupApplyMessage;
import com.im.javabean.addinfo.GroupInfo;
import com.im.javabean.addinfo.GroupInfoMessage;
import com.im.javabean.addinfo.GroupJoinReplyMessage;
import com.im.javabean.addinfo.GroupJoinRequestMessage;
import com.im.javabean.addinfo.GroupMemberInfo;
import com.im.javabean.addinfo.GroupMemberMessage;
import com.im.javabean.addinfo.GroupNickMessage;
import com.im.javabean.addinfo.GroupNoticeMessage;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.addinfo.ThumbnailFileMessage;
import com.im.javabean.addinfo.VoiceFileMessage;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.GroupAdminPush;
import com.im.javabean.message.GroupJoinPush;
import com.im.javabean.message.MeetingPush;
import com.im.javabean.message.PushBean;
import com.im.javabean.message.ShortUrlPush;
import com.im.javabean.message.TextPushData;
import com.im.javabean.message.UserInfoMessage;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

public class MessageUtils {

    /**
     * True only for CHAT and CUSTOMMSG codes. MSGCENTER and LIGHTAPPMSG, which buildSummaryText
     * summarises like chat text, return false here.
     */
    public static boolean isChatType(int type) {
        return type == MessageType.CHAT.getCode() || type == MessageType.CUSTOMMSG.getCode();
    }

    /**
     * DRAFT direction gives DRAFT. SEND direction maps SENDING, SUCCESS, FAILED and RECEIVE to
     * SENDING, SENDSUCCESS, SENDFAIL and RECEIVEUNREAD. RECEIVE direction always gives
     * RECEIVEUNREAD. Any other combination leaves the stored status unchanged.
     */
    public static void updateMsgStatus(ImMessage message, ECMessage ecMessage) {
        if (ecMessage.getDirection() == ECMessage.Direction.DRAFT) {
            message.setMsgStatus(MessageStatus.DRAFT.getCode());
        } else if (ecMessage.getDirection() == ECMessage.Direction.SEND) {
            if (ecMessage.getMsgStatus() == ECMessage.MessageStatus.SENDING) {
                message.setMsgStatus(MessageStatus.SENDING.getCode());
            } else if (ecMessage.getMsgStatus() == ECMessage.MessageStatus.SUCCESS) {
                message.setMsgStatus(MessageStatus.SENDSUCCESS.getCode());
            } else if (ecMessage.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
                message.setMsgStatus(MessageStatus.SENDFAIL.getCode());
            } else if (ecMessage.getMsgStatus() == ECMessage.MessageStatus.RECEIVE) {
                message.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
            }
        } else if (ecMessage.getDirection() == ECMessage.Direction.RECEIVE) {
            message.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
        }
    }

    public static boolean isSpecialMsgType(String attr) {
        // Matching is exact and case-sensitive. A null attr gives false because the literals are
        // the receivers of equals.
        if ("groupMessage".equals(attr) || "todoMessage".equals(attr) || "lightAppMessage".equals(attr) || "PublicNumberMsg"
                .equals(attr)) {
            return true;
        }
        return false;
    }

    public static int msgTypeToInt(ECMessage.Type type) {
        // Stored as the ordinal, so the stored number only means the same type while the SDK enum
        // keeps its order. intToMsgType reverses it.
        return type.ordinal();
    }

    public static ECMessage.Type intToMsgType(int num) {
        ECMessage.Type result;
        try {
            ECMessage.Type[] types = ECMessage.Type.values();
            // An index outside the array, such as -1 or values().length, throws. It is then logged
            // and falls back to NONE.
            result = types[num];
        } catch (Exception e) {
            e.printStackTrace();
            result = ECMessage.Type.NONE;
        }
        return result;
    }

    public static String decodeKey(String string) {
        // Only strings starting with "_" are decoded: "_a-dot-b" becomes "a.b". Null, empty or
        // unprefixed strings come back unchanged.
        if (!TextUtils.isEmpty(string) && string.startsWith("_")) {
            string = string.substring(1);
            string = string.replace("-dot-", ".");
        }
        return string;
    }

    public static String encodeKey(String string) {
        // Prefixes "_" and escapes every dot, so "a.b" becomes "_a-dot-b". Null and empty strings
        // pass through as they are.
        if (!TextUtils.isEmpty(string)) {
            string = "_" + string;
            string = string.replace(".", "-dot-");
        }
        return string;
    }

    public static int permissionToInt(ECGroup.Permission permission) {
        return permission.ordinal();
    }

    public static ECGroup.Permission intToPermission(int num) {
        // Each permission's ordinal is compared in turn. An unmatched number, e.g. 99, falls back
        // to AUTO_JOIN.
        if (num == ECGroup.Permission.AUTO_JOIN.ordinal()) {
            return ECGroup.Permission.AUTO_JOIN;
        }
        if (num == ECGroup.Permission.NEED_AUTH.ordinal()) {
            return ECGroup.Permission.NEED_AUTH;
        }
        if (num == ECGroup.Permission.PRIVATE.ordinal()) {
            return ECGroup.Permission.PRIVATE;
        }
        return ECGroup.Permission.AUTO_JOIN;
    }

    public static int scopeToInt(ECGroup.Scope scope) {
        return scope.ordinal();
    }

    public static ECGroup.Scope intToScope(int num) {

        // Same ordinal matching as intToPermission, but an unmatched number falls back to
        // NORMAL_SENIOR.
        if (num == ECGroup.Scope.TEMP.ordinal()) {
            return ECGroup.Scope.TEMP;
        }
        if (num == ECGroup.Scope.NORMAL.ordinal()) {
            return ECGroup.Scope.NORMAL;
        }
        if (num == ECGroup.Scope.NORMAL_SENIOR.ordinal()) {
            return ECGroup.Scope.NORMAL_SENIOR;
        }
        if (num == ECGroup.Scope.VIP.ordinal()) {
            return ECGroup.Scope.VIP;
        }
        if (num == ECGroup.Scope.VIP_SENIOR.ordinal()) {
            return ECGroup.Scope.VIP_SENIOR;
        }
        return ECGroup.Scope.NORMAL_SENIOR;
    }

    public static ECGroup toEcGroup(ChatGroup dbGroup) {
        ECGroup sdkGroup = null;
        // Null in gives null out. Permission and scope go through the int mappings, and the stored
        // dataCreate field feeds the SDK's dateCreated.
        if (dbGroup != null) {
            sdkGroup = new ECGroup();
            sdkGroup.setGroupId(dbGroup.getGroupId());
            sdkGroup.setName(dbGroup.getName());
            sdkGroup.setDeclare(dbGroup.getDeclare());
            sdkGroup.setPermission(intToPermission(dbGroup.getPermission()));
            sdkGroup.setCount(dbGroup.getCount());
            sdkGroup.setDateCreated(dbGroup.getDataCreate());
            sdkGroup.setOwner(dbGroup.getOwner());
            sdkGroup.setScope(intToScope(dbGroup.getScope()));
            sdkGroup.setIsNotice(dbGroup.isNotice());
            sdkGroup.setIsDiscuss(dbGroup.isDiscuss());
            sdkGroup.setGroupType(dbGroup.getGroupType());
            sdkGroup.setProvince(dbGroup.getProvince());
            sdkGroup.setCity(dbGroup.getCity());
            sdkGroup.setIsDismiss(dbGroup.isDismiss());
            sdkGroup.setGroupDomain(dbGroup.getGroupDomain());
        }
        return sdkGroup;
    }

    public static ChatGroup fromEcGroup(ECGroup sdkGroup) {
        ChatGroup dbGroup = null;
        // Reverse of toEcGroup, turning permission and scope into their ordinals.
        if (sdkGroup != null) {
            dbGroup = new ChatGroup();
            dbGroup.setGroupId(sdkGroup.getGroupId());
            dbGroup.setName(sdkGroup.getName());
            dbGroup.setDeclare(sdkGroup.getDeclare());
            dbGroup.setPermission(permissionToInt(sdkGroup.getPermission()));
            dbGroup.setCount(sdkGroup.getCount());
            dbGroup.setDataCreate(sdkGroup.getDateCreated());
            dbGroup.setOwner(sdkGroup.getOwner());
            dbGroup.setScope(scopeToInt(sdkGroup.getScope()));
            dbGroup.setIsNotice(sdkGroup.isNotice());
            dbGroup.setIsDiscuss(sdkGroup.isDiscuss());
            dbGroup.setGroupType(sdkGroup.getGroupType());
            dbGroup.setProvince(sdkGroup.getProvince());
            dbGroup.setCity(sdkGroup.getCity());
            dbGroup.setIsDismiss(sdkGroup.isDismiss());
            dbGroup.setGroupDomain(sdkGroup.getGroupDomain());
        }
        return dbGroup;
    }

    public static ChatGroupMember toGroupMember(ECGroupMember sdkGroupMember) {
        ChatGroupMember dbGroupMember = null;
        if (sdkGroupMember != null) {
            dbGroupMember = new ChatGroupMember();
            // The SDK member's belong value becomes the stored group id.
            dbGroupMember.setGroupId(sdkGroupMember.getBelong());
            dbGroupMember.setDisplayName(sdkGroupMember.getDisplayName());
            dbGroupMember.setEmail(sdkGroupMember.getEmail());
            dbGroupMember.setRemark(sdkGroupMember.getRemark());
            dbGroupMember.setRole(sdkGroupMember.getRole());
            dbGroupMember.setSex(sdkGroupMember.getSex());
            dbGroupMember.setTel(sdkGroupMember.getTel());
            dbGroupMember.setVoipAccount(sdkGroupMember.getVoipAccount());
            dbGroupMember.setBan(sdkGroupMember.isBan());
        }
        return dbGroupMember;
    }


    public static String buildMessageText(ImThread conversation, String senderName, String temporaryName) {
        // Builds the summary with the group name looked up, then decorates it for the conversation
        // list. For example, a group text "hi" from Ann gives "Ann:hi". With isAt set, the at
        // label then goes in front.
        String content = buildSummaryText(conversation.getMsgType(), senderName, temporaryName, conversation.getGroupId(), conversation.getChatAddInfo(), conversation.getChatUserData(), true);
        // System notices already name the actor inside their text, so they never get the sender
        // prefix.
        if (conversation.isGroup() && conversation.getMsgType() != MessageType.SYSTEMNOTIFY.getCode()) {
            ChatUserData userData = conversation.getChatUserData();
            // push data is shown without the sender prefix
            if (userData != null && userData instanceof PushBean) {
            } else {
                content = senderName + ":" + content;
            }
        }
        if (conversation.isAt()) {
            return ImConfig.getAppContext().getString(R.string.msg_at_msg_label) + content;
        }
        return content;
    }

    public static String buildSummary(int msgType, String senderName, String temporaryName, String groupId, ChatAddInfo chatAddInfo, ChatUserData chatUserData) {
        // Convenience form that always asks buildSummaryText for the group name.
        return buildSummaryText(msgType, senderName, temporaryName, groupId, chatAddInfo, chatUserData, true);
    }

    public static String buildSummaryText(int msgType, String senderName, String temporaryName, String groupId, ChatAddInfo chatAddInfo, ChatUserData chatUserData, boolean needGName) {
        // Stays "" for message types outside the three handled families, and for system notices no
        // branch recognises.
        String content = "";
        // Chat-like types check the user data first. Only when it is none of the recognised push
        // types does the add-info subtype choose the text.
        if (msgType == MessageType.CHAT.getCode() || msgType == MessageType.MSGCENTER.getCode() || msgType == MessageType.CUSTOMMSG.getCode() || msgType == MessageType.LIGHTAPPMSG.getCode()) {
            if (chatUserData != null && chatUserData instanceof CollectionItem) {
                content = ImConfig.getAppContext().getString(R.string.app_scj);
            } else if (chatUserData != null && chatUserData instanceof TextPushData) {
                content = ImConfig.getAppContext().getString(R.string.app_yhjf);
            } else if (chatUserData != null && chatUserData instanceof UserInfoMessage) {
                content = ImConfig.getAppContext().getString(R.string.app_usercard);
            } else if (chatUserData != null && chatUserData instanceof MeetingPush) {
                MeetingPush conference = (MeetingPush) chatUserData;
                String type;
                // The multi-voice meeting type selects the voice label, and every other type
                // selects video.
                if (conference.getMtType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal()) {
                    type = MainApplication.getInstance().getString(R.string.conference_create_type_voice);
                } else {
                    type = MainApplication.getInstance().getString(R.string.conference_create_type_video);
                }
                // Single-type meetings format the begin text with the creator's name. Others use
                // the end text, which needs only the meeting type.
                if (conference.isSingleType()) {
                    content = ImConfig.getAppContext().getString(R.string.msg_meeting_begin, conference.getMtCreatorName(), type);
                } else {
                    content = ImConfig.getAppContext().getString(R.string.msg_meeting_end, type);
                }
            } else if (chatUserData != null && chatUserData instanceof ShortUrlPush) {
                // Chooses between the "you took a screenshot" and "someone else did" labels by
                // comparing the shooter with the current user id.
                if (((ShortUrlPush) chatUserData).getShoter().equals(AccountHolder.getInstance().getUserId())) {
                    content = ImConfig.getAppContext().getString(R.string.msg_screenshot_fromme_short);
                } else {
                    content = ImConfig.getAppContext().getString(R.string.msg_screenshot_fromother_short);
                }
            } else {
                if (chatAddInfo instanceof TextMessageBody) {
                    // Plain text is shown as sent. Every other known body gets a fixed label, and
                    // anything unrecognised gets the unknown label.
                    content = ((TextMessageBody) chatAddInfo).getText();
                } else if (chatAddInfo instanceof RichLinkMessage) {
                    content = ImConfig.getAppContext().getString(R.string.app_link);
                } else if (chatAddInfo instanceof ImageAddInfo) {
                    content = ImConfig.getAppContext().getString(R.string.app_pic);
                } else if (chatAddInfo instanceof ThumbnailFileMessage) {
                    content = ImConfig.getAppContext().getString(R.string.app_video);
                } else if (chatAddInfo instanceof VoiceFileMessage) {
                    content = ImConfig.getAppContext().getString(R.string.app_voice);
                } else if (chatAddInfo instanceof FileAddInfo) {
                    content = ImConfig.getAppContext().getString(R.string.app_file);
                } else {
                    content = ImConfig.getAppContext().getString(R.string.app_unknow);
                }
            }
        } else if (msgType == MessageType.CUSTOMNOTIFYMSG.getCode()) {
            if (chatUserData instanceof ChatRevokeData) {
                ChatRevokeData chatRevokeData = (ChatRevokeData) chatUserData;
                // 自己
                if (chatRevokeData.getRevoker().equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                // The revoke label is formatted with senderName, which is the "you" string when
                // the revoker is the current user.
                String revokeContent = ImConfig.getAppContext().getString(R.string.msg_revokemsg_label, senderName);
                return revokeContent;
            }
            if (chatAddInfo instanceof TextMessageBody) {
                return ((TextMessageBody) chatAddInfo).getText();
            }
            if (chatAddInfo instanceof RichLinkMessage) {
                return ImConfig.getAppContext().getString(R.string.app_link);
            }
            if (chatAddInfo instanceof ImageAddInfo) {
                return ImConfig.getAppContext().getString(R.string.app_pic);
            }
            if (chatAddInfo instanceof ThumbnailFileMessage) {
                return ImConfig.getAppContext().getString(R.string.app_video);
            }
            if (chatAddInfo instanceof VoiceFileMessage) {
                return ImConfig.getAppContext().getString(R.string.app_voice);
            }
            if (chatAddInfo instanceof FileAddInfo) {
                return ImConfig.getAppContext().getString(R.string.app_file);
            }
            // A custom notice with no recognised body shows the generic note text.
            return ImConfig.getAppContext().getString(R.string.msg_notemsg_content);
        } else if (msgType == MessageType.SYSTEMNOTIFY.getCode()) {
            // When needGName is false, gName stays "" and every template below receives an empty
            // group name.
            String gName = "";
            if (needGName) {
                gName = resolveGroupName(groupId, chatAddInfo);
            }
            String toGroup = ImConfig.getAppContext().getString(R.string.common_group);
            // A GroupInfo marked as a discussion switches the group noun to the discussion label
            // for all templates below.
            if (chatAddInfo instanceof GroupInfo && ((GroupInfo) chatAddInfo).isDiscuss()) {
                toGroup = ImConfig.getAppContext().getString(R.string.common_discuss);
            }
            if (chatAddInfo instanceof GroupNoticeMessage) {
                GroupNoticeMessage groupNoticeMessage = (GroupNoticeMessage) chatAddInfo;
                // Member keys arrive encoded, so they are decoded before being compared with the
                // current user id.
                String from = decodeKey(groupNoticeMessage.getMember());
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }

                // A non-empty declaration plus a temporary name selects the join-by-QR text. Its
                // second name becomes "you" when it equals the session user name.
                if (!TextUtils.isEmpty(groupNoticeMessage.getDeclared()) && temporaryName.length() != 0) {
                    String to;
                    if (temporaryName.equals(UserSession.getUserName())) {
                        to = ImConfig.getAppContext().getString(R.string.common_you);
                    } else {
                        to = temporaryName;
                    }
                    content = ImConfig.getAppContext().getString(R.string.notification_join_group_qrcode, senderName, to);
                } else {
                    content = ImConfig.getAppContext().getString(R.string.notification_join_group, senderName, toGroup, gName);
                }
            } else if (chatAddInfo instanceof DiscussInfo) {
                DiscussInfo discussInfo = (DiscussInfo) chatAddInfo;
                String from = decodeKey(discussInfo.getMember());
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                String tempgName = gName;
                if (!TextUtils.isEmpty(tempgName)) {
                    // Appends the possessive 的 only to a non-empty name, so an unknown group adds
                    // no dangling particle.
                    tempgName += "的";
                }
                content = ImConfig.getAppContext().getString(R.string.notification_change_admin, senderName, tempgName);
            } else if (chatAddInfo instanceof GroupJoinRequestMessage) {
                GroupJoinRequestMessage groupJoinRequestMessage = (GroupJoinRequestMessage) chatAddInfo;
                String to = groupJoinRequestMessage.getMember();
                String from = groupJoinRequestMessage.getAdmin();
                from = decodeKey(from);
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                to = decodeKey(to);
                if (to.equals(AccountHolder.getInstance().getUserId())) {
                    temporaryName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                // Confirm value 2 gives a plain join text when there is no inviter name, or an
                // invite text naming both. Any other confirm value gives the cancelled-invite
                // text.
                if (groupJoinRequestMessage.getConfirm() == 2) {
                    if (TextUtils.isEmpty(senderName)) {
                        content = ImConfig.getAppContext().getString(R.string.notification_join_group, temporaryName, toGroup, gName);
                    } else {
                        content = ImConfig.getAppContext().getString(R.string.notification_invite, senderName, temporaryName, toGroup, gName);
                    }
                } else {
                    content = ImConfig.getAppContext().getString(R.string.notification_reply_invite_cancle, senderName, toGroup, gName);
                }
            } else if (chatAddInfo instanceof GroupMemberMessage) {
                GroupMemberMessage groupMemberMessage = (GroupMemberMessage) chatAddInfo;
                String from = decodeKey(groupMemberMessage.getMember());
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                content = ImConfig.getAppContext().getString(R.string.notification_quit_group, senderName, toGroup, gName);
            } else if (chatAddInfo instanceof GroupInfoMessage) {
                GroupInfoMessage groupInfoMessage = (GroupInfoMessage) chatAddInfo;
                String to = groupInfoMessage.getMember();
                String from = groupInfoMessage.getAdmin();
                to = decodeKey(to);
                from = decodeKey(from);
                // Here the invitee (member) is matched against the current user into
                // temporaryName, and the admin into senderName.
                if (to.equals(AccountHolder.getInstance().getUserId())) {
                    temporaryName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                // With confirm 2, doaction 0 means invited, 1 accepted and 2 declined, and other
                // values repeat the invite text. Any other confirm value uses the invited wording.
                if (groupInfoMessage.getConfirm() == 2) {
                    if (groupInfoMessage.getDoaction() == 0) {
                        content = ImConfig.getAppContext().getString(R.string.notification_invite, senderName, temporaryName, toGroup, gName);
                    } else if (groupInfoMessage.getDoaction() == 1) {
                        content = ImConfig.getAppContext().getString(R.string.notification_reply_invite_sure, temporaryName, toGroup, gName);
                    } else if (groupInfoMessage.getDoaction() == 2) {
                        content = ImConfig.getAppContext().getString(R.string.notification_reply_invite_cancle, temporaryName, toGroup, gName);
                    } else {
                        content = ImConfig.getAppContext().getString(R.string.notification_invite, senderName, temporaryName, toGroup, gName);
                    }
                } else {
                    content = ImConfig.getAppContext().getString(R.string.notification_inviteed, senderName, temporaryName, toGroup, gName);
                }
            } else if (chatAddInfo instanceof GroupApplyMessage) {
                GroupApplyMessage applyMessage = (GroupApplyMessage) chatAddInfo;
                String from = decodeKey(applyMessage.getProposer());
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                // Doaction 0 is the application itself. 1 and 2 say "you" approved or rejected the
                // proposer. Other values leave content empty, so the push fallback below can still
                // fill it.
                if (applyMessage.getDoaction() == 0) {
                    content = ImConfig.getAppContext().getString(R.string.notification_proposer, senderName, toGroup, gName);
                } else if (applyMessage.getDoaction() == 1) {
                    content = ImConfig.getAppContext().getString(R.string.notification_reply_join_sure, ImConfig.getAppContext().getString(R.string.common_you), senderName, toGroup, gName);
                } else if (applyMessage.getDoaction() == 2) {
                    content = ImConfig.getAppContext().getString(R.string.notification_reply_join_cancle, ImConfig.getAppContext().getString(R.string.common_you), senderName, toGroup, gName);
                }
            } else if (chatAddInfo instanceof GroupNickMessage) {
                GroupNickMessage groupNickMessage = (GroupNickMessage) chatAddInfo;
                String from = decodeKey(groupNickMessage.getMember());
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                content = ImConfig.getAppContext().getString(R.string.notification_remove, senderName, toGroup, gName);
            } else if (chatAddInfo instanceof GroupJoinReplyMessage) {
                GroupJoinReplyMessage groupJoinReplyMessage = (GroupJoinReplyMessage) chatAddInfo;
                String to = groupJoinReplyMessage.getMember();
                String from = groupJoinReplyMessage.getAdmin();
                to = decodeKey(to);
                from = decodeKey(from);
                // Same name resolution as GroupInfoMessage. The member is the one whose join was
                // answered, and the admin is the replier.
                if (to.equals(AccountHolder.getInstance().getUserId())) {
                    temporaryName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    senderName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                // Confirm 2 means approved and anything else rejected. Each uses the shorter
                // one-name template when there is no replier name.
                if (groupJoinReplyMessage.getConfirm() == 2) {
                    if (TextUtils.isEmpty(senderName)) {
                        content = ImConfig.getAppContext().getString(R.string.notification_join_group, temporaryName, toGroup, gName);
                    } else {
                        content = ImConfig.getAppContext().getString(R.string.notification_reply_join_sure, senderName, temporaryName, toGroup, gName);
                    }
                } else {
                    if (TextUtils.isEmpty(senderName)) {
                        content = ImConfig.getAppContext().getString(R.string.notification_join_reject, temporaryName, toGroup, gName);
                    } else {
                        content = ImConfig.getAppContext().getString(R.string.notification_reply_join_cancle, senderName, temporaryName, toGroup, gName);
                    }
                }
            } else if (chatAddInfo instanceof GroupAdminInfo) {
                // This template takes the group name before the group noun, unlike the others.
                content = ImConfig.getAppContext().getString(R.string.notification_group_delete, gName, toGroup);
            } else if (chatAddInfo instanceof GroupMemberInfo) {
                GroupMemberInfo memberInfo = (GroupMemberInfo) chatAddInfo;
                String from = decodeKey(memberInfo.getMember());
                // The member named here fills temporaryName rather than senderName, because these
                // templates name the affected member.
                if (from.equals(AccountHolder.getInstance().getUserId())) {
                    temporaryName = ImConfig.getAppContext().getString(R.string.common_you);
                }
                String tempgName = gName;
                if (!TextUtils.isEmpty(tempgName)) {
                    tempgName += "的";
                }

                // isOwner wins over isMember. A member that is neither gets the admin-change text.
                if (memberInfo.isOwner()) {
                    content = ImConfig.getAppContext().getString(R.string.notification_transfer, temporaryName, tempgName);
                } else if (memberInfo.isMember()) {
                    content = ImConfig.getAppContext().getString(R.string.notification_cancle_manager, temporaryName, tempgName);
                } else {
                    content = ImConfig.getAppContext().getString(R.string.notification_change_admin, temporaryName, tempgName);
                }

            }
            // push data only describes notices the add-info above left without text
            if (content.isEmpty()) {
                if (chatUserData != null && chatUserData instanceof GroupJoinPush) {
                    String to = ((GroupJoinPush) chatUserData).getMember();
                    // Compared with the session account rather than AccountHolder's user id, which
                    // the branches above use.
                    if (!TextUtils.isEmpty(to) && to.equals(UserSession.getCurrentUserAccount())) {
                        senderName = ImConfig.getAppContext().getString(R.string.common_you);
                    }
                    String tempgName = gName;
                    if (!TextUtils.isEmpty(tempgName)) {
                        tempgName += "的";
                    }
                    // Uses the same possessive group-name form as the admin-change texts.
                    content = ImConfig.getAppContext().getString(R.string.notification_apply_manager, senderName, tempgName);
                } else if (chatUserData != null && chatUserData instanceof GroupAdminPush) {
                    String to = ((GroupAdminPush) chatUserData).getMember();
                    if (!TextUtils.isEmpty(to) && to.equals(UserSession.getCurrentUserAccount())) {
                        senderName = ImConfig.getAppContext().getString(R.string.common_you);
                    }
                    // This template takes only the sender name.
                    content = ImConfig.getAppContext().getString(R.string.notification_reply_manager_reject, senderName);
                }
            }
        }
        return content;
    }

    public static String resolveGroupName(String groupId, ChatAddInfo chatAddInfo) {
        // Prefers the locally stored group's name. The GroupInfo name is used only when no stored
        // group exists, and an empty id or a failed lookup yields "".
        String gName = "";
        if (!TextUtils.isEmpty(groupId)) {
            try {
                ChatGroup dbGroup = GroupRepository.getGroup(groupId);
                if (dbGroup != null) {
                    gName = dbGroup.getName();
                } else {
                    if (chatAddInfo instanceof GroupInfo) {
                        gName = ((GroupInfo) chatAddInfo).getGroupName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gName;
    }

}
