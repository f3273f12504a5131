/*
 * Turns a set of chat messages into an email: a text file with one timestamped line per message,
 * plus the voice, image and file messages as attachments. A caller sets it up with the chained
 * setters and calls send, which drops messages that do not support email and hands prepareContent
 * to a thread pool. prepareContent fills one MailItem per message and looks up each sender
 * asynchronously. Each lookup result calls sendWhenReady, which goes on only when all items are
 * ready, and buildAndSendEmail then writes the body file and sends it through EmailSender.
 * StatusListener reports the start and the outcome, and temporary files are deleted afterwards.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.EmailSender;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.javabean.AttachmentInfo;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.coder.AudioConverter;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.addinfo.VoiceFileMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天记录发送邮件工具类
 *
 */
public class Msg2EmailHelper {

    public interface StatusListener {
        void onStart();
        void onError(String error);
        void onSuccess();
    }

    /**
     * Lookup result for the message at index; fetchSenderName always passes the id argument as an
     * empty string.
     */
    public interface SenderCallback {
        void onSenderFound(int index, String id, String name);
        void onSenderFailed(int index, String id, String name);
    }

    /**
     * One line of the email body; the sender and content flags let sendWhenReady tell when both
     * parts, which arrive separately, are present.
     */
    public static class MailItem {
        private String senderName;
        private long time;
        private String content;
        private boolean bracketed = false;
        private boolean senderSet = false;
        private boolean contentSet = false;

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
            this.senderSet = true;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setContent(String content) {
            this.content = content;
            this.contentSet = true;
        }

        public boolean isReady() {
            return senderSet && contentSet;
        }

        /**
         * Used for messages without ChatAddInfo so they count as ready without a sender or
         * content.
         */
        public void markSkipped() {
            this.senderSet = true;
            this.contentSet = true;
        }

        public String getDisplayText() {
            if (bracketed) {
                return "[" + senderName + content + "]";
            }
            return content;
        }
    }

    /**
     * Used by send when no listener was set: errors and success are shown as toasts, and start
     * does nothing.
     */
    public static final StatusListener defaultCallback = new StatusListener() {
        @Override
        public void onError(String error) {
            ToastHelper.getInstance().show(error);
        }

        @Override
        public void onSuccess() {
            ToastHelper.getInstance().show(ImConfig.getAppContext().getString(R.string.repeat_success));
        }

        @Override
        public void onStart() {
        }
    };

    private Context context;
    private StatusListener callback;
    private List<ImMessage> messages = new ArrayList<>();
    private List<MailItem> mailItems = new ArrayList<>();
    private List<AttachmentInfo> attachments = new ArrayList<>();
    private List<String> toAddresses = new ArrayList<>();
    private String subject = "";
    /**
     * Stays empty until setSubject is called; the body text is written to this path and later
     * deleted from it.
     */
    private String bodyFilePath = "";

    public Msg2EmailHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the given messages into the internal list. A null or empty argument leaves no
     * messages.
     */
    public Msg2EmailHelper setMessages(List<ImMessage> messages) {
        this.messages.clear();
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(messages);
        }
        return this;
    }

    /**
     * Replaces the list with a single message; null leaves it empty.
     */
    public Msg2EmailHelper setMessage(ImMessage message) {
        this.messages.clear();
        if (message != null) {
            this.messages.add(message);
        }
        return this;
    }

    public Msg2EmailHelper setSubject(String subject) {
        this.subject = subject;
        // The subject becomes the body file's name, e.g. subject "chat" gives the IM file
        // directory plus "/chat.txt".
        this.bodyFilePath = ImFileManager.getInstance().getFileDir() + "/" + this.subject + ".txt";
        return this;
    }

    public Msg2EmailHelper setToAddresses(List<String> addresses) {
        this.toAddresses.clear();
        if (addresses != null && addresses.size() > 0) {
            this.toAddresses.addAll(addresses);
        }
        return this;
    }

    public Msg2EmailHelper setCallback(StatusListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * An empty message list counts as all supported.
     */
    public boolean allSupportEmail() {
        if (messages != null && messages.size() > 0) {
            for (ImMessage message : messages) {
                if (!message.supportEmail()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes in place through the iterator, so messages without email support are dropped before
     * send builds anything.
     */
    public void removeUnsupported() {
        if (messages != null && messages.size() > 0) {
            Iterator<ImMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                ImMessage message = iterator.next();
                if (!message.supportEmail()) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

    /**
     * Returns without calling the listener when no supported messages or no recipients remain.
     * Otherwise onStart runs on the caller's thread, the lists from an earlier send are cleared,
     * and the work moves to the thread pool.
     */
    public void send() {
        removeUnsupported();
        if (!hasMessages()) {
            return;
        }
        if (toAddresses == null || toAddresses.isEmpty()) {
            return;
        }
        if (callback == null) {
            callback = defaultCallback;
        }
        if (callback != null) {
            callback.onStart();
        }
        mailItems.clear();
        attachments.clear();

        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                prepareContent();
            }
        });
    }

    private void prepareContent() {
        // 初始化 mailItems
        for (ImMessage ignored : messages) {
            MailItem item = new MailItem();
            mailItems.add(item);
        }

        int voiceCount = 0;
        int imageCount = 0;
        int fileCount = 0;

        // Each type keeps its own counter, so the third voice and the first image in a chat become
        // voice number 3 and image number 1 in their names.
        for (int i = 0; i < messages.size(); i++) {
            ImMessage row = messages.get(i);
            ChatAddInfo chatAddInfo = row.getChatAddInfo();
            MailItem mailItem = mailItems.get(i);
            mailItem.setTime(row.getMsgTime());

            if (chatAddInfo != null) {
                if (chatAddInfo instanceof TextMessageBody) {
                    mailItem.setContent(((TextMessageBody) chatAddInfo).getText());
                } else if (chatAddInfo instanceof VoiceFileMessage) {
                    boolean embedded = false;
                    String localUrl = ((VoiceFileMessage) chatAddInfo).getLocalUrl();
                    // Only .amr files are converted: for a/b/x.amr the mp3 goes to a/b/x.mp3, and
                    // the attachment is marked embedded so notifyFailure deletes that converted
                    // copy.
                    if (!TextUtils.isEmpty(localUrl) && localUrl.endsWith(".amr")) {
                        // 这里是耗时操作，放在子线程当中执行
                        String dstFilePath = localUrl.substring(0, localUrl.length() - 4) + ".mp3";
                        AudioConverter.getInstance().amrToMp3(localUrl, dstFilePath);
                        localUrl = dstFilePath;
                        embedded = true;
                    }
                    AttachmentInfo attachment = new AttachmentInfo(localUrl);
                    attachment.setEmbedded(embedded);
                    voiceCount++;
                    // The name is the msg_email_voice string filled with the count, plus the
                    // extension of the attachment's file name; for a converted file that is mp3.
                    String fileName = context.getString(R.string.msg_email_voice, voiceCount)
                            + "." + FileUtil2.getFileExtension(attachment.getFileName());
                    attachment.setFileName(fileName);
                    attachment.setSource(mailItem);
                    attachments.add(attachment);
                    mailItem.setContent(fileName);
                } else if (chatAddInfo instanceof ImageAddInfo) {
                    // Image messages use the remote URL and fall back to the local path when the
                    // remote one is empty.
                    FileAddInfo fileAddInfo = (FileAddInfo) chatAddInfo;
                    String path = fileAddInfo.getRemoteUrl();
                    if (TextUtils.isEmpty(path)) {
                        path = fileAddInfo.getLocalUrl();
                    }
                    AttachmentInfo attachment = new AttachmentInfo(path);
                    imageCount++;
                    String fileName = context.getString(R.string.msg_email_image, imageCount)
                            + "." + FileUtil2.getFileExtension(attachment.getFileName());
                    attachment.setFileName(fileName);
                    attachment.setSource(mailItem);
                    attachments.add(attachment);
                    mailItem.setContent(fileName);
                } else if (chatAddInfo instanceof FileAddInfo) {
                    FileAddInfo fileAddInfo = (FileAddInfo) chatAddInfo;
                    // Generic file messages use only the remote URL.
                    AttachmentInfo attachment = new AttachmentInfo(fileAddInfo.getRemoteUrl());
                    fileCount++;
                    String fileName = context.getString(R.string.msg_email_file, fileCount)
                            + "." + FileUtil2.getFileExtension(attachment.getFileName());
                    attachment.setFileName(fileName);
                    attachment.setSource(mailItem);
                    attachments.add(attachment);
                    mailItem.setContent(fileName);
                }

                // Called for every message with ChatAddInfo, whatever its type, so each such item
                // waits for its sender name before it counts as ready.
                fetchSenderName(MainApplication.getInstance(), row.getFromId(), i,
                        new SenderCallback() {
                            @Override
                            public void onSenderFound(int index, String id, String name) {
                                MailItem item = mailItems.get(index);
                                if (item != null) {
                                    item.setSenderName(name);
                                }
                                sendWhenReady();
                            }

                            @Override
                            public void onSenderFailed(int index, String id, String name) {
                                MailItem item = mailItems.get(index);
                                if (item != null) {
                                    item.setSenderName(name);
                                }
                                sendWhenReady();
                            }
                        });
            } else {
                // Messages without ChatAddInfo are ready at once and run the readiness check
                // themselves, since no lookup will call back for them.
                mailItem.markSkipped();
                sendWhenReady();
            }
        }
    }

    /**
     * Exceptions thrown by the callback are caught and printed so they do not escape into
     * UserInfoLoader; a user who is not found gives an empty sender name so the item still becomes
     * ready.
     */
    private static void fetchSenderName(Context context, String userId, int index,
                                        final SenderCallback callback) {
        UserInfoLoader.getInstance().fetchUserInfo(context, userId, new UserInfoLoader.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ChatContact user) {
                try {
                    callback.onSenderFound(index, "", user.getUserName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserNotFound(String userId) {
                super.onUserNotFound(userId);
                try {
                    callback.onSenderFailed(index, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after each sender lookup or skipped message and returns while any item lacks a sender
     * or content, so the call that completes the last item is the one that builds the email.
     */
    private void sendWhenReady() {
        for (MailItem item : mailItems) {
            if (!item.isReady()) {
                return;
            }
        }
        buildAndSendEmail();
    }

    /**
     * Recipients and items are checked again because this runs later from the lookup callbacks;
     * each failed check goes through notifyFailure with the msg_email_fail text.
     */
    private void buildAndSendEmail() {
        final String failMsg = ImConfig.getAppContext().getString(R.string.msg_email_fail);
        boolean validSender = toAddresses != null && !toAddresses.isEmpty();
        if (!validSender) {
            notifyFailure(failMsg);
            return;
        }
        if (mailItems == null || mailItems.isEmpty()) {
            notifyFailure(failMsg);
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder builder = new StringBuilder();
        // Each line reads sender（time）：text, with full-width brackets and colon and the time
        // formatted as yyyy-MM-dd HH:mm:ss.
        for (MailItem item : mailItems) {
            String sender = item.getSenderName();
            builder.append(sender).append("（")
                    .append(DateUtils.formatMillis(item.time, sdf)).append("）").append("：").append(item.getDisplayText()).append("\n");
        }

        // 编辑附件名称
        for (AttachmentInfo attachment : attachments) {
            // Prefixes each attachment name with its message's sender, e.g. sender S and name
            // "voice 1.mp3" give "Svoice 1.mp3"; this can only happen here, once all lookups are
            // done.
            MailItem mailItem = attachment.getSource();
            if (mailItem != null) {
                attachment.setFileName(mailItem.getSenderName() + attachment.getFileName());
            }
        }

        // A file left by an earlier send with the same subject is removed before the new text is
        // written.
        FileUtil2.deleteFile(bodyFilePath);
        boolean written = FileUtil2.writeStringToFile(builder.toString(), bodyFilePath);
        if (!written) {
            notifyFailure(failMsg);
            return;
        }

        AttachmentInfo body = new AttachmentInfo(bodyFilePath);
        // Inserted at index 0 so the body file is the first attachment, ahead of the voice, image
        // and file attachments.
        attachments.add(0, body);

        List<String> ccList = new ArrayList<>();
        // The signed-in account is both the sender and the only CC, so the user gets a copy.
        ccList.add(UserSession.getCurrentUserAccount());

        // 发送邮件
        EmailSender.sendEmail(context, UserSession.getCurrentUserAccount(), PushManager.getInstance().getPassword(context),
                AppInfoProvider.getInstance().getDeviceId(context),
                UserSession.getCurrentUserAccount(), toAddresses, ccList,
                subject,
                context.getString(R.string.msg_email_body),
                attachments, new EmailSender.SendResultCallback() {
                    @Override
                    public void onSuccess() {
                        notifySuccess();
                    }

                    @Override
                    public void onFailure() {
                        notifyFailure(failMsg);
                    }
                });
    }

    /**
     * Reports the error, then removes the body file and every converted mp3 marked embedded;
     * attachments that point at the chat's own files are not deleted.
     */
    private void notifyFailure(String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
        FileUtil2.deleteFile(bodyFilePath);
        for (AttachmentInfo attachment : attachments) {
            if (attachment.isEmbedded()) {
                FileUtil2.deleteFile(attachment.getPath());
            }
        }
    }

    /**
     * Reports success and then removes the body text file.
     */
    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
        FileUtil2.deleteFile(bodyFilePath);
    }
}
