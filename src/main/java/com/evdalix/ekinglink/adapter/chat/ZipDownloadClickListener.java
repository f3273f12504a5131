/*
 * Opens an attachment from a received chat message when it is clicked. It runs
 * AttachmentDownloader and drives one reused progress dialog, whose text follows each verify and
 * download callback. When the file is ready, its path is written to the stored message. A zip with
 * a cache path then opens as a listing of its extracted directory, and is extracted first on a
 * background executor if that directory does not exist yet. Any other file opens directly. Each
 * failure ends by dismissing the dialog and showing a toast, and the dialog field is shared
 * between the download callbacks and the unzip task.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ZipFileOpenList;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.zjpt.download.AttachmentDownloader;
import com.evdalix.ekinglink.zjpt.download.DownloadListener2;
import com.evdalix.ekinglink.util.ArchiveUtils;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatUserData;

public class ZipDownloadClickListener implements View.OnClickListener{

    private Context context;
    private ChatAttachmentData attachment;
    private String msgId;
    private boolean isSendMessage;
    /**
     * Null until the first showProgress, and set back to null only when a showing dialog is
     * dismissed.
     */
    private ProgressDialog progressDialog;
    
    /**
     * The attachment and message id are handed to the downloader on each click; isSendMessage true
     * makes every click do nothing.
     */
    public ZipDownloadClickListener(Context context, ChatAttachmentData attachment,
            String msgId, boolean isSendMessage) {
        super();
        this.context = context;
        this.attachment = attachment;
        this.msgId = msgId;
        this.isSendMessage = isSendMessage;
    }
    
    /**
     * 显示进度条
     *
     * @param context 上下文
     * @param msg 读取的信息
     * @param cancleable cancle可点击
     */
    private void showProgress(Context context, String msg, boolean cancleable) {
        // A null or empty message falls back to the loading string.
        if (msg == null || msg.equals("")) {
            msg = context.getString(R.string.me_loading);
        }
        // A dialog that is already showing only gets new text, so the repeated progress callbacks
        // update one dialog instead of opening many.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            // A dialog exists but is not showing only after it was closed some other way; it is
            // replaced here by a new one.
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(cancleable);
        }
    }

    private void dismissProgress() {
        // Clearing the field makes the next showProgress create a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Sent messages are not downloaded or opened.
        if (isSendMessage) {
            return;
        }
        // Each click builds a new downloader with its own listener.
        new AttachmentDownloader(context, attachment, msgId).setListener(new DownloadListener2() {
            
            @Override
            public void onVerifyStart() {
                showProgress(context, context.getString(R.string.zj_check_begin), false);
            }
            
            @Override
            public void onVerifyFailed(String path) {
                dismissProgress();
                ToastHelper.getInstance().show(context.getString(R.string.zj_check_fail));
            }
            
            @Override
            public void onVerified() {
                showProgress(context, context.getString(R.string.zj_check_success), false);
            }
            
            @Override
            public void onStart() {
                showProgress(context, context.getString(R.string.zj_download_begin), false);
            }
            
            @Override
            public void onProgress(int progress, int maxLength) {
                // The progress numbers are ignored; the dialog shows only a fixed downloading
                // text.
                showProgress(context, context.getString(R.string.zj_downloading), false);
            }
            
            @Override
            public void onFileReady(String path) {
                // If the reported path has no file, the dialog is closed and a not-found toast is
                // shown.
                if (!FileUtil2.exists(path)) {
                    dismissProgress();
                    ToastHelper.getInstance().show(context.getString(R.string.file_open_no_found));
                    return;
                }
                // 保存localFilePath
                ImMessage msgModel = MessageDao.getMessageById(msgId);
                // The message is reloaded by id, so the path is written to the stored copy and not
                // to the attachment object given to the constructor.
                ChatAttachmentData modelAttach = null;
                if (msgModel != null) {
                    ChatUserData chatUserData = msgModel.getChatUserData();
                    if (chatUserData != null && chatUserData instanceof ChatAttachmentData) {
                        modelAttach = (ChatAttachmentData)chatUserData;
                        // The downloaded path is stored as the local file path. It is saved and notified
                        // only when it changes.
                        if (!path.equals(modelAttach.getLocalFilePath())) {
                            modelAttach.setLocalFilePath(path);
                            MessageDao.saveMessageAndNotify(msgModel, true);
                        }
                    }
                }
                // The zip branch needs the reloaded attachment and an extension equal to exactly
                // "zip" (case-sensitive), plus the non-empty cache path checked below; otherwise
                // the file opens directly.
                if (modelAttach != null && FileUtil2.getFileExtension(path).equals("zip")) {
                    // 解压zip包
                    String zipPath = modelAttach.getLocalCachePath();
                    if (!TextUtils.isEmpty(zipPath)) {
                        // An existing directory counts as already extracted; its contents are not
                        // checked.
                        if (FileUtil2.directoryExists(zipPath)) {
                            // 已经解压好了
                            openFile(zipPath);
                        } else {
                            // 开始解压并且打开
                            unzipAndOpen(path, zipPath);
                        }
                        // This skips the direct open; the dialog is closed later by openFile or by
                        // the unzip failure path.
                        return;
                    }
                }
                // 直接打开文件
                dismissProgress();
                FileOpenUtil.openFile(context, path);
            }
            
            @Override
            public void onError(String msg) {
                dismissProgress();
                ToastHelper.getInstance().show(context.getString(R.string.zj_download_fail));
            }
            
            @Override
            public void onComplete() {
                // Keeps the dialog up with the success text; only the ready, error and
                // verify-failure callbacks close it.
                showProgress(context, context.getString(R.string.zj_download_success), false);
            }
        }).start();
    }
    

    /**
     * onPreExecute and onPostExecute run on the UI thread around the extraction, which runs on the
     * shared thread pool. The two arguments arrive in order as params[0] (zip) and params[1]
     * (destination).
     */
    public void unzipAndOpen(String filePath, String destPath) {
        AsyncTask<String, Integer, String> unzipTask = new AsyncTask<String, Integer, String>() {
            
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(context, context.getString(R.string.unzip_file_begin), false);
            }

            @Override
            protected String doInBackground(String... params) {
                return unzip(params);
            }
            
            protected void onPostExecute(String result) {
                onUnzipResult(result);
            }
            
            protected String unzip(String... params) {
                String zipFilePath = params[0];
                String destFilePath = params[1];
                // Recorded before ensureDirectory so that a failed extraction deletes the
                // destination only if this call created it; a directory that already existed is
                // kept.
                boolean existed = FileUtil2.directoryExists(destFilePath);
                try {
                    FileUtil2.ensureDirectory(destFilePath);
                    ArchiveUtils.unzip(zipFilePath, destFilePath);
                    // The destination path signals success and null signals failure to
                    // onUnzipResult.
                    return destFilePath;
                } catch (Exception e) {
                    if (!existed) {
                        deleteRecursively(new File(destFilePath));
                    }
                    return null;
                }
            }
            
            // A null or empty result means extraction failed, so the dialog closes and an
            // unzip-failure toast is shown.
            protected void onUnzipResult(String filepath) {
                if (!TextUtils.isEmpty(filepath)) {
                    openFile(filepath);
                } else {
                    dismissProgress();
                    ToastHelper.getInstance().show(context.getString(R.string.unzip_file_fail));
                }
            }
        };
        unzipTask.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), filePath, destPath);
    }
    
    /**
     * Children are removed before their parent because File.delete does not remove a non-empty
     * directory; listFiles returns null for a plain file, which ends the recursion, and the delete
     * results are not checked.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Closes the dialog first, then opens the listing screen for the extracted directory.
     */
    public void openFile(String destFilePath) {
        dismissProgress();
        ACT_ZipFileOpenList.open(context, destFilePath);
    }
}
