package com.evdalix.android.phone.framework.net.model;

import java.io.Serializable;

public class SessionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 无参构造函数
    public SessionInfo() {
    }

    String token = "";

    String sessionId = "";

    String sessionKey = "";

    String sessionSecret = "";

    String encryptedSession = "";

    String sessionVersion = "";

    String sessionTimestamp = "";

    String sessionResult = "";

    String sessionData = "";

    String nonce = "";

    String sessionFlag = "";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionSecret(String sessionSecret) {
        this.sessionSecret = sessionSecret;
    }

    public void setEncryptedSession(String encryptedSession) {
        this.encryptedSession = encryptedSession;
    }

    public void setSessionVersion(String sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

    public void setSessionTimestamp(String sessionTimestamp) {
        this.sessionTimestamp = sessionTimestamp;
    }

    public String getSessionResult() {
        return sessionResult;
    }

    public void setSessionResult(String sessionResult) {
        this.sessionResult = sessionResult;
    }

    public void setSessionFlag(String sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }


}
