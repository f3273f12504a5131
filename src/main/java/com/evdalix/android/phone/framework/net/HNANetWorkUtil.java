/*
 * Wraps the XML request calls inherited from HNAHttpImpl. Each send method turns a route name and
 * an XML parameter string into a call, then adapts the RequestLogger result to a MessageListener:
 * the params string goes to onMessage, and the error code and message go to onEvent. getInstance
 * and getDefault share one lazily made instance, while newInstance gives an unshared one. enqueue
 * merges overlapping callers into a single in-flight call, and deleteSession sends only when
 * netConfig reports it is initialized.
 */
package com.evdalix.android.phone.framework.net;

import android.content.Context;

import com.evdalix.net.request.EncryptedParam;
import com.evdalix.android.phone.framework.net.httpimpl.HNAHttpImpl;
import com.evdalix.android.phone.framework.net.model.RequestInfo;
import com.evdalix.android.phone.framework.net.request.RequestXmlUtil;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * HNA框架专用
 * 对xml格式请求的封装
 */
public class HNANetWorkUtil extends HNAHttpImpl {

    // 本地实例(单例模式)
    private static HNANetWorkUtil instance;

    // 待执行的队列
    private List<MessageListener> pendingCallbacks = new CopyOnWriteArrayList<>();

    // 请求实例
    private Call activeCall = null;

    public HNANetWorkUtil(Context context) {
        super(context);
    }

    /**
     * The context matters only on the first call; later calls return the stored instance whatever
     * context they pass.
     */
    public static HNANetWorkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HNANetWorkUtil(context);
        }
        return instance;
    }

    public static HNANetWorkUtil getDefault(Context context) {
        if (instance == null) {
            instance = new HNANetWorkUtil(context);
        }
        return instance;
    }

    public static HNANetWorkUtil newInstance(Context context) {
        return new HNANetWorkUtil(context);
    }

    /**
     * The first caller starts the call through initialize, and callers arriving while activeCall
     * is set only join pendingCallbacks and get the same Call back. For example, three enqueue
     * calls before the reply give one request and three onMessage calls with the same params.
     */
    public synchronized Call enqueue(final MessageListener callback) {
        // 先添加到待执行的队列中
        pendingCallbacks.add(callback);
        // 没有进行中的请求时才发起新请求, 结果分发给队列中所有回调
        if (activeCall == null) {
            activeCall = initialize(new RequestListener() {
                @Override
                public void onSuccess(RequestLogger requestLogger) {
                    List<MessageListener> callbacks = new ArrayList<>();
                    // 复制队列后清空, 再逐个回调
                    synchronized (HNANetWorkUtil.this) {
                        callbacks.addAll(pendingCallbacks);
                        pendingCallbacks.clear();
                        activeCall = null;
                    }
                    // Callbacks run outside the lock, so a slow listener does not block enqueue
                    // and a listener may enqueue again.
                    for (MessageListener ic : callbacks) {
                        ic.onMessage(requestLogger.getParams());
                    }
                }

                @Override
                public void onError(RequestLogger requestLogger) {
                    List<MessageListener> callbacks = new ArrayList<>();
                    synchronized (HNANetWorkUtil.this) {
                        callbacks.addAll(pendingCallbacks);
                        pendingCallbacks.clear();
                        activeCall = null;
                    }
                    for (MessageListener ic : callbacks) {
                        ic.onEvent(requestLogger.getErrorCode(), requestLogger.getErrorCode(), requestLogger.getErrorMessage());
                    }
                }
            });
        }
        return activeCall;
    }

    public Call checkAppVersion(MessageListener listener) {
        return sendXmlRequest("CheckAppVerInfo", "<Parameters></Parameters>", listener);
    }

    public Call deleteSession(final MessageListener listener) {
        // The session id sent here comes from the stored Init result; without it the listener gets
        // code -10 at once and no request goes out.
        if (netConfig.isInitialized()) {
            // 如果Init成功, 拼接参数
            String params = "<Parameters>"
                    + "<sessionID>"
                    + netConfig.getInitInfo().getSessionId()
                    + "</sessionID>"
                    + "</Parameters>";
            return sendXmlRequest("DelWPTSession", params, new MessageListener() {
                @Override
                public void onMessage(String message) {
                    // 清空Init的结果
                    netConfig.setInitInfo((RequestInfo) null);
                    if (listener != null) {
                        listener.onMessage(message);
                    }
                }

                @Override
                public void onEvent(String errorCode, String errorMsg, String errorDetail) {
                    if (listener != null) {
                        listener.onEvent(errorCode, errorMsg, errorDetail);
                    }
                }
            });
        } else {
            if (listener != null) {
                String msg = "初始化失败,请先完成初始化接口调用";
                listener.onEvent("-10", msg, msg);
            }
        }
        // Reached only when Init has not completed, so callers must expect null here.
        return null;
    }

    /**
     * 发送XML格式请求
     */
    public Call sendXmlRequest(String routeName, String parameters, final MessageListener listener) {
        return sendRequest(routeName, "XML", parameters, listener);
    }

    public Call sendRequest(String routeName, String responseType, String parameters, final MessageListener listener) {
        // The listener is dereferenced in both callbacks without a check, so it must be non-null.
        return invoke(routeName, responseType, parameters, new RequestListener() {
            @Override
            public void onSuccess(RequestLogger requestLogger) {
                listener.onMessage(requestLogger.getParams());
            }

            @Override
            public void onError(RequestLogger requestLogger) {
                // The error code is passed as both of the first two arguments of onEvent, with the
                // error message third.
                listener.onEvent(requestLogger.getErrorCode(), requestLogger.getErrorCode(), requestLogger.getErrorMessage());
            }
        });
    }

    public Call sendWithParams(String routeName, List<EncryptedParam> params, boolean encrypted, MessageListener listener) {
        // The encrypted flag only chooses whether buildParamsXml XML-escapes each value.
        String paramString = RequestXmlUtil.buildParamsXml(params, encrypted);
        return sendXmlRequest(routeName, paramString, listener);
    }

    public String sendSync(String routeName, List<EncryptedParam> params, boolean encrypted) throws ApiException {
        String paramString = RequestXmlUtil.buildParamsXml(params, encrypted);
        // 调用同步请求方法
        return invokeSync(routeName, paramString);
    }
}
