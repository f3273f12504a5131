/*
 * Receives chat SDK messages, group notices and message notifications and turns them into stored
 * ImMessage records, through a singleton instance whose lock serializes most of its entry points.
 * Each incoming message passes through downloadMediaIfNeeded, which either consumes a server-push
 * payload, defers a media message until the SDK reports a finished download, or lets the caller
 * save it at once. Deferred messages wait in pendingDownloads by message ID and are completed by
 * handleDownloadedMessage or retryPendingDownload. Group notices are routed by SDK subclass to
 * handlers that refresh group data through GroupManager and store silent chat records plus unread
 * copies in the "groupMessage" session. Static image loading with local-file fallbacks, and delete
 * and revoke requests, are offered as well; delete IDs are tracked so that the echoed delete
 * notification is skipped.
 */
package com.im.message;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.CollectionApi;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.dao.EkCallDao;
import com.evdalix.ekinglink.dao.EkMeetDao;
import com.evdalix.ekinglink.dao.TodoDao;
import com.evdalix.ekinglink.dao.TodoMessageDao;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.MeetingRecord;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.request.CollectionRequest;
import com.evdalix.ekinglink.zjpt.download.ZjptImageBatchDownloader;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.AccountHolder;
import com.im.cache.GroupManageType;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.GroupRepository;
import com.im.dao.LightAppMsgDao;
import com.im.dao.MessageDao;
import com.im.dao.MessageManager;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.LightAppMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.GroupMemberInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.message.AttachmentEntity;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.GroupAdminPush;
import com.im.javabean.message.GroupJoinPush;
import com.im.javabean.message.PushCommand;
import com.im.notify.DocNotifier;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageDeleteNotify;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECMessageRevokeNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECAnonymityMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeAdminMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeMemberRoleMsg;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECProposerMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Shared dispatcher reached through getInstance; reset drops the instance so that the next
 * getInstance call builds a fresh one with empty state.
 */
public class MessageDispatcher {

    /**
     * Lazily created by getInstance and set back to null by reset.
     */
    private static MessageDispatcher instance;
    /**
     * Media messages whose download is in flight, keyed by SDK message ID, so that the download
     * callback can recover the shouldNotify flag and the thumbnail/full choice. Entries are added
     * in downloadMediaIfNeeded and retryDownload and removed in handleDownloadedMessage and
     * retryPendingDownload.
     */
    private HashMap<String, PendingDownload> pendingDownloads = new HashMap<>();
    /**
     * IDs of messages this client asked the SDK to delete; handleMessageNotify uses it to skip the
     * local delete once for each such ID when the matching delete notification comes back.
     */
    private List<String> deletedMsgIds = new ArrayList<>();

    /**
     * Creates the instance on first call; after reset the next call creates a new one.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * Holds the instance lock so that a single message is classified and saved without
     * interleaving with batch dispatch, group notices or download completions.
     */
    public void dispatchMessage(ECMessage message, boolean shouldNotify) {
        synchronized (this) {
            // True means the message was consumed elsewhere (push payload, unsupported type or
            // deferred media download), so only a false result is saved here.
            boolean downloaded = downloadMediaIfNeeded(message, shouldNotify);
            if (!downloaded) {
                ImMessage imMessage = new ImMessage(message);
                MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
            }
        }
    }

    /**
     * Batch form of dispatchMessage: each message is classified on its own, and the ones not
     * consumed or deferred are saved together in a single saveMessages call. A null or empty list
     * does nothing.
     */
    public void dispatchMessages(List<ECMessage> messages, boolean shouldNotify) {
        synchronized (this) {
            // Null or empty input skips the lock body entirely, so nothing is saved.
            if (messages != null && messages.size() > 0) {
                List<ImMessage> imMessages = new ArrayList<>();
                for (ECMessage message : messages) {
                    // Media messages handed to a download here are saved later by
                    // handleDownloadedMessage, not in this batch.
                    boolean downloaded = downloadMediaIfNeeded(message, shouldNotify);
                    if (!downloaded) {
                        ImMessage imMessage = new ImMessage(message);
                        imMessages.add(imMessage);
                    }
                }
                // Skips the save when every message in the list was consumed or deferred, so
                // saveMessages is never called with an empty list.
                if (imMessages != null && imMessages.size() > 0) {
                    MessageManager.getInstance().saveMessages(imMessages, shouldNotify);
                }
            }
        }
    }

    /**
     * 如果需要下载资源则下载完成之后接受回调再存入数据库
     */
    public boolean downloadMediaIfNeeded(ECMessage message, boolean shouldNotify) {
        // Return value means "handled, do not save now". Types outside the listed seven are
        // dropped by returning true, so they never reach the database.
        if (message.getType() != ECMessage.Type.TXT && message.getType() != ECMessage.Type.VOICE &&
                message.getType() != ECMessage.Type.VIDEO && message.getType() != ECMessage.Type.IMAGE &&
                message.getType() != ECMessage.Type.FILE && message.getType() != ECMessage.Type.CMD &&
                message.getType() != ECMessage.Type.RICH_TEXT) {
            // 不支持的消息类型直接忽略
            return true;
        }
        // Server-push payloads in the user data are dealt with first; a true result means the push
        // handler consumed the message, which also skips any media download.
        boolean isSystemMessage = handleServerPush(message, shouldNotify);
        if (isSystemMessage) {
            return true;
        }
        // Only file-type bodies with a remote URL are downloaded; text bodies, bodies without a
        // URL and plain file bodies fall through to false and are saved at once by the caller.
        ECMessageBody body = message.getBody();
        if (body != null && body instanceof ECFileMessageBody) {
            ECFileMessageBody fileBody = (ECFileMessageBody) body;
            if (!TextUtils.isEmpty(fileBody.getRemoteUrl())) {
                // Taken from the remote URL before any branch so the image branch can reuse it as
                // the local file extension.
                String extension = FileUtil2.getFileExtension(fileBody.getRemoteUrl());
                // A missing file name is filled from the remote URL; the video branch below builds
                // its thumbnail name from this value.
                if (TextUtils.isEmpty(fileBody.getFileName()) && !TextUtils.isEmpty(fileBody.getRemoteUrl())) {
                    fileBody.setFileName(FileUtil2.getFileName(fileBody.getRemoteUrl()));
                }
                // Decides which SDK download call is made, and is stored in PendingDownload so a
                // retry repeats the same kind of download.
                boolean isThumbnail = false;
                if (body instanceof ECVoiceMessageBody) {
                    // Voice files get a fresh name from the MD5 of the current time plus a random
                    // UUID, in the voice directory with an ".amr" suffix, so two voice messages
                    // never share a local path; voice is always a full download.
                    File voiceFile = new File(ImFileManager.getInstance().getVoiceDir(), ImFileManager.getInstance().md5Hex(String.valueOf(System.currentTimeMillis()) + UUID.randomUUID()) + ".amr");
                    fileBody.setLocalUrl(voiceFile.getAbsolutePath());
                    isThumbnail = false;
                } else if (body instanceof ECImageMessageBody) {
                    ECImageMessageBody imageBody = (ECImageMessageBody) fileBody;
                    isThumbnail = !TextUtils.isEmpty(imageBody.getThumbnailFileUrl());
                    String fileName = isThumbnail ? imageBody.getThumbnailFileUrl() : imageBody.getRemoteUrl();
                    fileName = ImFileManager.getInstance().md5Hex(fileName);
                    fileName += "." + extension;
                    File file = new File(ImFileManager.getInstance().getImageDir(), fileName);
                    imageBody.setLocalUrl(file.getAbsolutePath());
                } else if (message.getBody() instanceof ECVideoMessageBody) {
                    ECVideoMessageBody videoBody = (ECVideoMessageBody) fileBody;
                    isThumbnail = !TextUtils.isEmpty(videoBody.getThumbnailUrl());
                    String thumbnailName = new StringBuilder(new File(videoBody.getFileName()).getName()).append("_thum.png").toString();
                    File thumbnailFile = new File(ImFileManager.getInstance().getFileDir(), thumbnailName);
                    fileBody.setLocalUrl(thumbnailFile.getAbsolutePath());
                } else {
                    // Any other file body (a plain file) is not downloaded here and is saved
                    // immediately by the caller.
                    return false;
                }
                // Registered before the download starts so the callback, which may arrive on
                // another thread, finds the entry with its shouldNotify and thumbnail flags.
                if (pendingDownloads != null) {
                    pendingDownloads.put(message.getMsgId(), new PendingDownload(shouldNotify, isThumbnail, message));
                }
                // Without a chat manager no download is started and false is returned, so the
                // message is saved right away with only its local path set, while its pending
                // entry stays in the map.
                if (ECDevice.getECChatManager() != null) {
                    if (isThumbnail) {
                        ECDevice.getECChatManager().downloadThumbnailMessage(message, MessageReceiver.getInstance());
                    } else {
                        ECDevice.getECChatManager().downloadMediaMessage(message, MessageReceiver.getInstance());
                    }
                    // The message is saved later, when MessageReceiver reports the download and
                    // handleDownloadedMessage runs.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fallback check for messages whose user data has no ServerPush value: user data equal to
     * "IMCommand", or a sender or receiver of "testimsystem", marks an internal message that is
     * dropped. Empty user data is never a system message.
     */
    private boolean isSystemMessage(ECMessage message) {
        String user_data = message.getUserData();
        if (TextUtils.isEmpty(user_data)) {
            return false;
        }
        if (user_data.equals("IMCommand")) {
            return true;
        }
        if ("testimsystem".equals(message.getTo())) {
            return true;
        }
        if ("testimsystem".equals(message.getForm())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the "ServerPush" key from the message user data parsed as JSON and returns true when
     * the push consumes the message, false when it should continue as an ordinary chat message.
     * Empty user data, JSON without the key, or a type code listed in the false group all return
     * false.
     */
    private boolean handleServerPush(final ECMessage message , final boolean shouldNotify) {
        String user_data = message.getUserData();
        if (TextUtils.isEmpty(user_data)) {
            return false;
        }
        // Declared outside the try so the catch can tell whether a push type had been read before
        // the failure.
        String ServerPush = "";
        try {
            JSONObject json = new JSONObject(user_data);
            if (json.has("ServerPush")) {
                ServerPush = json.getString("ServerPush");
            }
            // Without a ServerPush value the message is only dropped if isSystemMessage matches;
            // otherwise it reaches the final return false and is handled as a normal message.
            if (!TextUtils.isEmpty(ServerPush)) {
                switch (ServerPush) {
                    // Type "2" carries a document alert: Param is itself a JSON string holding
                    // DocID and DocType. DocType "2" recalls the to-do item directly; any other
                    // type refreshes the to-do list and, when AlertType is "1", raises a
                    // notification with the text body only after the refresh succeeds. The message
                    // is never saved to chat.
                    case "2": {
                        String AlertType = json.getString("AlertType");
                        String Param = json.getString("Param");
                        JSONObject objParam = new JSONObject(Param);
                        String DocID = objParam.getString("DocID");
                        String DocType = objParam.getString("DocType");
                        if (DocType.equals("2")) {
                            //	action撤回
                            TodoDao.recallItem(DocID);
                        } else {
                            // The notification is raised inside onSuccess so it reflects the
                            // refreshed list; failure and error callbacks do nothing, so no
                            // notification appears then.
                            DocumentToDoManager.getInstance().refreshIfDue(ImConfig.getAppContext(), true, new DocumentToDoManager.DocumentListener() {
                                @Override
                                public void onSuccess() {
                                    // AlertType is captured by the anonymous listener, which needs
                                    // it effectively final; the cast to a text body is wrapped
                                    // because a non-text body would throw, and then no
                                    // notification is shown.
                                    if (AlertType.equals("1")) {
                                        try {
                                            ECTextMessageBody body = (ECTextMessageBody)message.getBody();
                                            DocNotifier.getInstance().handleEvent(message.getMsgId(), body.getMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }
                    return true;
                    // Type "3" is not stored; it posts a MeetingNotice with the meeting number and
                    // operate type on the default EventBus under the "MeetingNotify" tag, for
                    // subscribers registered with that tag.
                    case "3": {
                        String MeetingNo = json.getString("MeetingNo");
                        String OperateType = json.getString("OperateType");
                        EventBus.getDefault().post(new MeetingNotice(MeetingNo, OperateType), "MeetingNotify");
                        return true;
                    }
                    // Type "4" hands the module ID, sender, Param string and text content to
                    // MessageActions instead of saving the message.
                    case "4": {
                        String ModuleID = json.getString("ModuleID");
                        String from = message.getForm();
                        String param = json.getString("Param");
                        // Stays null when the body is not a text body, since the failing cast is
                        // caught and ignored.
                        String content = null;
                        try {
                            content = ((ECTextMessageBody) message.getBody()).getMessage();
                        } catch (Exception e) {
                        }
                        MessageActions.handlePushMsg(ModuleID, from, param, content);
                        return true;
                    }
                    // Type "7" returns whatever fetchChatUserAndDispatch returns (always true)
                    // when the parsed user data is a CollectionItem; any other parse result breaks
                    // out of the switch and reaches return false, so the message is saved as is.
                    case "7": {
                        //收藏消息：拉取详情后再存储
                        ChatUserData cud = MessageParser.parse(user_data);
                        if (cud != null && cud instanceof CollectionItem) {
                            return fetchChatUserAndDispatch(message, (CollectionItem) cud, shouldNotify);
                        }
                        break;
                    }
                    // Type "6" is consumed only when handleAttachment finds attachment user data;
                    // a false result lets the message be saved normally without attachment
                    // downloads.
                    case "6":
                        return handleAttachment(message, shouldNotify);
                    // Type "9" builds a schedule entry from the message and shows a calendar
                    // notice; the chat message itself is not saved.
                    case "9": {//日程
                        ImMessage imMessage = new ImMessage(message);
                        ScheduleBean scheduleBean = new ScheduleBean(imMessage);
                        TodoMessageDao.showCalendarNotice(scheduleBean);
                        return true;
                    }
                    // Type "10" is stored in the light-app message table rather than the chat
                    // table and marks the work module list as needing a refresh on next use.
                    case "10": {//轻应用
                        ImMessage imMessage = new ImMessage(message);
                        LightAppMessage lightAppMessage = new LightAppMessage(imMessage);
                        LightAppMsgDao.saveMessage(lightAppMessage, shouldNotify);
                        WorkMoudleListBean.getInstance(ImConfig.getAppContext()).setNeedRefresh(true);
                        return true;
                    }
                    // Type "24" only shows a light-app notice and stores nothing through the chat
                    // path; when shouldNotify is false (for example during a history sync) it is
                    // dropped with no effect.
                    case "24":
                    {
                        if(shouldNotify) {
                            ImMessage imMessage = new ImMessage(message);
                            LightAppMessage lightAppMessage = new LightAppMessage(imMessage);
                            ChatUserData cud = imMessage.getChatUserData();
                            // A PushCommand payload is flagged as notice-only and preSave is run
                            // on the message before the notice is shown.
                            if (cud != null && cud instanceof PushCommand) {
                                PushCommand cmd = (PushCommand) cud;
                                cmd.setOnlyNotice(true);
                                imMessage.preSave();
                            }
                            LightAppMsgDao.showNotice(lightAppMessage, imMessage.getMsgId());
                        }
                        return true;
                    }
                    // Types "14" and "16" store the Param JSON string as a call record or a
                    // meeting record; an empty Param stores nothing but the message is still
                    // consumed.
                    case "14": {
                        //ekcall消息推送
                        String param = json.getString("Param");
                        if (!TextUtils.isEmpty(param)) {
                            DbEkCall dbEkCall = new DbEkCall(param);
                            EkCallDao.save(dbEkCall);
                        }
                        return true;
                    }
                    case "16": //EK会议推送
                    {
                        String param = json.getString("Param");
                        if (!TextUtils.isEmpty(param)) {
                            MeetingRecord record = new MeetingRecord(param);
                            EkMeetDao.save(record);
                        }
                        return true;
                    }
                    // Types "19" and "20" both go through handleGroupMessage, which decides from
                    // the payload class whether this user should see a group notice.
                    case "19":
                    {
                        handleGroupMessage(message, shouldNotify);
                        return true;
                    }
                    case "20":
                    {
                        handleGroupMessage(message, shouldNotify);
                        return true;
                    }
                    // These type codes are not consumed here; returning false lets the message be
                    // saved as an ordinary chat message, possibly after a media download.
                    case "8":
                    case "11":
                    case "12":
                    case "18":
                    case "13":
                    case "5":
                    case "17":
                        return false;
                    // Types "1", "15" and any unlisted code are consumed and dropped, so a new
                    // push type is silently ignored until a case is added for it.
                    case "1":
                    case "15":
                        return true;
                    default:
                        return true;
                }
            } else if (isSystemMessage(message)) {
                // Drops internal command messages that carry user data but no ServerPush value.
                return true;
            }
        } catch (Exception e) {
            // A malformed user-data string leaves ServerPush empty, so the message is treated as
            // ordinary; a push whose type was read but whose other fields are missing or malformed
            // is consumed and dropped.
            e.printStackTrace();
            return !TextUtils.isEmpty(ServerPush);
        }
        return false;
    }

    /**
     * Handles group push payloads carried inside chat messages. A GroupJoinPush creates an unread
     * group notice only for the group owner and clears the requester's stored request notice for
     * the requester; a GroupAdminPush notifies the owner or the addressed user. Other users and
     * other payload classes store nothing.
     */
    private void handleGroupMessage(ECMessage message, boolean shouldNotify) {
        ImMessage msg = new ImMessage(message);
        String groupId = msg.getGroupId();
        // Ownership is judged from the locally cached group record, so the owner check compares
        // the current account with the owner stored in that record.
        String owner = GroupRepository.getGroup(groupId).getEkOwner();
        String fromId = msg.getFromId();
        String myId = UserSession.getCurrentUserAccount();
        boolean amIOwner = TextUtils.equals(myId, owner);
        boolean iAmRequester = TextUtils.equals(myId, fromId);
        ChatUserData cud = msg.getChatUserData();
        // Join request: the owner gets a notice copy, while the sender of the request only has its
        // stale request notice removed.
        if (cud instanceof GroupJoinPush) {
            if (amIOwner) {
                // The copy gets a random ID so it is a separate record from msg, marked unread and
                // placed in the "groupMessage" session where group notices are listed; only this
                // copy is saved with shouldNotify, msg is saved silently.
                ImMessage msg2 = new ImMessage(message);
                msg2.setMsgId("" + UUID.randomUUID());
                msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg2.setSessionId("groupMessage");
                // Runs before the copy is saved, so it only deletes request notices already stored
                // from this sender for this group.
                addApplyNotice(fromId, groupId);
                MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
                MessageManager.getInstance().saveMessageAndNotify(msg, false);
                GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
            } else if (iAmRequester) {
                removeApplyNotice(fromId, groupId);
                MessageManager.getInstance().saveMessageAndNotify(msg, false);
                GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
            }
        } else if (cud instanceof GroupAdminPush) {
            // The addressed user is the one named as the message receiver; an empty current
            // account never counts as the receiver.
            boolean iAmReceiver = !TextUtils.isEmpty(myId) && myId.equals(msg.getToId());
            if (amIOwner || iAmReceiver) {
                ImMessage msg2 = new ImMessage(message);
                msg2.setMsgId("" + UUID.randomUUID());
                msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg2.setSessionId("groupMessage");
                // Earlier request notices from this sender are deleted first, then the fresh
                // notice copy is saved with notification.
                addApplyNotice(fromId, groupId);
                MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
                // Then the latest message addressed to this group is deleted if it is a request
                // notice from this sender, before the original is stored silently.
                removeApplyNotice(fromId, groupId);
                MessageManager.getInstance().saveMessageAndNotify(msg, false);
                GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
            }
        }
    }

    /**
     * Deletes every system-notify message of the request subtype sent by fromId to groupId;
     * despite the name, nothing is added.
     */
    private void addApplyNotice(String fromId, String groupId) {
        List<ImMessage> MsgList = MessageDao.getMessagesByTypeSubFromTo(MessageType.SYSTEMNOTIFY.getCode(), GroupManageType.APPLYMANAGER.getCode(), fromId, groupId);
        MessageDao.deleteMessages(MsgList);
    }

    /**
     * Looks only at the newest message addressed to the group and deletes it if it is a request
     * notice from fromId; older matching notices are left in place.
     */
    private void removeApplyNotice(String fromId, String groupId) {
        ImMessage msgQuery = MessageDao.getLatestMessageByToId(groupId);
        if (msgQuery != null && msgQuery.getSubType() == GroupManageType.APPLYMANAGER.getCode() && msgQuery.getFromId().equals(fromId)) {
            MessageDao.deleteMessage(msgQuery);
        }
    }

    /**
     * Routes an SDK group notice by its concrete class to a handler, under the instance lock so
     * group changes and message saves stay in arrival order with other dispatches.
     */
    public void handleGroupNotice(ECGroupNoticeMessage msg, boolean shouldNotify) {
        synchronized (this) {
            // The branches test specific subclasses, so a notice class not listed here falls
            // through every branch and is ignored; anonymous-message and member-modify notices are
            // ignored on purpose.
            if (msg instanceof ECJoinGroupMsg) {
                //加入群组
                handleJoinGroup((ECJoinGroupMsg) msg, shouldNotify);
            } else if (msg instanceof ECChangeAdminMsg) {
                //转移管理员账号
                GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
                // An admin transfer is stored as a silent chat record after the group is fetched
                // if it is not cached.
                ImMessage msg2 = new ImMessage(msg);
                MessageManager.getInstance().saveMessageAndNotify(msg2, false);
            } else if (msg instanceof ECDismissGroupMsg) {
                //解散群组
                handleDismissGroup((ECDismissGroupMsg) msg, shouldNotify);
            } else if (msg instanceof ECInviterMsg) {
                //受邀请加入群组
                handleInviter((ECInviterMsg) msg, shouldNotify);
            } else if (msg instanceof ECModifyGroupMsg) {
                //get group from server
                GroupManager.getInstance().getGroupDetail(msg.getGroupId(), false, null);
            } else if (msg instanceof ECProposerMsg) {
                //request join group
                handleProposer((ECProposerMsg) msg, shouldNotify);
            } else if (msg instanceof ECQuitGroupMsg) {
                //退出群组
                handleQuitGroup((ECQuitGroupMsg) msg, shouldNotify);
            } else if (msg instanceof ECRemoveMemberMsg) {
                //移除群组成员
                handleRemoveMember((ECRemoveMemberMsg) msg, shouldNotify);
            } else if (msg instanceof ECReplyInviteGroupMsg) {
                // Reply to an invitation; see handleReplyInvite.
                handleReplyInvite((ECReplyInviteGroupMsg) msg, shouldNotify);
            } else if (msg instanceof ECReplyJoinGroupMsg) {
                //request join group result
                handleReplyJoin((ECReplyJoinGroupMsg) msg, shouldNotify);
            } else if (msg instanceof ECAnonymityMsg) {
                //匿名群消息，不作处理
            } else if (msg instanceof ECChangeMemberRoleMsg) {
                //修改群组成员角色
                handleChangeMemberRole((ECChangeMemberRoleMsg) msg, shouldNotify);
            } else if (msg instanceof ECModifyGroupMemberMsg) {
                //不作处理
            }
        }
    }

    /**
     * Handles a group dismissal: the local group is deleted, and for non-discussion groups all
     * stored group notices for that group are cleared. Members other than the dismissing admin
     * then get one unread dismissal notice in the "groupMessage" session.
     */
    private void handleDismissGroup(ECDismissGroupMsg msg, boolean shouldNotify) {
        ImMessage msg1 = new ImMessage(msg);
        // The group record goes before the messages, so later lookups of this group ID find no
        // cached group.
        GroupRepository.deleteGroupById(msg.getGroupId());
        if (msg1 != null && !msg.isDiscuss()) {
            List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupId(msg1.getGroupId());
            if (msgList != null && !msgList.isEmpty()) {
                for (ImMessage msg2 : msgList) {
                    MessageDao.deleteMessage(msg2);
                }
            }
            // Admin IDs in SDK notices are compared with MessageUtils.encodeKey of the current
            // user ID, so the dismissing admin does not get a notice about their own action.
            if (!msg.getAdmin().equals(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()))) {
                msg1.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg1.setSessionId("groupMessage");
                MessageManager.getInstance().saveMessageAndNotify(msg1, shouldNotify);
            }
        }
    }

    /**
     * When the joining member is the current user the full group detail is fetched; for another
     * member the group is only fetched if not cached. Either way the join is stored as a silent
     * chat record.
     */
    private void handleJoinGroup(ECJoinGroupMsg msg, boolean shouldNotify) {
        String adminId = msg.getMember();
        // The member field is compared in encoded-key form, the same form used for admin IDs
        // elsewhere in this class.
        if (adminId.equals(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()))) {
            GroupManager.getInstance().getGroupDetail(msg.getGroupId(), true, null);
        } else {
            GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
        }
        ImMessage msg1 = new ImMessage(msg);
        if (msg1 != null) {
            MessageManager.getInstance().saveMessageAndNotify(msg1, false);
        }
    }

    /**
     * Handles an invitation. Confirm value 2 leaves only an unread notice for non-discussion
     * groups; any other value fetches the group detail, stores a silent chat record, and for
     * non-discussion groups also replaces earlier notices with a fresh unread copy.
     */
    private void handleInviter(ECInviterMsg msg, boolean shouldNotify) {
        ImMessage msg1 = new ImMessage(msg);
        // With confirm 2 nothing is fetched and discussion groups store nothing at all.
        if (msg.getConfirm() == 2) {
            //confirm
            if (!msg.isDiscuss()) {
                // All stored notices for this group are deleted first, so the new invitation
                // notice replaces them rather than piling up.
                List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupId(msg1.getGroupId());
                if (msgList != null && !msgList.isEmpty()) {
                    for (ImMessage msg2 : msgList) {
                        MessageDao.deleteMessage(msg2);
                    }
                }
                msg1.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg1.setSessionId("groupMessage");
                MessageManager.getInstance().saveMessageAndNotify(msg1, shouldNotify);
            }
        } else {
            // With any confirm value other than 2 the group detail is fetched and the invite is
            // stored silently in the group chat, for discussion groups as well.
            GroupManager.getInstance().getGroupDetail(msg.getGroupId(), true, null);
            MessageManager.getInstance().saveMessageAndNotify(msg1, false);
            if (!msg.isDiscuss()) {
                List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupId(msg1.getGroupId());
                if (msgList != null && !msgList.isEmpty()) {
                    for (ImMessage msg2 : msgList) {
                        MessageDao.deleteMessage(msg2);
                    }
                }
                // The notice copy needs its own random ID because msg1 with the SDK ID was already
                // saved as the chat record just above.
                ImMessage msg2 = new ImMessage(msg);
                msg2.setMsgId("" + UUID.randomUUID());
                msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg2.setSessionId("groupMessage");
                MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
            }
        }
    }

    /**
     * Handles a join request for a non-discussion group: earlier notices from the same requester
     * for this group are deleted and the new request is saved as an unread notice.
     * Discussion-group requests are ignored.
     */
    private void handleProposer(ECProposerMsg msg, boolean shouldNotify) {
        ImMessage msg1 = new ImMessage(msg);
        if (!msg.isDiscuss()) {
            // Matched on both group and sender, so requests from other users to the same group
            // stay in place.
            List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupAndFrom(msg1.getGroupId(), msg1.getFromId());
            if (msgList != null && !msgList.isEmpty()) {
                for (ImMessage msg2 : msgList) {
                    MessageDao.deleteMessage(msg2);
                }
            }
            msg1.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
            msg1.setSessionId("groupMessage");
            MessageManager.getInstance().saveMessageAndNotify(msg1, shouldNotify);
        }
    }

    /**
     * A quit by someone else refreshes the group if not cached and stores a silent chat record; a
     * quit by the current user stores nothing here.
     */
    private void handleQuitGroup(ECQuitGroupMsg msg, boolean shouldNotify) {
        String adminId = msg.getMember();
        if (!adminId.equals(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()))) {
            GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
            ImMessage msg1 = new ImMessage(msg);
            MessageManager.getInstance().saveMessageAndNotify(msg1, false);
        }
    }

    /**
     * When the removed member is the current user, the group is deleted locally and, for
     * non-discussion groups, its notices are replaced by one unread removal notice. When another
     * member is removed, the event is stored silently and the group is fetched if not cached.
     */
    private void handleRemoveMember(ECRemoveMemberMsg msg, boolean shouldNotify) {
        // Compared in encoded-key form against the current user ID, as in the other group
        // handlers.
        if (msg.getMember().equals(MessageUtils.encodeKey(AccountHolder.getInstance().getUserId()))) {
            GroupRepository.deleteGroupById(msg.getGroupId());
            ImMessage msg1 = new ImMessage(msg);
            if (!msg.isDiscuss()) {
                List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupId(msg1.getGroupId());
                if (msgList != null && !msgList.isEmpty()) {
                    for (ImMessage msg2 : msgList) {
                        MessageDao.deleteMessage(msg2);
                    }
                }
                msg1.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg1.setSessionId("groupMessage");
                MessageManager.getInstance().saveMessageAndNotify(msg1, shouldNotify);
            }
        } else {
            ImMessage temp = new ImMessage(msg);
            MessageManager.getInstance().saveMessageAndNotify(temp, false);
            GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
        }
    }

    /**
     * Handles a reply to an invitation. Confirm value 2 fetches the group if missing and stores
     * the reply silently. When the current user is the member or admin, non-discussion groups have
     * the matching notices from the sender cleared, and a fresh unread notice is added only when
     * the reply is not confirm 2.
     */
    private void handleReplyInvite(ECReplyInviteGroupMsg msg, boolean shouldNotify) {
        ImMessage msg1 = new ImMessage(msg);
        if (msg.getConfirm() == 2) {
            GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
            MessageManager.getInstance().saveMessageAndNotify(msg1, false);
        }
        boolean istome = false;
        String member = msg.getMember();
        String adminId = msg.getAdmin();
        String encode = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        // Either side matching the encoded current user makes the reply relevant; empty member or
        // admin values never match.
        istome = (!TextUtils.isEmpty(member) && member.equals(encode)) | (!TextUtils.isEmpty(adminId) && adminId.equals(encode));
        if (istome) {
            if (!msg.isDiscuss()) {
                // Deletes notices for this group from the reply's sender, so a confirmed reply
                // leaves no notice, while other replies are replaced by the copy saved below.
                List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupAndFrom(msg1.getGroupId(), msg1.getFromId());
                if (msgList != null && !msgList.isEmpty()) {
                    for (ImMessage msg2 : msgList) {
                        MessageDao.deleteMessage(msg2);
                    }
                }
                if (msg.getConfirm() != 2) {
                    ImMessage msg2 = new ImMessage(msg);
                    msg2.setMsgId("" + UUID.randomUUID());
                    msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                    msg2.setSessionId("groupMessage");
                    MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
                }
            }
        }
    }

    /**
     * Handles the answer to a join request. Confirm value 2 fetches the full group detail and
     * stores the answer silently; for non-discussion groups earlier notices are then replaced by
     * one unread copy, whatever the confirm value.
     */
    private void handleReplyJoin(ECReplyJoinGroupMsg msg, boolean shouldNotify) {
        ImMessage msg1 = new ImMessage(msg);
        if (msg.getConfirm() == 2) {
            //get group from server
            GroupManager.getInstance().getGroupDetail(msg.getGroupId(), true, null);
            MessageManager.getInstance().saveMessageAndNotify(msg1, false);
        }
        if (!msg.isDiscuss()) {
            // Uses the message receiver, not the sender, as the sender filter, so it clears
            // earlier notices sent from the receiver's ID to this group.
            List<ImMessage> msgList = MessageDao.getGroupMessagesByGroupAndFrom(msg1.getGroupId(), msg1.getToId());
            if (msgList != null && !msgList.isEmpty()) {
                for (ImMessage msg2 : msgList) {
                    MessageDao.deleteMessage(msg2);
                }
            }
            // Saved for both approved and refused answers, so the user always sees the result in
            // the "groupMessage" session.
            ImMessage msg2 = new ImMessage(msg);
            msg2.setMsgId("" + UUID.randomUUID());
            msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
            msg2.setSessionId("groupMessage");
            MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
        }
    }

    /**
     * Handles a role change. If the current user's role changed, a non-discussion group gets an
     * unread notice; otherwise stored request notices are cleaned up according to the new role,
     * then the change is saved silently and group data is refreshed.
     */
    private void handleChangeMemberRole(ECChangeMemberRoleMsg msg, boolean shouldNotify) {
        String adminId = msg.getMember();
        String encode = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
        // An empty member value is never taken to be the current user.
        boolean istome = !TextUtils.isEmpty(adminId) && adminId.equals(encode);
        ImMessage msg1 = new ImMessage(msg);
        if (istome) {
            if (!msg.isDiscuss()) {
                ImMessage msg2 = new ImMessage(msg);
                msg2.setMsgId("" + UUID.randomUUID());
                msg2.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                msg2.setSessionId("groupMessage");
                MessageManager.getInstance().saveMessageAndNotify(msg2, shouldNotify);
            }
        } else {
            // The extra info is cast to GroupMemberInfo without a type check, so a notice carrying
            // another add-info type throws here.
            if (((GroupMemberInfo) msg1.getChatAddInfo()).isOwner()) {
                // A new owner clears every request notice addressed to this group, from any
                // sender.
                List<ImMessage> MsgList = MessageDao.getMessagesByTypeAndTo(MessageType.SYSTEMNOTIFY.getCode(), GroupManageType.APPLYMANAGER.getCode(), msg1.getGroupId());
                MessageDao.deleteMessages(MsgList);
            } else if (((GroupMemberInfo) msg1.getChatAddInfo()).isManager() || ((GroupMemberInfo) msg1.getChatAddInfo()).isMember()) {
                // For a manager or member role, the request notices from the affected user (the
                // message receiver) are replaced by one notice that keeps the time of the first
                // one found.
                List<ImMessage> MsgList = MessageDao.getMessagesByTypeSubFromTo(MessageType.SYSTEMNOTIFY.getCode(), GroupManageType.APPLYMANAGER.getCode(), msg1.getToId(), msg1.getGroupId());
                // Zero means no earlier notice was found, so no replacement is saved; a stored
                // notice whose time is exactly 0 is handled the same way.
                long msgTime = 0;
                if (MsgList.size() != 0) {
                    msgTime = MsgList.get(0).getMsgTime();
                }
                MessageDao.deleteMessages(MsgList);
                if (msgTime != 0) {
                    ImMessage msg3 = new ImMessage(msg);
                    msg3.setMsgId("" + UUID.randomUUID());
                    msg3.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
                    msg3.setSessionId("groupMessage");
                    // Reusing the earlier time keeps the replacement at the position of the notice
                    // it replaces instead of jumping to the top by arrival time.
                    msg3.setMsgTime(msgTime);
                    MessageManager.getInstance().saveMessageAndNotify(msg3, shouldNotify);
                }
            }
        }
        // The role change itself is always stored as a silent chat record, whichever branch ran
        // above.
        MessageManager.getInstance().saveMessageAndNotify(msg1, false);
        // Owner changes pull the full group detail, since ownership affects the cached group
        // record; other role changes only fetch the group if it is not cached.
        if (((GroupMemberInfo) msg1.getChatAddInfo()).isOwner()) {
            GroupManager.getInstance().getGroupDetail(msg.getGroupId(), true, null);
        } else {
            GroupManager.getInstance().fetchGroupIfMissing(msg.getGroupId());
        }
    }

    /**
     * Completion path for downloads started in downloadMediaIfNeeded or retryDownload, called with
     * the downloaded SDK message. It fills voice duration or image size, restores the shouldNotify
     * flag from the pending entry and saves the message, keeping any status already stored for the
     * same ID.
     */
    public synchronized void handleDownloadedMessage(ECMessage message) {
        if (message == null) {
            return;
        }

        // The voice duration is set from ImFileManager.calcPageCount on the downloaded local file.
        if (message.getType() == ECMessage.Type.VOICE) {
            ECVoiceMessageBody body = (ECVoiceMessageBody)message.getBody();
            int duration = ImFileManager.calcPageCount(body.getLocalUrl());
            body.setDuration(duration);
        } else if (message.getType() == ECMessage.Type.IMAGE) {

        }
        // dispatch it
        boolean shouldNotify = false;
        // Removing the entry ends tracking for this ID; a download that was not registered here
        // (no entry) is saved with shouldNotify true.
        PendingDownload info = pendingDownloads.remove(message.getMsgId());
        if (info != null) {
            shouldNotify = info.shouldNotify;
        } else {
            shouldNotify = true;
        }
        final ImMessage imMessage = new ImMessage(message);
        // Images without stored width or height are handed to ImageSizeTask on the thread pool and
        // this method returns without saving, so the save happens later in that task, outside this
        // lock.
        if (message.getType() == ECMessage.Type.IMAGE) {
            try {
                int width = imMessage.getImageWidth();
                int height = imMessage.getImageHeight();
                if(width <= 0 || height <= 0) {
                    ThreadPoolManager.getInstance().getExecutor().execute(new ImageSizeTask(message, shouldNotify));
                    return;
                } else {
                    // When the size is known, the downloaded file is recorded as the thumbnail
                    // path and the local URL is cleared, so loadImageMessage treats the local file
                    // as a thumbnail and fetches the original on demand.
                    ImageAddInfo ai = (ImageAddInfo)imMessage.getChatAddInfo();
                    ai.setThumbnailFileUrl(ai.getLocalUrl());
                    ai.setLocalUrl("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keeps the status already in the database (for example already read) instead of the
        // status derived from the SDK message, so a late download does not reset it.
        ImMessage tmp = MessageDao.getMessageById(message.getMsgId());
        if(tmp != null) {
            imMessage.setMsgStatus(tmp.getMsgStatus());
        }
        MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
    }

    /**
     * Background job for downloaded images that lack a size: it measures the image, corrects the
     * local file's rotation, fills width and height, then saves the message just as
     * handleDownloadedMessage would.
     */
    private class ImageSizeTask implements Runnable {
        private ECMessage message;
        private boolean shouldNotify;

        public ImageSizeTask(ECMessage message, boolean shouldNotify) {
            this.message = message;
            this.shouldNotify = shouldNotify;
        }

        @Override
        public void run() {
            // Runs on a pool thread without the dispatcher lock, so this save can interleave with
            // other dispatches.
            ImMessage imMessage = new ImMessage(message);
            if (message.getType() == ECMessage.Type.IMAGE) {
                try {
                    ECImageMessageBody body = (ECImageMessageBody) message.getBody();
                    int width = imMessage.getImageWidth();
                    int height = imMessage.getImageHeight();
                    if(width <= 0 || height <= 0) {
                        // Image size and rotation are read from the remote URL of the image body,
                        // not from the downloaded file.
                        com.squareup.picasso.ImageSize info = ImageFillUtils.getImageInfo(ImConfig.getAppContext(), body.getRemoteUrl());

                        ImageAddInfo ai = (ImageAddInfo)imMessage.getChatAddInfo();
                        String path = ai.getLocalUrl();
                        // A non-zero rotation rewrites the local file in place so the stored
                        // pixels display upright; a missing local path skips the rotation.
                        if(info.getRotation() != 0 && !TextUtils.isEmpty(path)) {
                            ImageUtils.rotateImageFile(path, info.getRotation());
                        }

                        // As in handleDownloadedMessage, the downloaded file becomes the thumbnail
                        // path and the local URL is cleared.
                        ai.setThumbnailFileUrl(ai.getLocalUrl());
                        ai.setLocalUrl("");

                        // Sizes are written only inside the try; if measuring throws, the message
                        // is still saved below without a size.
                        width = info.getWidth();
                        height = info.getHeight();
                        ai.setWidth(width);
                        ai.setHeight(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Keeps the stored status for this message ID, as in handleDownloadedMessage.
            ImMessage tmp = MessageDao.getMessageById(message.getMsgId());
            if(tmp != null) {
                imMessage.setMsgStatus(tmp.getMsgStatus());
            }
            MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
        }
    }

    /**
     * Restarts the download for a pending message; an ID with no pending entry (already completed,
     * retried out or never deferred) is ignored.
     */
    public void retryPendingDownload(String msgId) {
        // The entry is removed here and put back by retryDownload when a further attempt is
        // started.
        PendingDownload p = pendingDownloads.remove(msgId);
        if (p == null) {
            return;
        }
        retryDownload(p);
    }

    /**
     * Each PendingDownload starts at count 1 and gives up at 3, so after the first download two
     * retries are made; the next retry call then saves the message without its media. Example: 1
     * is below 3, retry and count becomes 2; 2 is below 3, retry and count becomes 3; 3 reaches
     * the limit, save.
     */
    private void retryDownload(PendingDownload p) {
        if (p == null || p.message == null) {
            return;
        }
        // On giving up, the message is saved as it is, keeping any stored status, with the
        // shouldNotify flag captured when the download was first deferred.
        if (p.isRetryExhausted()) {

            ImMessage imMessage = new ImMessage(p.message);
            ImMessage tmp = MessageDao.getMessageById(p.message.getMsgId());
            if (tmp != null) {
                imMessage.setMsgStatus(tmp.getMsgStatus());
            }
            pendingDownloads.remove(p);
            MessageManager.getInstance().saveMessageAndNotify(imMessage, p.shouldNotify);
        } else {
            // The count goes up before the download is started, and the same thumbnail or full
            // download kind as the first attempt is used.
            p.incrementRetry();
            if (ECDevice.getECChatManager() != null) {
                if (p.isThumbnail) {
                    ECDevice.getECChatManager().downloadThumbnailMessage(p.message, MessageReceiver.getInstance());
                } else {
                    ECDevice.getECChatManager().downloadMediaMessage(p.message, MessageReceiver.getInstance());
                }
            }
            // Re-registered under the message ID so the completion callback or the next retry can
            // find it.
            pendingDownloads.put(p.message.getMsgId(), p);
        }
    }

    /**
     * Applies server notifications to stored messages under the instance lock: a revoke marks the
     * message as revoked in the database, and a delete removes it unless this client started the
     * delete.
     */
    public void handleMessageNotify(ECMessageNotify notify, boolean shouldNotify) {
        synchronized (this) {
            if (notify != null) {
                if (notify instanceof ECMessageRevokeNotify) {
                    ECMessageRevokeNotify n = (ECMessageRevokeNotify) notify;
                    ChatRevokeData rd = new ChatRevokeData(n);
                    MessageDao.revokeMessage(rd);

                } else if (notify instanceof ECMessageDeleteNotify) {
                    // IDs added by deleteMessage are skipped once and then forgotten, so a later
                    // delete notification for the same ID deletes locally.
                    if (!deletedMsgIds.contains(notify.getMsgId())) {
                        MessageDao.deleteMessageById(notify.getMsgId());
                    } else {
                        deletedMsgIds.remove(notify.getMsgId());
                    }
                }
            }
        }
    }

    /**
     * Clears pending downloads and drops the singleton so the next getInstance call starts with a
     * fresh instance; callers holding the old instance keep its deletedMsgIds list.
     */
    public void reset() {
        try {
            if (pendingDownloads != null) {
                pendingDownloads.clear();
            }
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of loadImageMessage: onStart only fires when a network download begins, and each call
     * ends in exactly one onSuccess or onError unless the callback is null.
     */
    public interface ImageCallback {
        void onStart(ImMessage message);
        void onSuccess(ImMessage message, String fileUrl);
        void onError(ImMessage message, String error);
    }

    /**
     * Loads the original image rather than the thumbnail.
     */
    public static void loadImageMessage(ImMessage message, ImageCallback callback) {
        loadImageMessage(message, true, callback);
    }

    /**
     * Resolves an image message to a readable local file path, downloading it when needed, and
     * reports through the callback. Messages whose status is at or above RECEIVEUNREAD, and
     * rich-link messages, always use the remote branch; other messages use local files first and
     * go remote only when the best candidate is an http or https URL.
     */
    public static void loadImageMessage(ImMessage message, boolean loadOriginal, ImageCallback callback) {
        ChatAddInfo ai = message.getChatAddInfo();
        // Non-image messages end immediately with onError.
        if(ai == null || !(ai instanceof ImageAddInfo)) {
            if(callback != null) {
                callback.onError(message, "该消息不是图片类型的消息");
            }
            return;
        }

		ImageAddInfo ia = (ImageAddInfo)ai;
		boolean remote = false;
		// For these messages the local path check is skipped and the remote branch is taken, where
		// an already-saved file at the message's save path still avoids a download.
		if(message.getMsgStatus() >= MessageStatus.RECEIVEUNREAD.getCode() || ai instanceof RichLinkMessage) {
			remote = true;
		} else if(loadOriginal) {
			//下载原始图片
			String s = ia.getLocalUrl();
			if(!FileUtil2.exists(s) && !TextUtils.isEmpty(ia.getThumbnailFileUrl())) {
				s = ia.getThumbnailFileUrl();
			}
			if(!FileUtil2.exists(s) && !TextUtils.isEmpty(ia.getRemoteUrl())) {
				s = ia.getRemoteUrl();
			}
			// Only a URL with an http or https scheme counts as remote; an empty or non-URL path
			// leads to the local branch, which then reports onError if no file exists.
			remote = !TextUtils.isEmpty(s) && (s.startsWith("http://") || s.startsWith("https://"));
		} else {
			//下载缩略图
			String s = ia.getThumbnailFileUrl();
			if(!FileUtil2.exists(s) && !TextUtils.isEmpty(ia.getLocalUrl())) {
				s = ia.getLocalUrl();
			}
			remote = !TextUtils.isEmpty(s) && (s.startsWith("http://") || s.startsWith("https://"));
		}
        // Before downloading, a file already saved at the message's own save path is reused; the
        // message's local URL is updated and saved silently when it pointed elsewhere.
        if(remote) {
			//在线下载图片
			String path = message.getLocalSaveImageFilePath();
			if(FileUtil2.exists(path)) {
                if(!path.equals(ia.getLocalUrl())) {
                    ia.setLocalUrl(path);
                    MessageDao.saveMessageAndNotify(message, false);
                }
				if(callback != null) {
					callback.onSuccess(message, path);
				}
				return;
			}
			// Reached only when a network download is about to start.
			if(callback != null) {
				callback.onStart(message);
			}
			String url = ia.getThumbnailFileUrl();
			// The thumbnail URL is used only for a thumbnail request with an http thumbnail URL;
			// an original request, or a missing or non-http thumbnail, uses the remote URL when
			// one exists.
			if((loadOriginal || TextUtils.isEmpty(url) || !url.startsWith("http")) && !TextUtils.isEmpty(ia.getRemoteUrl())) {
				url = ia.getRemoteUrl();
			}
			// On the main thread the download is asynchronous through a Picasso Target, so the
			// callback fires later; on other threads the bitmap is loaded synchronously and the
			// callback fires before returning.
			if(AppSettings.isMainThread()) {
				// Saves the loaded bitmap to the message's save path and reports success only when
				// that file then exists; a save exception or missing file ends in onError.
				Target target = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
						boolean downloaded = false;
						try {
                            String path = message.getLocalSaveImageFilePath();
							ImageUtils.saveBitmapLarge(bitmap, path);
							if (FileUtil2.exists(path)) {
								downloaded = true;
                                if(!path.equals(ia.getLocalUrl())) {
                                    ia.setLocalUrl(path);
                                    MessageDao.saveMessageAndNotify(message, false);
                                }
								if(callback != null) {
									callback.onSuccess(message, path);
								}
							}
						} catch (Exception e) {
							downloaded = false;
							e.printStackTrace();
						}

						if(!downloaded) {
							if(callback != null) {
								callback.onError(message, "未发现该图片");
							}
						}
					}

					@Override
					public void onBitmapFailed(Exception e, final Drawable errorDrawable) {
						if(callback != null) {
							callback.onError(message, "下载失败");
						}
					}

					@Override
					public void onPrepareLoad(final Drawable placeHolderDrawable) {
					}
				};
				// The callback fires from the Target's methods once the load completes.
				new ImageFillUtils(ImConfig.getAppContext()).setUrl(url).intoTarget(target);
			} else {
				// The synchronous path saves the bitmap and reports the path through the callback;
				// a null bitmap ends in onError.
				Bitmap bitmap = ImageFillUtils.loadBitmap(ImConfig.getAppContext(), url);
				if(bitmap != null) {
					boolean downloaded = false;
					try {
                        String path1 = message.getLocalSaveImageFilePath();
						ImageUtils.saveBitmapLarge(bitmap, path1);
						if (FileUtil2.exists(path1)) {
							downloaded = true;
							if(callback != null) {
								callback.onSuccess(message, path1);
							}
						}
					} catch (Exception e) {
						downloaded = false;
						e.printStackTrace();
					}

					if(!downloaded) {
						if(callback != null) {
							callback.onError(message, "未发现该图片");
						}
					}
				} else {
					if(callback != null) {
						callback.onError(message, "未发现该图片");
					}
				}
			}
        } else {
            // Local branch: the original request tries the local URL, then the thumbnail path,
            // then the remote URL; the thumbnail request tries the thumbnail path, then the local
            // URL.
            String path;
            if(loadOriginal) {
                path = ia.getLocalUrl();
                if(!FileUtil2.exists(path)) {
                    path = ia.getThumbnailFileUrl();
                }
                if(!FileUtil2.exists(path)) {
                    path = ia.getRemoteUrl();
                }
            } else {
                path = ia.getThumbnailFileUrl();
                if(!FileUtil2.exists(path)) {
                    path = ia.getLocalUrl();
                }
            }

			// Success requires the chosen path to exist as a file; otherwise onError is reported.
			if (FileUtil2.exists(path)) {
				if(callback != null) {
					callback.onSuccess(message, path);
				}
			} else {
				if(callback != null) {
					callback.onError(message, "未发现该图片");
				}
			}
        }
    }

    /**
     * State for one deferred media download: the notify flag and thumbnail choice to reuse when it
     * completes or is retried, and an attempt count that starts at 1.
     */
    public class PendingDownload {
        boolean shouldNotify = false;
        boolean isThumbnail = false;
        /**
         * Counts attempts including the first; isRetryExhausted is true once it reaches 3.
         */
        private int retryCount = 1;
        ECMessage message;

        public PendingDownload(boolean shouldNotify, boolean isThumbnail, ECMessage message) {
            this.shouldNotify = shouldNotify;
            this.message = message;
            this.isThumbnail = isThumbnail;
        }

        public void incrementRetry() {
            retryCount++;
        }

        public boolean isRetryExhausted() {
            return retryCount >= 3;
        }
    }

    /**
     * Used for collection messages: fetches the collection detail over SOAP and saves the message
     * with the fetched content. Always returns true, so the caller never saves the message itself;
     * the save happens in the request callbacks.
     */
    public boolean fetchChatUserAndDispatch(final ECMessage message, final CollectionItem obj, final boolean shouldNotify) {
        try {
            // Without a collection ID there is nothing to fetch, so the message is saved with its
            // original user data.
            if(obj == null || TextUtils.isEmpty(obj.getId())) {
                ImMessage imMessage = new ImMessage(message);
                MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                return true;
            }
            // Request and task are built before starting; if any step throws, the exception is
            // only logged and no save happens for this message.
            SoapRequest soapRequest = CollectionApi.getCollectionInfoDetail(ImConfig.getAppContext(), obj.getId());
            SoapRequestTask soapRequestTask = new SoapRequestTask(ImConfig.getAppContext(), new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest response) {
                    CollectionRequest coReq = (CollectionRequest) response;
                    boolean okFetch = false;
                    // The response counts as usable only with error code "1" and non-empty content
                    // JSON; then the content and items are copied onto the original CollectionItem
                    // and that object becomes the saved user data.
                    if (coReq != null && coReq.getErrorCode().equals("1")) {
                        CollectionItem co = coReq.current;
                        if (co != null && !TextUtils.isEmpty(co.getContentJson())) {
                            okFetch = true;
                            obj.setContentJson(co.getContentJson());
                            obj.setItems(co.getItems());
                            ImMessage imMessage = new ImMessage(message);
                            imMessage.setChatUserData(obj);
                            MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                        }
                    }
                    // Any unusable response, including a null one, still saves the message, with
                    // its original user data.
                    if (!okFetch) {
                        ImMessage imMessage = new ImMessage(message);
                        MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                    }
                }

                // Failure and error callbacks save the unmodified message too, so a collection
                // message is stored whatever the outcome of the request.
                @Override
                public void onFailure() {
                    ImMessage imMessage = new ImMessage(message);
                    MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                }

                @Override
                public void onError() {
                    ImMessage imMessage = new ImMessage(message);
                    MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                }
            });

            CollectionRequest coRequest = new CollectionRequest(soapRequest, ImConfig.getAppContext());
            soapRequestTask.start(coRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True even after a caught exception, so handleServerPush treats the message as consumed.
        return true;
    }

    /**
     * Starts a batch download of the attachments listed in the message user data and saves the
     * message only when the downloader reports onFinished, with the user data replaced by the
     * downloaded attachment data. Returns false when the user data is not attachment data, so the
     * caller saves the message normally.
     */
    public boolean handleAttachment(final ECMessage message , final boolean shouldNotify) {
        final ImMessage imMessage = new ImMessage(message);
        final ChatUserData userData = imMessage.getChatUserData();
        if (imMessage != null && userData != null && userData instanceof ChatAttachmentData) {
            ZjptImageBatchDownloader helper = new ZjptImageBatchDownloader(ImConfig.getAppContext(),
                    (ChatAttachmentData)userData, imMessage.getMsgId());
            // Progress and failure callbacks do nothing, so the message is saved only from
            // onFinished.
            helper.setListener(new ZjptImageBatchDownloader.ProgressListener() {
                @Override
                public void onFinished(int count, int total, int index, AttachmentEntity obj) {
                    ChatAttachmentData downloadedData = obj.toChatAttachmentUserData();
                    imMessage.setChatUserData(downloadedData);
                    MessageManager.getInstance().saveMessageAndNotify(imMessage, shouldNotify);
                }
                @Override
                public void onProgress(int count, int total, int index) {
                }
                @Override
                public void onFailure(int count, int total, int index) {
                }
            }).start();
            // True tells handleServerPush the message is consumed, so it is not saved before the
            // attachments finish.
            return true;
        }
        return false;
    }

    /**
     * Result of deleteMessage, called from the SDK delete listener.
     */
    public static interface DeleteCallback {
        void onSuccess(ImMessage imMessage);
        void onError(ECError error, ImMessage imMessage);
    }

    /**
     * Asks the SDK to delete the message on the server; with no chat manager nothing happens and
     * the callback is never called.
     */
    public void deleteMessage(final ImMessage imMessage, final DeleteCallback callback) {
        ECChatManager etm = ECDevice.getECChatManager();
        if(etm != null) {
            // Recorded before the request so the delete notification the server sends back for
            // this ID is skipped in handleMessageNotify.
            deletedMsgIds.add(imMessage.getMsgId());
            etm.deleteMessage(imMessage.toECMessageWithId(), new ECChatManager.OnDeleteMessageListener() {
                @Override
                public void onDeleteMessage(ECError error, ECMessage ecMessage) {
                    if(ConnectionManager.isSuccess(error)) {
                        if(callback != null) {
                            callback.onSuccess(imMessage);
                        }
                    } else {
                        if(callback != null) {
                            callback.onError(error, imMessage);
                        }
                    }
                }
            });
        }
    }

    /**
     * A message can be revoked for 120000 ms (two minutes) after its message time. For example, a
     * message sent 90000 ms ago returns true and one sent 150000 ms ago returns false; a null
     * message returns false.
     */
    public boolean isRecallable(ImMessage im) {
        if(im != null) {
            // 两分钟内可撤回
            return (System.currentTimeMillis() - im.getMsgTime()) <= 120000L;
        }
        return false;
    }

    /**
     * Result of revokeMessage, called from the SDK revoke listener.
     */
    public static interface RevokeCallback {
        void onSuccess(ImMessage imMessage);
        void onError(ECError error, ImMessage imMessage);
    }

    /**
     * Asks the SDK to revoke the message; only on success is the local copy marked revoked, then
     * the callback runs. With no chat manager nothing happens and the callback is never called.
     */
    public void revokeMessage(final ImMessage imMessage, final RevokeCallback callback) {
        ECChatManager etm = ECDevice.getECChatManager();
        if(etm != null) {
            etm.revokeMessage(imMessage.toECMessageWithId(), new ECChatManager.OnRevokeMessageListener() {
                @Override
                public void onRevokeMessage(ECError error, ECMessage ecMessage) {
                    // The local revoke is applied only after the server confirms, so a failed
                    // revoke leaves the stored message unchanged.
                    if(ConnectionManager.isSuccess(error)) {
                        ChatRevokeData rd = new ChatRevokeData(imMessage);
                        MessageDao.revokeMessage(rd);
                        if(callback != null) {
                            callback.onSuccess(imMessage);
                        }
                    } else {
                        if(callback != null) {
                            callback.onError(error, imMessage);
                        }
                    }
                }
            });
        }
    }

    /**
     * Event object posted on EventBus with the "MeetingNotify" tag for push type "3"; it carries
     * the meeting number and operate type from the push JSON, but only the meeting number has a
     * getter.
     */
    public static class MeetingNotice {
        private String meetingNo;
        private String operateType;

        public MeetingNotice(String meetingNo, String operateType) {
            this.meetingNo = meetingNo;
            this.operateType = operateType;
        }

        public String getMeetingNo() {
            return meetingNo;
        }
    }

}
