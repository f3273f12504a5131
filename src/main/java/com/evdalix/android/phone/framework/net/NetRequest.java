/*
 * Collects name and value pairs for one route name in insertion order and sends them as a <Params>
 * XML body through an HNANetWorkUtil. Sending is either asynchronous, returning a Call, or
 * synchronous, returning the response text. The add methods return this so calls chain, for
 * example create("R").addParam("a","1").executeAsync(ctx, listener).
 */
package com.evdalix.android.phone.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.request.EncryptedParam;
import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.ApiException;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 链式的请求方式
 */
public class NetRequest {

    private final String routeName;
    private List<EncryptedParam> params;

    private NetRequest(String routeName) {
        this.routeName = routeName;
        this.params = new LinkedList<>();
    }

    public static NetRequest create(String routeName) {
        return new NetRequest(routeName);
    }

    public NetRequest addParam(String name, String value) {
        return addEncodedParam(name, value, false);
    }

    /**
     * An empty or null name is logged and skipped, since the name becomes the XML tag; null values
     * are kept.
     */
    public NetRequest addEncodedParam(String name, String value, boolean encoded) {
        if (TextUtils.isEmpty(name)) {
            TraceLog.error("Ignore param of name: (empty)");
            return this;
        }
        this.params.add(new EncryptedParam(name, value, encoded));
        return this;
    }

    public NetRequest addParams(String[] names, String[] values) {
        return addEncodedParams(names, values, false);
    }

    public NetRequest addEncodedParams(String[] names, String[] values, boolean encoded) {
        if ((names != null)
                && (values != null)) {
            // Pairs are matched by index up to the shorter array, so names of length 3 and values
            // of length 2 add two params; a null array adds none.
            int n = Math.min(names.length, values.length);
            for (int i = 0; i < n; i++) {
                this.params.add(new EncryptedParam(names[i], values[i], encoded));
            }
        }
        if (params == null) {
            params = new LinkedList<>();
        }
        return this;
    }

    public Call executeAsync(Context context, MessageListener listener) {
        // Passes true, which reaches buildParamsXml as its escaping flag, so values are
        // XML-escaped.
        return execute(context, true, listener);
    }

    /**
     * 异步请求, 立即返回Call
     */
    public Call execute(Context context, boolean isFormData, MessageListener listener) {
        // Uses the shared instance from getDefault; the context only matters if that instance does
        // not yet exist.
        return executeWith(HNANetWorkUtil.getDefault(context), isFormData, listener);
    }

    /**
     * 异步请求, 立即返回Call
     */
    public Call executeWith(HNANetWorkUtil httpUtil, boolean isFormData, final MessageListener listener) {
        if (httpUtil != null) {
            // isFormData is forwarded as the encrypted flag of sendWithParams; a null httpUtil
            // sends nothing and returns null.
            return httpUtil.sendWithParams(routeName, params, isFormData, listener);
        }
        return null;
    }

    /**
     * 同步请求, 阻塞线程, 直到返回结果
     */
    public String executeSync(Context context, boolean isFormData) throws ApiException {
        return executeSyncWith(HNANetWorkUtil.getDefault(context), isFormData);
    }

    /**
     * 同步请求, 阻塞线程, 直到返回结果
     */
    public String executeSyncWith(HNANetWorkUtil httpUtil, boolean isFormData) throws ApiException {
        if (httpUtil != null) {
            return httpUtil.sendSync(routeName, params, isFormData);
        }
        // With no httpUtil the result is an empty string, not an exception.
        return "";
    }
}
