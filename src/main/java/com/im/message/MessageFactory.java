/*
 * Turns a raw content string into a ChatAddInfo subtype, chosen first by the numeric message type
 * and then by a content type that is compared against SDK enum ordinals. Chat-like message types
 * map media kinds to their body classes and fall back to a text body. System notifications map
 * group notice kinds to group classes, and public-number messages always become text. getContent
 * reads the string back from a built object, and both methods are static and stateless.
 */
package com.im.message;

import android.text.TextUtils;

import com.im.cache.MessageType;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.AtTextInfo;
import com.im.javabean.addinfo.DiscussInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.GroupAdminInfo;
import com.im.javabean.addinfo.GroupApplyMessage;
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
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 根据消息类型和内容类型创建扩展消息体
 */
public class MessageFactory {
    /**
     * 内容为空或类型不匹配时返回 null
     */
    public static ChatAddInfo createMessage(int messageType, int contentType, String content) {
        // Null or empty content returns null before any type is looked at, so callers must handle
        // null even when the type pair is known.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Four message types share one mapping, where contentType is matched against
        // ECMessage.Type ordinals, so the stored int must follow that enum's declaration order.
        // For example, a contentType equal to VOICE.ordinal() yields a VoiceFileMessage.
        if (messageType == MessageType.CHAT.getCode() || messageType == MessageType.MSGCENTER.getCode() || messageType == MessageType.CUSTOMMSG.getCode() || messageType == MessageType.LIGHTAPPMSG.getCode()) {
            if (contentType == ECMessage.Type.TXT.ordinal()) {
                return new TextMessageBody(content, true);
            }

            if (contentType == ECMessage.Type.VIDEO.ordinal()) {
                return new ThumbnailFileMessage(content);
            }

            if (contentType == ECMessage.Type.VOICE.ordinal()) {
                return new VoiceFileMessage(content);
            }

            if (contentType == ECMessage.Type.IMAGE.ordinal()) {
                return new ImageAddInfo(content);
            }

            if (contentType == ECMessage.Type.FILE.ordinal()) {
                return new FileAddInfo(content);
            }

            if (contentType == ECMessage.Type.RICH_TEXT.ordinal()) {
                return new RichLinkMessage(content);
            }

            if (contentType == ECMessage.Type.CMD.ordinal()) {
                return new AtTextInfo(content, true);
            }

            // Any other content type in this branch falls back to a text body, so this branch
            // never returns null once content is non-empty.
            return new TextMessageBody(content,true);
        }

        // Here contentType is matched against ECGroupNoticeMessage.ECGroupMessageType ordinals, a
        // different enum from the chat branch, so the same int can select different classes
        // depending on messageType.
        if (messageType == MessageType.SYSTEMNOTIFY.getCode()) {
            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.JOIN.ordinal()) {
                return new GroupNoticeMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.CHANGE_ADMIN.ordinal()) {
                return new DiscussInfo(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.REPLY_INVITE.ordinal()) {
                return new GroupJoinRequestMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.QUIT.ordinal()) {
                return new GroupMemberMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.INVITE.ordinal()) {
                return new GroupInfoMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.PROPOSE.ordinal()) {
                return new GroupApplyMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.REMOVE_MEMBER.ordinal()) {
                return new GroupNickMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.REPLY_JOIN.ordinal()) {
                return new GroupJoinReplyMessage(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.DISMISS.ordinal()) {
                return new GroupAdminInfo(content);
            }

            if (contentType == ECGroupNoticeMessage.ECGroupMessageType.CHANGE_MEMBER_ROLE.ordinal()) {
                return new GroupMemberInfo(content);
            }
        } else if (messageType == MessageType.PUBLICNUMBER.getCode()) {
            // Public-number messages ignore contentType and always build a text body.
            return new TextMessageBody(content, true);
        }
        // Reached for message types not handled above and for system notifications whose kind
        // matched none of the ten checks.
        return null;
    }

    /**
     * 获取扩展消息的内容
     *
     * @return String
     */
    public static String getContent(ChatAddInfo info) {
        // Calls straight through with no null check, so info must be non-null; check
        // createMessage's result before passing it here.
        return info.getContent();
    }
}
