/*
 * Android-facing request manager on top of the OkHttp engine. It keeps the application context for
 * connectivity checks and a main-looper handler that listeners use to deliver results.
 * enqueueWithListener wires the callback's listener to this manager and the request, and refuses
 * to send when the network is down. It then hands off to enqueue, which builds the OkHttp request,
 * stamps its start via begin and forwards OkHttp's callbacks to the NetCallback. execute performs
 * the same build-and-begin steps synchronously.
 */
package com.evdalix.net.client;

import android.content.Context;
import android.os.Handler;

import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.callback.NetCallback;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.callback.TextResponseCallback;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.DeviceUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestManager extends OkHttpEngine {

    protected MainHandler mainHandler;
    protected Context appContext;

    /**
     * One value, in milliseconds, is used for the connect, read and write timeouts alike.
     */
    protected HttpRequestManager(Context context, List<Interceptor> networkInterceptors, List<Interceptor> interceptors, long timeOut) {
        this(context, networkInterceptors, interceptors, timeOut, timeOut, timeOut);
    }

    protected HttpRequestManager(Context context, List<Interceptor> networkInterceptors, List<Interceptor> interceptors, long connectTimeout, long readTimeout, long writeTimeout) {
        super(networkInterceptors, interceptors, connectTimeout, readTimeout, writeTimeout);
        // Storing the application context rather than the passed one lets the manager outlive the
        // component that created it.
        appContext = context.getApplicationContext();
        mainHandler = new MainHandler();
    }


    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 将请求放到队列中
     *
     * @param request  请求参数
     * @param callback 请求成功，失败回调
     */
    public Call enqueueWithListener(BaseRequest request, TextResponseCallback callback) {
        RequestListener listener = null;
        if (callback != null) {
            listener = callback.getListener();
        }
        if (listener != null) {
            listener.setHttpClient(this);
            listener.setRequest(request);
            // The network check runs only when a listener exists, because the failure is reported
            // through it; with no listener the request is sent regardless.
            if (!checkNetwork(appContext, listener)) {
                return null;
            }
        }
        if (request != null) {
            return enqueue(request, callback);
        } else if (listener != null) {
            listener.deliverError(new RequestLogger("ERROR_INTERFACE", "接口异常"));
        }
        return null;
    }


    /**
     * 将请求放到队列中
     *
     * @param request  请求参数
     * @param callback 请求成功，失败回调
     */
    public Call enqueue(final BaseRequest request, final NetCallback callback) {
        if (request != null) {
            Request okRequest = request.buildRequest();
            // If buildRequest yields null, nothing is sent, begin is not called, no callback fires
            // and null is returned.
            if (okRequest != null) {
                request.begin();
                return enqueue(okRequest, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }
        }
        return null;
    }

    /**
     * 调用网络请求接口数据业务信息
     */
    public Response execute(BaseRequest request) throws IOException {
        if (request != null) {
            Request okRequest = request.buildRequest();
            if (okRequest != null) {
                request.begin();
                return execute(okRequest);
            }
        }
        // Null when the request, or the OkHttp request built from it, is missing.
        return null;
    }


    /**
     * 检查网络是否可用，不可用时回调网络异常
     */
    protected static Boolean checkNetwork(Context context, RequestListener listener) {
        // Reports ERROR_NETWORK_NULL to the listener, if there is one, and returns false when the
        // device reports no available network.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.deliverError(new RequestLogger("ERROR_NETWORK_NULL", "网络不通,请设置网络后重试"));
            return false;
        }
        return true;
    }
}
