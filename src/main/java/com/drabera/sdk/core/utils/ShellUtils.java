package com.drabera.sdk.core.utils;

import java.io.File;

/**
 * Root check without running su (so no permission prompt appears): looks for an su binary in the
 * usual places.
 */
public class ShellUtils {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean checkRootPermissionWithoutPrompt() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
