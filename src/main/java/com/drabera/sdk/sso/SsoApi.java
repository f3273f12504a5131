/*
 * Singleton entry point for SSO login. init must run first: it stores the context and creates the
 * helper that sets up the shared RestClient and provides the client key. login checks its inputs,
 * stores the callback in the static Constants.ssoLoginCallback, and starts SsoActivity with a
 * bundle that the activity passes to the external app. The result comes back through that
 * callback, not as a return value.
 */
package com.drabera.sdk.sso;

import android.content.Context;
import android.os.Bundle;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.rest.RestApi;
import com.drabera.sdk.core.utils.Util;
import com.drabera.sdk.sso.bean.SsoResultBean;
import com.drabera.sdk.sso.params.SsoLoginParam;

public final class SsoApi extends RestApi {
    private final static SsoApi instance = new SsoApi();
    private SsoRestClientHelper restHelper;

    private SsoApi() {
    }

    public static SsoApi getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        restHelper = new SsoRestClientHelper(mContext);
    }

    public void login(final SsoLoginParam ssoLoginParam, AbstractAsyncCallback<SsoResultBean> ssoLoginCallback) {
        // The ternaries turn a null ssoLoginParam into null arguments for the check, instead of
        // throwing here when the getters are called.
        boolean hasNull = checkRequestParams(mContext, restHelper, ssoLoginParam,
                ssoLoginParam == null ? null : ssoLoginParam.getUsername(),
                ssoLoginParam == null ? null : ssoLoginParam.getLoginType(), ssoLoginCallback);
        if (hasNull) {
            ssoLoginCallback.onFail(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
            return;
        }
        // The callback is stored before the activity starts. A second login before the first
        // result arrives overwrites the first callback, which then never gets a result.
        Constants.ssoLoginCallback = ssoLoginCallback;
        String apiKey = restHelper.getClientKey();
        Bundle bundle = new Bundle();
        bundle.putString("apiKey", apiKey);
        bundle.putString("packageName", mContext.getPackageName());
        bundle.putString("userName", ssoLoginParam.getUsername());
        bundle.putString("loginType", ssoLoginParam.getLoginType());
        Util.startActivity(mContext, SsoActivity.class, bundle);
    }
}
