/*
 * Downloads an APK from a URL into a per-package folder on external storage, shows a horizontal
 * progress dialog, and on success launches the system package installer for the saved file. The
 * constructor fixes the request URL and the target path. download builds the dialog and starts the
 * xUtils request. The inner DownloadCallback then drives the shared progressDialog (shown on
 * start, updated while loading, cancelled at the end) and reports to the caller's
 * DownloadListener2. filePath is only set for a non-empty URL, and both download and installApk
 * rely on it.
 */
package com.evdalix.ekinglink.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;

import java.io.File;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * APK下载
 */

public class ApkDownloader {

    private Activity activity;
    private String url;
    private String saveDir;
    private String filePath;
    /**
     * Handle of the running request, kept so the dialog's cancel button can stop it.
     */
    private Callback.Cancelable downloadTask;
    private LoadingDialog2 progressDialog;

    public ApkDownloader(Activity activity, String url) {
        this.activity = activity;
        this.url = url;

        this.saveDir = getDownloadDirectory(activity);

        if (!TextUtils.isEmpty(url)) {
            // A "v" parameter holding the current time makes every request URL unique, which
            // defeats cached responses; the file name is still taken from the url as passed in,
            // before the parameter is added.
            this.url = Uri.parse(url).buildUpon().appendQueryParameter("v",
                    "" + System.currentTimeMillis()).build().toString();
            this.filePath = saveDir + "/" + FileUtil2.getFileName(url);
        }
    }

    /**
     * Returns <external storage>/<package name>, creating the folder if needed, or an empty string
     * when external storage is not mounted or the folder cannot be created.
     */
    public static String getDownloadDirectory(Context context) {

        String directory = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

            if (!file.exists()) {
                if (file.mkdirs()) {
                    directory = file.getAbsolutePath();
                }
            } else {
                directory = file.toString();
            }
        }
        return directory;
    }

    public void download(String title, boolean cancelable, final DownloadListener2 listener) {

        // Style "yes" selects the horizontal bar in LoadingDialog2; the overridden cancel button
        // stops the transfer, closes the dialog and reports a failure to the listener.
        progressDialog = new LoadingDialog2(activity, title, null,
                0, "yes", cancelable, true) {
            @Override
            public void onCancelClicked(DialogInterface dialogInterface, int i) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        };

        progressDialog.setMax(100);

        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Any earlier copy at the target path is removed, so the new download starts from an empty
        // file.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }

        RequestParams params = new RequestParams(url);
        params.setAutoResume(true);
        // With auto-rename off the file is written exactly to filePath, which installApk later
        // opens.
        params.setAutoRename(false);
        params.setSaveFilePath(filePath);
        params.setCancelFast(true);
        params.setLoadingUpdateMaxTimeSpan(250);

        // The Cancelable returned by the request is stored for the cancel button.
        downloadTask = x.http().get(params, new DownloadCallback(listener));
    }

    /**
     * 安装新版本
     */
    private void installApk() {
        // Does nothing if the downloaded file is missing.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        activity.startActivity(intent);
    }

    public interface DownloadListener2 {
        void onDownloadSuccess();
        void onDownloadFailed();
    }

    /**
     * Receives xUtils download events; all UI work goes through the enclosing downloader's
     * progressDialog.
     */
    class DownloadCallback implements Callback.CommonCallback<File>,
            Callback.ProgressCallback<File> {
        private DownloadListener2 listener;

        public DownloadCallback(DownloadListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(File file) {
            // The delivered file argument is not used; installApk reopens filePath, the same path
            // set on the request.
            installApk();
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (listener != null) {
                listener.onDownloadSuccess();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            try {
                // Reporting is wrapped so that an exception inside it cannot stop the error dialog
                // from showing.
                MainApplication.reportException(activity, "下载失败---" + throwable.getMessage() + "---" + Arrays.toString(throwable.getStackTrace()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The progress dialog is closed and the failure reported only when this message dialog
            // is cancelled, not when it appears.
            new MessageDialog(activity, "错误提示", "下载失败")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            if (listener != null) {
                                listener.onDownloadFailed();
                            }
                        }
                    });
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            progressDialog.show();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isDownloading && total > 0) {
                // The percentage is computed in long arithmetic before the int cast, e.g. 512000
                // of 2048000 bytes gives 25; an unknown total (0 or less) leaves the bar
                // unchanged.
                progressDialog.setProgress((int) (current * 100 / total));
            }
        }
    }
}
