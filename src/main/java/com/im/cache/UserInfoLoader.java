package com.im.cache;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.UserApi2;
import com.evtavia.javabean.ChatContact;
import com.im.dao.ContactManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xutils.ex.DbException;

/**
 * 用户信息加载:先查本地联系人表(contacts)，没有时向服务器获取用户详情(UserApi2.fetchUserDetail)，
 * 获取到的用户由UserApi2存入联系人表
 */
public class UserInfoLoader {
    private static UserInfoLoader instance;

    /**
     * 单个用户的回调
     */
    public static abstract class UserInfoListener {
        public abstract void onUserInfoLoaded(ChatContact contact);

        /**
         * 本地和服务器都没有该用户
         */
        public void onUserNotFound(String userId) {
        }
    }

    /**
     * 多个用户的回调，每个账号一项，顺序同给定账号，未找到的用户为null
     */
    public interface UserListCallback {
        void onUsersLoaded(List<ChatContact> users);
    }

    private UserInfoLoader() {
    }

    public static synchronized UserInfoLoader getInstance() {
        if (instance == null) {
            instance = new UserInfoLoader();
        }
        return instance;
    }

    /**
     * 本地联系人，没有时返回null
     */
    public ChatContact findLocalUser(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return ContactManager.getUserByAccount(account);
    }

    /**
     * 获取用户信息:本地有则直接回调，否则从服务器获取
     */
    public void fetchUserInfo(Context context, final String account, final UserInfoListener listener) {
        ChatContact contact = findLocalUser(account);
        if (contact != null) {
            if (listener != null) {
                listener.onUserInfoLoaded(contact);
            }
            return;
        }
        if (TextUtils.isEmpty(account)) {
            if (listener != null) {
                listener.onUserNotFound(account);
            }
            return;
        }
        UserApi2.fetchUserDetail(context, account, new UserApi2.UserDetailCallback() {
            @Override
            public void onLoaded(EvdalixUserDetail detail) {
                if (listener != null) {
                    listener.onUserInfoLoaded(detail.getChatContact());
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onUserNotFound(account);
                }
            }
        });
    }

    /**
     * 按手机号或电话查找本地联系人
     */
    public void loadByPhoneNumber(Context context, String phoneNumber, UserInfoListener listener) {
        ChatContact contact = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                contact = DatabaseManager.getInstance().getDbManager().selector(ChatContact.class)
                        .where("Mobile", "=", phoneNumber).or("Phone", "=", phoneNumber).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            if (contact != null) {
                listener.onUserInfoLoaded(contact);
            } else {
                listener.onUserNotFound(phoneNumber);
            }
        }
    }

    /**
     * 获取多个用户:本地没有的逐个从服务器获取，全部返回后回调一次
     */
    public void fetchUserList(Context context, final List<String> accounts, final UserListCallback callback) {
        final List<ChatContact> users = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        if (accounts != null) {
            for (String account : accounts) {
                ChatContact contact = findLocalUser(account);
                users.add(contact);
                if (contact == null && !TextUtils.isEmpty(account) && !missing.contains(account)) {
                    missing.add(account);
                }
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onUsersLoaded(users);
            }
            return;
        }
        final int[] pending = {missing.size()};
        for (final String account : missing) {
            fetchUserInfo(context, account, new UserInfoListener() {
                @Override
                public void onUserInfoLoaded(ChatContact contact) {
                    for (int i = 0; i < accounts.size(); i++) {
                        if (account.equals(accounts.get(i))) {
                            users.set(i, contact);
                        }
                    }
                    done();
                }

                @Override
                public void onUserNotFound(String userId) {
                    done();
                }

                private void done() {
                    pending[0]--;
                    if (pending[0] == 0 && callback != null) {
                        callback.onUsersLoaded(users);
                    }
                }
            });
        }
    }

    /**
     * 在后台线程中同步获取多个用户(每个最多等10秒);在主线程调用时只返回本地已有的用户
     */
    public List<ChatContact> fetchUsersSync(Context context, List<String> accounts) {
        final List<ChatContact> users = new ArrayList<>();
        if (accounts == null || accounts.isEmpty()) {
            return users;
        }
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (String account : accounts) {
            ChatContact contact = findLocalUser(account);
            if (contact != null) {
                users.add(contact);
                continue;
            }
            if (mainThread || TextUtils.isEmpty(account)) {
                continue;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            UserApi2.fetchUserDetail(context, account, new UserApi2.UserDetailCallback() {
                @Override
                public void onLoaded(EvdalixUserDetail detail) {
                    synchronized (users) {
                        users.add(detail.getChatContact());
                    }
                    latch.countDown();
                }

                @Override
                public void onFailed() {
                    latch.countDown();
                }
            });
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (users) {
            return new ArrayList<>(users);
        }
    }
}
