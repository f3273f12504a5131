package com.evdalix.android.phone.framework.net.model;

import java.io.Serializable;

public class RequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 无参构造函数
    public RequestInfo() {
    }

    String wsHeader = "";

    String routeName = "";

    String userAccount = "";

    String appId = "";

    String appInfo = "";

    String responseType = "";

    String parameters = "";

    SessionInfo session = null;

    public void setWsHeader(String wsHeader) {
        this.wsHeader = wsHeader;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public SessionInfo getSession() {
        return session;
    }

    public void setSession(SessionInfo session) {
        this.session = session;
    }
}
