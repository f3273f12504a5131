/*
 * Fetches a file from the server in 1 MiB pieces and writes them to filePath in order. start
 * resets the running byte count and requests the first piece at offset zero. Each reply lands in
 * chunkCallback, which decodes the Base64 content, writes it, reports progress, and then either
 * requests the next piece at the new offset or reports completion. downloadedBytes is the shared
 * state: it serves both as the next offset and as the append flag. A non-success reply, a decoding
 * error or a write error ends the run with the download-failed string.
 */
package com.evdalix.ekinglink.zjpt.download;

import android.content.Context;
import android.util.Base64;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.zjpt.model.DownloadResponse;
import com.evdalix.ekinglink.zjpt.request.FileChunkRequest;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分块下载文件
 * <p>
 * 分块循环下载文件，自动处理写入
 */
public class FileDownloader {

    private Context context;
    private String filePath = "";
    private String totalSize = "0";
    private String attachmentId = "";
    private String key = "";
    /**
     * Bytes written so far in this run; it is also the start index sent with the next piece
     * request.
     */
    private int downloadedBytes = 0;

    private DownloadListener2 listener;

    public FileDownloader(Context context, String id, String key, String localPath, String fileSize, DownloadListener2 listener) {
        this.context = context;
        this.attachmentId = id;
        this.key = key;
        this.filePath = localPath;
        this.totalSize = fileSize;

        this.listener = listener;
    }

    public void start() {
        downloadedBytes = 0;
        if (listener != null) {
            listener.onStart();
        }
        // 分块请求文件
        requestChunk(downloadedBytes, 1024 * 1024, chunkCallback);
    }

    private interface ChunkCallback {
        void onChunk(DownloadResponse response);

        void onError(String msg);
    }

    private ChunkCallback chunkCallback = new ChunkCallback() {
        @Override
        public void onChunk(DownloadResponse response) {
            if (response != null && "1".equals(response.getReturnCode())) {
                // 文件操作开始
                FileOutputStream fos = null;
                try {
                    String fileContent = response.getFileContent();
                    // 转换为byte
                    byte[] bytes = Base64.decode(fileContent, Base64.DEFAULT);
                    // The first piece, written while the count is zero, truncates any existing
                    // file; later pieces append to it.
                    fos = new FileOutputStream(filePath, downloadedBytes > 0);
                    fos.write(bytes);
                    // 累计文件下载长度
                    downloadedBytes += bytes.length;
                    // 进度回调，单位为字节
                    final int total = Integer.parseInt(totalSize);
                    // totalSize has just been parsed for this piece, and a bad value throws, is
                    // caught below and ends as a download failure. Progress is reported before the
                    // empty-piece check.
                    if (listener != null) {
                        listener.onProgress(downloadedBytes, total);
                    }
                    // A piece with no bytes before the total is reached would re-request the same
                    // offset without end, so it is turned into a failure instead.
                    if (bytes.length == 0 && downloadedBytes < total) {
                        throw new IOException("empty chunk");
                    }
                    // Example: a total of 2,500,000 bytes takes offsets 0, 1,048,576 and
                    // 2,097,152. The last piece brings 402,848 bytes, the count reaches the total
                    // and onComplete fires.
                    if (downloadedBytes < total) {
                        // 未完成，递归请求下一块
                        requestChunk(downloadedBytes, 1024 * 1024, chunkCallback);
                    } else {
                        // 完成
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                    // A successful piece returns here after finally closes the stream; only
                    // failures reach the logging and error report below. The next request is
                    // issued before that close.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
            // 返回失败或写入出错，均按下载失败处理
            if (response != null) {
                Logger2.error("----" + response.getReturnMsg());
            } else {
                Logger2.error("----" + "下载返回内容为空");
            }

            // Errors from this path always carry the localized download-failed text rather than
            // the server's message, which is only logged.
            if (listener != null) {
                listener.onError(context.getString(R.string.zj_download_fail));
            }
        }

        @Override
        public void onError(String msg) {
            if (listener != null) {
                listener.onError(msg);
            }
        }
    };

    /**
     * 网络请求文件块
     */
    private void requestChunk(int startIndex, int length, ChunkCallback callback) {
        FileChunkRequest request = FileChunkRequest.create(context, attachmentId, key, startIndex, length);
        // Any transport outcome other than a FileChunkRequest result, including onFailure and
        // onError, is mapped to the callback's onError with the download-failed string.
        SoapRequestTask requestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest result) {
                if (result != null && result instanceof FileChunkRequest) {
                    DownloadResponse response = ((FileChunkRequest) result).current;
                    if (callback != null) {
                        callback.onChunk(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(context.getString(R.string.zj_download_fail));
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onError(context.getString(R.string.zj_download_fail));
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(context.getString(R.string.zj_download_fail));
                }
            }
        });
        requestTask.start(request);
    }
}
