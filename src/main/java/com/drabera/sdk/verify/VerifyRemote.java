/*
 * Maps the SMS send and SMS check operations to paths on the shared RestClient, and exposes that
 * client's key for the SSO hand-off. Building an instance initializes RestClient with the context.
 */
package com.drabera.sdk.verify;

import android.content.Context;

import com.drabera.sdk.core.rest.RestClient;
import com.drabera.sdk.verify.params.CheckSmsParam;
import com.drabera.sdk.verify.params.SendSmsParam;

/**
 * MFA-验证需要的远程API
 */
class VerifyRemote {
    //初始化RestClient
    public VerifyRemote(Context context) {
        // Same shared init as UserRemote, repeated each time an instance is built.
        RestClient.getInstance().init(context);
    }

    //发送信息
    public void sendSms(SendSmsParam param) {
        //发送短信请求
        RestClient.getInstance().request("/v1/sdk/mobile/common/sms", param.getParamMap(), Void.class);
    }

    //验证信息
    public boolean checkSms(CheckSmsParam param) {
        //请求校验短信验证码
        return (Boolean) RestClient.getInstance().request("/v1/sdk/mobile/common/sms/check", param.getParamMap(), Boolean.class);
    }

    //从RestClient获取客户端key
    public String getApiKey() {
        // VerifyApi.verify puts this key into the hand-off intent as "apiKey".
        return RestClient.getInstance().getClientKey();
    }
}
