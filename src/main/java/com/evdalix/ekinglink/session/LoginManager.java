/*
 * Runs the login flow for both gesture login and password login. Both entry points store the
 * credentials and call doLogin. doLogin marks the status LOGINING and either reports success at
 * once, when a network login and a cached profile already exist, or goes online. Online, the
 * password path first logs in through CommonApi to get a ticket and session id, while the gesture
 * path skips that step. Both paths then send an AdCheckLoginRequest, whose loginCallback stores
 * the profile and runs a SHA-1 check before success. Outcomes fan out to the registered
 * LoginListeners, and onSignedIn is a separate follow-up that sets up the IM account and the
 * session.
 */
package com.evdalix.ekinglink.session;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.HashUtil;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.service.InitService;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.permission.PermissionChecker;
import com.evdalix.ekinglink.util.permission.PermissionListener;
import com.evdalix.ekinglink.util.permission.PermissionRationaleHandler;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.sdk.biz.bean.LoginResultBean;
import com.drabera.sdk.biz.common.CommonApi;
import com.drabera.sdk.biz.listener.RefreshSessionCallback;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.user.params.RefreshSessionParam;
import com.drabera.sdk.user.params.UserLoginParam;
import com.im.cache.AccountHolder;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 集中管理登录流程，手势登录与密码登录均由此处触发。
 */
public class LoginManager {
    /**
     * Starts as NORMAL. doLogin sets LOGINING, and onLoginSuccess or onLoginFailed sets the
     * result; nothing sets it back to NORMAL.
     */
    public enum LoginStatus {
        NORMAL,
        LOGINING,
        LOGINFAIL,
        LOGINSUCCESS;
    }

    private Context appContext;
    private String username = "";
    private String password = "";

    /**
     * A new random UUID for each online request. It is sent to the server and is part of the SHA-1
     * checked in verifyAdLogin.
     */
    private String loginKey = "";
    /**
     * Either "login_gesture" or "login_pass". It decides whether loginOnline skips the CommonApi
     * login and whether refreshSession refreshes or just saves the session id.
     */
    private String loginMode = "";
    /**
     * For password logins, taken from the CommonApi login result; for gesture logins, loaded from
     * the stored IAM session.
     */
    private String sessionId = "";

    /**
     * Reset at each stage, so each log line shows how many milliseconds that stage took.
     */
    private long loginStartTime = 0;

    private LoginStatus loginStatus = LoginStatus.NORMAL;

    private static LoginManager instance;
    private List<LoginListener> listeners = new ArrayList<>();

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailure(LoginUserInfo loginUserInfo, String errorCode, String errorMessage);
    }

    private LoginManager(Context c){
        appContext = c.getApplicationContext();
    }

    public static LoginManager getInstance() {
        if (instance == null){
            instance = new LoginManager(MainApplication.getInstance());
        }
        return instance;
    }

    /**
     * Null becomes "". Names are always lowercased, so "Alice" is saved, sent and hashed as
     * "alice".
     */
    private void setUsername(String username) {
        if (username == null) {
            username = "";
        }
        this.username = username.toLowerCase();
    }

    private void setPassword(String password) {
        this.password = password;
    }

    /**
     * Uses the same test as loginWithGesture, which returns silently when this would be false.
     */
    public boolean canAutoLogin() {
        String name = UserSession.getCurrentUserAccount();
        String password = PushManager.getInstance().getPassword(appContext);
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password);
    }

    /**
     * 使用手势登录
     */
    public void loginWithGesture() {
        String name = UserSession.getCurrentUserAccount();
        // This is the password key that loginCallback saved after an earlier successful login, not
        // the password the user typed.
        String password = PushManager.getInstance().getPassword(appContext);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            // Returns without notifying listeners and without changing loginStatus.
            return;
        }
        setUsername(name);
        setPassword(password);
        loginMode = "login_gesture";

        doLogin();
    }

    /**
     * 使用用户密码登录
     * @param username 用户的域账号
     * @param password 密码
     */
    public void loginWithPassword(String username, String password) {
        setUsername(username);
        setPassword(password);
        loginMode = "login_pass";

        doLogin();
    }

    private void doLogin() {
        // A call while the status is LOGINING returns with no request and no listener callback.
        if (loginStatus != LoginStatus.LOGINING) {
            synchronized (this) {
                loginStatus = LoginStatus.LOGINING;
                loginStartTime = System.currentTimeMillis();

                UserSession.saveUserName(appContext, username);

                //----------网络状态及AD是否已经登录成功  开始-----
                LoginUserInfo loginUserInfo = UserSession.getUserProfile();
                // Shortcut: if NetworkManager already reports a login and a cached profile exists,
                // success is reported with no server call. Otherwise logoutUser clears the network
                // login before the online attempt.
                if (LoginState.isNetworkReady() && loginUserInfo != null) {
                    Logger2.debug("---------AD已经验证成功，无须验证" + System.currentTimeMillis());
                    onLoginSuccess();
                } else {
                    NetworkManager.logoutUser(appContext);
                    loginOnline();
                }
                //----------网络状态及AD是否已经登录成功  结束-----
            }
        }
    }

    private void loginOnline() {
        if (TextUtils.equals(loginMode, "login_gesture")) {
            // Gesture logins send an empty ticket because they skip the CommonApi login.
            requestLoginKey("");
        } else {
            UserLoginParam params = new UserLoginParam();
            params.setUsername(username);
            params.setPassword(password);
            CommonApi.getInstance().login(params, new AbstractAsyncCallback<LoginResultBean>() {
                @Override
                public void onSuccess(LoginResultBean data) {
                    if (data != null) {
                        // The IAM session id is kept so that refreshSession can save it after
                        // onSignedIn.
                        sessionId = data.getSessionId();
                        Logger2.debug("---------IAM验证成功" + (System.currentTimeMillis() - loginStartTime));
                        requestLoginKey(data.getTicket());
                    } else {
                        Logger2.debug("---------IAM验证失败" + (System.currentTimeMillis() - loginStartTime));

                        // A null result is reported as code "-1" with the localized retry message.
                        onLoginFailed(null, "-1", appContext.getString(R.string.login_check_fail_try_later), "IAM 返回值为空");
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    Logger2.debug("---------IAM验证取消" + (System.currentTimeMillis() - loginStartTime));
                    // A cancel is reported as a failure with code "-1" and empty messages, so
                    // onLoginFailed reports an empty error text.
                    onLoginFailed(null, "-1", "", "");
                }

                @Override
                public void onFail(SdkError error) {
                    Logger2.debug("---------IAM验证失败" + (System.currentTimeMillis() - loginStartTime));
                    super.onFail(error);
                    String msg = error.getMsg();

                    // recordLogin gets the fixed value 33 as its code, while listeners get the
                    // SDK's own error code.
                    int sysFlag = 33;
                    String sysErrorMsg = "";
                    String errorCode = error.getCode();
                    String errorMsg = error.getMsg();
                    sysErrorMsg += "iam errorcode:" + errorCode + "\n";
                    sysErrorMsg += "iam errormsg:" + errorMsg + "\n";

                    // An empty SDK message is replaced by the localized retry string, for display
                    // only.
                    if (TextUtils.isEmpty(msg)) {
                        msg = appContext.getString(R.string.login_check_fail_try_later);
                    }

                    NetworkManager.recordLogin(appContext, username, sysFlag + "", sysErrorMsg, false);

                    onLoginFailed(null, error.getCode(), msg, sysErrorMsg);
                }
            });
        }
    }

    private void requestLoginKey(String ticket) {
        // A fresh key for each attempt, so a server answer can only match the attempt that asked
        // for it.
        loginKey = "" + UUID.randomUUID();

        AdCheckLoginRequest request = new AdCheckLoginRequest();
        request.setLoginType(loginMode);
        request.setAccount(username);
        request.setPassword(password);
        request.setKey(loginKey);
        request.setTicket(ticket);

        // The server answer arrives at loginCallback, which is the only place the online flow can
        // succeed.
        NetworkManager.loginRequest(appContext, request, loginCallback);
    }

    private NetworkManager.LoginCallback loginCallback = new NetworkManager.LoginCallback() {
        @Override
        public void onLoginSuccess(LoginUserInfo loginUserInfo) {
            // The profile is stored, the success recorded and the password key saved before
            // verifyAdLogin decides the final outcome.
            UserSession.setUserProfile(appContext, loginUserInfo);

            NetworkManager.recordLogin(appContext, username, "0", "Success", true);
            // The returned password key replaces the stored password and is used by later gesture
            // logins.
            PushManager.getInstance().savePassword(appContext, loginUserInfo.getPasswordKey());

            NetworkManager.bindDeviceAccount(appContext, username);
            UserApi2.fetchUserDetail(appContext, username, null);
            verifyAdLogin(loginUserInfo);
        }

        @Override
        public void onLoginFailed(LoginRequest request, LoginUserInfo loginUserInfo) {
            // 用户登入失败
            String sysErrorMsg = "";
            String errorCode = "";
            String errorMessage = "";

            errorMessage = loginUserInfo.getErrorMsg();
            // Listeners see the message mapped by the request, while the raw server message goes
            // only into the report text.
            String displayMessage = request.mapErrorMessage(loginUserInfo);
            errorCode = loginUserInfo.getErrorCode();

            // An empty or "0" code becomes "1", so a failure never reaches listeners with a code
            // that looks like success.
            if (TextUtils.isEmpty(errorCode) || errorCode.equals("0")) {
                errorCode = "1";
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                sysErrorMsg += "sysErrorMsg:" + errorMessage + "\n";
            }
            if (!TextUtils.isEmpty(errorCode)) {
                sysErrorMsg += "errorCode:" + errorCode + "\n";
            }

            NetworkManager.recordLogin(appContext, username, errorCode, sysErrorMsg, false);

            LoginManager.this.onLoginFailed(loginUserInfo, errorCode, displayMessage, sysErrorMsg);
        }

        @Override
        public void onEvent(String errorCode, String errorMsg, String errorMsgServer) {
            Logger2.error("登录失败，请稍后重试：" + errorCode);
            String serverMsg = errorMsgServer;

            // For ERROR_NETWORK_NULL, the server text is shown if there is one, else the retry
            // string; every other code shows the retry string. For example, errorCode "0" with
            // server text "timeout" gives the retry message, code "1", and report
            // "sysErrorMsg:timeout\nerrorCode:1\n".
            if ("ERROR_NETWORK_NULL".equals(errorCode)) {//网络断开时优先使用服务端返回的提示
                if (TextUtils.isEmpty(serverMsg)) {
                    errorMsg = appContext.getString(R.string.login_check_fail_try_later);
                } else {
                    errorMsg = serverMsg;
                }
            } else {
                errorMsg = appContext.getString(R.string.login_check_fail_try_later);
            }

            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = appContext.getString(R.string.login_check_fail_try_later);
            }
            if (TextUtils.isEmpty(errorCode) || errorCode.equals("0")) {
                errorCode = "1";
            }

            String sysErrorMsg = "";
            if (!TextUtils.isEmpty(errorMsgServer)) {
                sysErrorMsg += "sysErrorMsg:" + serverMsg + "\n";
            }
            if (!TextUtils.isEmpty(errorCode)) {
                sysErrorMsg += "errorCode:" + errorCode + "\n";
            }

            NetworkManager.recordLogin(appContext, username, errorCode, sysErrorMsg, false);

            LoginManager.this.onLoginFailed(null, errorCode, errorMsg, sysErrorMsg);
        }

        @Override
        public void onMessage(String errorMsg) {
        }
    };

    /**
     * Compares the upper-cased SHA-1 of username, password and loginKey, joined with no separator,
     * against the server's key, ignoring case. If hashing throws, localSha stays empty and won't
     * match a non-empty server key.
     */
    private void verifyAdLogin(LoginUserInfo loginUserInfo) {

        Logger2.error("---------登录AD成功：用时"+(System.currentTimeMillis()-loginStartTime));
        loginStartTime = System.currentTimeMillis();

        String localSha = "";

        try {
            localSha = HashUtil.sha1(username + password + loginKey).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!localSha.equalsIgnoreCase(loginUserInfo.getSHA1key())) {
            // The report text includes the key and both hashes but masks the password.
            String errorMsg = "防篡改校验出错--password:******---loginKey:" + loginKey + "--远程MD5：" + loginUserInfo.getSHA1key() + "--本地MD5：" + localSha;

            NetworkManager.recordLogin(appContext, username, "1", errorMsg, false);

            // recordLogin gets code "1" while listeners get "-2", which tells this check failure
            // apart from server rejections.
            onLoginFailed(null, "-2", appContext.getString(R.string.login_check_fail_try_later), errorMsg);
        } else {

            Logger2.error("---------验证AD成功：用时"+(System.currentTimeMillis()-loginStartTime));
            loginStartTime = System.currentTimeMillis();

            UserSession.saveUserName(appContext, username);
            onLoginSuccess();
        }
    }

    /**
     * Sets LOGINSUCCESS, enables ReadyState and notifies listeners; onSignedIn is not called from
     * here.
     */
    private void onLoginSuccess() {
        loginStatus = LoginStatus.LOGINSUCCESS;

        ReadyState.getInstance().setEnabled(true);

        notifyLoginSuccess();
    }

    /**
     * Marks the network as logged in and fills AccountHolder with the lowercased username, an
     * empty name and, when a profile is cached, its sig. It then starts post-login work, handles
     * the session id, and only after AccountHolder is filled starts the IM login.
     */
    public void onSignedIn() {
        NetworkManager.setLoggedIn(appContext, true);
        LoginUserInfo userInfo = UserSession.getUserProfile();
        AccountHolder.getInstance().setUserId(username);
        AccountHolder.getInstance().setUserName("");
        if (userInfo != null) {
            AccountHolder.getInstance().setPassword(userInfo.getSig());
        }
        InitService.startPostLogin(appContext);

        refreshSession();
        ImLoginManager.getInstance().login();
    }

    private void refreshSession() {
        if (TextUtils.equals(loginMode, "login_gesture")) {
            // The gesture path loads the stored IAM session, records the unlock audit and asks for
            // a new id. On success the new id is stored; on failure the old one stays.
            sessionId = UserSession.getIamSession(appContext);
            RefreshSessionParam param = new RefreshSessionParam(username, sessionId);
            CommonApi.getInstance().appUnLockWriteAudit();
            CommonApi.getInstance().refreshSessionId(param, new RefreshSessionCallback() {
                @Override
                public void onSuccess(String newSessionId) {
                    sessionId = newSessionId;
                    UserSession.saveIamSession(appContext, sessionId);
                }

                @Override
                public void onFail(SdkError error) {
                }
            });
        } else {
            // The password path saves the session id from the CommonApi login, or "" if that step
            // never ran.
            UserSession.saveIamSession(appContext, sessionId);
        }
    }

    /**
     * Sets LOGINFAIL, disables ReadyState and marks the network as logged out. The analytics
     * report prefers sysErrorMsg, falls back to errorMessage and then to "". Listeners always get
     * the display errorMessage. Any exception is printed and swallowed.
     */
    private void onLoginFailed(LoginUserInfo loginUserInfo, String errorCode, String errorMessage, String sysErrorMsg) {
        synchronized (this) {
            try {
                loginStatus = LoginStatus.LOGINFAIL;
                ReadyState.getInstance().setEnabled(false);
                NetworkManager.markLoggedOut(appContext);

                String errorMsg = sysErrorMsg;
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = errorMessage;
                }
                if (errorMsg == null) {
                    errorMsg = "";
                }

                LifecycleTracker.reportEvent("登录失败", errorMsg + "--netWorkType:" + DeviceUtils.getNetworkType(appContext));

                if (listeners != null && listeners.size() > 0) {
                    // Iterates over a copy so that a listener can remove itself during the
                    // callback; callbacks run while this object's lock is held.
                    for (LoginListener listener : new ArrayList<>(listeners)) {
                        if (listener != null) {
                            listener.onLoginFailure(loginUserInfo, errorCode, errorMessage);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void addListener(LoginListener listener) {
        synchronized (this) {
            // Duplicates are ignored, so each listener is notified once per event.
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LoginListener listener) {
        synchronized (this) {
            if (listeners != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public boolean isLoggingIn() {
        return loginStatus == LoginStatus.LOGINING;
    }

    private void notifyLoginSuccess() {

        synchronized (this) {
            if (listeners != null && listeners.size() > 0) {
                // Like onLoginFailed, this iterates over a copy while holding the lock.
                for (LoginListener listener : new ArrayList<>(listeners)) {
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                }
            }
        }

    }

    /**
     * Runs action at once if both location permissions are already granted; otherwise it requests
     * them at runtime, with a rationale handler.
     */
    public void checkLocationPermission(final Context context, final Runnable action) {

        final String[] perms = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (AndPermission.hasPermissions(context, perms)) {
            action.run();
        } else {
            AndPermission.with(context)
                    .runtime()
                    .permission(perms)
                    .rationale(new PermissionRationaleHandler())
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            action.run();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // After a denial, a PermissionChecker dialog shows, with the app name
                            // filled into both placeholders; granting there still runs the action.
                            String appName = context.getString(R.string.app_name);
                            new PermissionChecker.Builder(context)
                                    .setTitle(R.string.permission_need_title)
                                    .setMessage(R.string.permission_need_locationpermisson, new Object[]{appName, appName})
                                    .addPermissions(perms)
                                    .setListener(new PermissionListener() {
                                        @Override
                                        public void onGranted(int requestCode, String[] permissions) {
                                            action.run();
                                        }

                                        @Override
                                        public void onDenied(int requestCode, String[] permissions) {
                                            ToastHelper.getInstance().show(context.getString(R.string.app_exiting));
                                            // If the user denies again, a toast is shown and a
                                            // background thread waits 3000 ms before exiting the
                                            // app through ActivityStack; an interrupt cuts the
                                            // wait short and the app exits at once.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        sleep(3000);
                                                    } catch (InterruptedException ie) {
                                                    }
                                                    ActivityStack.getInstance().exitApp(context);
                                                }
                                            }.start();
                                        }
                                    }).show();
                        }
                    })
                    .start();
        }
    }
}
