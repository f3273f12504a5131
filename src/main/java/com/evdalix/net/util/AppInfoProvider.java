package com.evdalix.net.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evdalix.android.ekingutils.DeviceId;

/**
 * 应用与设备标识(包名, 版本, 设备号)及请求中 AppInfo 报文
 */
public class AppInfoProvider {

    private static AppInfoProvider instance;

    public static AppInfoProvider getInstance() {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        return instance;
    }

    public String getDeviceId(Context context) {
        return DeviceId.getDeviceId(context);
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * versionName, 取不到时为 ""
     */
    public String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String buildAppInfoXml(Context context) {
        return "<AppInfo>"
                + "<AppID>" + DeviceUtils.escapeXml(getPackageName(context)) + "</AppID>"
                + "<AppVer>" + DeviceUtils.escapeXml(getAppVersion(context)) + "</AppVer>"
                + "<DevID>" + DeviceUtils.escapeXml(getDeviceId(context)) + "</DevID>"
                + "<Platform>Android</Platform>"
                + "<OSVersion>" + DeviceUtils.escapeXml(Build.VERSION.RELEASE) + "</OSVersion>"
                + "</AppInfo>";
    }
}
