/*
 * Hooks for app-wide network problems; SoapRequestTask calls onNetworkError for both of its
 * network failure kinds.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

public interface NetworkErrorHandler {
    void onNetworkError(Context context);
    void onTimeout(Context context);
    void onRequestError(Context context, String errorCode);
}
