/*
 * Forwards app-version checks and module visits to VisitRecordReporter. Both methods do nothing
 * while AppConfig.hasLoadedConfig is true.
 */
package com.evdalix.ekinglink.common.analytics;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.UserSession;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;

/**
 * 上报自身数据
 */
public class EventReporter {
    /**
     * 上报事件
     */
    public static void reportEvent(String appId,String version){

        if(!AppConfig.hasLoadedConfig) {
            VisitRecordReporter.getInstance(MainApplication.getInstance()).checkAppVersion(appId, version);
        }
    }


    /**
     * 上报模块访问
     */
    public static void reportUserEvent(String moduleName){

        if(!AppConfig.hasLoadedConfig&&!TextUtils.isEmpty(moduleName)) {

            String account = UserSession.getCurrentUserAccount();
            // A missing account is sent as an empty string, so module visits are still reported
            // when no user is signed in.
            if(account==null){account = "";}
            VisitRecordReporter.getInstance(MainApplication.getInstance()).reportModule(account,moduleName);
        }
    }
}
