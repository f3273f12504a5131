/*
 * ApiRequest that targets the base URL from AppKeyConfig and routes its two UI hooks to whichever
 * NetworkErrorHandler ErrorHandlerRegistry holds. showLoading calls onRequestError with the
 * message, dismissLoading calls onTimeout, and both do nothing without a handler.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.android.phone.framework.net.config.AppKeyConfig;

public class DialogRequest extends ApiRequest {

    public DialogRequest(SoapRequest params) {
        super(AppKeyConfig.getInstance().getBaseUrl(), params);
    }

    public void showLoading(Context context, String msg) {
        NetworkErrorHandler handler = ErrorHandlerRegistry.getInstance().getErrorHandler();
        if (handler != null) {
            handler.onRequestError(context, msg);
        }
    }

    public void dismissLoading(Context context) {
        NetworkErrorHandler handler = ErrorHandlerRegistry.getInstance().getErrorHandler();
        if (handler != null) {
            handler.onTimeout(context);
        }

    }

}
