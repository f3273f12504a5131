/*
 * Holds the result of the Init call: the session id, plus the keys and algorithm names for each
 * direction that RequestXmlUtil uses for every route other than Init. All strings start empty and
 * session starts null, so reading a string before its setter runs gives an empty value rather than
 * null.
 */
package com.evdalix.android.phone.framework.net.model;

import java.io.Serializable;

public class RequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 无参构造函数
    public RequestInfo() {
    }

    String deviceInfoIsGot = "";

    String sessionId = "";

    /**
     * Client-to-server key and algorithm name, used by encryptPayload for non-Init routes; the
     * type is matched against 3DES or AES ignoring case, and any other value makes encryption
     * yield an empty string.
     */
    String c2sKey = "";

    /**
     * Server-to-client key and algorithm name, used the same way by decryptPayload.
     */
    String s2cKey = "";

    String c2sType = "";

    String s2cType = "";

    String queryDev = "";

    SessionInfo session = null;

    public void setDeviceInfoIsGot(String deviceInfoIsGot) {
        this.deviceInfoIsGot = deviceInfoIsGot;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getC2sKey() {
        return c2sKey;
    }

    public void setC2sKey(String c2sKey) {
        this.c2sKey = c2sKey;
    }

    public String getS2cKey() {
        return s2cKey;
    }

    public void setS2cKey(String s2cKey) {
        this.s2cKey = s2cKey;
    }

    public String getC2sType() {
        return c2sType;
    }

    public void setC2sType(String c2sType) {
        this.c2sType = c2sType;
    }

    public String getS2cType() {
        return s2cType;
    }

    public void setS2cType(String s2cType) {
        this.s2cType = s2cType;
    }

    public String getQueryDev() {
        return queryDev;
    }

    public void setQueryDev(String queryDev) {
        this.queryDev = queryDev;
    }

    public SessionInfo getSession() {
        return session;
    }

    public void setSession(SessionInfo session) {
        this.session = session;
    }
}
