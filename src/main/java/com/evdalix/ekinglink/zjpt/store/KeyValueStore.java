/*
 * Resolves a named value from a local database cache and falls back to the server. loadValue
 * answers from findCached when a row with that key exists. Otherwise fetchRemote sends a
 * KeyValueRequest; when the reply's error code is "0" it caches the value through saveCache and
 * passes it on. Every other outcome, including an empty key name, reports onFailure with no
 * detail.
 */
package com.evdalix.ekinglink.zjpt.store;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.zjpt.model.KeyValueEntry;
import com.evdalix.ekinglink.zjpt.model.KeyValueResponse;
import com.evdalix.ekinglink.zjpt.request.KeyValueRequest;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 键值对存储
 * <p>
 * 本地缓存服务器端的键值对
 */
public class KeyValueStore {

    /**
     * 加载键值对并返回键值对Value
     * <p>
     * 先查询本地缓存，未命中时请求服务器
     */
    public void loadValue(Context context, String keyName, ValueCallback callback) {
        if (!TextUtils.isEmpty(keyName)) {
            // 查询缓存
            KeyValueEntry cached = findCached(keyName);
            // A cache hit calls back synchronously before returning, so the caller gets the value
            // before loadValue itself returns.
            if (cached != null) {
                if (callback != null) {
                    callback.onSuccess(cached.getValue());
                }
                return;
            }
            // 获取服务器数据
            fetchRemote(context, keyName, callback);
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * 获取服务器数据
     */
    public void fetchRemote(Context context, final String key, final ValueCallback callback) {
        KeyValueRequest request = KeyValueRequest.create(context, key);
        SoapRequestTask requestTask = new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest request) {
                if (request != null && request instanceof KeyValueRequest) {
                    KeyValueResponse response = ((KeyValueRequest) request).current;
                    // Only error code "0" counts as success. A null response, a different request
                    // type or any other code falls through to onFailure.
                    if (response != null && "0".equals(response.getErrorCode())) {
                        KeyValueEntry entry = new KeyValueEntry();
                        entry.setKey(key);
                        entry.setValue(response.getValue());
                        // The entry is saved before the callback, so a later loadValue for the
                        // same key is served from the cache without a request.
                        saveCache(entry);
                        if (callback != null) {
                            callback.onSuccess(response.getValue());
                        }
                        return;
                    }
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        requestTask.start(request);
    }

    /**
     * 查询本地缓存
     */
    public KeyValueEntry findCached(String key) {
        KeyValueEntry result = null;
        DbManager dbManager = DatabaseManager.getInstance().getDbManager();
        try {
            // Takes the first row whose Key column equals the key. A database error is printed and
            // returns null, which loadValue treats as a miss.
            result = dbManager.selector(KeyValueEntry.class).where("Key", "=", key).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新本地缓存
     */
    public void saveCache(KeyValueEntry keyValueEntry) {
        if (keyValueEntry != null) {
            DbManager dbManager = DatabaseManager.getInstance().getDbManager();
            try {
                // A failed save is only printed. fetchRemote still reports the value, and the next
                // call simply asks the server again.
                dbManager.saveOrUpdate(keyValueEntry);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取键值对Value回调
     */
    public interface ValueCallback {
        void onSuccess(String value);

        void onFailure();
    }
}
