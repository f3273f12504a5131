/*
 * Decides whether an app update should be offered and opens the update screen for it.
 * fetchUpdateInfo asks the server through checkAppVersion and parses the XML reply into a
 * SessionInfo. It stores that session in the network layer's cached init info and passes it on
 * only when the update level is "2" or "3". checkUpdate reads the same cached session without a
 * new request. showUpdateDialog compares the server version, read back from that cache by
 * getServerVersion, with the larger of the installed version and a version kept in preferences
 * under "notify_key". It then opens the update screen, marked mandatory for any level other than
 * "2". The static updateDialogShown flag is shared: checkUpdate reports failure while it is set,
 * and showUpdateDialog sets it before opening the screen.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.android.phone.framework.net.model.RequestInfo;
import com.evdalix.android.phone.framework.net.model.SessionInfo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DeviceUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SessionInfo fields carry update data. updateLevelId is the update level, verChangeInfo the
 * version compared, updateVerChangeInfo the change notes, and updateDownloadUrl the download URL.
 */
public class AppUpdate {
    /**
     * Lock for the update screen. Within this class it is set only when showUpdateDialog opens the
     * screen, and cleared only when that opening throws.
     */
    public static boolean updateDialogShown = false;

    /**
     * The packageName argument is used as a preference key; showUpdateDialog passes "notify_key".
     * Example: server "2.3", stored value empty, installed "2.1" gives max "2.1" and returns true.
     * With a stored "2.5", max stays "2.5" and "2.3" returns false.
     */
    private static boolean isUpdateRequired(Context context, String packageName) {
        String serverVersion = getServerVersion();
        // No cached session, or a network layer that is not initialized, gives an empty version,
        // so no update is required.
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        //读本地已记录的最大版本
        String maxNotifyVersion = PreferenceUtil.getString(context, packageName);
        //读当前安装app版本
        String currentAppVersion = getAppVersion(context);
        //最大版本本地为空，则取AppVersion
        if (TextUtils.isEmpty(maxNotifyVersion)) {
            maxNotifyVersion = currentAppVersion;
        }
        //最大版本小于AppVersion，则取AppVersion
        if (isVersionGreater(currentAppVersion, maxNotifyVersion)) {
            maxNotifyVersion = currentAppVersion;
        }
        //当前服务版本大于本地最大版本
        return isVersionGreater(serverVersion, maxNotifyVersion);
    }

    /**
     * onLoaded gets a session whose update level is "2" or "3". onFailed covers every other
     * outcome, including a missing session or a dialog that is already shown.
     */
    public interface UpdateCallback {
        void onLoaded(SessionInfo info);
        void onFailed();
    }

    /**
     * Sends no version request itself. It only reads the session cached in the network layer's
     * init info, waiting for that layer first if it is not yet initialized.
     */
    public static void checkUpdate(final Context context, final UpdateCallback callback) {
        // While the update screen is marked shown, fail at once so no second check leads to
        // another dialog.
        if (updateDialogShown) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        final HNANetWorkUtil netUtil = HNANetWorkUtil.getInstance(context);
        // When the layer is not initialized, the result is delivered later through the listener
        // passed to enqueue, not during this call.
        if (netUtil == null || !netUtil.getNetConfig().isInitialized()) {
            netUtil.enqueue(new MessageListener() {
                @Override
                public void onEvent(String name, String type, String error) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }


                @Override
                public void onMessage(String message) {
                    // The message text is ignored; the session is taken from the cached init info,
                    // which is expected to be filled once this fires.
                    RequestInfo response = netUtil.getNetConfig().getInitInfo();

                    SessionInfo appInfo = response.getSession();
                    // Levels are compared as strings, so a null level or any other value such as
                    // "1" leads to onFailed.
                    if (appInfo != null && ("2".equals(appInfo.getUpdateLevelId()) || "3".equals(appInfo.getUpdateLevelId()))) {
                        if (callback != null) {
                            callback.onLoaded(appInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
            });
        } else {
            // Already initialized: the callback runs on the calling thread before checkUpdate
            // returns.
            RequestInfo response = netUtil.getNetConfig().getInitInfo();

            SessionInfo appInfo = response.getSession();
            if (appInfo != null && ("2".equals(appInfo.getUpdateLevelId()) || "3".equals(appInfo.getUpdateLevelId()))) {
                if (callback != null) {
                    callback.onLoaded(appInfo);
                }
            } else {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
    }

    /**
     * Unlike checkUpdate, asks the server for version data and refreshes the cached session with
     * the parsed reply.
     */
    public static void fetchUpdateInfo(Context context, final UpdateCallback callback) {
        final HNANetWorkUtil netUtil = HNANetWorkUtil.getInstance(context);
        netUtil.checkAppVersion(new MessageListener() {
            @Override
            public void onEvent(String name, String type, String error) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onMessage(String tag) {
                SessionInfo info = null;
                // An empty or null reply skips parsing, leaving info null for the fallback below.
                if (!TextUtils.isEmpty(tag)) {
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // With namespace awareness on, getName returns the local name without any
                        // prefix, so the comparisons below match prefixed tags too.
                        factory.setNamespaceAware(true);
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(tag));

                        int eventType = xpp.getEventType();
                        // Each START_TAG name is matched case-insensitively. All other event types
                        // are passed over until END_DOCUMENT.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    String name = xpp.getName();
                                    // Field tags are written into the object created here, so the
                                    // reply is expected to open its fields with this element.
                                    if (name.equalsIgnoreCase("CheckAppVersion")) {
                                        info = new SessionInfo();
                                    } else if (name.equalsIgnoreCase("UpdateLevelID")) {
                                        // nextText reads the element's text and leaves the parser
                                        // on its END_TAG, so the next() below continues after the
                                        // element.
                                        info.setUpdateLevelId(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("IsNewVersion")) {
                                        info.setIsNewVersion(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("CurrentAppVersion")) {
                                        info.setCurrentAppVersion(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("CurrentDownloadURL")) {
                                        info.setCurrentDownloadUrl(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("CurrentAppVersionInfo")) {
                                    } else if (name.equalsIgnoreCase("UpdateAppVerInfo")) {
                                    } else if (name.equalsIgnoreCase("VerChangeInfo")) {
                                        info.setVerChangeInfo(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("UpdateVerChangeInfo")) {
                                        info.setUpdateVerChangeInfo(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("CurrentReleaseTime")) {
                                        info.setCurrentReleaseTime(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("UpdateAppVer")) {
                                        info.setUpdateAppVer(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("UpdateAppVerInfo")) {
                                        info.setUpdateAppVerInfo(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("UpdateDownloadURL")) {
                                        info.setUpdateDownloadUrl(xpp.nextText());
                                    } else if (name.equalsIgnoreCase("UpdateReleaseTime")) {
                                        info.setUpdateReleaseTime(xpp.nextText());
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.TEXT:
                                    break;
                            }
                            eventType = xpp.next();
                        }
                    } catch (XmlPullParserException e) {
                        // A failure after CheckAppVersion was read leaves a partly filled info,
                        // which is still cached and checked below like a full one.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty or unparsable reply falls back to the session cached by the HTTP layer.
                // A parsed one replaces the cache, so getServerVersion later reads its
                // sessionKey.
                if (info == null) {
                    //获取服务版本号
                    RequestInfo response = netUtil.getNetConfig().getInitInfo();
                    info = response.getSession();
                } else {
                    RequestInfo response = netUtil.getNetConfig().getInitInfo();
                    // The parsed session replaces the shared cache, so a later checkUpdate also
                    // reports this reply.
                    response.setSession(info);
                }

                if (info != null) {
                    // Same level rule as checkUpdate: only "2" and "3" reach onLoaded.
                    if ("2".equals(info.getUpdateLevelId()) || "3".equals(info.getUpdateLevelId())) {
                        if (callback != null) {
                            callback.onLoaded(info);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /*
    * 只有在以下情况下显示app更新对话框：
    * 1、当前版本大于本地已记录的最大已通知版本
    * 2、当前版本大于当前安装的版本
    *
    * 注意：采用了弹窗锁定
    * */
    public static void showUpdateDialog(final Activity activity, boolean force, final SessionInfo info, final UpdateCallback callback) {
        // Records whether this call took the updateDialogShown lock, so the catch releases only a
        // lock it set itself.
        boolean lockTaken = false;
        try {
            boolean dialogShown = updateDialogShown;
            // The version check runs before the force test, so it is evaluated even when the
            // dialog will be skipped.
            boolean updateRequired = isUpdateRequired(activity, "notify_key");

            // force bypasses the shown flag but not the version check; a forced call with no newer
            // server version still fails.
            if (force || !dialogShown) {
                if (updateRequired) {
                    // Set before the screen opens so that checkUpdate calls made meanwhile report
                    // failure.
                    updateDialogShown = true;
                    lockTaken = true;
                    // Line breaks in the notes become HTML breaks. Example: "a\nb" becomes
                    // "a<br/>b"; null notes become "".
                    String updateVerChangeInfo = info.getUpdateVerChangeInfo() == null ? "" : info.getUpdateVerChangeInfo().replaceAll("\n", "<br/>");
                    TextUtils.htmlEncode(updateVerChangeInfo);
                    String rawDesc = activity.getString(R.string.update_version_info);
                    // The resource string is formatted with the compared version first and the
                    // change notes second.
                    final String versionInfo = String.format(rawDesc, info.getVerChangeInfo(), updateVerChangeInfo);
                    // Level "2" opens an optional update. Any other level, which callers limit to
                    // "3", appends the mandatory notice and passes true.
                    if ("2".equals(info.getUpdateLevelId())) {
                        ActivityNavigator.openUpdateVersion(activity, versionInfo, callback, info.getUpdateDownloadUrl(), false);
                    } else {
                        ActivityNavigator.openUpdateVersion(activity, versionInfo + "\n" + activity.getString(R.string.update_version_must), callback, info.getUpdateDownloadUrl(), true);
                    }
                    // The callback has been handed to the update screen, so onFailed below is
                    // skipped.
                    return;
                }
            }
            // Reached when no update is required, or when a dialog is already shown and force is
            // false.
            if (callback != null) {
                callback.onFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog did not open: release the lock and let the caller go on.
            if (lockTaken) {
                updateDialogShown = false;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
    }


    /**
     * Uses the application context instead of the caller's. Returns the cached session's
     * verChangeInfo, or "" when the layer is not initialized or has no session.
     */
    private static String getServerVersion() {
        String version = "";
        final HNANetWorkUtil netUtil = HNANetWorkUtil.getInstance(MainApplication.getInstance());
        if (netUtil != null && netUtil.getNetConfig().isInitialized()) {
            RequestInfo response = netUtil.getNetConfig().getInitInfo();
            SessionInfo appInfo = response.getSession();
            if (appInfo != null) {
                version = appInfo.getVerChangeInfo();
            }
        }
        return version;
    }

    /**
     * Dot-separated parts are compared as numbers where possible, otherwise as strings. An empty version gives false, and an empty otherVersion
     * with a non-empty version gives true. For example, "2.1" against "2.0" gives true.
     */
    private static boolean isVersionGreater(String version, String otherVersion) {
        try {
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            if (TextUtils.isEmpty(otherVersion)) {
                return true;
            }
            if (compareVersions(version, otherVersion) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a negative, zero or positive value. A missing part counts as "0", so "2" equals
     * "2.0". Example: "2.10" against "2.9" compares 10 with 9 and is positive. "2.1a" against
     * "2.1b" falls back to string order and is negative.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Parts that are not numbers, or are beyond the long range, throw
                // NumberFormatException and are compared as strings.
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns the installed version name, which isUpdateRequired compares with the server version.
     */
    public static String getAppVersion(Context context) {
        return DeviceUtil.getVersionName(context);
    }
}
