/*
 * Links file messages to the light-app download manager. Only messages whose add info is a
 * FileAddInfo are acted on; the remote URL and receive path identify the download task, and
 * MessageDao2 records each download or removal by message id.
 */
package com.im.dao;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.LightAppDownloadManager;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;

import org.xutils.ex.DbException;

// Downloads, checks and removes the file attachments of messages
public class MessageFileHelper {
    /**
     * Passes the remote URL as both the first and second arguments, then marks the message
     * downloaded as soon as the call returns; a DbException from the marking is printed.
     */
    public static void downloadAttachment(ImMessage imMessage) {
        ChatAddInfo addInfo = imMessage.getChatAddInfo();
        if (addInfo != null && addInfo instanceof FileAddInfo) {
            try {
                Logger2.error("--------------开始下载文件：" + ((FileAddInfo) addInfo).getRemoteUrl());
                DownloadManagerHolder.getInstance().download(((FileAddInfo) addInfo).getRemoteUrl(), ((FileAddInfo) addInfo).getRemoteUrl(), ((FileAddInfo) addInfo).getReceivePath(), true, false);
                MessageDao2.markDownloaded(imMessage.getMsgId());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages without file add info report false.
     */
    public static boolean isAttachmentDownloaded(ImMessage message) {
        ChatAddInfo extraData = message.getChatAddInfo();
        if (extraData != null && extraData instanceof FileAddInfo) {
            return DownloadManagerHolder.getInstance().isDownloaded(((FileAddInfo) extraData).getRemoteUrl(), ((FileAddInfo) extraData).getReceivePath());
        }
        return false;
    }

    /**
     * Deletes the task, then the local file, then clears the message's file record.
     */
    public static void removeAttachment(ImMessage imMessage) {
        ChatAddInfo addInfo = imMessage.getChatAddInfo();
        if (addInfo != null && addInfo instanceof FileAddInfo) {
            LightAppDownloadManager manager =DownloadManagerHolder.getInstance();
            manager.deleteTask(((FileAddInfo) addInfo).getRemoteUrl(), ((FileAddInfo) addInfo).getReceivePath());
            FileUtil2.deleteFile(((FileAddInfo) addInfo).getLocalPath());
            MessageDao2.cleanMissingFile(imMessage.getMsgId());
        }
    }
}
