/*
 * Opens the web app screen with settings taken from app resources. It also keeps a per-account
 * username and password, each encrypted with AesHelper using the device id.
 */
package com.evdalix.ekinglink.cordovaplugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.crypto.AesHelper;
import com.evdalix.net.util.AppInfoProvider;

public class WebAppLauncher {

    public static void openWebApp(Context context, String jumpUrl) {
        Resources resources = context.getResources();
        Intent intent = new Intent(context, ACT_WebApp.class);
        // The start page always comes from R.string.startpath. jumpUrl travels separately under
        // USER, together with the current account, and only when it is non-empty.
        intent.putExtra("URL", context.getString(R.string.startpath));
        if (!TextUtils.isEmpty(jumpUrl)) {
            intent.putExtra("USER", jumpUrl);
            intent.putExtra("EKACCOUNT", UserSession.getCurrentUserAccount());
        }
        intent.putExtra("showMenu", resources.getBoolean(R.bool.showMenu));
        intent.putExtra("isDebug", resources.getBoolean(R.bool.isDebug));
        intent.putExtra("errorUrl", context.getString(R.string.errorUrl));
        intent.putExtra("downloadEnabled", resources.getBoolean(R.bool.downloadEnabled));
        context.startActivity(intent);
    }

    /**
     * Keys are the current user account plus a fixed suffix: account u1 gives u1CORDOVA_ACCOUNT
     * and u1CORDOVA_P, so each signed-in account has its own pair.
     */
    public static void saveCredentials(Context context, String username, String password) {
        String account = UserSession.getCurrentUserAccount();
        String deviceId = AppInfoProvider.getInstance().getDeviceId(context);
        String encryptedAccount = AesHelper.encrypt(username, deviceId);
        String encryptedPassword = AesHelper.encrypt(password, deviceId);
        PreferenceUtils.putString(context, account + "CORDOVA_ACCOUNT", encryptedAccount);
        PreferenceUtils.putString(context, account + "CORDOVA_P", encryptedPassword);
    }

    /**
     * Finds and decrypts the value only under the same current account and device id that
     * saveCredentials used; an empty or null stored value gives "".
     */
    public static String loadAccount(Context context) {
        String account = PreferenceUtils.getString(context, UserSession.getCurrentUserAccount() + "CORDOVA_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            return AesHelper.decrypt(account, AppInfoProvider.getInstance().getDeviceId(context));
        }
        return "";
    }

    /**
     * Same lookup and decryption as loadAccount, using the CORDOVA_P suffix.
     */
    public static String loadPassword(Context context) {
        String password = PreferenceUtils.getString(context, UserSession.getCurrentUserAccount() + "CORDOVA_P");
        if (!TextUtils.isEmpty(password)) {
            return AesHelper.decrypt(password, AppInfoProvider.getInstance().getDeviceId(context));
        }
        return "";
    }
}
