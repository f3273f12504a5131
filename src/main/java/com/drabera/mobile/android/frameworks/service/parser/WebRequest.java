/*
 * Adapts a RequestParams2 to the BaseRequest contract and turns it into an OkHttp POST. The
 * overridden getters expose the action and the encrypted and plain parameters, returning null when
 * no params object was given. buildRequest posts the account, device, app and encrypted parameter
 * fields as a URL-encoded form to getUrl() and adds the WSHeader header only when one was set.
 */
package com.drabera.mobile.android.frameworks.service.parser;

import android.text.TextUtils;

import com.evdalix.net.request.BaseRequest;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WebRequest extends BaseRequest {
    private RequestParams2 params;

    /**
     * Keeps the given params object by reference, so changes made to it before buildRequest show
     * up in the built request.
     */
    public WebRequest(String uri, RequestParams2 params) {
        super(uri);
        this.params = params;
    }

    public RequestParams2 getRequestParams() {
        return params;
    }

    @Override
    public String getMethodName() {
        if (this.params != null) {
            return params.getAction();
        }
        return null;
    }

    @Override
    public String getEncryptedParams() {
        if (this.params != null) {
            return params.getEncryptedParams();
        }
        return null;
    }

    @Override
    public String getParams() {
        if (this.params != null) {
            return params.getPlainParams();
        }
        return null;
    }

    @Override
    public okhttp3.Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        builder.url(getUrl());
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        paramsBuilder.add("", getRequestParams().getAction());
        paramsBuilder.add("Account", getRequestParams().getAccount());
        paramsBuilder.add("DevID", getRequestParams().getDevId());
        paramsBuilder.add("AppID", getRequestParams().getAppId());
        paramsBuilder.add("Appver", getRequestParams().getAppVersion());
        // Only the encrypted parameters are posted; the plain copy stays local.
        paramsBuilder.add("Params", getRequestParams().getEncryptedParams());

        RequestBody body = paramsBuilder.build();

        builder.post(body);
        // Empty header values are skipped, so requests built without MDM carry no WSHeader.
        if (!TextUtils.isEmpty(getRequestParams().getWsHeader())) {
            builder.addHeader("WSHeader", getRequestParams().getWsHeader());
        }
        return builder.build();
    }
}
