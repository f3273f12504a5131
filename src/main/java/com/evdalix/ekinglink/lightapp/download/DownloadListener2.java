/*
 * Base for the download event receivers held in CallbackRegistry; each event hands over the task
 * whose state was just stored. The tag lets one owner remove all of its listeners at once through
 * removeListenersByTag.
 */
package com.evdalix.ekinglink.lightapp.download;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 下载进度监听类
 *
 */
public abstract class DownloadListener2 {

    protected Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract void onWaiting(DownloadTask2 task);

    public abstract void onStarted(DownloadTask2 task);

    public abstract void onLoading(DownloadTask2 task,long total,long current);

    public abstract void onSuccess(DownloadTask2 task,File file);

    public abstract void onError(DownloadTask2 task,Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(DownloadTask2 task,Callback.CancelledException cex);
}
