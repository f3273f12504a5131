/*
 * Checks a downloaded file against an expected MD5 string, using an extra value looked up by key
 * name. verify reports onVerifyStart on the calling thread and then loads the value through
 * KeyValueStore. Once the value arrives, a pool thread reads the file together with the value's
 * UTF-8 bytes, hashes the result and compares it with expectedMd5. The outcome of the hash check
 * is posted to the main looper, so those callbacks run on the main thread.
 */
package com.evdalix.ekinglink.zjpt.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.zjpt.store.KeyValueStore;

import java.io.File;

/**
 * 下载校验
 * <p>
 * 获取服务器配置，用额外因子校验下载文件
 */
public class Md5Verifier {

    private Context context;
    private String filePath = "";
    private String keyName;
    private String expectedMd5 = "";

    private DownloadListener2 listener;

    public Md5Verifier(Context context, String path, String keyId, String keyMd5, DownloadListener2 callback) {

        this.context = context;
        this.filePath = path;
        this.keyName = keyId;
        this.expectedMd5 = keyMd5;
        this.listener = callback;
    }

    public void verify() {
        if (listener != null) {
            listener.onVerifyStart();
        }
        // 加载键值对
        KeyValueStore keyValueStore = new KeyValueStore();
        keyValueStore.loadValue(context, keyName, new KeyValueStore.ValueCallback() {
            @Override
            public void onSuccess(String value) {
                verifyFileWithKey(value);
            }

            @Override
            public void onFailure() {
                // If the key value is missing or cannot be fetched, verification fails directly,
                // without reading the file, on the thread that delivered the store's callback.
                if (listener != null) {
                    listener.onVerifyFailed(context.getString(R.string.zj_check_fail));
                }
            }
        });
    }

    /**
     * 校验文件
     *
     * @param keyValue 获取的键值对
     */
    private void verifyFileWithKey(final String keyValue) {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            byte[] byteArray = FileUtil2.readFileBytes(filePath, keyValue.getBytes("UTF-8"));
                            // The array returned by FileUtil2.readFileBytes for the path and the
                            // value's bytes is what gets hashed. The comparison ignores case, so
                            // an upper-case hex signature matches a lower-case digest.
                            String md5 = AppSettings.toMd5Hex(byteArray);
                            // 切换到主线程
                            if (md5.equalsIgnoreCase(expectedMd5)) {
                                Logger2.error("----校验成功");
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onVerified();
                                        }
                                    }
                                });
                                // Returns so the shared failure post below is skipped. Every other
                                // path, including a missing file, a mismatch or any exception,
                                // falls through to that post.
                                return;
                            }else{
                                Logger2.error("----校验失败-md5："+md5+"----getmd5:"+expectedMd5);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVerifyFailed(context.getString(R.string.zj_check_fail));
                        }
                    }
                });
            }
        });
    }
}
