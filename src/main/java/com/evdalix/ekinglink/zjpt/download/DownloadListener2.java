/*
 * Callback base for the download and verification stages; each method is an empty default, so
 * subclasses override only the stages they need.
 */
package com.evdalix.ekinglink.zjpt.download;

/**
 * 下载监听
 * <p>
 * 下载、校验各阶段的回调
 */
public abstract class DownloadListener2 {

    public void onStart() {

    }

    public void onProgress(int current, int total) {

    }

    public void onError(String msg) {

    }

    public void onComplete() {

    }

    public void onVerifyFailed(String msg) {

    }

    public void onVerifyStart() {

    }

    public void onFileReady(String path) {

    }

    public void onVerified() {

    }
}
