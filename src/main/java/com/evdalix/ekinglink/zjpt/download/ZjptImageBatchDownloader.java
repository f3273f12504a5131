/*
 * Downloads every image listed in an attachment, each through its own DownloadTask, and counts the
 * results. start resets the three counters, sets total to the list size and launches all the
 * downloads. Each outcome increments succeeded or failed and notifies the listener. The outcome
 * that brings their sum to total triggers onFinished with the attachment, whose images now carry
 * their local paths. An empty or missing list finishes at once with all counts zero.
 */
package com.evdalix.ekinglink.zjpt.download;

import android.content.Context;
import android.text.TextUtils;

import com.im.cache.ImFileManager;
import com.im.javabean.message.AttachmentEntity;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 附件中的图片批量下载任务
 */
public class ZjptImageBatchDownloader {

    private Context context;
    private AttachmentEntity attachment;

    private ProgressListener listener;

    // 计数器区块开始
    private int failed = 0;
    private int succeeded = 0;
    /**
     * The batch counts as done when succeeded + failed reaches this value.
     */
    private int total = 0;
    // 计数器区块结束

    public ZjptImageBatchDownloader(Context context, ChatAttachmentData data,String msgId) {
        this.context = context;
        this.attachment = new AttachmentEntity(data,msgId);
    }

    public ZjptImageBatchDownloader setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (context == null || attachment == null) {
            return;
        }
        List<ImageInfo> imageList = attachment.getZJPTImages();
        succeeded = 0;
        failed = 0;
        total = 0;
        if (imageList != null && imageList.size() > 0) {
            total = imageList.size();
            for (ImageInfo image : imageList) {
                downloadImage(image);
            }
        } else {
            notifyFinished();
        }
    }

    /**
     * 执行单个图片下载任务
     */
    private void downloadImage(final ImageInfo image) {
        String localPath = image.getLocalFilePath();
        if (TextUtils.isEmpty(localPath)) {
            // The message id is used in the file name, with the attachment id as a fallback when
            // the message has none. For example, message m1 and image id 7 named a.jpg give
            // <fileDir>/m1_7_a.jpg.
            String msgId = attachment.getMsgId();
            if (TextUtils.isEmpty(msgId)) {
                msgId = attachment.getAttachmentID();
            }
            localPath = ImFileManager.getInstance().getFileDir() + "/" + msgId + "_" + image.getImageId() + "_" + image.getImageName();
            // A built path that resolves outside the cache directory counts as a failed image at
            // once, and no task is started for it.
            if (!isInsideFileDir(localPath)) {
                onImageFailed();
                return;
            }
        }
        // Each image uses its own id, key, size and signature, but the attachment's key id. Only
        // the error, verify-failed and file-ready stages are handled here.
        new DownloadTask(context, image.getImageId(), image.getImageKey(), localPath, image.getImageSize(), attachment.getKeyID(), image.getImageSignature(), new DownloadListener2() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                onImageFailed();
            }

            @Override
            public void onVerifyFailed(String msg) {
                super.onVerifyFailed(msg);
                onImageFailed();
            }

            @Override
            public void onFileReady(String path) {
                // Stores the final path on the image object inside the attachment, so onFinished
                // hands back entities that point at the local files.
                super.onFileReady(path);
                // 将下载后的文件路径赋值给图片
                image.setLocalFilePath(path);
                onImageSucceeded();
            }
        }).start();
    }

    private void onImageSucceeded() {
        succeeded += 1;
        if (listener != null) {
            listener.onProgress(succeeded, failed, total);
        }
        // Uses >= so the batch finishes when the last outcome arrives. For example, with a total
        // of 3, two successes and one failure finish on the third callback, whichever kind it is.
        if (succeeded + failed >= total) {
            notifyFinished();
        }
    }

    private void onImageFailed() {
        failed += 1;
        if (listener != null) {
            // Failures go to onFailure and not onProgress, so a listener that wants every step
            // must handle both.
            listener.onFailure(succeeded, failed, total);
        }
        if (succeeded + failed >= total) {
            notifyFinished();
        }
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished(succeeded, failed, total, attachment);
        }
    }

    private static boolean isInsideFileDir(String path) {
        try {
            String base = new File(String.valueOf(ImFileManager.getInstance().getFileDir())).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public interface ProgressListener {

        void onProgress(int succeeded, int failed, int total);

        void onFailure(int succeeded, int failed, int total);

        void onFinished(int succeeded, int failed, int total, AttachmentEntity attachment);
    }
}
