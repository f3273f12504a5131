package com.drabera.sdk.user.bean;

import com.drabera.sdk.verify.bean.AppVerifyStrategyMethod;

import java.io.Serializable;
import java.util.List;

/**
 * data of the login reply: tickets, session, the access decision ("MFA" asks for a second step
 * with one of strategyMethodList), password policy and the user's contact data.
 */
public class UserResultBean implements Serializable {

    private String ticket;
    private String sdkTicket;
    private String sessionId;
    private String decision;
    private List<AppVerifyStrategyMethod> strategyMethodList;
    private PwdPolicy pwdPolicy;
    private UserInfo userInfo;

    public String getTicket() {
        return ticket;
    }

    public String getSdkTicket() {
        return sdkTicket;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDecision() {
        return decision;
    }

    public List<AppVerifyStrategyMethod> getStrategyMethodList() {
        return strategyMethodList;
    }

    public PwdPolicy getPwdPolicy() {
        return pwdPolicy;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class PwdPolicy implements Serializable {
        private boolean pass = true;
        private boolean enableLogin = true;
        private String tip;

        public boolean isPass() {
            return pass;
        }

        public boolean isEnableLogin() {
            return enableLogin;
        }

        public String getTip() {
            return tip;
        }
    }

    public static class UserInfo implements Serializable {
        private String userName;
        private String phone;
        /**
         * "1" or true when a phone is bound for SMS verification.
         */
        private String bindStatus;

        public String getUserName() {
            return userName;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isBindStatus() {
            return "1".equals(bindStatus) || "true".equalsIgnoreCase(bindStatus);
        }
    }
}
