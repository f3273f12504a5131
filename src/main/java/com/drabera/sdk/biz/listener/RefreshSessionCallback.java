package com.drabera.sdk.biz.listener;

import com.drabera.sdk.core.error.SdkError;

public interface RefreshSessionCallback {

    void onSuccess(String sessionId);

    void onFail(SdkError error);
}
