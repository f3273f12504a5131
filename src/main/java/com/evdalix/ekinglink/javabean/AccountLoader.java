/*
 * Resolves the contact record for one account key and hands it to a callback together with a
 * caller-supplied payload and an optional view, both passed back unchanged. load() first asks
 * UserInfoLoader's local cache; on a hit it reports onLoaded at once, otherwise it reports
 * onPending and asks UserInfoLoader to fetch the user, storing the result and reporting onLoaded
 * when the listener fires. The loading flag and the stored account make repeated calls cheap:
 * while a fetch is outstanding later calls only get onPending, and once an account is stored they
 * get onLoaded with no lookup.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;

public class AccountLoader<T> {
    private Context context;
    private String key;
    private View view;
    private ChatContact account;
    private T data;
    /**
     * True only between starting a remote fetch and its listener firing; while true, load()
     * answers with onPending and starts nothing.
     */
    private boolean loading = false;
    private Boolean resolved = false;


    public AccountLoader(Context context, String key, T data) {
        this.context = context;
        this.key = key;
        this.data = data;
    }

    public AccountLoader(Context context, String key, T data, View view) {
        this.context = context;
        this.key = key;
        this.data = data;
        this.view = view;
    }

    public ChatContact getAccount() {
        return account;
    }

    public void setAccount(ChatContact account) {
        this.account = account;
    }

    public T getData() {
        return data;
    }

    public void setView(View view){
        this.view = view;
    }

    /**
     * A null or empty key makes this a no-op with no callback at all. The callback may be null;
     * every branch checks it before use.
     */
    public void load(final LoadCallback<T> callback) {
        if (!TextUtils.isEmpty(key)) {

            if (!loading) {
                if (account == null) {
                    account = UserInfoLoader.getInstance().findLocalUser(key);
                    if (account != null) {
                        loading = false;
                        if (callback != null) {
                            callback.onLoaded(account, view, data);
                        }
                    } else {
                        // Set before onPending and the fetch, so any load() made meanwhile, even
                        // from inside onPending, gets onPending instead of starting a second
                        // fetch.
                        loading = true;
                        if (callback != null) {
                            callback.onPending(key, view, data);
                        }

                        // 该账号信息缺失，加载用户信息
                        UserInfoLoader.getInstance().fetchUserInfo(context, key, new UserInfoLoader.UserInfoListener() {
                            @Override
                            public void onUserInfoLoaded(ChatContact contact) {
                                // The fetched contact is stored as given; if it is null, the next
                                // load() finds account null again and retries the local lookup.
                                account = contact;
                                loading = false;

                                if (callback != null) {
                                    callback.onLoaded(account, view, data);
                                }
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onLoaded(account, view, data);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onPending(key, view, data);
                }
            }
        }
    }

    public interface LoadCallback<T> {
        void onLoaded(ChatContact account, View view, T data);

        void onPending(String account, View view, T data);
    }

    /**
     * Equality uses only key and data. View, account and loading state are ignored, so a resolved
     * and an unresolved loader for the same key and payload are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        AccountLoader<?> that = (AccountLoader<?>) obj;

        if (key != null ? !key.equals(that.key) : that.key != null)
            return false;
        return !(data != null ? !data.equals(that.data) : that.data != null);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counted as 0; for example, null key
        // and null data give 0.
        int result = (key != null ? key.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
