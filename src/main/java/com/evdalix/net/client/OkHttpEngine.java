/*
 * Builds one OkHttpClient per engine with the given timeouts and interceptors. It exposes thin
 * asynchronous and synchronous call helpers on that client.
 */
package com.evdalix.net.client;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpEngine {
    private OkHttpClient client = null;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public OkHttpEngine(List<Interceptor> networkInterceptors, List<Interceptor> interceptors, long connectTimeout, long readTimeout, long writeTimeout) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        if (networkInterceptors != null && !networkInterceptors.isEmpty()) {
            builder.networkInterceptors().addAll(networkInterceptors);
        }
        if (interceptors != null && !interceptors.isEmpty()) {
            builder.interceptors().addAll(interceptors);
        }
        // Keeps up to 10 idle connections, each evicted after 5 minutes without use.
        builder.connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
        client = builder.build();
    }


    public OkHttpClient getClient() {
        return client;
    }

    public Call enqueue(Request request, Callback callback) {
        // The call is returned so the caller can cancel it; the callback runs on an OkHttp
        // dispatcher thread.
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

}
