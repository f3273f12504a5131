package com.drabera.sdk.core.async;

import com.drabera.sdk.core.error.SdkError;

/**
 * Result of an SDK call, delivered on the main thread by AsyncExecutor. Only onSuccess must be
 * written; the other steps do nothing unless overridden.
 */
public abstract class AbstractAsyncCallback<T> {

    public void onPreExecute() {
    }

    public abstract void onSuccess(T result);

    public void onFail(SdkError error) {
    }

    public void onCancel() {
    }
}
