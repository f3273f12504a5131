package com.im.cache;

/**
 * 当前登录IM的帐号信息，登录成功后由LoginManager填入，只存内存
 */
public class AccountHolder {
    private static AccountHolder instance;

    private String userId = "";
    private String userName = "";
    private String password = "";

    private AccountHolder() {
    }

    public static synchronized AccountHolder getInstance() {
        if (instance == null) {
            instance = new AccountHolder();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * IM登录密码或签名(sig)
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
