/*
 * Holds the service address, app id, language, account, mdm flag and an EncryptionConfig for the
 * service layer. The AppEnvironment mdm mode overrides two of them: getServiceUrl then returns a
 * fixed address and isMdmEnabled returns true. Subclasses such as MdmConfigLoader replace
 * getConfig to load the config on demand.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.EncryptionConfig;

public class ServiceSettings {
    private String serviceUrl = "http://mdmservice.example:81/MobilePlatformBridge.asmx";
    private String appId = "";
    protected EncryptionConfig config = null;
    /**
     * Asset name that MdmConfigLoader reads when MDMConfig.xml is empty.
     */
    protected String configFileName = "AppKey.xml";
    private boolean mdmEnabled = false;
    private String language = LanguageConstants.chinese;
    /** Account of the signed-in user, sent with the management calls ("" before sign-in). */
    private String account = "";

    public EncryptionConfig getConfig(Context context) {
        return config;
    }

    public void setConfig(EncryptionConfig config) {
        this.config = config;
    }

    /**
     * A non-empty url gets /PlatformBase appended unless it already ends with it, so a url ending
     * in .asmx becomes .asmx/PlatformBase; null or empty is stored as is.
     */
    public void setServiceUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.endsWith("/PlatformBase")) {
                url = url + "/PlatformBase";
            }
        }
        serviceUrl = url;
    }

    public String getServiceUrl() {
        if (AppEnvironment.getInstance().isMdmMode()) {
            return "http://hhtpushsrv.example/MobilePlatformBridge.asmx/PlatformBase";
        } else {
            return serviceUrl;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isMdmEnabled() {
        if (AppEnvironment.getInstance().isMdmMode()) {
            return true;
        }
        return mdmEnabled;
    }

    public void setMdmEnabled(boolean enabled) {
        this.mdmEnabled = enabled;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
