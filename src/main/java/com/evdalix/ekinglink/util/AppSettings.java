/*
 * Reads and writes boolean flags through PreferenceUtil, each under its own key and true whenever
 * the key has never been saved. Two pairs of first-time flags have a matching getter and setter on
 * one key, so a caller reads true until it saves false. The community and contact-position flags
 * are only read here.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;

public class AppSettings {

    public static boolean isUseNewCommunity(Context context) {
        return PreferenceUtil.getBooleanPref(context, "use_new_community", true);
    }

    public static boolean isShowContactPosition(Context context) {
        return PreferenceUtil.getBooleanPref(context, "show_contact_position", true);
    }

    public static boolean isFirstStartFileList(Context context) {
        return PreferenceUtil.getBooleanPref(context, "IS_FIRST_START_FILE_LIST_20170525", true);
    }

    public static boolean isFirstFocusOrg(Context context) {
        return PreferenceUtil.getBooleanPref(context, "IS_FIRST_FOCUS_ORG_20170525", true);
    }

    /**
     * Must use the exact key string of isFirstStartFileList; any difference would leave that
     * getter always returning its default of true.
     */
    public static void setFirstStartFileList(Context context, boolean value) {
        PreferenceUtil.saveBoolean(context, "IS_FIRST_START_FILE_LIST_20170525", value);
    }

    public static void setFirstFocusOrg(Context context, boolean value) {
        PreferenceUtil.saveBoolean(context, "IS_FIRST_FOCUS_ORG_20170525", value);
    }

    public static boolean isFirstStartDoudouPhone(Context context) {
        return PreferenceUtil.getBooleanPref(context, "IS_FIRST_START_DOUDOUPHONE_20170609", true);
    }

    public static void setFirstStartDoudouPhone(Context context, boolean value) {
        PreferenceUtil.saveBoolean(context, "IS_FIRST_START_DOUDOUPHONE_20170609", value);
    }
}
