/*
 * Holds the result of a login: the tickets and session id from the server, the account name, and
 * the password-policy verdict (pass, enableLogin, tip) that the caller checks before going on.
 */
package com.drabera.sdk.biz.bean;

public class LoginResultBean {
    private boolean pass = true;
    private boolean enableLogin = true;
    private String ticket;
    private String sdkTicket;
    private String sessionId;
    private String accountName;

    private String tip;

    /**
     * The argument order differs from the field order: the three strings come first, then both
     * flags, then tip. Swapping two arguments of the same type still compiles.
     */
    public LoginResultBean(String ticket, String sdkTicket, String sessionId, String accountName, boolean pass, boolean enableLogin, String tip) {
        this.ticket = ticket;
        this.sdkTicket = sdkTicket;
        this.sessionId = sessionId;
        this.accountName = accountName;
        this.pass = pass;
        this.enableLogin = enableLogin;
        this.tip = tip;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isEnableLogin() {
        return enableLogin;
    }

    public void setEnableLogin(boolean enableLogin) {
        this.enableLogin = enableLogin;
    }

    public String getTicket() {
        return ticket;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSdkTicket() {
        return sdkTicket;
    }

    public String getAccountName() {
        return accountName;
    }
}
