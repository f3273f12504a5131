/*
 * Takes one file through download and checksum verification. If a file already exists and its
 * length equals the expected size, start goes straight to verification. Otherwise it deletes the
 * file and runs a FileDownloader from offset zero, and that download's completion triggers
 * verification. An Md5Verifier then checks the file using keyId and signature. Success emits
 * onVerified followed by onFileReady with the path; failure deletes the file and reports the
 * check-failed string.
 */
package com.evdalix.ekinglink.zjpt.download;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;

import java.io.File;

/**
 * 下载任务
 * <p>
 * 分块下载文件，并对文件做验证
 */
public class DownloadTask {
    private Context context;
    private String filePath = "";
    private String fileSize = "0";
    private String attachmentId = "";
    private String key = "";
    private String keyId;
    private String signature;

    private DownloadListener2 listener;

    public DownloadTask(Context context, String id, String key, String localPath, String fileSize, String keyId, String signature, DownloadListener2 listener) {
        this.context = context;
        this.attachmentId = id;
        this.key = key;
        this.filePath = localPath;
        this.fileSize = fileSize;
        this.keyId = keyId;
        this.signature = signature;
        this.listener = listener;
    }


    public void start() {
        // With no context or no path nothing starts and no callback fires.
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        // Length is the only test here; content is checked by verifyFile, which deletes the file
        // if the check fails.
        if (isDownloaded(filePath)) {
            // 如果已下载完成，验证文件
            verifyFile();
        } else {
            // Removes any partial or mismatched file before downloading from offset zero.
            FileUtil2.deleteFile(filePath);
            // 文件未下载完或未下载，执行分块下载
            downloadFile();
        }
    }


    private boolean isDownloaded(String filePath) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    // fileSize is parsed on every call. A non-numeric or null size throws
                    // NumberFormatException, which is caught and leaves the result false, forcing
                    // a fresh download. For example, a 2048-byte file with fileSize "2048" counts
                    // as downloaded.
                    if (file.length() == Integer.parseInt(fileSize)) {
                        result = true;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 下载文件
     */
    private void downloadFile() {
        // 网络请求
        FileDownloader downloader = new FileDownloader(context, attachmentId, key, filePath, fileSize, new DownloadListener2() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(int current, int total) {
                if (listener != null) {
                    listener.onProgress(current, total);
                }
            }

            // Forwards completion first and then verifies, so listeners see onComplete before
            // onVerifyStart.
            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
                // 下载完成，校验文件
                verifyFile();
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        });
        downloader.start();
    }


    /**
     * 验证文件
     */
    private void verifyFile() {
        Md5Verifier md5Verifier = new Md5Verifier(context, filePath, keyId, signature, new DownloadListener2() {
            @Override
            public void onVerifyStart() {
                if (listener != null) {
                    listener.onVerifyStart();
                }
            }

            @Override
            public void onVerified() {
                if (listener != null) {
                    listener.onVerified();
                }
                if (listener != null)
                    listener.onFileReady(filePath);
            }

            @Override
            public void onVerifyFailed(String msg) {
                // The file is deleted before reporting, so the next start downloads it again
                // instead of re-verifying the same bytes. The verifier's own message is replaced
                // by the check-failed string.
                FileUtil2.deleteFile(filePath);
                if (listener != null) {
                    listener.onVerifyFailed(context.getString(R.string.zj_check_fail));
                }
            }
        });
        md5Verifier.verify();
    }
}
