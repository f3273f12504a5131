package com.evdalix.net.log;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.ErrorFilter;
import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.util.SdkConfig;

/**
 * 一次请求的结果记录: 请求对象, 返回报文, 结果数据(params), 错误码与错误信息(errorMessage)
 */
public class RequestLogger {

    private BaseRequest request;
    private String errorCode = "";
    private String errorMessage = "";
    private String params = "";
    private String response = "";

    public RequestLogger() {
    }

    public RequestLogger(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    private String getMethodName() {
        return request != null ? request.getMethodName() : "";
    }

    /**
     * 请求成功后记录日志, 监听器拦截时不再输出
     */
    public void logSuccess() {
        try {
            ErrorFilter listener = SdkConfig.getListener();
            if (listener != null && request != null && listener.interceptSuccess(this)) {
                return;
            }
            if (SdkConfig.isTestMode() && SdkConfig.isLogParams()) {
                TraceLog.debug("请求方法：" + getMethodName() + "成功\n返回结果：" + params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求失败后记录日志, 监听器拦截时不再输出
     */
    public void logFailure() {
        try {
            ErrorFilter listener = SdkConfig.getListener();
            if (listener != null && request != null && listener.interceptFailure(this)) {
                return;
            }
            if (SdkConfig.isLogEnabled()) {
                TraceLog.error("请求方法：" + getMethodName() + "失败\n错误码：" + errorCode + "\n错误信息：" + errorMessage
                        + "\n返回报文：" + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
