/*
 * Receives the chat SDK's callbacks for live, offline and desk messages, message notices, group
 * notices and attachment downloads, and forwards each one to IMCommandServer with the application
 * context, or to MessageDispatcher for downloads. One lazily created instance holds the
 * offline-sync state. onOfflineMessageCount stores the count, and each offline batch sets the
 * syncing flag and remembers its last message. onReceiveOfflineMessageCompletion then re-enables
 * notification sound, sends the sync broadcast and clears that state. Download progress goes out
 * on EventBus under the tag "MessageReceiveProgress".
 */
package com.im.message;

import android.content.Intent;

import com.im.cache.ImConfig;
import com.im.cache.MessageNotifyHelper;
import com.im.event.MessageSubscriber;
import com.im.service.IMCommandServer;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MessageReceiver implements ECChatManager.OnDownloadMessageListener, OnChatReceiveListener {

    private static MessageReceiver instance = null;
    /**
     * Set by the first non-empty offline batch and cleared only in
     * onReceiveOfflineMessageCompletion or reset.
     */
    private boolean offlineSyncing = false;
    /**
     * Holds the latest count the SDK reported. The completion check is its only reader.
     */
    private int offlineMessageCount = 0;
    /**
     * Last element of the most recent offline batch. Null means no batch has arrived since the
     * last completion.
     */
    private ECMessage lastOfflineMessage = null;


    /**
     * Builds the receiver on first call, without locking. After reset(), the next call builds a
     * fresh one with default fields.
     */
    public static MessageReceiver getInstance() {
        if (instance == null) {
            instance = new MessageReceiver();
        }
        return instance;
    }

    private MessageReceiver() {
    }

    @Override
    public void OnReceivedMessage(ECMessage msg) {
        if (msg == null) return;
        // Live messages pass true here, while offline batches pass false to postMessageList.
        IMCommandServer.postMessage(ImConfig.getAppContext(), msg, true);
    }

    @Override
    public void onReceiveMessageNotify(ECMessageNotify msg) {
        IMCommandServer.postMessageNotify(ImConfig.getAppContext(), msg);
    }

    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage message) {
        IMCommandServer.postGroupNotice(ImConfig.getAppContext(), message);
    }

    @Override
    public void onOfflineMessageCount(int count) {
        offlineMessageCount = count;
    }

    @Override
    public int onGetOfflineMessage() {
        return -1;
    }

    @Override
    public void onReceiveOfflineMessage(List<ECMessage> msgs) {
        if (msgs == null || msgs.isEmpty()) return;
        if (msgs != null && !msgs.isEmpty() && !offlineSyncing) {
            offlineSyncing = true;
        }
        // Only the tail of each batch is kept. After batches of 3 and then 2 messages, this holds
        // the second message of the second batch.
        lastOfflineMessage = msgs.get(msgs.size() - 1);
        IMCommandServer.postMessageList(ImConfig.getAppContext(), (ArrayList) msgs, false);
    }

    @Override
    public void onReceiveOfflineMessageCompletion() {
        // Alerts silenced for a forced login (ImLoginManager) come back once the offline sync ends.
        MessageNotifyHelper.setSoundEnabled(true);
        // With no batch since the last completion, the method returns right after re-enabling
        // sound, so no sync broadcast is sent.
        if (lastOfflineMessage == null) return;
        try {
            if (lastOfflineMessage != null && offlineMessageCount > 0 && offlineSyncing) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the syncing flag before the broadcast and the remembered message after it, so the
        // next sync starts from empty state.
        offlineSyncing = false;
        ImConfig.getAppContext().sendBroadcast(new Intent("com.yuntongxun.ecdemo_sync_message"));
        lastOfflineMessage = null;
    }

    @Override
    public void onReceiveDeskMessage(ECMessage msg) {
        // Desk messages take the live path, including its null check.
        OnReceivedMessage(msg);
    }

    @Override
    public void onDownloadMessageComplete(ECError error, ECMessage msg) {
        // Code 200 counts as success and hands the message to MessageDispatcher. Any other code
        // asks it to retry by message id. A null message ends either branch with no action.
        if (error.errorCode == 200) {
            if (msg == null) return;
            MessageDispatcher.getInstance().handleDownloadedMessage(msg);
        } else {
            if (msg == null) return;
            MessageDispatcher.getInstance().retryPendingDownload(msg.getMsgId());
        }
    }

    @Override
    public void onProgress(String msgId, int total, int progress) {
        // The posted event carries the message id with the total and current progress values the
        // SDK reported.
        EventBus.getDefault().post(new MessageSubscriber.MessageProgressEvent(msgId, total,
                progress), "MessageReceiveProgress");
    }

    @Override
    public void onServicePersonVersion(int version) {
    }

    @Override
    public void onSoftVersion(String s, int i) {
    }

    public void reset() {
        try {
            offlineSyncing = false;
            // Dropping the static reference makes the next getInstance create a new receiver whose
            // count and last message start empty.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
