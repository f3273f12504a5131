/*
 * Models one instant-messaging message as a row of the im_message table, indexed on sessionId and
 * partnerId, and converts it to and from the SDK's ECMessage. Incoming chat messages and group
 * notices enter through the two SDK constructors. These decode member keys, classify msgType and
 * subType, and build a typed ChatAddInfo from the message body plus a ChatUserData parsed from the
 * user-data string. toECMessage runs the reverse mapping for sending. The typed objects live only
 * in memory and pair with the persisted strings dbContent and dbUserData: the getters lazily parse
 * or serialize whichever side is missing, and preSave rewrites both strings before storage.
 * Capability checks, image-size lookups and file cleanup all read through those lazy getters, so
 * msgType and subType must be set before the first parse.
 */
package com.evtavia.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.im.cache.AccountHolder;
import com.im.cache.GroupManageType;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.AttachmentManager;
import com.im.dao.MessageDao2;
import com.im.javabean.addinfo.AtTextInfo;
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
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.GroupAdminPush;
import com.im.javabean.message.GroupJoinPush;
import com.im.javabean.message.MeetingPush;
import com.im.javabean.message.ShortUrlPush;
import com.im.javabean.message.TextMessage;
import com.im.javabean.message.TextPushData;
import com.im.message.MessageFactory;
import com.im.message.MessageParser;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECChangeAdminMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeMemberRoleMsg;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECProposerMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import java.io.File;
import java.util.UUID;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息类:用于消息类存储到数据库、网络上传输
 */
@Table(name = "im_message", onCreated = "CREATE INDEX IF NOT EXISTS index_message_sessionId ON im_message(sessionId); " +
        "CREATE INDEX IF NOT EXISTS index_message_partnerId ON im_message(partnerId);")
public class ImMessage extends BaseSerializable {
    /**
     * 消息ID
     */
    @Column(name = "msgId", isId = true)
    private String msgId;

    /**
     * 会话ID
     */
    @Column(name = "sessionId")
    private String sessionId;

    /**
     * 对方帐号或群组ID
     */
    @Column(name = "partnerId")
    private String partnerId;

    /**
     * 消息发送方
     */
    @Column(name = "fromId")
    private String fromId;

    /**
     * 消息收件方
     */
    @Column(name = "toId")
    private String toId;

    /**
     * 该消息是否群组消息
     */
    @Column(name = "isGroup", property = "DEFAULT 0")
    private boolean isGroup = false;

    /**
     * 群组ID
     */
    @Column(name = "groupId")
    private String groupId;

    /**
     * 消息大分类：聊天消息、系统推送消息等
     * <p>
     * MessageType消息类型
     */
    @Column(name = "msgType", property = "DEFAULT 0")
    private int msgType = 0;

    /**
     * 消息子分类
     */
    @Column(name = "subType", property = "DEFAULT 0")
    private int subType = 0;

    /**
     * 消息状态
     * <p>
     * MessageStatus消息状态
     */
    @Column(name = "msgStatus", property = "DEFAULT 0")
    private int msgStatus = 0;

    /**
     * 消息时间
     */
    @Column(name = "msgTime")
    private long msgTime;

    /**
     * 存储的消息内容
     */
    @Column(name = "dbContent")
    private String dbContent = "";

    /**
     * 存储的自定义数据
     */
    @Column(name = "dbUserData")
    private String dbUserData = "";

    /**
     * dbContent对应的附加内容，不直接存储在数据库
     */
    private ChatAddInfo chatAddInfo;
    /**
     * dbUserData对应的自定义数据，不直接存储在数据库
     */
    private ChatUserData chatUserData;

    /**
     * 文件传输中：当前已经传输的長度
     */
    private int progressByte = 0;
    /**
     * 文件传输中：文件总长度
     */
    private int totalByte = 0;

    /**
     * 是否显示首个未读：该字段不保存到数据库
     */
    private boolean isShowFirstUnread = false;


    /**
     * Leaves every field at its declared default: msgType, subType and msgStatus are 0, and
     * dbContent and dbUserData are empty. makeChatMessage starts from this and fills in the rest
     * through setters.
     */
    public ImMessage() {
    }

    /**
     * 拷贝一份消息
     */
    public ImMessage(ImMessage source) {
        // Copies the persisted fields one by one. The in-memory ChatAddInfo and ChatUserData are
        // not taken from the source; they are rebuilt below from the copied strings.
        this.msgId = source.getMsgId();
        this.sessionId = source.getSessionId();

        this.partnerId = source.getPartnerId();
        this.fromId = source.getFromId();
        this.toId = source.getToId();
        this.isGroup = source.isGroup();
        this.groupId = source.getGroupId();

        this.msgType = source.getMsgType();
        this.subType = source.getSubType();
        this.msgStatus = source.getMsgStatus();
        this.msgTime = source.getMsgTime();

        // getDbContent on the source first serializes its ChatAddInfo if its dbContent is still
        // empty, so the copy receives a string even when the source was never saved.
        this.dbContent = source.getDbContent();
        // Parses the copied dbContent into this instance's own ChatAddInfo. It has to come after
        // msgType and subType are assigned above, because MessageFactory.createMessage is keyed on
        // them. With an empty dbContent the field stays null.
        this.getChatAddInfo();
        this.dbUserData = source.getDbUserData();
        // Same lazy parse for user data, done with MessageParser.parse on the copied dbUserData.
        this.getChatUserData();

        this.progressByte = source.getProgressByte();
        this.totalByte = source.getTotalByte();
        // The first-unread marker is a display flag, so it is reset rather than copied.
        this.isShowFirstUnread = false;
    }


    /**
     * 根据收到的消息ECMessage实体转化为一条IM消息模型ImMessage
     */
    public ImMessage(ECMessage msg) {
        // fromId and toId hold the SDK's encoded keys until they are decoded further down. For
        // that reason the partner check below compares against the encoded form of the current
        // user id.
        this.msgId = msg.getMsgId();
        this.fromId = msg.getForm();
        this.toId = msg.getTo();

        // A session id beginning with g or G marks a group conversation; any other prefix leaves
        // isGroup false. getSessionId must return non-null here, or toLowerCase throws.
        if ((msg.getSessionId().toLowerCase().startsWith("g"))) {
            this.isGroup = true;
        }
        if (isGroup) {
            // For groups the recipient is the group itself, so both groupId and partnerId take the
            // raw to-address.
            this.groupId = msg.getTo();
            this.partnerId = groupId;
        } else {
            // In a one-to-one chat the partner is whichever side is not the current user. A
            // message this account sent has the partner in toId; otherwise the sender is the
            // partner. fromId must be non-null for the equals call.
            if (fromId.equals(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()))) {
                this.partnerId = toId;
                this.groupId = "";
            } else {
                this.partnerId = fromId;
                this.groupId = "";
            }
        }
        // Decoding runs after the partner choice, so the comparison above saw encoded keys. For
        // group messages only the sender is decoded: toId, groupId and partnerId stay exactly as
        // received.
        this.fromId = MessageUtils.decodeKey(fromId);
        if (!isGroup) {
            this.toId = MessageUtils.decodeKey(toId);
            this.partnerId = MessageUtils.decodeKey(partnerId);
        }

        // The parsed user-data object decides the top-level category. The chain below tests its
        // type and falls back to an ordinary chat message when nothing matches or the parse gives
        // null.
        ChatUserData chatUserData = MessageParser.parse(msg.getUserData());
        setChatUserData(chatUserData);
        if (chatUserData != null && (chatUserData instanceof ChatAttachmentData || chatUserData instanceof CollectionItem)) {
            //自定义消息：附件、收藏
            this.msgType = MessageType.CUSTOMMSG.getCode();
            // Custom messages keep the SDK body type's ordinal as subType, the same as plain chat,
            // so only msgType tells the two apart.
            this.subType = msg.getType().ordinal();
        } else if (chatUserData != null && (chatUserData instanceof GroupJoinPush)) {
            //入群申请
            this.msgType = MessageType.SYSTEMNOTIFY.getCode();
            // Join requests become system notices with the APPLYMANAGER subtype, and toECMessage
            // turns that pairing back into a CMD message. The requesting member replaces the
            // already-decoded sender, and the group becomes the recipient.
            this.subType = GroupManageType.APPLYMANAGER.getCode();
            this.fromId = ((GroupJoinPush) chatUserData).getMember();
            this.toId = groupId;
        } else if (chatUserData != null && (chatUserData instanceof GroupAdminPush)) {
            //群通知:各个角色
            this.msgType = MessageType.SYSTEMNOTIFY.getCode();
            // Admin pushes use the REJECTMANAGER subtype, with the admin as sender and the
            // affected member as recipient. As in the join case, toECMessage sends this pairing
            // out as CMD.
            this.subType = GroupManageType.REJECTMANAGER.getCode();
            this.fromId = ((GroupAdminPush) chatUserData).getAdmin();
            this.toId = ((GroupAdminPush) chatUserData).getMember();
        }
        //其他的文本消息、图片消息、视频消息、语音消息
        else {
            this.msgType = MessageType.CHAT.getCode();
            // Stores the ordinal of the SDK message type. toECMessage later feeds subType to
            // MessageUtils.intToMsgType to choose the outgoing type.
            this.subType = msg.getType().ordinal();
        }

        // A short-URL push receives the decoded sender through setShoter. Because the parsed
        // object was already installed, the change reaches the stored string when getDbUserData or
        // preSave serializes it.
        if (chatUserData != null && (chatUserData instanceof ShortUrlPush)) {
            ((ShortUrlPush) chatUserData).setShoter(fromId);
        }

        //当为会议消息时将groupId设置为会议类型的groupId
        if (chatUserData != null && (chatUserData instanceof MeetingPush)) {
            // A meeting push overrides the group decision made from the session id. The message is
            // treated as a group message whose group and partner are the meeting's mtGroupId,
            // replacing any decoded one-to-one partner.
            this.isGroup = true;
            this.groupId = ((MeetingPush) chatUserData).getMtGroupId();
            this.partnerId = groupId;
        }


        // The status is delegated to MessageUtils.updateMsgStatus, which receives both this object
        // and the SDK message.
        MessageUtils.updateMsgStatus(this, msg);
        this.msgTime = msg.getMsgTime();

        // The body type picks the ChatAddInfo subtype, and the first matching instanceof wins, so
        // the specific media bodies are tested before the general ECFileMessageBody. A null body
        // leaves chatAddInfo unset.
        ECMessageBody body = msg.getBody();
        if (body != null) {
            ChatAddInfo chatAddInfo = null;
            if (body instanceof ECCmdMessageBody) {
                chatAddInfo = new AtTextInfo((ECCmdMessageBody) body);
            } else if (body instanceof ECTextMessageBody) {
                chatAddInfo = new TextMessageBody((ECTextMessageBody) body);
                // A TextPushData user-data object carries the real text, and when that text is
                // non-empty it replaces the body text. toECMessage sends a fixed string resource
                // in the body for such pushes, so this step restores the content on receipt.
                if (chatUserData != null && (chatUserData instanceof TextPushData)) {
                    String text = ((TextPushData) chatUserData).getContent();
                    if (!TextUtils.isEmpty(text)) {
                        ((TextMessageBody) chatAddInfo).setText(text);
                    }
                }
            } else if (body instanceof ECVoiceMessageBody) {
                // Voice keeps only its duration here. The path, URL and size are filled by the
                // shared file block below if VoiceFileMessage is a FileAddInfo.
                chatAddInfo = new VoiceFileMessage();
                ((VoiceFileMessage) chatAddInfo).setDuration(((ECVoiceMessageBody) body).getDuration());
            } else if (body instanceof ECVideoMessageBody) {
                chatAddInfo = new ThumbnailFileMessage();
                ThumbnailFileMessage thumbnailFileMessage = (ThumbnailFileMessage) chatAddInfo;
                thumbnailFileMessage.setDuration(((ECVideoMessageBody) body).getDuration());
                thumbnailFileMessage.setLocalThumb(((ECVideoMessageBody) body).getLocalThumb());
                // Remote addresses pass through ServerConfig.normalizeUrl before being stored,
                // both here and for the preview, image and file URLs, while local paths are kept
                // as given.
                thumbnailFileMessage.setThumbnailUrl(ServerConfig.normalizeUrl(((ECVideoMessageBody) body).getThumbnailUrl()));
            } else if (body instanceof ECPreviewMessageBody) {
                // Preview bodies copy the link URL, title, description and thumbnail dimensions
                // into a RichLinkMessage.
                chatAddInfo = new RichLinkMessage();
                String thumbnailFileUrl = ((ECPreviewMessageBody) body).getThumbnailFileUrl();
                ((RichLinkMessage) chatAddInfo).setThumbnailFileUrl(ServerConfig.normalizeUrl(thumbnailFileUrl));
                ((RichLinkMessage) chatAddInfo).setWidth(((ECPreviewMessageBody) body).getWidth());
                ((RichLinkMessage) chatAddInfo).setHeight(((ECPreviewMessageBody) body).getHeight());
                ((RichLinkMessage) chatAddInfo).setUrl(((ECPreviewMessageBody) body).getUrl());
                ((RichLinkMessage) chatAddInfo).setTitle(((ECPreviewMessageBody) body).getTitle());
                ((RichLinkMessage) chatAddInfo).setDescContent(((ECPreviewMessageBody) body).getDescContent());
            } else if (body instanceof ECImageMessageBody) {
                chatAddInfo = new ImageAddInfo();
                String thumbnailFileUrl = ((ECImageMessageBody) body).getThumbnailFileUrl();
                ((ImageAddInfo) chatAddInfo).setThumbnailFileUrl(ServerConfig.normalizeUrl(thumbnailFileUrl));
                ((ImageAddInfo) chatAddInfo).setWidth(((ECImageMessageBody) body).getWidth());
                ((ImageAddInfo) chatAddInfo).setHeight(((ECImageMessageBody) body).getHeight());
            } else if (body instanceof ECFileMessageBody) {
                // Only a plain file body lands here. It gets no fields of its own and relies
                // entirely on the shared block that follows.
                chatAddInfo = new FileAddInfo();
            }
            // Fills the shared file fields for any branch that produced both a file body and a
            // FileAddInfo. For example, an ECFileMessageBody yields a FileAddInfo with local URL,
            // normalised remote URL, length, name, extension and compress flag, while a text body
            // skips this block.
            if (body instanceof ECFileMessageBody && (chatAddInfo instanceof FileAddInfo)) {
                String remoteServerUrl = ((ECFileMessageBody) body).getRemoteUrl();
                remoteServerUrl = ServerConfig.normalizeUrl(remoteServerUrl);

                ((FileAddInfo) chatAddInfo).setLocalUrl(((ECFileMessageBody) body).getLocalUrl());
                ((FileAddInfo) chatAddInfo).setRemoteUrl(remoteServerUrl);
                ((FileAddInfo) chatAddInfo).setLength(((ECFileMessageBody) body).getLength());
                ((FileAddInfo) chatAddInfo).setFileName(((ECFileMessageBody) body).getFileName());
                ((FileAddInfo) chatAddInfo).setFileExt(((ECFileMessageBody) body).getFileExt());
                ((FileAddInfo) chatAddInfo).setCompress(((ECFileMessageBody) body).isCompress());
            }
            // Assigned only when a branch matched, so an unrecognised body type leaves chatAddInfo
            // null.
            if (chatAddInfo != null) {
                setChatAddInfo(chatAddInfo);
            }
        }
    }

    /**
     * 根据收到的群通知消息转化为一条IM消息模型ImMessage
     * <p>
     * 1:ECJoinGroupMsg
     * 2:ECChangeAdminMsg
     * 3:ECReplyInviteGroupMsg
     * 4:ECQuitGroupMsg
     * 5:ECInviterMsg
     * 6:ECProposerMsg
     * <p>
     * 7:ECRemoveMemberMsg
     * 8:ECReplyJoinGroupMsg
     * 9:ECDismissGroupMsg
     * 10:ECChangeMemberRoleMsg
     */
    public ImMessage(ECGroupNoticeMessage notifyMsg) {
        // Group notices are stored as received system messages: isGroup is forced true, the
        // partner is the group, and subType is the ordinal of the notice's SDK type.
        this.msgId = notifyMsg.getMsgId();
        this.isGroup = true;
        this.groupId = notifyMsg.getGroupId();
        this.partnerId = groupId;
        this.msgType = MessageType.SYSTEMNOTIFY.getCode();
        this.subType = notifyMsg.getType().ordinal();
        // Notices are marked with the RECEIVEREADPLAY status; toECMessage maps that status to a
        // received message.
        this.msgStatus = MessageStatus.RECEIVEREADPLAY.getCode();
        // The notice's creation date doubles as the message time.
        this.msgTime = notifyMsg.getDateCreated();
        //默认空的用户数据
        ChatUserData userData = new TextMessage("");
        // Installs an empty TextMessage so that getDbUserData has something to serialize and the
        // support checks have a user-data object to consult.
        setChatUserData(userData);

        // Each notice class maps to one GroupInfo subtype plus a sender and recipient pair. Where
        // the current user is the implied recipient, its id is encoded first, so the single
        // decoding step below treats every branch alike.
        GroupInfo info = null;
        if (notifyMsg instanceof ECJoinGroupMsg) {
            info = new GroupNoticeMessage();
            ((GroupNoticeMessage) info).setDeclared(((ECJoinGroupMsg) notifyMsg).getDeclared());
            ((GroupNoticeMessage) info).setMember(((ECJoinGroupMsg) notifyMsg).getMember());
            ((GroupNoticeMessage) info).setNickName(((ECJoinGroupMsg) notifyMsg).getNickName());
            this.fromId = ((ECJoinGroupMsg) notifyMsg).getMember();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECChangeAdminMsg) {
            info = new DiscussInfo();
            ((DiscussInfo) info).setMember(((ECChangeAdminMsg) notifyMsg).getMember());
            ((DiscussInfo) info).setNickName(((ECChangeAdminMsg) notifyMsg).getNickName());
            this.fromId = ((ECChangeAdminMsg) notifyMsg).getMember();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECReplyInviteGroupMsg) {
            info = new GroupJoinRequestMessage();
            ((GroupJoinRequestMessage) info).setMember(((ECReplyInviteGroupMsg) notifyMsg).getMember());
            ((GroupJoinRequestMessage) info).setNickName(((ECReplyInviteGroupMsg) notifyMsg).getNickName());
            ((GroupJoinRequestMessage) info).setAdmin(((ECReplyInviteGroupMsg) notifyMsg).getAdmin());
            ((GroupJoinRequestMessage) info).setConfirm(((ECReplyInviteGroupMsg) notifyMsg).getConfirm());
            this.fromId = ((ECReplyInviteGroupMsg) notifyMsg).getMember();
            // A reply to an invitation goes from the member to the admin who invited them.
            this.toId = ((ECReplyInviteGroupMsg) notifyMsg).getAdmin();
        } else if (notifyMsg instanceof ECQuitGroupMsg) {
            info = new GroupMemberMessage();
            ((GroupMemberMessage) info).setMember(((ECQuitGroupMsg) notifyMsg).getMember());
            ((GroupMemberMessage) info).setNickName(((ECQuitGroupMsg) notifyMsg).getNickName());
            this.fromId = ((ECQuitGroupMsg) notifyMsg).getMember();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECInviterMsg) {
            info = new GroupInfoMessage();
            ((GroupInfoMessage) info).setMember(((ECInviterMsg) notifyMsg).getMember());
            ((GroupInfoMessage) info).setNickName(((ECInviterMsg) notifyMsg).getNickName());
            ((GroupInfoMessage) info).setAdmin(((ECInviterMsg) notifyMsg).getAdmin());
            ((GroupInfoMessage) info).setConfirm(((ECInviterMsg) notifyMsg).getConfirm());
            ((GroupInfoMessage) info).setDeclared(((ECInviterMsg) notifyMsg).getDeclared());
            // An invitation runs the other way, with the admin as sender and the invited member as
            // recipient.
            this.fromId = ((ECInviterMsg) notifyMsg).getAdmin();
            this.toId = ((ECInviterMsg) notifyMsg).getMember();
        } else if (notifyMsg instanceof ECProposerMsg) {
            info = new GroupApplyMessage();
            ((GroupApplyMessage) info).setDateCreated(notifyMsg.getDateCreated());
            ((GroupApplyMessage) info).setNickName(((ECProposerMsg) notifyMsg).getNickName());
            ((GroupApplyMessage) info).setProposer(((ECProposerMsg) notifyMsg).getProposer());
            ((GroupApplyMessage) info).setDeclared(((ECProposerMsg) notifyMsg).getDeclared());
            // Join applications take the proposer as sender and also copy the notice's creation
            // date into the info object.
            this.fromId = ((ECProposerMsg) notifyMsg).getProposer();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECRemoveMemberMsg) {
            info = new GroupNickMessage();
            ((GroupNickMessage) info).setMember(((ECRemoveMemberMsg) notifyMsg).getMember());
            ((GroupNickMessage) info).setNickName(((ECRemoveMemberMsg) notifyMsg).getNickName());
            this.fromId = ((ECRemoveMemberMsg) notifyMsg).getMember();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECReplyJoinGroupMsg) {
            info = new GroupJoinReplyMessage();
            ((GroupJoinReplyMessage) info).setMember(((ECReplyJoinGroupMsg) notifyMsg).getMember());
            ((GroupJoinReplyMessage) info).setNickName(((ECReplyJoinGroupMsg) notifyMsg).getNickName());
            ((GroupJoinReplyMessage) info).setAdmin(((ECReplyJoinGroupMsg) notifyMsg).getAdmin());
            ((GroupJoinReplyMessage) info).setConfirm(((ECReplyJoinGroupMsg) notifyMsg).getConfirm());
            // Replies to join requests come from the admin and are addressed to the member.
            this.fromId = ((ECReplyJoinGroupMsg) notifyMsg).getAdmin();
            this.toId = ((ECReplyJoinGroupMsg) notifyMsg).getMember();
        } else if (notifyMsg instanceof ECDismissGroupMsg) {
            info = new GroupAdminInfo();
            ((GroupAdminInfo) info).setAdmin(((ECDismissGroupMsg) notifyMsg).getAdmin());
            ((GroupAdminInfo) info).setNickName(((ECDismissGroupMsg) notifyMsg).getNickname());
            this.fromId = ((ECDismissGroupMsg) notifyMsg).getAdmin();
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        } else if (notifyMsg instanceof ECChangeMemberRoleMsg) {
            info = new GroupMemberInfo();
            ((GroupMemberInfo) info).setMember(((ECChangeMemberRoleMsg) notifyMsg).getMember());
            ((GroupMemberInfo) info).setNickName(((ECChangeMemberRoleMsg) notifyMsg).getNickName());
            ((GroupMemberInfo) info).setRoleMsg(((ECChangeMemberRoleMsg) notifyMsg).getRoleMsg());
            // Role changes use the notice's sender as fromId, not the member; the member whose
            // role changed is the recipient.
            this.fromId = ((ECChangeMemberRoleMsg) notifyMsg).getSender();
            this.toId = ((ECChangeMemberRoleMsg) notifyMsg).getMember();
        }

        // Covers notice types that matched no branch, or branches that yielded an empty id. The
        // notice sender becomes fromId and the encoded current user becomes toId, so the decoding
        // below applies uniformly.
        if (TextUtils.isEmpty(fromId)) {
            this.fromId = notifyMsg.getSender();
        }
        if (TextUtils.isEmpty(toId)) {
            this.toId = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        }
        // Both ends are decoded for every notice, unlike chat messages where group recipients stay
        // as received. For example, the encoded current-user key written above decodes back to the
        // plain user id.
        this.fromId = MessageUtils.decodeKey(fromId);
        this.toId = MessageUtils.decodeKey(toId);

        //群名称
        if (notifyMsg instanceof ECGroupNoticeMessage && info instanceof GroupInfo) {
            ((GroupInfo) info).setGroupName(notifyMsg.getGroupName());
            ((GroupInfo) info).setDiscuss(notifyMsg.isDiscuss());
        }
        // When no branch matched, info stays null, so the group name and discuss flag are not
        // recorded and chatAddInfo is left unset.
        if (info != null) {
            setChatAddInfo(info);
        }
    }

    /**
     * 文件传输：当前已传输长度
     */
    public int getProgressByte() {
        return progressByte;
    }

    /**
     * 文件传输：文件总长度
     */
    public int getTotalByte() {
        return totalByte;
    }

    /**
     * 文件传输：设置文件总长度和当前传输进度
     */
    public void setProgressByte(int totalByte, int progressByte) {
        // Arguments come total first, then progress: setProgressByte(1000, 250) means 250 of 1000
        // bytes. Neither field carries a Column annotation, so transfer progress lives only in
        // memory.
        this.progressByte = progressByte;
        this.totalByte = totalByte;
    }

    /**
     * 【不存数据库】是否显示首个未读
     */
    public boolean isShowFirstUnread() {
        // Display-only flag with no database column. The copy constructor resets it to false.
        return isShowFirstUnread;
    }

    public void setShowFirstUnread(boolean showFirstUnread) {
        isShowFirstUnread = showFirstUnread;
    }

    /**
     * 获取存储的消息内容
     */
    public String getDbContent() {
        // Lazy serialization: dbContent is rebuilt with MessageFactory.getContent only when it is
        // empty and a ChatAddInfo exists. Once non-empty it is returned as is, even if chatAddInfo
        // changed afterwards; only preSave rewrites it unconditionally.
        if (chatAddInfo != null) {
            if (TextUtils.isEmpty(dbContent)) {
                dbContent = MessageFactory.getContent(chatAddInfo);
            }
        }
        return dbContent;
    }

    public void setDbContent(String tip) {
        // Overwrites the stored string without clearing chatAddInfo, so an object that was already
        // parsed keeps being returned by getChatAddInfo.
        this.dbContent = tip;
    }

    /**
     * 从dbContent解析附加内容
     */
    public ChatAddInfo getChatAddInfo() {
        // Lazy parse in the other direction, done only when nothing is cached and dbContent is
        // non-empty. msgType and subType both feed MessageFactory.createMessage, so they must be
        // loaded first; if parsing yields null, the next call tries again.
        if (chatAddInfo == null) {
            if (!TextUtils.isEmpty(dbContent)) {
                chatAddInfo = MessageFactory.createMessage(msgType, subType, dbContent);
            }
        }
        return chatAddInfo;
    }

    /**
     * 存内存中，不存数据库
     */
    public void setChatAddInfo(ChatAddInfo chatAddInfo) {
        // Does not touch dbContent, so a non-empty older dbContent survives until preSave runs.
        this.chatAddInfo = chatAddInfo;
    }

    /**
     * 获取存储的自定义数据
     */
    public String getDbUserData() {
        if (chatUserData != null) {
            if (TextUtils.isEmpty(dbUserData)) {
                // Mirrors getDbContent for user data, serializing with MessageParser.getText only
                // when dbUserData is empty.
                dbUserData = MessageParser.getText(chatUserData);
            }
        }
        return dbUserData;
    }


    public void setDbUserData(String userData) {
        // Like setDbContent, this leaves any already-parsed chatUserData in place.
        this.dbUserData = userData;
    }


    /**
     * 从dbUserData解析自定义数据
     */
    public ChatUserData getChatUserData() {
        if (chatUserData == null) {
            if (!TextUtils.isEmpty(dbUserData)) {
                // Uses the same parser that the ECMessage constructor applies to the SDK's raw
                // user-data string.
                chatUserData = MessageParser.parse(dbUserData);
            }
        }
        return chatUserData;
    }

    public void setChatUserData(ChatUserData userData) {
        this.chatUserData = userData;
    }


    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String id) {
        this.msgId = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Writes the same isGroup field as setGroup.
     */
    public void setIsGroup(boolean group) {
        this.isGroup = group;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }


    public void setProgressByte(int progressByte) {
        this.progressByte = progressByte;
    }

    public void setTotalByte(int totalByte) {
        this.totalByte = totalByte;
    }

    /**
     * Must run before the row is written. Unlike the lazy getters, it always re-serializes both
     * in-memory objects, so edits made after the first serialization reach the stored strings. A
     * null object leaves its string untouched.
     */
    public void preSave() {
        //保存前把附加内容和自定义数据序列化
        if (chatAddInfo != null) {
            dbContent = MessageFactory.getContent(chatAddInfo);
        }
        if (chatUserData != null) {
            dbUserData = MessageParser.getText(chatUserData);
        }
    }

    /**
     * 删除之前：删除相关的本地文件
     */
    public void onPreDelete() {
        // Goes through the lazy getter, so a message loaded from the database is parsed from
        // dbUserData before its files are located.
        ChatUserData userData = getChatUserData();
        if (userData != null && userData instanceof ChatAttachmentData) {
            // Attachment files for this message are cleared through AttachmentManager.
            AttachmentManager.getInstance().clearAttachmentFiles(getMsgId(), (ChatAttachmentData) userData);
        } else if (userData != null && userData instanceof CollectionItem) {
            //自定义附件数据:文件消息体
            String localPath = ((CollectionItem) userData).getLocalSavePath();
            // Only absolute paths beginning with a slash are deleted, so remote URLs or empty
            // values in the same field are skipped. The same check guards every deletion below.
            if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/")) {
                FileUtil2.deleteFile(localPath);
            }
        }
        // Cleanup for the body runs inside a try, so a failing deletion is printed and does not
        // reach the caller. The user-data cleanup above sits outside that guard.
        ChatAddInfo addInfo = getChatAddInfo();
        try {
            if (addInfo != null && addInfo instanceof ImageAddInfo) {
                String localPath = ((ImageAddInfo) addInfo).getLocalUrl();
                if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/")) {
                    FileUtil2.deleteFile(localPath);
                }
                //图片的缩略图
                String thumbnailFile = ((ImageAddInfo) addInfo).getThumbnailFileUrl();
                if (!TextUtils.isEmpty(thumbnailFile) && thumbnailFile.startsWith("/")) {
                    FileUtil2.deleteFile(thumbnailFile);
                }
                //相机拍照保存的位置
                String savePath = getLocalSaveImageFilePath();
                if (!TextUtils.isEmpty(savePath) && savePath.startsWith("/")) {
                    FileUtil2.deleteFile(savePath);
                }
            } else if (addInfo != null && addInfo instanceof FileAddInfo) {
                // A FileAddInfo of exactly that class has its file record removed through MessageDao2
                // instead of deleting a local file; any other FileAddInfo subclass deletes its local file.
                if (addInfo.getClass().equals(FileAddInfo.class)) {
                    MessageDao2.deleteFileRecord(getMsgId());
                } else {
                    String localPath = ((FileAddInfo) addInfo).getLocalUrl();
                    if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/")) {
                        FileUtil2.deleteFile(localPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built from ImFileManager's image directory and the message id with pipe characters removed.
     * For example, id abc|123 gives imageDir/take_photo_abc123.jpg.
     */
    public String getLocalSaveImageFilePath() {
        return ImFileManager.getInstance().getImageDir() + "/take_photo_" + getMsgId4SavePath() + ".jpg";
    }

    private String getMsgId4SavePath() {
        // If msgId is null, replace throws and the current time in milliseconds is used instead,
        // so the resulting path differs from call to call.
        String address = "";
        try {
            address = getMsgId().replace("|", "");
        } catch (Exception e) {
            e.printStackTrace();
            address = "" + System.currentTimeMillis();
        }
        return address;
    }

    public static ImMessage makeChatMessage(String fromId, String toId, ChatAddInfo chatAddInfo, ChatUserData chatUserData, boolean isGroupMessage) {
        // Creates an outgoing chat message with a fresh random UUID as its id, the recipient as
        // partner, SENDING status and the current time. sessionId is left unset.
        ImMessage chatMsg = new ImMessage();
        chatMsg.setMsgId("" + UUID.randomUUID());

        chatMsg.setPartnerId(toId);
        chatMsg.setFromId(fromId);
        chatMsg.setToId(toId);
        chatMsg.setIsGroup(isGroupMessage);
        // For group messages the recipient id doubles as groupId, which is what toECMessage
        // addresses group sends to.
        if (chatMsg.isGroup()) {
            chatMsg.setGroupId(toId);
        } else {
            chatMsg.setGroupId("");
        }
        chatMsg.setMsgType(MessageType.CHAT.getCode());
        // Starts with the text subtype whatever ChatAddInfo is supplied; toECMessage derives the
        // SDK type from this subType.
        chatMsg.setSubType(MessageUtils.msgTypeToInt(ECMessage.Type.TXT));
        chatMsg.setMsgStatus(MessageStatus.SENDING.getCode());
        chatMsg.setMsgTime(System.currentTimeMillis());

        // The typed objects are kept only in memory. dbContent and dbUserData stay empty until
        // getDbContent, getDbUserData or preSave serializes them.
        chatMsg.setChatAddInfo(chatAddInfo);
        chatMsg.setChatUserData(chatUserData);
        return chatMsg;
    }


    /**
     * 转化为ECMessage并设置消息ID
     */
    public ECMessage toECMessageWithId() {
        // toECMessage sets no id, so this variant copies msgId onto the result, skipping that when
        // the result is null.
        ECMessage ecMessage = toECMessage();
        if (ecMessage != null) {
            ecMessage.setMsgId(msgId);
        }
        return ecMessage;
    }

    /**
     * 转化为ECMessage
     */
    public ECMessage toECMessage() {
        // The SDK type comes from subType, except that the two system-notice subtypes produced for
        // join and admin pushes are sent as CMD.
        ECMessage.Type msgType = MessageUtils.intToMsgType(this.subType);
        if (this.msgType == MessageType.SYSTEMNOTIFY.getCode()
                && (this.subType == GroupManageType.APPLYMANAGER.getCode() || this.subType == GroupManageType.REJECTMANAGER.getCode())) {
            msgType = ECMessage.Type.CMD;
        }
        ECMessage ecMessage = ECMessage.createECMessage(msgType);
        // Person ids are encoded back into SDK keys. Group messages are addressed to the raw
        // groupId, which the receiving constructor stores without decoding.
        if (!isGroup) {
            ecMessage.setFrom(MessageUtils.encodeKey(fromId));
            ecMessage.setTo(MessageUtils.encodeKey(toId));
        } else {
            ecMessage.setFrom(MessageUtils.encodeKey(fromId));
            ecMessage.setTo(groupId);
        }
        // DRAFT sets only the direction, and the three sending states set direction SEND plus the
        // matching SDK status. Anything else, such as the RECEIVEREADPLAY given to group notices,
        // becomes a received message.
        if (msgStatus == MessageStatus.DRAFT.getCode()) {
            ecMessage.setDirection(ECMessage.Direction.DRAFT);
        } else if (msgStatus == MessageStatus.SENDING.getCode()) {
            ecMessage.setDirection(ECMessage.Direction.SEND);
            ecMessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
        } else if (msgStatus == MessageStatus.SENDSUCCESS.getCode()) {
            ecMessage.setDirection(ECMessage.Direction.SEND);
            ecMessage.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        } else if (msgStatus == MessageStatus.SENDFAIL.getCode()) {
            ecMessage.setDirection(ECMessage.Direction.SEND);
            ecMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
        } else {
            ecMessage.setDirection(ECMessage.Direction.RECEIVE);
            ecMessage.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        }
        ecMessage.setMsgTime(msgTime);

        ChatUserData userData = getChatUserData();
        if (userData != null) {
            // The wire form comes from ChatUserData.serialize, while the database string comes
            // from MessageParser.getText.
            ecMessage.setUserData(userData.serialize());
        }

        ECMessageBody body = null;

        // As in the receiving constructor, the first matching type wins. The file-based branches
        // create bodies that the shared block below fills in.
        ChatAddInfo addInfo = getChatAddInfo();
        if (addInfo != null) {
            if (addInfo instanceof AtTextInfo) {
                // AtTextInfo becomes a command body that carries the text, the at-mention data and
                // each delivery flag.
                body = new ECCmdMessageBody(((AtTextInfo) addInfo).getText());
                //是否@
                ((ECCmdMessageBody) body).setIsAt(((AtTextInfo) addInfo).isAt());
                //@人员
                ((ECCmdMessageBody) body).setAtMembers(((AtTextInfo) addInfo).getAtMembers());
                //是否存储到服务器
                ((ECCmdMessageBody) body).setIsSave(((AtTextInfo) addInfo).isSave());
                //是否提醒对方
                ((ECCmdMessageBody) body).setIsHint(((AtTextInfo) addInfo).isHint());
                //是否同步消息
                ((ECCmdMessageBody) body).setIsSyncMsg(((AtTextInfo) addInfo).isSyncMsg());
                //是否离线推送
                ((ECCmdMessageBody) body).setIsOfflinePush(((AtTextInfo) addInfo).isOfflinePush());

            } else if (addInfo instanceof TextMessageBody) {
                // For a TextPushData message the visible body is a fixed localized string, and the
                // real text travels in the user data set above. The receiving constructor restores
                // it from there.
                if (userData != null && (userData instanceof TextPushData)) {
                    //推送文本数据：只发送固定的提示文本
                    body = new ECTextMessageBody(ImConfig.getAppContext().getString(R.string.app_yhjf));
                } else {
                    body = new ECTextMessageBody(((TextMessageBody) addInfo).getText());
                }
                ((ECTextMessageBody) body).setIsAt(((TextMessageBody) addInfo).isAt());
                ((ECTextMessageBody) body).setAtMembers(((TextMessageBody) addInfo).getAtMembers());
            } else if (addInfo instanceof VoiceFileMessage) {
                // Voice bodies are built from the local file and the duration cast to int.
                // getLocalUrl must be non-null for the File constructor.
                body = new ECVoiceMessageBody(new File(((VoiceFileMessage) addInfo).getLocalUrl()), (int) ((VoiceFileMessage) addInfo).getDuration());
            } else if (addInfo instanceof ThumbnailFileMessage) {
                // Video bodies start empty and take their fields only from the shared file block.
                body = new ECVideoMessageBody();
            } else if (addInfo instanceof RichLinkMessage) {
                body = new ECPreviewMessageBody();
                ((ECPreviewMessageBody) body).setLocalUrl(((RichLinkMessage) addInfo).getLocalUrl());
                ((ECPreviewMessageBody) body).setUrl(((RichLinkMessage) addInfo).getUrl());
                ((ECPreviewMessageBody) body).setTitle(((RichLinkMessage) addInfo).getTitle());
                ((ECPreviewMessageBody) body).setDescContent(((RichLinkMessage) addInfo).getDescContent());
            } else if (addInfo instanceof ImageAddInfo) {
                body = new ECImageMessageBody();
                ((ECImageMessageBody) body).setLocalUrl(((ImageAddInfo) addInfo).getLocalUrl());
            } else if (addInfo instanceof FileAddInfo) {
                body = new ECFileMessageBody();
            }
            // Copies the shared file fields whenever both sides are file types. The compress flag
            // is set only when the body is exactly ECFileMessageBody, not a subclass.
            if (addInfo instanceof FileAddInfo && (body instanceof ECFileMessageBody)) {
                ((ECFileMessageBody) body).setFileName(((FileAddInfo) addInfo).getFileName());
                ((ECFileMessageBody) body).setFileExt(((FileAddInfo) addInfo).getFileExt());
                ((ECFileMessageBody) body).setLocalUrl(((FileAddInfo) addInfo).getLocalUrl());
                ((ECFileMessageBody) body).setLength(((FileAddInfo) addInfo).getLength());
                ((ECFileMessageBody) body).setRemoteUrl(((FileAddInfo) addInfo).getRemoteUrl());
                if (body.getClass().equals(ECFileMessageBody.class)) {
                    ((ECFileMessageBody) body).setIsCompress(((FileAddInfo) addInfo).isCompress());
                }
            }
            // With no addInfo, or a type that matched no branch, the SDK message is sent without a
            // body.
            if (body != null) {
                ecMessage.setBody(body);
            }
        }
        return ecMessage;
    }


    /**
     * 获取图片的宽度
     */
    public int getImageWidth() {
        // Width comes from the image info when it is positive, otherwise from the text of a
        // TextMessage user-data object. Messages that are not images return 0.
        ChatAddInfo image = getChatAddInfo();
        if (image != null && image instanceof ImageAddInfo) {
            //先从addInfo字段获取
            if (((ImageAddInfo) image).getWidth() > 0) {
                return ((ImageAddInfo) image).getWidth();
            }

            //再从userData字段获取
            ChatUserData userData = getChatUserData();
            if (userData != null && userData instanceof TextMessage) {
                String addInfo = ((TextMessage) userData).getText();

                //解析出userData
                if (!TextUtils.isEmpty(addInfo)) {
                    String replaceTxt = "outWidth://";
                    String replaceHeightTxt = ",outHeight://";
                    int index = addInfo.indexOf(replaceTxt);
                    int index1 = addInfo.indexOf(replaceHeightTxt);
                    if (index != -1 && index1 != -1) {
                        return getInt(addInfo.substring(index + replaceTxt.length(), index1), 0);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 获取图片的高度
     */
    public int getImageHeight() {
        ChatAddInfo image = getChatAddInfo();
        if (image != null && image instanceof ImageAddInfo) {
            //先从addInfo字段获取
            if (((ImageAddInfo) image).getHeight() > 0) {
                return ((ImageAddInfo) image).getHeight();
            }

            //再从userData字段获取
            ChatUserData userData = getChatUserData();
            if (userData != null && userData instanceof TextMessage) {
                String addInfo = ((TextMessage) userData).getText();

                //解析出userData
                if (!TextUtils.isEmpty(addInfo)) {
                    String replaceTxt = "outHeight://";
                    String replaceHeightTxt = ",PICGIF://";
                    int index = addInfo.indexOf(replaceTxt);
                    int index1 = addInfo.indexOf(replaceHeightTxt);
                    if (index != -1 && index1 != -1) {
                        return getInt(addInfo.substring(index + replaceTxt.length(), index1), 0);
                    }
                }
            }
        }
        return 0;
    }

    public static int getInt(String value, int defaultValue) {
        // Returns defaultValue for null or for anything Integer.parseInt rejects. For example, 480
        // gives 480, while 48x or an empty string gives the default after the stack trace is
        // printed.
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 是否支持复制
     */
    public boolean supportCopy() {
        // Combining rule shared by the support checks. When both objects are present, both must
        // allow the action; when only one is present, its answer is used; when neither is, the
        // answer is false.
        ChatAddInfo chatAddInfo = getChatAddInfo();
        ChatUserData chatUserData = getChatUserData();
        if (chatAddInfo != null && chatUserData != null) {
            return chatAddInfo.isCopyable() && chatUserData.isCopyable();
        } else if (chatAddInfo != null) {
            return chatAddInfo.isCopyable();
        } else if (chatUserData != null) {
            return chatUserData.isCopyable();
        }
        return false;
    }

    /**
     * 是否支持删除
     */
    public boolean supportDel() {
        // Same combining rule as supportCopy, applied to isDeletable.
        ChatAddInfo chatAddInfo = getChatAddInfo();
        ChatUserData chatUserData = getChatUserData();

        if (chatAddInfo != null && chatUserData != null) {
            return chatAddInfo.isDeletable() && chatUserData.isDeletable();
        } else if (chatAddInfo != null) {
            return chatAddInfo.isDeletable();
        } else if (chatUserData != null) {
            return chatUserData.isDeletable();
        }
        return false;
    }

    /**
     * 是否支持转发
     */
    public boolean supportForward() {
        // Same combining rule, applied to isForwardable.
        ChatAddInfo chatAddInfo = getChatAddInfo();
        ChatUserData chatUserData = getChatUserData();

        if (chatAddInfo != null && chatUserData != null) {
            return chatAddInfo.isForwardable() && chatUserData.isForwardable();
        } else if (chatAddInfo != null) {
            return chatAddInfo.isForwardable();
        } else if (chatUserData != null) {
            return chatUserData.isForwardable();
        }
        return false;
    }

    /**
     * 是否支持收藏
     */
    public boolean supportCollect() {
        // Same combining rule, applied to isCollectable.
        ChatAddInfo chatAddInfo = getChatAddInfo();
        ChatUserData chatUserData = getChatUserData();

        if (chatAddInfo != null && chatUserData != null) {
            return chatAddInfo.isCollectable() && chatUserData.isCollectable();
        } else if (chatAddInfo != null) {
            return chatAddInfo.isCollectable();
        } else if (chatUserData != null) {
            return chatUserData.isCollectable();
        }
        return false;
    }

    /**
     * 是否支持撤回
     */
    public boolean supportRevoke() {
        //只能撤自己的
        if (AccountHolder.getInstance().getUserId().equals(getFromId())) {
            // Reached only when the current user id equals fromId, which both SDK constructors
            // store in decoded form. A message from anyone else cannot be revoked, whatever its
            // objects' flags say.
            ChatAddInfo chatAddInfo = getChatAddInfo();
            ChatUserData chatUserData = getChatUserData();

            if (chatAddInfo != null && chatUserData != null) {
                return chatAddInfo.isRevokable() && chatUserData.isRevokable();
            } else if (chatAddInfo != null) {
                return chatAddInfo.isRevokable();
            } else if (chatUserData != null) {
                return chatUserData.isRevokable();
            }
        }
        return false;
    }

    /**
     * 是否支持邮件
     */
    public boolean supportEmail() {
        // Same combining rule, applied to isEmailable.
        ChatAddInfo chatAddInfo = getChatAddInfo();
        ChatUserData chatUserData = getChatUserData();

        if (chatAddInfo != null && chatUserData != null) {
            return chatAddInfo.isEmailable() && chatUserData.isEmailable();
        } else if (chatAddInfo != null) {
            return chatAddInfo.isEmailable();
        } else if (chatUserData != null) {
            return chatUserData.isEmailable();
        }
        return false;
    }

    /**
     * 文件消息是否已下载成功，非文件消息返回true
     */
    public boolean isFileMsgDownloadSuccess() {
        ChatAddInfo addInfo = getChatAddInfo();
        // Only an object of exactly class FileAddInfo is checked. Any subclass, or no info at all,
        // counts as downloaded. createDownloadTask(true) is called on every check before
        // isDownloaded is read.
        if (addInfo != null && addInfo.getClass().equals(FileAddInfo.class)) {
            ((FileAddInfo) addInfo).createDownloadTask(true);
            if (!((FileAddInfo) addInfo).isDownloaded()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean equals(Object o) {
        // Identity rests on msgId alone, with an exact class match. Two copies of the same message
        // are equal whatever their status or content, and two messages with null ids are equal.
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ImMessage that = (ImMessage) o;

        return msgId != null ? msgId.equals(that.msgId) : that.msgId == null;
    }

    @Override
    public int hashCode() {
        // Hashes only msgId, with 0 for null, which keeps it consistent with equals.
        return msgId != null ? msgId.hashCode() : 0;
    }
}
