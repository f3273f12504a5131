package com.drabera.mobile.android.frameworks.service.response;

/**
 * Request handle with a target URL and a retry counter, which can be reset or closed.
 */
public interface ServiceListener {

    /**
     * 获取消息体
     */
    public String getMessage();

    /**
     * 设置请求地址路径
     */
    public void setServerUrl(String serverUrl);

    /**
     * 设置重连次数
     */
    public void setRetryCount(int count);

    /**
     * 获取重连次数
     */
    public int getRetryCount();

    /**
     * 重置
     */
    public void reset();

    /**
     * 关闭
     */
    public void close();
}
