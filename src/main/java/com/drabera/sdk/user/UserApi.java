/*
 * Runs the account requests (login, unlock audit and session refresh) through the inherited async
 * helper from one shared instance, and hands the results to the caller's callbacks. init must run
 * first: it stores the context and builds the UserRemote that every request dereferences. Login
 * wraps the caller's callback. A decision other than MFA passes straight through. For MFA,
 * doVerify parks the caller's callback in the static Constants.loginCallback and opens
 * VerifyActivity. The verification screens later finish or cancel the flow through that same
 * static slot.
 */
package com.drabera.sdk.user;

import android.content.Context;
import android.os.Bundle;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.async.AsyncWork;
import com.drabera.sdk.core.error.SdkError;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.exception.SdkException;
import com.drabera.sdk.core.rest.RestApi;
import com.drabera.sdk.core.utils.Util;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.user.params.RefreshSessionParam;
import com.drabera.sdk.user.params.UserLoginParam;
import com.drabera.sdk.user.params.WriteAuditParam;
import com.drabera.sdk.verify.activity.VerifyActivity;
import com.drabera.sdk.verify.bean.AppDecisionType;
import com.drabera.sdk.verify.bean.AppVerifyStrategyMethod;

import java.util.List;

/**
 * 账户相关的操作在该接口
 */
public final class UserApi extends RestApi {

    /**
     * Eagerly built instance; with the private constructor below it is the only one, so all
     * callers share userRemote and mContext.
     */
    private static final UserApi sInstance = new UserApi();
    /**
     * Stays null until init runs; every request method below calls through it.
     */
    private UserRemote userRemote;


    private UserApi() {
    }

    /**
     * 获取SDK实例
     */
    public static UserApi getInstance() {
        return sInstance;
    }

    /**
     * 初始化SDK实例
     */
    public void init(Context mContext) {
        // mContext is inherited from RestApi; doVerify later uses it to start VerifyActivity.
        this.mContext = mContext;
        this.userRemote = new UserRemote(mContext);
    }

    /**
     * 登录
     *
     * @param param 登录参数
     * @param callback 回调函数
     */
    public void login(final UserLoginParam param, AbstractAsyncCallback<UserResultBean> callback) {
        // Sits between the async result and the caller. Pre-execute, fail and cancel are forwarded
        // only when callback is non-null, while success is routed through handleResult for the MFA
        // decision.
        AbstractAsyncCallback<UserResultBean> loginCallback = new AbstractAsyncCallback<UserResultBean>() {//创建对于登录的回调，若该步成功，则进行执行callback的回调
            @Override
            public void onSuccess(UserResultBean t) {
                handleResult(t);
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            /**
             * 对于登录后的判断，若决策不是MFA则直接回调成功，否则进行MFA验证
             * @param result 登录验证的带回的javabean对象
             */
            public void handleResult(UserResultBean result) {
                //MFA未开启则直接回调成功
                if (!AppDecisionType.MFA.name().equals(result.getDecision())) {
                    // The decision is compared with the enum's name, so only the exact string
                    // "MFA" reaches the MFA branch; a null decision or any other string reports
                    // success here.
                    callback.onSuccess(result);
                    return;
                }

                //开启了MFA则判断MFA类型列表是否为空，为空则回调失败，否则进入doVerify()
                List<AppVerifyStrategyMethod> list = result.getStrategyMethodList();
                // A null list and an empty list both fail, because the verify screen would have no
                // method to offer.
                if (list == null || list.size() == 0) {
                    callback.onFail(SdkErrorCode.MFA_LIST_NOT_NULL);
                } else {
                    // Passes the caller's own callback rather than this wrapper, so the
                    // verification screens report straight to the caller.
                    doVerify(result, callback);
                }
            }

            @Override
            public void onFail(SdkError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        //异步执行登录请求，结果交给loginCallback处理
        async(new AsyncWork<UserResultBean>() {
            @Override
            public UserResultBean onExecute() {
                return requestLogin();
            }

            // The ternaries keep a null param from being dereferenced before checkRequestParams
            // sees it; when that check returns true, an SdkException is thrown from the work and
            // the server is never called.
            public UserResultBean requestLogin() {
                //请求参数为空则抛出异常，否则向远程服务器发送登录请求
                if (checkRequestParams(userRemote, param, param == null ? null : param.getUsername(),
                        param == null ? null : param.getPassword(), callback)) {
                    throw new SdkException(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
                } else {
                    //发送请求登录参数，调用RestClient进行request方法
                    return userRemote.login(param);
                }
            }
        }, loginCallback);
    }

    /**
     * 开始验证
     *
     * @param result 登录结果
     * @param loginCallback 登录回调
     */
    public void doVerify(UserResultBean result, AbstractAsyncCallback<UserResultBean> loginCallback) {
        // At every call site in these files, a true result from checkRequestParams is treated as a
        // missing argument.
        if (checkRequestParams(result, loginCallback)) {
            loginCallback.onFail(SdkErrorCode.REQUEST_PARAM_NOT_NULL);
        } else {
            // The static slot holds one pending flow: a second doVerify overwrites the earlier
            // callback, and VerifyActivity and its fragments read and clear it.
            Constants.loginCallback = loginCallback;

            Bundle bundle = new Bundle();
            // VerifyActivity reads the login result back by this same "UserResultBean" key.
            bundle.putSerializable("UserResultBean", result);

            Util.startActivity(mContext, VerifyActivity.class, bundle);
        }
    }

    /**
     * 记录应用解锁审计日志
     *
     * @param param 审计参数
     */
    public void appUnLockWriteAudit(final WriteAuditParam param) {
        // The null callback means neither the outcome nor an error reaches the caller.
        async(new AsyncWork<Void>() {
            @Override
            public Void onExecute() {
                return writeAudit();
            }

            public Void writeAudit() {
                userRemote.writeAudit(param);
                return null;
            }

        }, null);
    }

    /**
     * 刷新Session
     *
     * @param param 刷新Session参数
     * @param callback 结果的回调
     */
    public void refreshSession(final RefreshSessionParam param, AbstractAsyncCallback<String> callback) {
        // The String the server returns becomes the callback's success value; param is handed to
        // UserRemote unchanged.
        async(new AsyncWork<String>() {
            @Override
            public String onExecute() {
                return doRefresh();
            }

            public String doRefresh() {
                return userRemote.refreshSession(param);
            }

        }, callback);
    }

}
