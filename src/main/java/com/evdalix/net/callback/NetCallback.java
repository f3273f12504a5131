package com.evdalix.net.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调，进行请求成功和失败的接口返回
 * @see com.evdalix.net.client.HttpRequestManager#enqueue(com.evdalix.net.request.BaseRequest, NetCallback)
 */
public abstract class NetCallback {

    /**
     * 接口返回成功
     */
    public abstract void onResponse(Response response) throws IOException;

    /**
     * 接口返回失败
     */
    public abstract void onFailure(Call call, IOException exception);
}
