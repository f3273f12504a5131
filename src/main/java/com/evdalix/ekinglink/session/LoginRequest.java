/*
 * Base for login request messages. Callers set account, password, key, ticket and login type
 * through the setters. A subclass then builds the XML, names the service and maps error codes.
 * Fields not set stay null, and subclasses use them as they are.
 */
package com.evdalix.ekinglink.session;

import com.evdalix.ekinglink.javabean.LoginUserInfo;

/**
 * 登录请求报文类的基类。
 */
public abstract class LoginRequest {
    // 登录账号
    protected String account;
    // 登录密码
    protected String password;
    // 登录key
    protected String key;
    // 登录ticket
    protected String ticket;
    // 登录类型
    protected String loginType;

    /**
     * 设置登录账号。
     */
    public void setAccount(String account) {
        this.account = account;
    }
    /**
     * 设置登录密码。
     */
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * 设置登录key。
     */
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * 设置ticket。
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
    /**
     * 设置loginType。
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * 获取登录服务名
     */
    public abstract String getServiceName();
    /**
     * 将登录失败错误码转为对应的错误提示。
     */
    public abstract String mapErrorMessage(LoginUserInfo loginUserInfo);
    /**
     * 构建登录服务请求参数xml。
     */
    public abstract String buildRequestXml();
}
