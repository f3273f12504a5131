package com.drabera.sdk.core.rest;

import android.content.Context;

import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.async.AsyncExecutor;
import com.drabera.sdk.core.async.AsyncExecutorProxy;
import com.drabera.sdk.core.async.AsyncWork;

/**
 * Base of the SDK's API singletons: the context given to init, running work off the main thread
 * and the check for missing parameters.
 */
public abstract class RestApi {

    protected Context mContext;

    protected <T> AsyncExecutorProxy async(AsyncWork<T> work, AbstractAsyncCallback<T> callback) {
        AsyncExecutor executor = new AsyncExecutor();
        executor.execute(work, callback);
        return new AsyncExecutorProxy(executor);
    }

    /**
     * true when any of the values is missing: null, or an empty text.
     */
    protected boolean checkRequestParams(Object... params) {
        if (params == null) {
            return true;
        }
        for (Object param : params) {
            if (param == null) {
                return true;
            }
            if (param instanceof CharSequence && ((CharSequence) param).length() == 0) {
                return true;
            }
        }
        return false;
    }
}
