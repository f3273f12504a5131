/*
 * Receives one download's lifecycle from the xUtils HTTP request and, for each event, stores the
 * new state on the task through the DownloadManager, then passes the event to the listeners
 * registered under the task's download key. A failed database update is only logged, so listeners
 * still hear the event. When autoUnzip is set, a finished .zip is extracted on the manager's
 * executor before success is reported, and a failed extraction is reported as an error with its
 * files deleted. The manager must be set before any event arrives, and the cancelable after the
 * request starts, for cancel to reach the request.
 */
package com.evdalix.ekinglink.lightapp.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.util.ArchiveUtils;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.evdalix.net.util.DeviceUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

/**
 * 下载回调
 * <p/>
 */
class DownloadCallback implements Callback.Cancelable,Callback.CommonCallback<File>,Callback.ProgressCallback<File> {

    // 任务
    private DownloadTask2 task;


    /**
     * Off by default; DownloadManager sets it from its autoUnzip argument before the request
     * starts.
     */
    private boolean autoUnzip = false;
    // 下载管理类
    private DownloadManager downloadManager;
    /**
     * The xUtils handle of the running request; null until DownloadManager sets it after issuing
     * the request.
     */
    private Callback.Cancelable cancelable;
    /**
     * Set by cancel and reset by onFinished; isStopped combines it with the task state.
     */
    private boolean cancelled = false;

    public DownloadCallback(DownloadTask2 task) {
        this.task = task;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Looked up on every event, so listeners added or removed mid-download take effect at the next
     * event.
     */
    private List<DownloadListener2> getListeners() {
        return downloadManager.getListeners(task.getDownloadKey());
    }

    public boolean isAutoUnzip() {
        return autoUnzip;
    }

    public void setAutoUnzip(boolean autoUnzip) {
        this.autoUnzip = autoUnzip;
    }

    @Override
    public void onWaiting() {
        try {
            // 更新状态
            task.setState(DownloadState.WAITING);
            downloadManager.updateTask(task);
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        List<DownloadListener2> listeners = getListeners();
        if (listeners != null && listeners.size() > 0) {
            for (DownloadListener2 listener : listeners) {
                listener.onWaiting(task);
            }
        }
    }

    @Override
    public void onStarted() {
        try {
            task.setState(DownloadState.STARTED);
            downloadManager.updateTask(task);
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        List<DownloadListener2> listeners = getListeners();
        if (listeners != null && listeners.size() > 0) {
            for (DownloadListener2 listener : listeners) {
                listener.onStarted(task);
            }
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Events with isDownloading false are ignored, so state and progress change only while
        // bytes arrive.
        if (isDownloading) {
            try {
                task.setState(DownloadState.STARTED);
                task.setFileLength(total);
                // Progress is a whole percent computed in long before the cast, e.g. a total of
                // 2000 and current of 500 give 25. A total of 0 or -1 means the length is unknown,
                // so progress keeps its previous value while the length is still saved.
                if (total != 0 && total != -1) {
                    task.setProgress((int) (current * 100 / total));
                }
                downloadManager.updateTask(task);
            } catch (DbException ex) {
                LogUtil.e(ex.getMessage(), ex);
            }
            List<DownloadListener2> listeners = getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (DownloadListener2 listener : listeners) {
                    listener.onLoading(task, total, current);
                }
            }
        }
    }

    @Override
    public void onSuccess(File result) {
        // With autoUnzip off, the file is reported as soon as it is saved.
        if (autoUnzip) {
            checkUnZipApp(result, result.getAbsolutePath());
        } else {
            notifySuccess(result);
        }
    }

    /**
     * Empty paths, paths not ending in .zip and missing files are reported as plain successes, so
     * callers can pass any file.
     */
    public void checkUnZipApp(final File result, String appZipPath) {
        if (TextUtils.isEmpty(appZipPath)) {
            notifySuccess(result);
            return;
        }
        if (!appZipPath.endsWith(".zip")) {
            notifySuccess(result);
            return;
        }
        if (!FileUtil2.exists(appZipPath)) {
            notifySuccess(result);
            return;
        }

        // Extraction runs on the same executor as downloads; onPostExecute then reports on the
        // main thread.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return this.unzipInBackground(params);
            }

            @Override
            protected void onPostExecute(String s) {
                onUnzipResult(s);
            }

            /**
             * 后台解压，成功返回null，失败返回错误信息
             */
            protected String unzipInBackground(String... params) {
                // The archive is extracted beside itself into a folder named by
                // FileUtil2.getFileNameWithoutExtension; if that name is app, /dir/app.zip goes
                // into /dir/app.
                String zipFilePath = params[0];
                // 合法性检查
                String fName = FileUtil2.getFileNameWithoutExtension(zipFilePath);
                if (TextUtils.isEmpty(fName)) {
                    // Any non-null result means failure, so an empty name is reported as an unzip
                    // failure with an empty message.
                    return "";
                }
                String unzipPath = zipFilePath.substring(0,
                        zipFilePath.lastIndexOf("/"))
                        + File.separator
                        + fName;
                String result = null;
                try {
                    // 预处理
                    FileUtil2.ensureDirectory(unzipPath);
                    ArchiveUtils.unzip(zipFilePath, unzipPath);
                } catch (Exception e) {
                    // An exception without a message still yields a non-null empty string, which
                    // keeps the failure from being read as success.
                    result = "";
                    if (e!=null && e.getMessage()!=null){
                        result = e.getMessage();
                    }
                }
                return result;
            }

            protected void onUnzipResult(String errorMessage) {
                if (errorMessage == null) {
                    // Here result is the downloaded File captured from checkUnZipApp, not the
                    // string from unzipInBackground.
                    notifySuccess(result);
                } else {
                    notifyUnzipFailed(errorMessage);
                }
            }
        }.executeOnExecutor(DownloadManagerHolder.getInstance().getExecutor(), new String[]{appZipPath});
    }

    private void notifySuccess(File result) {
        // All terminal notifications lock on the class, so success, error and cancel reports from
        // every task are delivered one at a time.
        synchronized (DownloadCallback.class) {
            try {
                task.setState(DownloadState.FINISHED);
                downloadManager.updateTask(task);
            } catch (DbException ex) {
                LogUtil.e(ex.getMessage(), ex);
            }
            List<DownloadListener2> listeners = getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (DownloadListener2 listener : listeners) {
                    listener.onSuccess(task, result);
                }
            }
        }
    }

    private void notifyUnzipFailed(String result) {
        synchronized (DownloadCallback.class) {
            // The broad catch lets listeners hear the failure even if cleanup or reporting throws.
            try {
                task.setState(DownloadState.ERROR);
                downloadManager.updateTask(task);
                // Removes the downloaded archive and any extracted folder so a retry starts from
                // nothing.
                LightAppLauncher.deleteZipAndFolder(task.getFileSavePath());
                String msg = "unzip fail for " + task.getLabel() + "---"+result+"---"+ DeviceUtils.getNetworkType(MainApplication.getInstance());
                MainApplication.reportException(MainApplication.getInstance(),msg);
                AppLog.logError(msg);
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage(), ex);
            }
            List<DownloadListener2> listeners = getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (DownloadListener2 listener : listeners) {
                    // For an unzip failure, listeners get a null Throwable with isOnCallback true.
                    listener.onError(task, null, true);
                }
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            try {
                task.setState(DownloadState.ERROR);
                downloadManager.updateTask(task);
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
            // 正式包中上报下载失败信息
            if (DeviceFlags.isProduct(MainApplication.getInstance())){
                String msg = "download fail for "+ex.getMessage()+"----"+task.getUrl();
                MainApplication.reportException(MainApplication.getInstance(),msg);
                AppLog.logError(msg);
            }
            List<DownloadListener2> listeners = getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (DownloadListener2 listener : listeners) {
                    listener.onError(task, ex, isOnCallback);
                }
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException ex) {
        synchronized (DownloadCallback.class) {
            try {
                task.setState(DownloadState.STOPPED);
                downloadManager.updateTask(task);
            } catch (DbException ex2) {
                LogUtil.e(ex2.getMessage(), ex2);
            }
            List<DownloadListener2> listeners = getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (DownloadListener2 listener : listeners) {
                    listener.onCancelled(task, ex);
                }
            }
        }
    }

    @Override
    public void onFinished() {
        // Clearing the flag when the request ends makes isStopped rely on the task state from then
        // on.
        cancelled = false;
    }


    public boolean isStopped() {
        DownloadState state = task.getState();
        // Stopped means cancel was called since the last finish, or the state's value is above
        // STARTED's; DownloadManager starts a new request for a task only when its callback is
        // stopped.
        return (this.isCancelled() || state.value() > DownloadState.STARTED.value());
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Before setCancelable runs, only the flag is set and the request itself keeps going.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
