package com.evdalix.cordova.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory session of the light-app container: the signed-in user's values (stored by
 * AccountStore, read by PagePlugin.getLoginInfo) and the pages' runtime variables.
 */
public class AppSession {
    private static AppSession instance;

    private String appId = "";
    private String appVersion = "";
    private String deviceId = "";
    private String userName = "";
    private String channel = "";
    private String token = "";
    private String baseUrl = "";
    private String pushId = "";
    private final Map<String, Object> extras = new HashMap<>();

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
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
