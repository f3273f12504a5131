package com.evdalix.net.util;

import java.io.File;

/**
 * 文件下载进度与结果回调
 */
public abstract class DownloadListener2 {

    public void onProgress(long current, long total) {
    }

    public abstract void onSuccess(File file);

    public abstract void onError(Exception e);
}
