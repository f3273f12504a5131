/*
 * Language names used as values for the ServiceSettings language setting.
 */
package com.drabera.mobile.android.frameworks.service.util;

public class LanguageConstants {
    public static String chinese = "Chinese", english = "Engilish";
}
