/*
 * Tells whether an app package is installed by asking the PackageManager for its info. The WeChat
 * and QQ checks pass fixed package names to the same method, and the channels call them before
 * sharing.
 */
package com.cyvirex.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInstallChecker {
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty package name counts as not installed, and no lookup is made.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info = null;
        }

        return info != null;
    }

    /**
     * 检测当前设备是否安装微信客户端
     */
    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 检测当前设备是否安装QQ客户端
     */
    public static boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

}
