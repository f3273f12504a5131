/*
 * Builds an OkHttp POST with a form body from a RequestFields object. The six form fields and the
 * optional WSHeader header are copied from those fields. The getters map the route name, the
 * encrypted Parameters text and the raw parameters onto BaseRequest's names.
 */
package com.evdalix.android.phone.framework.net.request;

import android.text.TextUtils;

import com.evdalix.net.request.BaseRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class FormRequest extends BaseRequest {

    private RequestFields params;

    public FormRequest(String url, RequestFields params) {
        super(url);
        this.params = params;
    }

    public RequestFields getRequestFields() {
        return params;
    }

    @Override
    public String getMethodName() {
        return this.params != null ? this.params.getRouteName() : null;
    }

    @Override
    public String getEncryptedParams() {
        // Returns the encrypted Parameters string, not the raw one.
        return this.params != null ? this.params.getParameters() : null;
    }

    @Override
    public String getParams() {
        // Returns the raw, unencrypted parameters that buildFields stores under encryptedParams.
        return this.params != null ? this.params.getEncryptedParams() : null;
    }

    @Override
    public Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder().url(getUrl());
        // 创建表单请求体
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("RouteName", getRequestFields().getRouteName());
        formBody.add("UserAccount", getRequestFields().getUserAccount());
        formBody.add("AppID", getRequestFields().getAppId());
        formBody.add("ResponseType", getRequestFields().getResponseType());
        formBody.add("AppInfo", getRequestFields().getAppInfo());
        formBody.add("Parameters", getRequestFields().getParameters());
        requestBuilder.post(formBody.build());
        // 表单结构需要使用WSHeader传递sessionId
        if (!TextUtils.isEmpty(getRequestFields().getWsHeader())) {
            requestBuilder.addHeader("WSHeader", getRequestFields().getWsHeader());
        }
        return requestBuilder.build();
    }
}
