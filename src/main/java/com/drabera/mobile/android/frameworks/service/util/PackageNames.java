/*
 * Package names that AppEnvironment.markMdmByPackage checks to turn on mdm mode.
 */
package com.drabera.mobile.android.frameworks.service.util;

public class PackageNames {
    public static String workLifePackage = "com.drabera.worklife";
    public static String browserPackage = "com.drabera.browser";
}
