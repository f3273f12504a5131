/*
 * Maps each account operation to a path on the shared RestClient, passing the param's map and the
 * expected result class. Building an instance initializes that client with the context.
 */
package com.drabera.sdk.user;

import android.content.Context;

import com.drabera.sdk.core.rest.RestClient;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.user.params.RefreshSessionParam;
import com.drabera.sdk.user.params.UserLoginParam;
import com.drabera.sdk.user.params.WriteAuditParam;

/**
 * 有关用户相关的远程API
 */
class UserRemote {
    //初始化RestClient
    public UserRemote(Context context) {
        // The init is repeated on each construction; VerifyRemote does the same with its own
        // context.
        RestClient.getInstance().init(context);
    }

    //用户登录
    public UserResultBean login(UserLoginParam param) {
        // The cast depends on request returning an instance of the class passed as its last
        // argument.
        return (UserResultBean) RestClient.getInstance().request("/v1/sdk/mobile/login", param.getParamMap(), UserResultBean.class);
    }

    //记录应用解锁审计
    public void writeAudit(WriteAuditParam param) {
        RestClient.getInstance().request("/v1/sdk/mobile/appUnLockWriteAudit", param.getParamMap(), Void.class);
    }

    //刷新Session
    public String refreshSession(RefreshSessionParam param) {
        return (String) RestClient.getInstance().request("/v1/sdk/mobile/refreshSession", param.getParamMap(), String.class);
    }

}
