/*
 * Turns raw HTTP responses into string bodies for a RequestListener. Transport failures and
 * non-2xx codes become error loggers, and an empty successful body is also an error. Any other
 * successful body goes to the subclass's onBody.
 */
package com.evdalix.net.callback;

import android.text.TextUtils;

import com.evdalix.net.log.RequestLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class TextResponseCallback extends NetCallback {

    protected RequestListener listener;

    public TextResponseCallback(RequestListener listener) {
        this.listener = listener;
    }

    public RequestListener getListener() {
        return listener;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        exception.printStackTrace();
        if (listener != null) {
            // Transport failures carry the fixed code UN_KNOW, with the exception message appended
            // to the text.
            listener.deliverError(new RequestLogger("UN_KNOW", "接口异常" + exception.getMessage()));
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // With no listener nobody can receive the outcome, so the body is only closed to release
        // the connection.
        if (listener != null) {
            listener.onStart();
        } else {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return;
        }

        if (response != null) {
            if (response.isSuccessful()) {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    listener.deliverError(new RequestLogger("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据"));
                    return;
                }
                onBody(body);
            } else {
                if (response.body() != null) {
                    response.body().close();
                }
                // The HTTP status becomes the code, e.g. 404 gives the string "404", and the
                // status message becomes the text.
                listener.deliverError(new RequestLogger(response.code() + "", response.message()));
            }
        } else {
            listener.deliverError(new RequestLogger("ERROR_INTERFACE_RESULT_NULL", "业务接口无返回数据"));
        }
    }

    protected abstract void onBody(String body);

}
