/*
 * Forwards chat messages to receiver conversations by rebuilding each message's content and
 * sending it again through ChatMessageSender. Chained setters configure an instance with messages,
 * receivers and a callback. forwardAll then drops messages that cannot be forwarded and forwards
 * the rest on a ThreadPoolManager executor, recording results in succeeded or failed. The static
 * forwardOne holds the per-message logic and can be used alone: it picks a path by user data and
 * body type, downloads media first where needed, and reports per message, not per receiver.
 */
package com.im.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.ImageUtils;
import com.im.cache.ImConfig;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.ProfileItem;
import com.im.javabean.message.Transferable;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天消息转发工具类
 */
public class MessageForwarder {

    /**原始的消息列表*/
    protected List<ImMessage> messages = new ArrayList<>();

    /**转发消息的接收方会话*/
    protected List<StringFlagPair> receivers = new ArrayList<>();

    /**
     * Filled by forwardAll's inner callback and cleared at the start of each run; the count
     * methods compare its size with messages.
     */
    protected List<ImMessage> succeeded = new ArrayList<>();

    /**
     * Counterpart of succeeded, for messages whose forward reported failure.
     */
    protected List<ImMessage> failed = new ArrayList<>();

    /**
     * The caller's callback, which may be null. forwardAll wraps it so that results are also
     * recorded in this forwarder.
     */
    protected ForwardCallback callback;

    /**
     * Used by forwardOne when no callback is given. Each result shows a toast: success with a
     * fixed localized text, failure with the reason passed in.
     */
    public static final ForwardCallback DEFAULT_CALLBACK = new ForwardCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ImMessage message) {
            ToastHelper.getInstance().show(ImConfig.getAppContext().getString(R.string.repeat_success));
        }

        @Override
        public void onFailure(ImMessage message, String reason) {
            ToastHelper.getInstance().show(reason);
        }
    };

    /**
     * 设置待转发消息列表
     */
    public MessageForwarder setMessages(List<ImMessage> messages) {
        // The given list is copied into this forwarder's own list, so later changes to the
        // caller's list do not affect it; a null or empty list leaves no messages.
        this.messages.clear();
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(messages);
        }
        return this;
    }

    /**
     * Replaces any earlier messages with this single one, or with none if it is null.
     */
    public MessageForwarder setMessage(ImMessage message) {
        this.messages.clear();
        if (message != null) {
            this.messages.add(message);
        }
        return this;
    }

    /**
     * 设置消息转发目标
     *
     * @param receivers 待转发者
     */
    public MessageForwarder setReceivers(List<StringFlagPair> receivers) {
        this.receivers.clear();
        if (receivers != null && receivers.size() > 0) {
            this.receivers.addAll(receivers);
        }
        return this;
    }

    public MessageForwarder setCallback(ForwardCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 是否支持批量转发所有的消息
     */
    public boolean canForwardAll() {
        // An empty list counts as forwardable.
        if (messages != null && messages.size() > 0) {
            for (ImMessage msg : messages) {
                if (!msg.supportForward()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 所有文件类消息是否下载成功了
     */
    public boolean isAllFileDownloaded() {
        // Returns true for an empty list; otherwise true only if every message reports that its
        // file download succeeded.
        if (messages != null && messages.size() > 0) {
            for (ImMessage msg : messages) {
                if (!msg.isFileMsgDownloadSuccess()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 移除所有本地不能转发的消息
     */
    public void removeUnforwardable() {
        // Removes through the iterator so the list can change while it is walked. Afterwards
        // getTotalCount counts only forwardable messages.
        if (messages != null && messages.size() > 0) {
            Iterator<ImMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                ImMessage msg = iterator.next();
                if (!msg.supportForward()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 是否全部消息转发失败了
     */
    public boolean isAllFailed() {
        // Compares sizes with >=, so it is true when there are no messages. With 3 messages, 3
        // failures give true and 2 give false.
        return failed.size() >= messages.size();
    }

    /**
     * 是否全部消息转发成功了
     */
    public boolean isAllSucceeded() {
        // Same comparison as isAllFailed, but against succeeded; it is also true when messages is
        // empty.
        return succeeded.size() >= messages.size();
    }

    /**
     * 已完成的消息数量
     */
    public int getFinishedCount() {
        return succeeded.size() + failed.size();
    }

    /**
     * 消息总数量
     */
    public int getTotalCount() {
        return messages.size();
    }

    /**
     * 是否已经完成转发结果的回调汇总了
     */
    public boolean isAllFinished() {
        // Counts both outcomes: 3 messages with 2 successes and 1 failure gives 3 >= 3, so the
        // result is true.
        return succeeded.size() + failed.size() >= messages.size();
    }

    /**
     * 转发所有消息
     */
    public void forwardAll() {
        // Filtering comes first so the totals used by isAllFinished exclude removed messages. With
        // nothing left or no receivers, it returns without calling onStart.
        this.removeUnforwardable();
        if (!hasMessages()) {
            return;
        }
        if (receivers == null || receivers.isEmpty()) {
            return;
        }
        if (callback != null) {
            // onStart runs on the calling thread, while the forwarding itself runs on the
            // executor.
            callback.onStart();
        }
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Results of any earlier run are dropped, so the counters describe this run only.
                succeeded.clear();
                failed.clear();
                // Each result is recorded before it is passed to the caller's callback, so a
                // caller that checks isAllFinished inside its own onSuccess already sees that
                // message counted.
                ForwardCallback callbackInner = new ForwardCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ImMessage message) {
                        succeeded.add(message);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onFailure(ImMessage message, String reason) {
                        failed.add(message);
                        if (callback != null) {
                            callback.onFailure(message, reason);
                        }
                    }
                };
                for (int i = 0; i < messages.size(); i++) {
                    // Passing false skips a per-message onStart, since forwardAll reported a
                    // single start for the whole batch.
                    forwardOne(messages.get(i), receivers, callbackInner, false);
                }
            }
        });
    }

    public boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

    /**
     * 转发消息到另一个聊天会话
     *
     * @param message   待转发消息
     * @param receivers 消息接收方
     * @param callback  转发操作回调
     */
    public static void forwardOne(ImMessage message, List<StringFlagPair> receivers, ForwardCallback callback) {
        // Calls onStart before forwarding.
        forwardOne(message, receivers, callback, true);
    }

    /**
     * Checks run in order: receivers, then supportForward, then a non-null body, and every failure
     * uses the same localized reason. A one-item collection is handled by its item; otherwise the
     * body type chooses text, rich link, image or file handling. A message reports once however
     * many receivers there are, so sending to 3 receivers sends 3 messages but gives one
     * onSuccess.
     */
    public static void forwardOne(ImMessage message, List<StringFlagPair> receivers, ForwardCallback callback, boolean updateStatusOfStart) {
        if (callback == null) {
            callback = DEFAULT_CALLBACK;
        }
        // Kept as a separate local because the anonymous callbacks below capture it, and callback
        // itself is reassigned above.
        ForwardCallback finalCallback = callback;
        String failReason = ImConfig.getAppContext().getString(R.string.repeat_fail);
        if (updateStatusOfStart) {
            callback.onStart();
        }
        if (receivers == null || receivers.isEmpty()) {
            callback.onFailure(message, failReason);
            return;
        }

        if (!message.supportForward()) {
            callback.onFailure(message, failReason);
            return;
        }

        ChatAddInfo chatAddInfo = message.getChatAddInfo();
        ChatUserData chatUserData = message.getChatUserData();
        if (chatAddInfo == null) {
            callback.onFailure(message, failReason);
            return;
        }
        // 只含一项内容的收藏消息
        if (chatUserData != null && chatUserData instanceof CollectionItem) {
            CollectionItem collectionItem = (CollectionItem) chatUserData;
            List<Transferable> items = collectionItem.getItems();
            if (items == null || items.isEmpty()) {
                callback.onFailure(message, failReason);
                return;
            }

            if (items.size() == 1) {
                Transferable transItem = items.get(0);
                if (transItem instanceof ProfileItem) {
                    ProfileItem picItem = (ProfileItem) transItem;
                    // For a TEXT item, the text is read from getDepartment and sent as plain text
                    // to each receiver. An empty text fails before anything is sent.
                    if ("TEXT".equals(picItem.getTitle())) {
                        String text = picItem.getDepartment();
                        if (!TextUtils.isEmpty(text)) {
                            for (StringFlagPair pair : receivers) {
                                ChatMessageSender.getInstance().sendText(pair.getText(), text, pair.isFlagged());
                            }
                        } else {
                            finalCallback.onFailure(message, failReason);
                            return;
                        }
                        finalCallback.onSuccess(message);
                    } else if ("PIC".equals(picItem.getTitle()) || "AUDIO".equals(picItem.getTitle())) {
                        // PIC maps to IMAGE and AUDIO maps to VOICE. The file is downloaded first
                        // and then sent by local path, so the result is reported only from inside
                        // the download callback.
                        ECMessage.Type msgType = "PIC".equals(picItem.getTitle()) ? ECMessage.Type.IMAGE : ECMessage.Type.VOICE;
                        String remoteUrl = picItem.getDepartment();
                        if ("PIC".equals(picItem.getTitle())) {
                            // Only PIC URLs pass through ImageUtils.toOriginalUrl before
                            // download. AUDIO URLs are used as stored.
                            remoteUrl = ImageUtils.toOriginalUrl(remoteUrl);
                        }
                        collectionItem.downloadFile(message, remoteUrl, "PIC".equals(picItem.getTitle()), new CollectionItem.DownloadCallback() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailure(String errMsg) {
                                if (finalCallback != null) {
                                    finalCallback.onFailure(message, failReason);
                                }
                            }

                            @Override
                            public void onSuccess(String localPath) {
                                // A success with no file at localPath still counts as a failure,
                                // and nothing is sent.
                                if (FileUtil2.exists(localPath)) {
                                    for (StringFlagPair pair : receivers) {
                                        ChatMessageSender.getInstance().sendTypedMessage(pair.getText(), localPath, pair.isFlagged(), msgType);
                                    }
                                    finalCallback.onSuccess(message);
                                } else {
                                    finalCallback.onFailure(message, failReason);
                                }
                            }
                        });
                    } else {
                        finalCallback.onFailure(message, failReason);
                    }
                    // Every single-item collection returns here, so its body never reaches the
                    // branches below.
                    return;
                }
            }
        }

        if (chatAddInfo instanceof TextMessageBody) {
            TextMessageBody body = (TextMessageBody) chatAddInfo;
            String text = body.getText();
            if (!TextUtils.isEmpty(text)) {
                for (StringFlagPair pair : receivers) {
                    // Each receiver gets a new message with a fresh body holding the same text,
                    // while the original user data object is reused.
                    ImMessage newMessage = ChatMessageSender.getInstance().createChatMessage(pair.getText(), new TextMessageBody(text), chatUserData, pair.isFlagged());
                    ChatMessageSender.getInstance().sendMessage(newMessage);
                }
                finalCallback.onSuccess(message);
            } else {
                finalCallback.onFailure(message, failReason);
            }
        } else if (chatAddInfo instanceof RichLinkMessage) {
            // Rich links are loaded like images first. Once the local file exists, an image body
            // gets the local path, and each receiver gets a new RichLinkMessage built from the
            // loaded content, with the original type and sub-type copied over.
            MessageDispatcher.loadImageMessage(message, false, new MessageDispatcher.ImageCallback() {
                @Override
                public void onStart(ImMessage loadedMessage) {
                }

                @Override
                public void onError(ImMessage loadedMessage, String errMsg) {
                    finalCallback.onFailure(message, failReason);
                }

                @Override
                public void onSuccess(ImMessage loadedMessage, String localPath) {
                    if (FileUtil2.exists(localPath)) {
                        ChatAddInfo chatAddInfo = loadedMessage.getChatAddInfo();
                        if (chatAddInfo instanceof ImageAddInfo) {
                            ((ImageAddInfo) chatAddInfo).setLocalUrl(localPath);
                        }
                        for (StringFlagPair pair : receivers) {
                            ImMessage newMessage = ChatMessageSender.getInstance().createChatMessage(pair.getText(),
                                    new RichLinkMessage(loadedMessage.getChatAddInfo().getContent()),
                                    loadedMessage.getChatUserData(), pair.isFlagged());
                            newMessage.setMsgType(message.getMsgType());
                            newMessage.setSubType(message.getSubType());
                            ChatMessageSender.getInstance().sendMessage(newMessage);
                        }
                        finalCallback.onSuccess(message);
                    } else {
                        finalCallback.onFailure(message, failReason);
                    }
                }
            });
        } else if (chatAddInfo instanceof ImageAddInfo) {
            MessageDispatcher.loadImageMessage(message, false, new MessageDispatcher.ImageCallback() {
                @Override
                public void onStart(ImMessage loadedMessage) {
                }

                @Override
                public void onError(ImMessage loadedMessage, String errMsg) {
                    finalCallback.onFailure(message, failReason);
                }

                @Override
                public void onSuccess(ImMessage loadedMessage, String localPath) {
                    if (FileUtil2.exists(localPath)) {
                        for (StringFlagPair pair : receivers) {
                            // Sent as IMAGE by local path, so sendTypedMessage rebuilds the image
                            // body from the file.
                            ChatMessageSender.getInstance().sendTypedMessage(pair.getText(), localPath, pair.isFlagged(), ECMessage.Type.IMAGE);
                        }
                        finalCallback.onSuccess(message);
                    } else {
                        finalCallback.onFailure(message, failReason);
                    }
                }
            });
        } else if (chatAddInfo instanceof FileAddInfo) {
            // No download is tried for files. Forwarding succeeds only if the file already exists
            // locally, and each receiver gets a copy of its details through forwardFile.
            FileAddInfo fileBody = (FileAddInfo) chatAddInfo;
            if (FileUtil2.exists(fileBody.getLocalPath())) {
                for (StringFlagPair pair : receivers) {
                    ChatMessageSender.getInstance().forwardFile(pair.getText(), pair.isFlagged(), fileBody);
                }
                finalCallback.onSuccess(message);
            } else {
                finalCallback.onFailure(message, failReason);
            }
        }

    }

    /**
     * Callbacks used by forwardOne and forwardAll; forwardOne calls onStart only when asked to.
     */
    public interface ForwardCallback {

        void onStart();

        void onSuccess(ImMessage message);

        void onFailure(ImMessage message, String reason);
    }
}
