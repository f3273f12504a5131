/*
 * Downloads one chat message attachment to local storage and reports each stage to a
 * caller-supplied listener. The constructor wraps the attachment data and message id in an
 * AttachmentEntity. start then picks the target path and hands the id, key, size, key id and
 * signature to a DownloadTask, whose callbacks are relayed unchanged to the listener. A path built
 * here is used only when it resolves inside the IM cache file directory. A path already stored on
 * the attachment is used without that check.
 */
package com.evdalix.ekinglink.zjpt.download;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.im.cache.ImFileManager;
import com.im.javabean.message.AttachmentEntity;
import com.im.javabean.message.ChatAttachmentData;

import java.io.File;
import java.io.IOException;

/**
 * 消息附件下载任务
 */
public class AttachmentDownloader {

    private String localPath = "";
    private Context context;
    private AttachmentEntity attachment;

    /**
     * Read each time a callback fires rather than captured when start runs, so it may be null;
     * every relay checks it first.
     */
    private DownloadListener2 listener;

    public AttachmentDownloader(Context context,ChatAttachmentData data,String msgId) {
        this.context = context;
        this.attachment = new AttachmentEntity(data,msgId);
    }

    /**
     * Returns this so construction, listener and start can be chained in one expression.
     */
    public AttachmentDownloader setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // 参数校验
        if (context == null || attachment == null) {
            return;
        }

        // 本地完整路径
        localPath = attachment.getLocalFilePath();
        // A stored local path is used first. Only when it is empty is a cache name built from the
        // attachment id and name; for example, id 42 and name report.pdf give
        // <fileDir>/42_report.pdf.
        if (TextUtils.isEmpty(localPath)) {
            // 本地缓存路径
            localPath = ImFileManager.getInstance().getFileDir() + "/" + attachment.getAttachmentID() +"_"+ attachment.getAttachmentName();
            // A name containing ../ segments could resolve outside the cache directory; such a
            // path reports the download-failed string and no task starts.
            if (!isInsideFileDir(localPath)) {
                if (listener != null) {
                    listener.onError(context.getString(R.string.zj_download_fail));
                }
                return;
            }
        }
        // Each override calls super, which is an empty default in DownloadListener2, and then
        // forwards the same arguments.
        DownloadTask downloadTask = new DownloadTask(context, attachment.getAttachmentID(), attachment.getKey(), localPath, attachment.getFileSize(), attachment.getKeyID(), attachment.getSignature(), new DownloadListener2() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(int current, int total) {
                super.onProgress(current, total);
                if (listener != null) {
                    listener.onProgress(current, total);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (listener != null) {
                    listener.onError(msg);
                }
            }

            @Override
            public void onVerifyStart() {
                super.onVerifyStart();
                if (listener != null) {
                    listener.onVerifyStart();
                }
            }

            @Override
            public void onVerified() {
                super.onVerified();
                if (listener != null) {
                    listener.onVerified();
                }
            }

            @Override
            public void onVerifyFailed(String msg) {
                super.onVerifyFailed(msg);
                if (listener != null) {
                    listener.onVerifyFailed(msg);
                }
            }

            @Override
            public void onFileReady(String path) {
                super.onFileReady(path);
                if (listener != null) {
                    listener.onFileReady(path);
                }
            }
        });
        // 执行下载任务
        downloadTask.start();
    }

    /**
     * Compares canonical paths, so ../ segments and links are resolved first. The base gets a
     * trailing separator so that /x/files does not count as containing /x/files2/a. An IOException
     * while resolving is treated as outside.
     */
    private static boolean isInsideFileDir(String path) {
        try {
            String base = new File(String.valueOf(ImFileManager.getInstance().getFileDir())).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
