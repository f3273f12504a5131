/*
 * Mutable holder for one service request's fields, filled by RequestBuilder.buildParams and read
 * by WebRequest when it builds the form body and the header. Every field starts as an empty
 * string, so a getter returns null only if its setter was given null.
 */
package com.drabera.mobile.android.frameworks.service.parser;

public class RequestParams2 {
    /**
     * Raw header value; WebRequest adds a WSHeader only when this is non-empty, which buildParams
     * arranges only when MDM is enabled.
     */
    private String wsHeader  = "";
    private String action  = "";
    private String account  = "";
    private String devId  = "";
    private String appId  = "";
    private String appVersion  = "";
    /**
     * Cipher text posted as the Params form field; empty when the caller passed no parameters or
     * encryption failed.
     */
    private String encryptedParams  = "";
    /**
     * Unencrypted copy of the parameters, exposed through WebRequest.getParams but never posted.
     */
    private String plainParams  = "";

    public String getWsHeader() {
        return wsHeader;
    }

    public void setWsHeader(String wsHeader) {
        this.wsHeader = wsHeader;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getEncryptedParams() {
        return encryptedParams;
    }

    public void setEncryptedParams(String encryptedParams) {
        this.encryptedParams = encryptedParams;
    }

    public String getPlainParams() {
        return plainParams;
    }

    public void setPlainParams(String plainParams) {
        this.plainParams = plainParams;
    }
}
