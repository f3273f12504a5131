package com.drabera.sdk.sso.bean;

/**
 * Result of a sign-in through the verification app.
 */
public class SsoResultBean {

    private final String token;
    private final String sdkTicket;
    private final String sessionId;
    private final String username;
    private final String accountName;

    public SsoResultBean(String token, String sdkTicket, String sessionId, String username, String accountName) {
        this.token = token;
        this.sdkTicket = sdkTicket;
        this.sessionId = sessionId;
        this.username = username;
        this.accountName = accountName;
    }

    public String getToken() {
        return token;
    }

    public String getSdkTicket() {
        return sdkTicket;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public String getAccountName() {
        return accountName;
    }
}
