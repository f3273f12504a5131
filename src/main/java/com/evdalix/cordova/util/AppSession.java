package com.evdalix.cordova.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory session of the light-app container: the signed-in user's values (stored by
 * AccountStore, read by PagePlugin.getLoginInfo) and the pages' runtime variables.
 */
public class AppSession {
    private static AppSession instance;

    private String account = "";
    private String name = "";
    private String number = "";
    private String organFullName = "";
    private String tel = "";
    private String token = "";
    private String nodeId = "";
    private String organPath = "";
    private final Map<String, Object> extras = new HashMap<>();

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrganFullName() {
        return organFullName;
    }

    public void setOrganFullName(String organFullName) {
        this.organFullName = organFullName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getOrganPath() {
        return organPath;
    }

    public void setOrganPath(String organPath) {
        this.organPath = organPath;
    }

    public synchronized void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public synchronized Object getExtra(String key) {
        return extras.get(key);
    }

    public synchronized void removeExtra(String key) {
        extras.remove(key);
    }

    public synchronized void clearExtras() {
        extras.clear();
    }
}
