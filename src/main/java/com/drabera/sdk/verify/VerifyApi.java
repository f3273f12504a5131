/*
 * Drives the MFA step that follows an MFA login decision, from one shared instance that init must
 * set up first; VerifyActivity calls init in initFragments. verify hands off to a separate app
 * through an intent aimed at a fixed package. The intent carries the client key, the host package
 * name, the user name and the chosen method, and SsoVerifyFragment receives the outcome as a
 * broadcast. Sending and checking SMS codes run through the inherited async helper, in the same
 * way as UserApi.
 */
package com.drabera.sdk.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.async.AsyncWork;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.exception.SdkException;
import com.drabera.sdk.core.rest.RestApi;
import com.drabera.sdk.core.utils.Util;
import com.drabera.sdk.verify.params.CheckSmsParam;
import com.drabera.sdk.verify.params.SendSmsParam;
import com.drabera.sdk.verify.params.SsoVerifyParam;

/**
 * MFA验证接口
 */
public class VerifyApi extends RestApi {

    /**
     * Single shared instance; VerifyActivity and both fragments reach it through getInstance.
     */
    private static final VerifyApi sInstance = new VerifyApi();
    private VerifyRemote verifyRemote;

    private VerifyApi() {
    }

    //获取单例
    public static VerifyApi getInstance() {
        return sInstance;
    }

    /**
     * Stores the context used by verify and builds the VerifyRemote that every method here calls.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        this.verifyRemote = new VerifyRemote(mContext);
    }

    /**
     * 开始SSO验证
     *
     * @param param MFA验证请求参数(包括用户名和验证方式）
     */
    public void verify(SsoVerifyParam param) {

        //如果传入的请求参数为空
        if (checkRequestParams(mContext, verifyRemote, param,
                param == null ? null : param.getUsername(), param == null ? null : param.getMfaMethod())) {
            // verify takes no callback, so missing input is reported to the pending login callback
            // that UserApi.doVerify stored.
            Constants.loginCallback.onFail(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
        } else {
            //参数完整则获取apiKey，然后组装验证信息的bundle
            String apiKey = verifyRemote.getApiKey();
            // The client key comes from RestClient through VerifyRemote, so RestClient must
            // already have been initialized.
            Bundle bundle = new Bundle();
            bundle.putString("apiKey", apiKey);
            bundle.putString("packageName", mContext.getPackageName());

            bundle.putString("userName", param.getUsername());
            bundle.putString("mfaMethod", param.getMfaMethod());

            //设置验证信息的intent并启动
            Intent intent = new Intent("com.jingantech.sdk.sso.verify");
            // Setting a package makes the intent explicit, so only that one app can receive it.
            intent.setPackage("com.jingantech.iam.mfa.android.app");
            intent.putExtras(bundle);

            Util.startActivity(mContext, intent);
        }
    }

    /**
     * 发送短信
     *
     * @param param 发送短信参数
     * @param callback 异步回调
     */
    public void sendSmsToUser(final SendSmsParam param, AbstractAsyncCallback<Void> callback) {
        //异步执行发送短信
        async(new AsyncWork<Void>() {
            @Override
            public Void onExecute() {
                //执行doSendSms()方法
                return doSendSms();
            }

            public Void doSendSms() {
                //如果请求参数为空则抛出异常，否则发送短信
                if (checkRequestParams(verifyRemote, param, param == null ? null : param.getMobile(), callback)) {
                    throw new SdkException(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
                } else {
                    verifyRemote.sendSms(param);
                }
                return null;
            }
        }, callback);
    }

    /**
     * 验证短信
     *
     * @param param 验证短信参数
     * @param callback 异步回调
     */
    public void checkSms(final CheckSmsParam param, AbstractAsyncCallback<Boolean> callback) {
        //异步执行短信验证
        async(new AsyncWork<Boolean>() {
            @Override
            public Boolean onExecute() {
                //执行doCheckSms()方法
                return doCheckSms();
            }

            public Boolean doCheckSms() {
                // Both the mobile number and the code must be present before the server is asked.
                if (checkRequestParams(verifyRemote, param, param == null ? null : param.getMobile(),
                        param == null ? null : param.getCode(), callback)) {
                    throw new SdkException(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
                } else {
                    // The server's Boolean answer becomes the work's result.
                    return verifyRemote.checkSms(param);
                }
            }
        }, callback);
    }

}
