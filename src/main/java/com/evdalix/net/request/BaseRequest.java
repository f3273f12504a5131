/*
 * Base for requests that build an OkHttp request. When sending starts, the request records a start
 * time and may log its method and parameters.
 */
package com.evdalix.net.request;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.ErrorFilter;
import com.evdalix.net.util.SdkConfig;

import okhttp3.Request;

public abstract class BaseRequest {

    protected String url;
    protected int retryCount =3;
    protected long startTime = 0;

    public BaseRequest(String moduleUrl){
        url = moduleUrl;
        retryCount = 3;
    }

    public String getUrl() {
        return url;
    }

    public abstract Request buildRequest();

    public int getRetryCount() {
        return retryCount;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Call this right before sending. The start time is set before the filter runs, so it is
     * recorded even when the filter intercepts. A true from interceptRequest skips the test-mode
     * log, and any exception is printed instead of stopping the send.
     */
    public void begin(){
        startTime = System.currentTimeMillis();
        try {
            ErrorFilter listener = SdkConfig.getListener();
            if(listener!=null){
                if(listener.interceptRequest(this)){
                    return;
                }
            }
            if(SdkConfig.isTestMode()){
                String message = "开始请求方法：" + getMethodName();
                message  += "\n请求参数：";
                // Raw-params mode logs getEncryptedParams; otherwise getParams is logged.
                if (SdkConfig.isLogRawParams()) {
                    message += getEncryptedParams();
                }
                else {
                    message += getParams();
                }
                TraceLog.debug(message);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public abstract String getMethodName();

    public abstract String getEncryptedParams();

    public abstract String getParams();

}
