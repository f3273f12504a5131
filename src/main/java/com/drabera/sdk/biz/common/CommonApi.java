/*
 * Wraps UserApi in a process-wide singleton. init must run first, because it stores the Context
 * used for the preference cache and also initialises UserApi. A successful login caches the sdk
 * ticket and the username in preferences and maps the server result into a LoginResultBean.
 * appUnLockWriteAudit later reads those cached values back to send an audit record.
 */
package com.drabera.sdk.biz.common;

import android.content.Context;
import android.text.TextUtils;

import com.drabera.sdk.biz.bean.LoginResultBean;
import com.drabera.sdk.biz.listener.RefreshSessionCallback;
import com.drabera.sdk.biz.util.PreferencesCache;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.user.UserApi;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.user.params.RefreshSessionParam;
import com.drabera.sdk.user.params.UserLoginParam;
import com.drabera.sdk.user.params.WriteAuditParam;

public class CommonApi {
    /**
     * Set only by init. save2Local and appUnLockWriteAudit pass it to PreferencesCache, so calling
     * them before init passes null.
     */
    private Context mContext;

    private static final CommonApi INSTANCE = new CommonApi();
    private CommonApi() {}
    public static CommonApi getInstance() { return INSTANCE;}

    public void init(Context context) {
        mContext = context;
        UserApi.getInstance().init(context);
    }

    /*
     * api login
     * */
    public void login(final UserLoginParam param, final AbstractAsyncCallback<LoginResultBean> callback) {
            UserApi.getInstance().login(param, new AbstractAsyncCallback<UserResultBean>() {
                @Override
                public void onSuccess(UserResultBean userResultBean) {
                    if (userResultBean != null) {
                        // The username is stored under both username and accountName, so the audit
                        // later sends the same value for both fields.
                        save2Local(userResultBean.getSdkTicket(), param.getUsername(), param.getUsername());
                        UserResultBean.PwdPolicy pwdPolicy = userResultBean.getPwdPolicy();

                        // accountName comes from the login parameter, not the server response. The
                        // policy fields become pass, enableLogin and tip.
                        LoginResultBean loginResultBean = new LoginResultBean(userResultBean.getTicket(), userResultBean.getSdkTicket(),
                                userResultBean.getSessionId(), param.getUsername(), pwdPolicy.isPass(),
                                pwdPolicy.isEnableLogin(), pwdPolicy.getTip());
                        if (callback != null) {
                            callback.onSuccess(loginResultBean);
                        }
                    } else {
                        // A null result goes through this wrapper's own onFail, so it reaches the
                        // caller the same way as a network failure.
                        onFail(SdkErrorCode.RESULT_NOT_NULL);
                    }
                }

                @Override
                public void onFail(SdkError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
    }

    /*
     * refresh sessionId
     * */
    public void refreshSessionId(final RefreshSessionParam param, final RefreshSessionCallback refreshSessionCallback) {
        // The refreshed session string is passed straight through. Unlike login, nothing is cached
        // locally.
        UserApi.getInstance().refreshSession(param, new AbstractAsyncCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (refreshSessionCallback != null) {
                    refreshSessionCallback.onSuccess(s);
                }
            }

            @Override
            public void onFail(SdkError error) {
                if (refreshSessionCallback != null) {
                    refreshSessionCallback.onFail(error);
                }
            }
        });
    }

    /*
     * write an app unlock audit record using the locally cached login info
     * */
    public void appUnLockWriteAudit() {
        String sdkTicket = PreferencesCache.getInstance(mContext).getString("sdkTicket", "");
        String username = PreferencesCache.getInstance(mContext).getString("username", "");
        String accountName = PreferencesCache.getInstance(mContext).getString("accountName", "");
        // If any cached value is empty, for example before the first successful login, the audit
        // is skipped with no callback and no error.
        if (TextUtils.isEmpty(sdkTicket)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(accountName)) {
            return;
        }
        UserApi.getInstance().appUnLockWriteAudit(new WriteAuditParam(username, accountName, sdkTicket));
    }

    /**
     * Writes the three keys that appUnLockWriteAudit reads, so the key strings must stay identical
     * in both methods.
     */
    private void save2Local(String sdkTicket, String username, String accountName) {
        PreferencesCache.getInstance(mContext).putString("sdkTicket", sdkTicket);
        PreferencesCache.getInstance(mContext).putString("username", username);
        PreferencesCache.getInstance(mContext).putString("accountName", accountName);
    }
}
