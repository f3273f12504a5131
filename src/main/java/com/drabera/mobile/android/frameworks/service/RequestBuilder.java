package com.drabera.mobile.android.frameworks.service;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.request.EncryptedParam;
import com.evdalix.net.util.ApiException;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class RequestBuilder {
    private final String methodName;
    private List<EncryptedParam> params;

    private RequestBuilder(String methodName) {
        this.methodName = methodName;
        params = new LinkedList<EncryptedParam>();
    }

    public static RequestBuilder create(String methodName) {
        return new RequestBuilder(methodName);
    }

    public RequestBuilder addParam(String name, String value) {
        return addParam(name, value, false);
    }

    public RequestBuilder addParam(String name, String value, boolean encrypted) {
        if (TextUtils.isEmpty(name)) {
            TraceLog.error("Ignore param of name: (empty)");
            return this;
        }
        params.add(new EncryptedParam(name, value, encrypted));
        return this;
    }

    public Call execute(Context context, boolean encrypted, MessageListener listener) {
        return execute(GKNetWorkUtil.getSharedInstance(context), encrypted, listener);
    }

    public Call execute(GKNetWorkUtil netWorkUtil, boolean encrypted, MessageListener listener) {
        if (netWorkUtil != null) {
            return netWorkUtil.postRequestWithParams(methodName, params, encrypted, listener);
        }
        return null;
    }

    public String executeSync(Context context, boolean encrypted) throws ApiException {
        return executeSync(GKNetWorkUtil.getSharedInstance(context), encrypted);
    }

    public String executeSync(GKNetWorkUtil netWorkUtil, boolean encrypted) throws ApiException {
        if (netWorkUtil != null) {
            return netWorkUtil.postRequestSync(methodName, params, encrypted);
        }
        return "";
    }
}
