package com.evdalix.net.callback;

import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.log.RequestLogger;

public interface ErrorFilter {
    /**
     * return true 表示拦截，handler处理，false表示不拦截
     *
     * @param baseRequest 请求对象
     */
    boolean interceptRequest(BaseRequest baseRequest);

    /**
     * return true 表示拦截，handler处理，false表示不拦截
     *
     * @param requestLogger 错误异常
     */
    boolean interceptSuccess(RequestLogger requestLogger);


    boolean interceptFailure(RequestLogger requestLogger);
}
