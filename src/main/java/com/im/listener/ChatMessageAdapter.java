package com.im.listener;

import com.yuntongxun.ecsdk.ECError;
import com.evtavia.javabean.ImMessage;

import java.util.List;

/**
 * All callbacks are no-op defaults. Override only the message, progress or error events needed.
 */
public abstract class ChatMessageAdapter {
    public void onMessage(ImMessage message) {
    }

    public void onMessagesReceived(List<ImMessage> messages) {
    }

    public void onMessagesSent(List<ImMessage> messages) {
    }

    public void onUploadProgress(String apkPath, int progress,int currentBytes) {
    }

    public void onDownloadProgress(String apkPath, int progress,int currentBytes) {
    }

    public void onMessageError(ECError error, ImMessage message) {

    }

}
