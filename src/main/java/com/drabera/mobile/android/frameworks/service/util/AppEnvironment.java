/*
 * Holds process-wide runtime state in one lazily created instance: the mdm mode flag, city number,
 * reload and upgrade flags, the current visit record id and a free string map. Other classes read
 * it through getInstance; for example ServiceSettings switches its service address on isMdmMode,
 * and CommandXmlParser stores the parsed visit record id here.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.text.TextUtils;

import java.util.HashMap;

public class AppEnvironment {
    private static AppEnvironment instance;
    private boolean mdmMode = false;
    private String cityNum = "";
    private boolean forceReload = false;
    private boolean upgradeFlag = false;
    private String visitRecordId = "";
    private HashMap<String, String> params = new HashMap<String, String>();

    public static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * Sets mdmMode only when the name matches one of the two names in PackageNames; nothing here
     * sets it back to false, so once set it stays set.
     */
    public void markMdmByPackage(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (pkgName.equals(PackageNames.workLifePackage) || pkgName.equals(PackageNames.browserPackage)) {
                mdmMode = true;
            }
        }
    }

    public boolean isMdmMode() {
        return mdmMode;
    };

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    };

    public String getCityNum() {
        return cityNum;
    }

    public void setCityNum(String cityNum) {
        this.cityNum = cityNum;
    }

    public void setUpgradeFlag(boolean b) {
        upgradeFlag = b;
    }

    public String getVisitRecordId() {
        return visitRecordId;
    }

    public void setVisitRecordId(String visitRecordId) {
        this.visitRecordId = visitRecordId;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }
}
