/*
 * Runs an IM login and reports its outcome to the registered LoginCallback objects. login()
 * registers this object with EventBus and starts a ConnectionManager login; the tagged connect
 * event in onEventLogin then decides success or failure. Either outcome unregisters from EventBus
 * and calls every callback. Callbacks stay registered across logins until removed. The static
 * connectIm and connectImWithSig start a connection without this callback path. When
 * KeyboardUtils.shouldTriggerForced allows it, they first refresh the IM password from a fetched
 * signature.
 */
package com.evdalix.ekinglink.session;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.javabean.KeyValueBean;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.AccountHolder;
import com.im.cache.MessageNotifyHelper;
import com.im.message.ConnectionManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * IM登陆工具类。处理登陆结果及其后续功能。
 */
public class ImLoginManager {
    private static ImLoginManager instance;
    /**
     * FORCE_LOGIN by default; in that mode login() also turns off message sounds.
     */
    private ECInitParams.LoginMode loginMode = ECInitParams.LoginMode.FORCE_LOGIN;

    // 登录结果回调
    private List<LoginCallback> callbacks = new ArrayList<>();
    // 登录计时
    private long loginStartTime = 0L;
    private Context context = MainApplication.getInstance();

    private ImLoginManager() {
    }

    public static ImLoginManager getInstance() {
        if (instance == null) {
            instance = new ImLoginManager();
        }
        return instance;
    }

    public void setLoginMode(ECInitParams.LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * 发起一次登录，并接收回调结果。
     */
    public void login() {
        // Registered before the login starts, so the connect event it raises reaches onEventLogin.
        // The already-connected branch unregisters again at once through notifyLoginSuccess.
        EventBus.getDefault().register(this);
        if (!LoginState.isImConnected()) {
            if (loginMode == ECInitParams.LoginMode.FORCE_LOGIN) {
                MessageNotifyHelper.setSoundEnabled(false);
            }
            // Retry state is reset and the timer started just before the login call, so the
            // elapsed time logged on success covers only this attempt.
            ConnectionManager.getInstance().resetRetry();
            loginStartTime = System.currentTimeMillis();
            ConnectionManager.getInstance().login(loginMode);
        } else {
            Logger2.debug("---------IM已经验证成功，无须验证" + System.currentTimeMillis());
            notifyLoginSuccess();
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "com.yuntongxun.Intent_Action_SDK_CONNECT")
    public void onEventLogin(String state) {
        // state must be a decimal integer string; anything else throws NumberFormatException here.
        int errorCode = Integer.parseInt(state);
        // Success needs both a CONNECT_SUCCESS state and code 200. For example, code 200 with any
        // other state falls to the failure branch, with a message ending in [200].
        if (ConnectionManager.getInstance().getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && errorCode == 200) {
            Logger2.debug("---------登录IM：用时" + (System.currentTimeMillis() - loginStartTime));
            loginStartTime = System.currentTimeMillis();
            NetworkManager.recordLogin(context, AccountHolder.getInstance().getUserId(), "0", "IMSuccess", false);
            notifyLoginSuccess();
        } else if (100 == errorCode) {
            return;
        } else {
            String message = "登录失败，请稍后重试[" + errorCode + "]";
            // Only -1 gets a specific message for the callbacks. Other codes are logged with the
            // code, but the callbacks get the generic text without it.
            if (errorCode == -1) {
                message = "请检查登录参数是否正确";
                NetworkManager.recordLogin(context, AccountHolder.getInstance().getUserId(), errorCode + "", message, false);
                notifyLoginFailure(message);
            } else {
                Logger2.error(message);
                NetworkManager.recordLogin(context, AccountHolder.getInstance().getUserId(), errorCode + "", message, false);
                notifyLoginFailure("登录失败，请稍后重试");
            }
        }
    }

    //----------------------------------------------回调区----------------------------------------------------
    //-------------------------------------------------------------------------------------------------------
    private void notifyLoginSuccess() {
        // Callbacks are called on a copy while this object's monitor is held, so a callback can
        // remove itself mid-loop. addCallback and removeCallback called from other threads wait
        // until all callbacks have run.
        synchronized (this) {
            EventBus.getDefault().unregister(this);
            if (callbacks != null && callbacks.size() > 0) {
                for (LoginCallback callback : new ArrayList<>(callbacks)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        }
    }

    private void notifyLoginFailure(String message) {
        synchronized (this) {
            EventBus.getDefault().unregister(this);
            if (callbacks != null && callbacks.size() > 0) {
                for (LoginCallback callback : new ArrayList<>(callbacks)) {
                    if (callback != null) {
                        callback.onFailed(message);
                    }
                }
            }
        }
    }
    //----------------------------------------------------回调处理区-------------------------------------------------
    //-------------------------------------------------------------------------------------------------------

    public void addCallback(LoginCallback callback) {
        synchronized (this) {
            if (callbacks != null) {
                // Duplicates are ignored, so each callback is called once per outcome.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    public void removeCallback(LoginCallback callback) {
        synchronized (this) {
            if (callbacks != null) {
                if (callbacks.contains(callback)) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    public static void connectIm(final Context context, final boolean needNotify, final boolean forceLogin) {
        // Resets retries, then connects with triggerByUser false.
        ConnectionManager.getInstance().resetRetry();
        connectImWithSig(context, needNotify, forceLogin, false);
    }

    // 连接im服务器
    public static void connectImWithSig(final Context context, final boolean needNotify, final boolean forceLogin, boolean triggerByUser) {
        // The signature fetch runs only when shouldTriggerForced returns true for "GetSig" with 10
        // * 60 * 1000 = 600000 ms, i.e. 10 minutes. Otherwise the login uses the stored password.
        if (KeyboardUtils.shouldTriggerForced("GetSig", 10 * 60 * 1000, triggerByUser)) {
            // 更新为连接中，再获取签名后登录IM
            ConnectionManager.getInstance().updateConnectState(needNotify, ECDevice.ECConnectState.CONNECTING);
            // Uses the UserSession account, falling back to AccountHolder's user id; when both are
            // empty the signature step is skipped.
            String imSign = UserSession.getCurrentUserAccount();
            if (TextUtils.isEmpty(imSign)) {
                imSign = AccountHolder.getInstance().getUserId();
            }
            if (!TextUtils.isEmpty(imSign)) {
                UserApi2.fetchSignature(context, imSign, new UserApi2.SignCallback() {
                    @Override
                    public void onSignSuccess(KeyValueBean data) {
                        // The fetched key becomes the IM password before login. On failure below,
                        // the login still runs with the password already stored.
                        AccountHolder.getInstance().setPassword(data.getKey());
                        // 登录IM
                        ConnectionManager.getInstance().login(forceLogin ? ECInitParams.LoginMode.FORCE_LOGIN : ECInitParams.LoginMode.AUTO);
                    }

                    @Override
                    public void onSignFailed(String s, String message) {
                        try {
                            Logger2.error("------errorCode:" + s + "---errorMsg:" + message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 登录IM
                        ConnectionManager.getInstance().login(forceLogin ? ECInitParams.LoginMode.FORCE_LOGIN : ECInitParams.LoginMode.AUTO);
                    }
                });
            } else {
                // 更新，正在连接，连接中
                ConnectionManager.getInstance().updateConnectState(needNotify, ECDevice.ECConnectState.CONNECTING);
                // 登录IM
                ConnectionManager.getInstance().login(forceLogin ? ECInitParams.LoginMode.FORCE_LOGIN : ECInitParams.LoginMode.AUTO);
            }
        } else {
            // 更新，正在连接，连接中
            ConnectionManager.getInstance().updateConnectState(needNotify, ECDevice.ECConnectState.CONNECTING);
            // 登录IM
            ConnectionManager.getInstance().login(forceLogin ? ECInitParams.LoginMode.FORCE_LOGIN : ECInitParams.LoginMode.AUTO);
        }
    }

    /**
     * onSuccess fires both after a fresh login and when IM was already connected.
     */
    public interface LoginCallback {
        void onSuccess();

        /**
         * Gets a user-facing message without the numeric code.
         */
        void onFailed(String message);
    }

}
