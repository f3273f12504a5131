/*
 * Plain holder for the form fields of one request, filled by RequestXmlUtil.buildFields and read
 * by FormRequest. Every field starts as an empty string, so a field left unset is posted as empty
 * rather than null.
 */
package com.evdalix.android.phone.framework.net.request;

/**
 * HNA专用请求字段
 */
public class RequestFields {

    /**
     * Holds the session id wrapped in SessionID tags, encrypted with the Init keys.
     */
    private String wsHeader;

    private String routeName;

    /**
     * Filled from netConfig.getSessionId() by buildFields.
     */
    private String userAccount;

    private String appId;

    private String appInfo;

    private String responseType;

    /**
     * parameters holds the encrypted text posted in the form; encryptedParams holds the original
     * unencrypted text, as buildFields sets it.
     */
    private String parameters;

    private String encryptedParams;

    public RequestFields() {
        this.wsHeader = "";
        this.routeName = "";
        this.userAccount = "";
        this.appId = "";
        this.appInfo = "";
        this.responseType = "";
        this.parameters = "";
        this.encryptedParams = "";
    }

    public String getWsHeader() {
        return this.wsHeader;
    }

    public void setWsHeader(String wsHeader) {
        this.wsHeader = wsHeader;
    }

    public String getRouteName() {
        return this.routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getUserAccount() {
        return this.userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppInfo() {
        return this.appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getResponseType() {
        return this.responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getParameters() {
        return this.parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getEncryptedParams() {
        return this.encryptedParams;
    }

    public void setEncryptedParams(String encryptedParams) {
        this.encryptedParams = encryptedParams;
    }
}
