/*
 * Holds the connection state the network layer shares: the base URL, the session id, the AppKey
 * encryption settings and the RequestInfo returned by initialization. isInitialized reports only
 * whether that RequestInfo has been stored.
 */
package com.evdalix.android.phone.framework.net.config;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.EncryptionConfig;
import com.evdalix.android.phone.framework.net.model.RequestInfo;

/**
 * 网络配置
 */
public class NetConfig
{

    /**
     * 基地址
     */
    private String baseUrl = "";

    /**
     * 会话SessionId
     */
    private String sessionId = "";

    /**
     * AppKey 配置
     */
    protected EncryptionConfig appKey = null;

    /**
     * 初始化接口返回的信息
     */
    protected RequestInfo initInfo = null;

    protected String appKeyFileName = "AppKey.xml";

    /**
     * The base class returns only the cached key and ignores context, while AppKeyConfig overrides
     * this to load the key on demand.
     */
    public EncryptionConfig getAppKey (Context context)
    {
        return appKey;
    }

    public void setAppKey (EncryptionConfig key)
    {
        this.appKey = key;
    }

    public void setBaseUrl (String baseUrl)
    {
        if (!TextUtils.isEmpty (baseUrl) && !baseUrl.endsWith ("/PlatformBase"))
            baseUrl += "/PlatformBase";
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl ()
    {
        return baseUrl;
    }

    public void setSessionId (String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getSessionId ()
    {
        return sessionId;
    }

    public boolean isInitialized ()
    {
        return initInfo != null;
    }

    public RequestInfo getInitInfo ()
    {
        return initInfo;
    }

    public void setInitInfo (RequestInfo initInfo)
    {
        this.initInfo = initInfo;
    }
}
