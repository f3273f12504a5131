/*
 * Wraps one download by label and save path: it registers itself as a listener on the shared
 * manager when built and forwards every event to an optional inner listener. start, cancel and
 * delete call the manager with the same label and path. The registry keeps a reference to it, so
 * removeListener or removeAndDelete must be called to stop receiving events.
 */
package com.evdalix.ekinglink.lightapp.download;

import java.io.File;

import com.evdalix.ekinglink.base.FileUtil2;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 下载包装类
 */
public class DownloadTask extends DownloadListener2 {

    private final String label;
    private final String url;
    private final String savePath;
    private DownloadListener2 listener;

    public DownloadTask(String label, String url, String savePath) {
        this.label = label;
        this.url = url;
        this.savePath = savePath;
        // Registering in the constructor means events reach this wrapper even before setListener;
        // they are dropped until a listener is set.
        DownloadManagerHolder.getInstance().addListener(DownloadTask2.getDownloadKey(savePath, label), this);
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * 开始下载
     */
    public void start() {
        try {
            // Resumable, with no auto-rename and no unzip, at default priority.
            DownloadManagerHolder.getInstance().download(url, label, savePath, true, false);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public void delete() {
        DownloadManagerHolder.getInstance().deleteTask(label, savePath);
        // Deletes the file at savePath only; no extracted folder is removed here.
        FileUtil2.deleteFile(savePath);
    }

    /**
     * 取消
     */
    public void cancel() {
        DownloadManagerHolder.getInstance().cancelTaskByLabel(label, savePath);
    }

    /**
     * 移除监听
     */
    public void removeListener() {
        DownloadManagerHolder.getInstance().removeListener(DownloadTask2.getDownloadKey(savePath, label), this);
    }

    public void removeAndDelete(){
        // Unregisters first, so the cancel caused by delete is not forwarded.
        DownloadManagerHolder.getInstance().removeListener(DownloadTask2.getDownloadKey(savePath, label), this);
        delete();
    }
    @Override
    public void onWaiting(DownloadTask2 task) {
        if (listener != null) {
            listener.onWaiting(task);
        }
    }

    @Override
    public void onStarted(DownloadTask2 task) {
        if (listener != null) {
            listener.onStarted(task);
        }
    }

    @Override
    public void onLoading(DownloadTask2 task, long total, long current) {
        if (listener != null) {
            listener.onLoading(task, total, current);
        }
    }

    @Override
    public void onSuccess(DownloadTask2 task, File result) {
        if (listener != null) {
            listener.onSuccess(task, result);
        }
    }

    @Override
    public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
        if (listener != null) {
            listener.onError(task, ex, isOnCallback);
        }
    }

    @Override
    public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
        if (listener != null) {
            listener.onCancelled(task, cex);
        }
    }
}
