/*
 * Opens light apps that are stored as local zip packages, unpacking them when needed. The open
 * path checks that the zip exists and derives an unpack folder beside it, named by
 * FileUtil2.getFileNameWithoutExtension. It then resolves modulePath inside that folder. If the
 * entry file already exists it reports success and launches at once; otherwise it unzips on the
 * download manager's executor and reports through the callback on the main thread. launchActivity
 * picks the web activity from a resource list, hands the meeting module to MeetingLightApp, and
 * starts the activity with a transition. Helpers open a plain URL, delete a zip with its folder in
 * the background, or delegate a remote open to OpenLightAppHelper.
 */
package com.evdalix.ekinglink.lightapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.activity.ACT_WebAppSoftware;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.javabean.MeetingLightApp;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.ArchiveUtils;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;

import java.io.File;

public class LightAppLauncher {
    /**
     * @param context
     * @param filePath    	应用包路径(本地)
     * @param modulePath   	zip包中的应用文件夹路径  模板内的模板代码路径 比如：/binary/index.html
     * @param params      	参数
     * @param appId       	监听用户行为
     * @param version     	监听用户行为
     * @param appName
     * @param callback
     */
    public static void openLightApp(Context context, String filePath,
                                    String modulePath, String params, String appId, String version,
                                    String appName, LightAppOpenCallback callback) {
        // The transition defaults to SILDE_RIGHT.
        openLightAppWithTransition(context, filePath, modulePath, params, appId, version, appName, TransitionType.SILDE_RIGHT, callback);
    }

    public static void openLightAppWithTransition(Context context, String filePath,
                                                  String modulePath, String params, String appId, String version,
                                                  String appName, TransitionType transitionType, LightAppOpenCallback callback) {
        // needOpen is true here, so a path that resolves is both reported and launched.
        openOrDownload(context, filePath, modulePath, params, true, appId, version, appName, transitionType, callback);
    }

    /**
     * After an unzip on the executor, the callbacks and the activity start run on the main thread
     * through onPostExecute.
     */
    private static void openOrDownload(Context context, String filePath,
                                       String modulePath, String params, boolean needOpen, String appId, String version,
                                       String appName, TransitionType transitionType, LightAppOpenCallback callback) {
        // Status 1 for a missing zip; the callback runs at once on the caller's thread.
        if (!FileUtil2.exists(filePath)) {
            //本地路径的zip包不存在
            MainApplication.reportException(context, "微应用路径有误:" + filePath);
            AppLog.logError("微应用路径有误:" + filePath);
            callback.onFailed(1);
            return;
        }

        String unZipDirName = FileUtil2.getFileNameWithoutExtension(filePath);
        if (TextUtils.isEmpty(unZipDirName)) {
            MainApplication.reportException(context, "微应用路径有误2:" + filePath);
            AppLog.logError("微应用路径有误2:" + filePath);
            callback.onFailed(1);
            return;
        }
        // Expects filePath to contain '/', because with none lastIndexOf gives -1 and substring
        // throws. Example: "/d/apps/x.zip" with folder name N and modulePath
        // "binary/index.html?a=1" gives "/d/apps/N/binary/index.html?a=1".
        int lastIndexOfSeparator = filePath.lastIndexOf("/");
        String unZipDir = filePath.substring(0, lastIndexOfSeparator) + File.separator + unZipDirName;//存放解压文件的文件夹路径
        final String absolutePath = unZipDir + File.separator + modulePath;

        // The existence check uses the path with its query removed, while the callback and the
        // activity get the path with the query kept.
        if (FileUtil2.exists(stripQuery(absolutePath))) {
            if (!TextUtils.isEmpty(absolutePath)) {
                callback.onSuccess(absolutePath);
            }
            if (needOpen) {
                launchActivity(context, absolutePath, params, appId, version, appName, transitionType);
            }
            return;
        }

        // failure carries the status from the background thread to onPostExecute: 1 when unzip
        // throws, 2 when the entry is still missing after unzip.
        new AsyncTask<String, String, String>() {
            private int failure;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String doInBackground(String... args) {
                String filePath = args[0];
                String unZipDir = args[1];
                String absolutePath = args[2];
                // Checks again on the executor thread; if the entry exists by now, unzip is
                // skipped and the path is returned.
                if (!FileUtil2.exists(stripQuery(absolutePath))) {
                    try {
                        FileUtil2.ensureDirectory(unZipDir);
                        ArchiveUtils.unzip(filePath, unZipDir);
                    } catch (Exception e) {
                        failure = 1;
                        // Once this deletion has run, the next open finds no zip and fails with
                        // status 1 at the first check.
                        deleteZipAndFolder(filePath);
                        MainApplication.reportException(context, "微应用解压失败:" + filePath + "\n" + e.getMessage());
                        AppLog.logError("微应用解压失败:" + filePath + "\n" + e.getMessage());
                        return null;
                    }

                    // The unzip succeeded but modulePath is not in the archive; the zip is kept.
                    if (!FileUtil2.exists(stripQuery(absolutePath))) {
                        failure = 2;
                        MainApplication.reportException(context, "微应用解压失败2:" + filePath + "----------" + absolutePath + "--------" + stripQuery(absolutePath));
                        AppLog.logError("微应用解压失败2:" + filePath + "----------" + absolutePath + "--------" + stripQuery(absolutePath));
                        return null;
                    }
                }

                return absolutePath;
            }

            // Runs on the main thread; a null result means one of the failures above.
            protected void onPostExecute(String absolutePath) {
                if (!TextUtils.isEmpty(absolutePath)) {
                    callback.onSuccess(absolutePath);
                    if (needOpen) {
                        launchActivity(context, absolutePath, params, appId, version, appName, transitionType);
                    }
                } else {
                    callback.onFailed(failure);
                }
            }
        }.executeOnExecutor(DownloadManagerHolder.getInstance().getExecutor(), filePath, unZipDir, absolutePath);
    }

    /**
     * 去掉url后面的参数
     *
     * @param url
     * @return
     */
    public static String stripQuery(String url) {
        // Null or empty input returns "". Example: "a/b.html?x=1#f" becomes "a/b.html#f" because
        // only the query is cleared.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return uri.buildUpon().clearQuery().build().toString();
        }
        return "";
    }

    //start activity
    private static void launchActivity(Context context, String exrFileName,
                                       String params, String appId, String version, String appName, TransitionType transitionType) {

        // Reported only when both values are non-empty, and before the meeting check, so the
        // meeting module is counted as well.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(version)) {
            EventReporter.reportEvent(appId, version);
        }

        Intent intent = new Intent(context, ACT_WebApp.class);

        // A null appId matches no entry, because s.equals(null) is false.
        String[] arr = context.getResources().getStringArray(R.array.lightapp_use_hardware_appid);
        if (arr != null) {
            for (String s : arr) {
                if (s.equals(appId)) {
                    //需要使用硬件加速
                    intent = new Intent(context, ACT_WebAppSoftware.class);
                    break;
                }
            }
        }

        intent.putExtra("exr_file_name", exrFileName);
        intent.putExtra("Params", params);
        // A null appId becomes an empty string; the meeting module returns before any start, so
        // the prepared intent is dropped.
        if (TextUtils.isEmpty(appId)) {
            appId = "";
        } else if (AppConfig.meetingModuleId.equals(appId)) {
            //该应用单独处理,不打开webapp
            MeetingLightApp.getInstance().launch(context);
            return;
        }
        intent.putExtra("lightAppID", appId);
        appName = TextUtils.isEmpty(appName) ? "" : appName;
        intent.putExtra("lightAppName", appName);
        version = TextUtils.isEmpty(version) ? "" : version;
        intent.putExtra("lightAppVersionNo", version);
        // Activity contexts start for a result with request code 20005; other contexts start
        // without a result.
        if (context instanceof Activity) {
            ActivityNavigator.startActivityForResultWithAnim((Activity) context, intent, 20005, transitionType);
        } else {
            ActivityNavigator.startActivityWithAnim(context, intent, transitionType);
        }
    }

    /**
     * 打开外部url
     *
     * @param context
     */
    public static void openUrl(Context context, String url, String params) {
        // Passes URL instead of exr_file_name, reports no event and always uses SILDE_RIGHT.
        Intent intent = new Intent(context, ACT_WebApp.class);

        intent.putExtra("URL", url);
        intent.putExtra("Params", params);
        if (context instanceof Activity) {
            ActivityNavigator.startActivityForResultWithAnim((Activity) context, intent, 20005, TransitionType.SILDE_RIGHT);
        } else {
            ActivityNavigator.startActivityWithAnim(context, intent, TransitionType.SILDE_RIGHT);
        }
    }

    //异步删除zip文件及其解压文件夹
    public static void deleteZipAndFolder(String filePath) {
        // Runs on the default AsyncTask executor, not the download executor used for unzipping.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String fileName = null;
                try {
                    String filePath = params[0];
                    // Example: "/d/apps/x.zip" gives fileName "/x", with the separator included,
                    // and unZipDir "/d/apps/x". A path without ".zip" makes substring throw, and
                    // that exception is caught below.
                    int lastIndexOfPeriod = filePath.lastIndexOf(".zip");
                    int lastIndexOfSeparator = filePath.lastIndexOf("/");
                    fileName = filePath.substring(lastIndexOfSeparator, lastIndexOfPeriod);// 保存解压文件的文件夹的名称
                    if (TextUtils.isEmpty(fileName)) {
                        return null;
                    }
                    if (!FileUtil2.exists(filePath))
                        return null;
                    String unZipDir = filePath.substring(0, lastIndexOfSeparator) + fileName;
                    //先删除压缩包，在删除解压文件夹
                    FileUtil2.deleteFile(filePath);
                    FileUtil2.deleteDirectory(unZipDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            protected void onPostExecute(String path) {
            }
        }.execute(filePath);
    }

    /**
     * Shows loading, turns off the local cache, tags the helper with the context's class name and
     * sets module type 2, then calls open(url) and openApp() on the same helper.
     */
    public static void openLightAppWithCallback(Context context,
                                                String url,
                                                String startPath,
                                                String startParams,
                                                OpenLightAppHelper.Listener listener) {
        OpenLightAppHelper openLightAppHelper = new OpenLightAppHelper(context)
                .setShowLoading(true)
                .setUseLocalCache(false)
                .setTag(context.getClass().getSimpleName() + "loadLightApp")
                .setStartPath(startPath)
                .setStartParams(startParams)
                .setModuleType(2)
                .setListener(listener);
        openLightAppHelper.open(url);
        openLightAppHelper.openApp();
    }

    /**
     * onSuccess receives the resolved path with any query it had.
     */
    public interface LightAppOpenCallback {
        void onSuccess(String path);

        /**
         * @param status 1路径有问题,2解压失败
         */
        void onFailed(int status);
    }
}
