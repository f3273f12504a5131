/*
 * Stores signed-in account details in two places at once: the in-memory AppSession singleton, and
 * persistent preferences under fixed HNA-prefixed keys. Each save method treats null and empty the
 * same and writes "" to both places, so clearing a value never leaves the old one behind.
 * restoreAccount copies five of the stored values back into AppSession; the token, node id and
 * organ path are saved but not reloaded here.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.content.Context;
import android.text.TextUtils;

public class AccountStore {

    /**
     * Key-to-setter pairs must match the save methods: HNAAccount to setAccount, HNAName to
     * setName, HNANumber to setNumber, HNAOrganFullName to setOrganFullName, HNATel to
     * setTel.
     */
    public static void restoreAccount(Context context) {
        // Runs five separate preference reads; a key that was never saved yields whatever
        // PreferenceUtils.getString returns for a missing key.
        com.evdalix.cordova.util.AppSession.getInstance().setAccount(com.evdalix.cordova.util.PreferenceUtils.getString(context, "HNAAccount"));
        com.evdalix.cordova.util.AppSession.getInstance().setName(com.evdalix.cordova.util.PreferenceUtils.getString(context, "HNAName"));
        com.evdalix.cordova.util.AppSession.getInstance().setNumber(com.evdalix.cordova.util.PreferenceUtils.getString(context, "HNANumber"));
        com.evdalix.cordova.util.AppSession.getInstance().setOrganFullName(com.evdalix.cordova.util.PreferenceUtils.getString(context, "HNAOrganFullName"));
        com.evdalix.cordova.util.AppSession.getInstance().setTel(com.evdalix.cordova.util.PreferenceUtils.getString(context, "HNATel"));
    }


    /**
     * For example, saveAccount(ctx, null) sets the AppSession account to "" and stores "" under
     * HNAAccount, while saveAccount(ctx, "a1") stores "a1" in both places.
     */
    public static void saveAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            com.evdalix.cordova.util.AppSession.getInstance().setAccount("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAAccount", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setAccount(account);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAAccount", account);
        }
    }

    /**
     * Applies the same empty-to-"" rule as saveAccount to the name, under HNAName.
     */
    public static void saveName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            com.evdalix.cordova.util.AppSession.getInstance().setName("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAName", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setName(name);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAName", name);
        }
    }

    /**
     * Reads the in-memory AppSession value rather than the preference, so it reflects the last
     * save or restoreAccount call in this process.
     */
    public static String getName() {
        return com.evdalix.cordova.util.AppSession.getInstance().getName();
    }



    /**
     * The number goes under HNANumber with the same empty handling, and restoreAccount reads this
     * key back.
     */
    public static void saveNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            com.evdalix.cordova.util.AppSession.getInstance().setNumber("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNANumber", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setNumber(number);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNANumber", number);
        }
    }


    /**
     * Stores the organization full name under HNAOrganFullName. The key must stay in step with
     * restoreAccount, which reads it by the same literal.
     */
    public static void saveOrganFullName(Context context, String organFullName) {
        if (TextUtils.isEmpty(organFullName)) {
            com.evdalix.cordova.util.AppSession.getInstance().setOrganFullName("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAOrganFullName", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setOrganFullName(organFullName);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAOrganFullName", organFullName);
        }
    }

    /**
     * Stores the phone value under HNATel; empty input is stored as "" in both places.
     */
    public static void saveTel(Context context, String tel) {
        if (TextUtils.isEmpty(tel)) {
            com.evdalix.cordova.util.AppSession.getInstance().setTel("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNATel", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setTel(tel);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNATel", tel);
        }
    }

    /**
     * restoreAccount does not read HNALoginToken, so the token reaches AppSession only through
     * this method.
     */
    public static void saveLoginToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            com.evdalix.cordova.util.AppSession.getInstance().setToken("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNALoginToken", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setToken(token);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNALoginToken", token);
        }
    }

    /**
     * nodeId is stored through setNodeId under the key HNANodeId.
     */
    public static void saveNodeId(Context context, String nodeId) {
        // Like the token, the node id is not reloaded by restoreAccount.
        if (TextUtils.isEmpty(nodeId)) {
            com.evdalix.cordova.util.AppSession.getInstance().setNodeId("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNANodeId", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setNodeId(nodeId);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNANodeId", nodeId);
        }
    }

    /**
     * organPath is stored through setOrganPath under the key HNAOrganPath.
     */
    public static void saveOrganPath(Context context, String organPath) {
        // The organ path is also only written by this class; empty input clears both copies.
        if (TextUtils.isEmpty(organPath)) {
            com.evdalix.cordova.util.AppSession.getInstance().setOrganPath("");
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAOrganPath", "");
        } else {
            com.evdalix.cordova.util.AppSession.getInstance().setOrganPath(organPath);
            com.evdalix.cordova.util.PreferenceUtils.putString(context, "HNAOrganPath", organPath);
        }
    }
}
