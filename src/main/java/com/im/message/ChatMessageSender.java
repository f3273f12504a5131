/*
 * Builds outgoing chat messages of each kind, hands them to ECChatManager, and records them
 * through MessageManager or MessageDao. Most public send methods go through createChatMessage,
 * which sets the current user as sender and a fresh session id. They then go through sendMessage,
 * which sends the message, copies the SDK's message id back and saves it. The shared singleton is
 * itself the listener for those sends, so onSendMessageComplete finds the stored record by that id
 * to update its status and file URL. sendMessageWithCallback attaches its own SendCompleteListener
 * instead, and group-admin requests and meeting notices build their messages by hand before
 * reusing sendMessage.
 */
package com.im.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;
import com.im.cache.AccountHolder;
import com.im.cache.GroupManageType;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.MessageDao;
import com.im.dao.MessageManager;
import com.im.event.MessageSubscriber;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.AtTextInfo;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.addinfo.ThumbnailFileMessage;
import com.im.javabean.addinfo.VoiceFileMessage;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.GroupAdminPush;
import com.im.javabean.message.GroupJoinPush;
import com.im.javabean.message.ShortUrlPush;
import com.im.javabean.message.TextMessage;
import com.im.javabean.message.TextPushData;
import com.im.notify.MessageNotifier;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ChatMessageSender implements ECChatManager.OnSendMessageListener {

    /**
     * Created lazily by getInstance and cleared by reset, so the next getInstance after a reset
     * builds a new sender.
     */
    private static ChatMessageSender instance;

    public static ChatMessageSender getInstance() {
        if (instance == null) {
            instance = new ChatMessageSender();
        }

        return instance;
    }

    private ChatMessageSender() {
    }

    public void setVerbose(boolean verbose) {
    }

    /**
     * Sends with an empty TextMessage as user data, so the message carries no push payload.
     */
    public void sendText(String to, String text, boolean fromRemote) {
        sendText(to, text, new TextMessage(""), fromRemote);
    }

    /**
     * With pushText, the push data repeats the message text as its content. Without it, null is
     * passed down and sendTextWithMentions substitutes an empty TextMessage.
     */
    public void sendText(String to, String text, boolean fromRemote, boolean pushText) {
        TextPushData textPushData = null;
        if (pushText) {
            textPushData = new TextPushData();
            textPushData.setContent(text);
        }
        sendText(to, text, textPushData, fromRemote);
    }

    public void sendText(String to, String text, ChatUserData userData, boolean fromRemote) {
        sendTextWithMentions(to, text, null, userData, fromRemote);
    }

    /**
     * Mentions are attached only when at least one id is given; a null or empty array leaves a
     * plain text body. A null userData is replaced by an empty TextMessage before the message is
     * built.
     */
    public void sendTextWithMentions(String to, String text, String[] mentionedMemberIds, ChatUserData userData, boolean fromRemote) {
        ChatAddInfo chatAddInfo = new TextMessageBody(text);
        if (mentionedMemberIds != null && mentionedMemberIds.length > 0)
            ((TextMessageBody) chatAddInfo).setAtMembers(mentionedMemberIds);
        ImMessage imMessage = createChatMessage(to, chatAddInfo, userData == null ? new TextMessage("") : userData, fromRemote);
        sendMessage(imMessage);
    }

    public void sendTypedMessage(String to, String content, boolean fromRemote, ECMessage.Type msgType) {
        sendTypedMessage(to, content, fromRemote, msgType, null);
    }

    public void sendTypedMessage(String to, String content, boolean fromRemote, ECMessage.Type msgType, boolean pushText) {
        // Unlike the matching sendText overload, no content is set on the TextPushData here.
        sendTypedMessage(to, content, fromRemote, msgType, pushText ? new TextPushData() : null);
    }

    /**
     * Builds the body by type. TXT treats content as the text, while IMAGE, VOICE, VIDEO and FILE
     * treat it as a local path whose name, extension and size are read from disk, with files
     * marked not compressed. The sub-type is written after creation, so the stored record reflects
     * msgType.
     */
    public void sendTypedMessage(String to, String content, boolean fromRemote, ECMessage.Type msgType, ChatUserData userData) {
        ChatAddInfo chatAddInfo = null;
        if (msgType == ECMessage.Type.TXT) {
            chatAddInfo = new TextMessageBody(content);
        } else if (msgType == ECMessage.Type.IMAGE) {
            chatAddInfo = ImageAddInfo.createFromPath(content);
        } else if (msgType == ECMessage.Type.VOICE) {
            VoiceFileMessage body = new VoiceFileMessage();
            body.setLocalUrl(content);
            body.setFileName(FileUtil2.getFileName(content));
            body.setFileExt(FileUtil2.getFileExtension(content));
            body.setLength(FileUtil2.getFileSize(content));
            // The duration comes from ImFileManager.calcPageCount applied to the same path.
            body.setDuration(ImFileManager.calcPageCount(content));
            body.setCompress(false);
            chatAddInfo = body;
        } else if (msgType == ECMessage.Type.VIDEO) {
            ThumbnailFileMessage body = new ThumbnailFileMessage();
            body.setLocalUrl(content);
            body.setFileName(FileUtil2.getFileName(content));
            body.setFileExt(FileUtil2.getFileExtension(content));
            body.setLength(FileUtil2.getFileSize(content));
            body.setCompress(false);
            chatAddInfo = body;
        } else if (msgType == ECMessage.Type.FILE) {
            FileAddInfo body = new FileAddInfo();
            body.setLocalUrl(content);
            body.setFileName(FileUtil2.getFileName(content));
            body.setFileExt(FileUtil2.getFileExtension(content));
            body.setLength(FileUtil2.getFileSize(content));
            body.setCompress(false);
            chatAddInfo = body;
        }
        ImMessage imMessage = createChatMessage(to, chatAddInfo, userData == null ? new TextMessage("") : userData, fromRemote);
        imMessage.setSubType(MessageUtils.msgTypeToInt(msgType));
        sendMessage(imMessage);
    }

    /**
     * Copies path, name, extension and length into a new FileAddInfo, so the outgoing message does
     * not share the source body object. The remote URL is not copied; onSendMessageComplete can
     * fill it in from the send result.
     */
    public void forwardFile(String to, boolean fromRemote, FileAddInfo fileAddInfo) {
        FileAddInfo fileBody = new FileAddInfo();
        fileBody.setLocalUrl(fileAddInfo.getLocalPath());
        fileBody.setFileName(fileAddInfo.getFileName());
        fileBody.setFileExt(fileAddInfo.getFileExt());
        fileBody.setLength(fileAddInfo.getLength());
        fileBody.setCompress(false);
        ImMessage imMessage = createChatMessage(to, fileBody, new TextMessage(""), fromRemote);
        imMessage.setSubType(MessageUtils.msgTypeToInt(ECMessage.Type.FILE));
        sendMessage(imMessage);
    }

    /**
     * Sends the localized screenshot notice as text, with a ShortUrlPush that names the current
     * user as shoter.
     */
    public void sendScreenshotNotice(String to, boolean fromRemote) {
        ShortUrlPush push = new ShortUrlPush();
        push.setShoter(AccountHolder.getInstance().getUserId());
        sendTextWithMentions(to, ImConfig.getAppContext().getString(R.string.msg_screenshot_fromother), null, push, fromRemote);
    }

    /**
     * Each call gets a new random session id, so two messages built from the same arguments still
     * differ.
     */
    public ImMessage createChatMessage(String to, ChatAddInfo body, ChatUserData userData, boolean fromRemote) {
        ImMessage imMessage = ImMessage.makeChatMessage(AccountHolder.getInstance().getUserId(), to, body, userData, fromRemote);
        imMessage.setSessionId("" + UUID.randomUUID());
        return imMessage;
    }

    public void sendMessage(ImMessage imMessage) {
        sendMessage(imMessage, true);
    }

    /**
     * The SDK's id is copied back after manager.sendMessage has run, and saving comes after that,
     * so the stored record carries the id that onSendMessageComplete searches for. Without a chat
     * manager nothing is sent and the message is marked SENDFAIL, but it is still saved when save
     * is true.
     */
    public void sendMessage(ImMessage imMessage, boolean save) {
        ECChatManager manager = ECDevice.getECChatManager();
        if (manager != null) {
            ECMessage ecMessage = imMessage.toECMessage();
            manager.sendMessage(ecMessage, this);
            imMessage.setMsgId(ecMessage.getMsgId());
        } else {
            imMessage.setMsgStatus(MessageStatus.SENDFAIL.getCode());
        }

        if (save)
            MessageManager.getInstance().saveMessage(imMessage, null);
    }

    /**
     * Marks the message SENDING, sends it with its own SendCompleteListener and saves it through
     * MessageDao. Without a chat manager, it is saved as SENDFAIL instead.
     */
    public void sendMessageWithCallback(ImMessage imMessage) {
        ECChatManager manager = ECDevice.getECChatManager();
        if (manager != null) {
            imMessage.setMsgStatus(MessageStatus.SENDING.getCode());
            manager.sendMessage(imMessage.toECMessage(), new SendCompleteListener(imMessage));
            MessageDao.saveMessage(imMessage);
        } else {
            imMessage.setMsgStatus(MessageStatus.SENDFAIL.getCode());
            MessageDao.saveMessage(imMessage);
        }
    }

    /**
     * 发送会议通知
     *
     * @param meetingNo     会议号
     * @param joinerId      参会人ID
     * @param operationType 操作类型
     */
    public void sendMeetingNotification(String meetingNo, String joinerId, String operationType) {
        // Built field by field rather than through createChatMessage: the partner id is the
        // meeting number and the recipient is the joiner. The random msgId is overwritten by the
        // SDK's id when a chat manager exists.
        ImMessage message = new ImMessage();
        message.setMsgId("" + UUID.randomUUID());
        message.setSessionId("" + UUID.randomUUID());
        message.setPartnerId(meetingNo);
        message.setFromId(AccountHolder.getInstance().getUserId());
        message.setToId(joinerId);
        message.setIsGroup(false);
        message.setGroupId("");
        message.setMsgType(MessageType.CHAT.getCode());
        message.setSubType(MessageUtils.msgTypeToInt(ECMessage.Type.TXT));
        message.setMsgStatus(MessageStatus.SENDING.getCode());
        message.setMsgTime(System.currentTimeMillis());
        TextMessageBody text1 = new TextMessageBody("会议通知");
        message.setChatAddInfo(text1);
        // The meeting data travels as JSON user data. If a put throws, the exception is only
        // printed and the partly filled object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("ServerPush", "3");
            object.put("MeetingNo", meetingNo);
            object.put("OperateType", operationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setChatUserData(new TextMessage(object.toString()));
        // 会议通知不作为普通聊天消息保存
        sendMessage(message, false);
    }

    /**
     * 发送申请群聊管理员请求
     *
     * @param sendId    群聊Id
     * @param myUserId  发送方
     * @param groupName 群聊名称
     * @param isRemote  远端
     */
    public void sendGroupManagerApply(String sendId, String myUserId, String groupName, boolean isRemote) {
        // The request is marked SYSTEMNOTIFY with sub-type APPLYMANAGER. Both removal helpers run
        // before sending, so a new request replaces earlier ones between the same two ids instead
        // of adding to them.
        String applyTips = MainApplication.getInstance().getString(R.string.group_chat_detail_manager);
        AtTextInfo addInfo = new AtTextInfo(applyTips);
        GroupJoinPush groupPush = new GroupJoinPush();
        groupPush.setMember(myUserId);
        groupPush.setGroupName(groupName);
        groupPush.setDiscuss(false);
        groupPush.setReason("");
        ImMessage applyMessage = ImMessage.makeChatMessage(myUserId, sendId, addInfo, groupPush, isRemote);
        applyMessage.setMsgType(MessageType.SYSTEMNOTIFY.getCode());
        applyMessage.setSubType(GroupManageType.APPLYMANAGER.getCode());
        removeApplyNotifications(myUserId, sendId);
        // 先把数据库中当前用户、发送方之间的上一条申请消息删除
        removeApplyNotification(myUserId, sendId);
        sendMessage(applyMessage, true);
    }

    /**
     * 发送群聊管理员拒绝申请
     */
    public void sendGroupManagerReject(ImMessage other, String sendId, String myUserId, String groupName, boolean isRemote) {
        // Two messages are built from the same body and push data: one is sent to sendId, and one
        // is saved locally as an unread notice.
        String applyTips = MainApplication.getInstance().getString(R.string.group_manager_apply_reject);
        AtTextInfo addInfo = new AtTextInfo(applyTips);
        GroupAdminPush groupPush = new GroupAdminPush();
        groupPush.setMember(myUserId);
        groupPush.setGroupName(groupName);
        groupPush.setDiscuss(false);
        groupPush.setReason("");
        ImMessage applyMessage = ImMessage.makeChatMessage(myUserId, sendId, addInfo, groupPush, isRemote);
        applyMessage.setMsgType(MessageType.SYSTEMNOTIFY.getCode());
        applyMessage.setSubType(GroupManageType.REJECTMANAGER.getCode());
        removeApplyNotifications(myUserId, sendId);

        // 本地保存一条拒绝通知
        ImMessage message = ImMessage.makeChatMessage(myUserId, sendId, addInfo, groupPush, isRemote);
        // The local notice gets its own random id and the session id groupMessage, the marker that
        // removeApplyNotifications filters on. Its time is copied from the request being answered.
        // Its sub-type is REJECTMANAGER, so later apply cleanups do not match it.
        message.setMsgId("" + UUID.randomUUID());
        message.setMsgStatus(MessageStatus.RECEIVEUNREAD.getCode());
        message.setSessionId("groupMessage");
        message.setMsgType(MessageType.SYSTEMNOTIFY.getCode());
        message.setSubType(GroupManageType.REJECTMANAGER.getCode());
        message.setMsgTime(other.getMsgTime());
        MessageManager.getInstance().saveMessageAndNotify(message, true);
        sendMessage(applyMessage, true);
    }

    /**
     * 移除发送方发送的申请消息
     *
     * @param myUserId 接收方ID
     * @param sendId   发送方ID
     */
    private void removeApplyNotifications(String myUserId, String sendId) {
        // Deletes only records whose session id is groupMessage; other APPLYMANAGER records
        // between the two ids are kept.
        List<ImMessage> messages = MessageDao.getMessagesByTypeSubFromTo(MessageType.SYSTEMNOTIFY.getCode(), GroupManageType.APPLYMANAGER.getCode(), myUserId, sendId);
        for (ImMessage applyMsg : messages) {
            if (applyMsg.getSessionId().equals("groupMessage")) {
                MessageDao.deleteMessage(applyMsg);
            }
        }
    }

    /**
     * 删除发往sendId的首条消息，若它是当前用户发出的管理员申请
     */
    private void removeApplyNotification(String myUserId, String sendId) {
        // Looks only at the latest message sent to sendId and deletes it if it is an APPLYMANAGER
        // request from myUserId; otherwise nothing changes.
        ImMessage message = MessageDao.getLatestMessageByToId(sendId);
        if (message != null) {
            if (message.getSubType() == GroupManageType.APPLYMANAGER.getCode() && message.getFromId().equals(myUserId)) {
                MessageDao.deleteMessage(message);
            }
        }
    }

    @Override
    public void onSendMessageComplete(ECError ecError, ECMessage responseMessage) {
        if (responseMessage == null) {
            return;
        }

        if (responseMessage != null) {
            // The response is converted only so its status and body can be read. The record
            // actually updated is the stored one found by the id sendMessage saved. If none
            // matches, nothing is saved, and a failure event would carry a null message.
            ImMessage response = new ImMessage(responseMessage);
            ImMessage msg = MessageDao.getMessageById(responseMessage.getMsgId());
            if (msg != null && response != null) {
                // 修改消息状态
                msg.setMsgStatus(response.getMsgStatus());
                // 如果包含文件，则需要更新文件远端地址
                ChatAddInfo responseBody = response.getChatAddInfo();
                ChatAddInfo msgBody = msg.getChatAddInfo();
                // The remote URL is copied only when both bodies are file bodies and the response
                // URL is non-empty, so an empty response never clears a URL already stored.
                if (msgBody != null && msgBody instanceof FileAddInfo && responseBody != null && responseBody instanceof FileAddInfo) {
                    FileAddInfo fileBody = (FileAddInfo) responseBody;
                    if (!TextUtils.isEmpty(fileBody.getRemoteUrl()))
                        ((FileAddInfo) msgBody).setRemoteUrl(fileBody.getRemoteUrl());
                }
                MessageDao.saveMessage(msg);
            }

            // A null error counts as success. A sent voice message plays a sound; a failure is
            // posted on EventBus under the tag MessageSendFail, after the new status has already
            // been saved.
            if (ecError == null || ConnectionManager.isSuccess(ecError)) {
                if (responseMessage.getType() == ECMessage.Type.VOICE) {
                    try {
                        MessageNotifier.getInstance().playSound(null, "sound/voice_message_sent.mp3");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                EventBus.getDefault().post(new MessageSubscriber.MessageSendFailEvent(ecError, msg), "MessageSendFail");
            }
        }
    }

    @Override
    public void onProgress(String msgId, int progress, int total) {
        // Progress is passed on unchanged under the tag MessageSendProgress.
        EventBus.getDefault().post(new MessageSubscriber.MessageProgressEvent(msgId, progress, total), "MessageSendProgress");
    }

    public void reset() {
        try {
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-send listener used by sendMessageWithCallback. It holds the exact object that was saved,
     * so that stored record can be found and replaced.
     */
    private class SendCompleteListener implements ECChatManager.OnSendMessageListener {

        private final ImMessage imMessage;

        public SendCompleteListener(ImMessage message) {
            imMessage = message;
        }

        @Override
        public void onSendMessageComplete(ECError error, ECMessage ecMessage) {
            if (ecMessage == null) {
                return;
            }

            if (ecMessage != null) {
                if (error == null || ConnectionManager.isSuccess(error)) {
                    // On success the stored record is deleted and a copy is saved, because the
                    // copy takes the SDK's message id, status and send time, which changes its id.
                    // This save goes through MessageManager, not MessageDao.
                    MessageDao.deleteMessage(imMessage);
                    ImMessage responseMessage = new ImMessage(imMessage);
                    // 1，修改消息ID为请求响应所返回的
                    responseMessage.setMsgId(ecMessage.getMsgId());
                    // 2，修改消息状态
                    MessageUtils.updateMsgStatus(responseMessage, ecMessage);
                    // 3，更新发送时间
                    responseMessage.setMsgTime(ecMessage.getMsgTime());
                    // 4，对文件消息更新远端地址
                    ChatAddInfo msgBody = responseMessage.getChatAddInfo();
                    ECMessageBody responseBody = ecMessage.getBody();
                    // The remote URL is read here straight from the SDK's ECFileMessageBody and
                    // kept only when non-empty.
                    if (msgBody != null && msgBody instanceof FileAddInfo && responseBody != null && responseBody instanceof ECFileMessageBody) {
                        ECFileMessageBody fileBody = (ECFileMessageBody) responseBody;
                        if (!TextUtils.isEmpty(fileBody.getRemoteUrl())) {
                            ((FileAddInfo) msgBody).setRemoteUrl(fileBody.getRemoteUrl());
                        }
                    }
                    MessageManager.getInstance().saveMessage(responseMessage, null);
                    if (ecMessage.getType() == ECMessage.Type.VOICE) {
                        try {
                            MessageNotifier.getInstance().playSound(null, "sound/voice_message_sent.mp3");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On failure the original object keeps its id; only its status is updated from
                    // the SDK message before it is saved and MessageSendFail is posted.
                    MessageUtils.updateMsgStatus(imMessage, ecMessage);
                    MessageDao.saveMessage(imMessage);
                    EventBus.getDefault().post(new MessageSubscriber.MessageSendFailEvent(error, imMessage), "MessageSendFail");
                }
            }
        }

        @Override
        public void onProgress(String msgId, int process, int total) {
            EventBus.getDefault().post(new MessageSubscriber.MessageProgressEvent(msgId, process, total), "MessageSendProgress");
        }
    }
}
