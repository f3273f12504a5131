/*
 * Per-request result listener: the manager gives it the client and the request before sending, and
 * the response callback later reports through the two deliver methods. Each deliver method
 * attaches the request to the logger, then logs and calls the matching abstract hook. It posts
 * both steps to the client's main handler when posting is enabled, the caller is off the main
 * thread and a handler exists. Otherwise it runs them inline on the calling thread.
 */
package com.evdalix.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.evdalix.net.client.HttpRequestManager;
import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.log.RequestLogger;

public abstract class RequestListener {

    private HttpRequestManager httpClient;
    private BaseRequest request;

    /**
     * When true, results are moved to the main looper; when false, they arrive on whatever thread
     * delivers them.
     */
    public boolean postToMain = true;

    public boolean isPostToMain() {
        return postToMain;
    }

    public void setPostToMain(boolean postToMain) {
        this.postToMain = postToMain;
    }

    public HttpRequestManager getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(HttpRequestManager httpClient) {
        this.httpClient = httpClient;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void onStart(){

    }

    /**
     *  请求成功后记录日志并回调，需要时切换到主线程
     */
    public void deliverSuccess(final RequestLogger logger){
        logger.setRequest(request);
        // All three conditions must hold to switch threads; with no client there is no handler, so
        // delivery stays on the current thread.
        if (postToMain && (Thread.currentThread() != Looper.getMainLooper().getThread()) && httpClient != null) {
            Handler handler = httpClient.getMainHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.logSuccess();
                        onSuccess(logger);
                    }
                });
                // Returning here stops the inline path below from reporting the same result a
                // second time.
                return;
            }

        }
        logger.logSuccess();
        onSuccess(logger);

    }

    /**
     *  请求异常后记录日志并回调，需要时切换到主线程
     */
    public void deliverError(final RequestLogger logger){
        logger.setRequest(request);
        if (postToMain && (Thread.currentThread() != Looper.getMainLooper().getThread()) && httpClient != null) {
            Handler handler = httpClient.getMainHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.logFailure();
                        onError(logger);
                    }
                });
                return;
            }

        }
        logger.logFailure();
        onError(logger);

    }


    /**
     * 成功情况回调
     */
    public abstract void onSuccess(RequestLogger logger);

    /**
     * 异常情况回调
     */
    public abstract void onError(RequestLogger logger);

}
