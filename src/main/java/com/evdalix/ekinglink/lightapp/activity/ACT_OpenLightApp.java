/*
 * Opens a light app by id, downloading and unpacking it when needed, and falls back to the parent
 * web page when no app id is passed. loadStartPage reads the intent extras and requests the app
 * details. On success, openApp either launches a ready app, attaches downloadListener to a running
 * download, or starts one through prepareApp. Once the zip exists, openAppFile resolves the start
 * file inside the unpacked folder, unzipping in the background when needed. It then sets the
 * inherited url and calls the parent loadStartPage. The fields app, startPath and url are shared
 * across these steps, and downloadListener is registered under this class's simple name so it can
 * be removed by tag.
 */
package com.evdalix.ekinglink.lightapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.lightapp.parser.AppDetailParser;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.util.ArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 用来打开轻应用的中转页
 */
public class ACT_OpenLightApp extends ACT_WebApp {

    protected String appId = "";
    /**
     * Defaults to 2 and is copied onto the item bean after details load; cleanupApp cancels the
     * subscription only when this is not 2.
     */
    protected int moduleType = 2;
    protected String startPath = "";
    /**
     * Starts as true, but when the extra is present and not a boolean, getBooleanExtra yields
     * false.
     */
    protected boolean hasAuthority = true;
    protected String errorTitle = "";
    /**
     * Stays null until a detail response succeeds; showErrorView reads its name for the title.
     */
    protected ExtendedMoudleBean app = null;

    private View errorLayout;
    private View titleLeftView;
    private TextView titleView;
    private TextView noDataTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadStartPage() {
        // Views are looked up here rather than in onCreate, so showErrorView must not run before
        // this method.
        errorLayout = findViewById(R.id.layout_error_msg);
        titleLeftView = findViewById(R.id.image_lightapp_title_left);
        titleView = (TextView) findViewById(R.id.textview_lightapp_title);
        noDataTipView = (TextView) findViewById(R.id.text_nodata_tip);

        errorLayout.setVisibility(View.GONE);

        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each field keeps its default unless its extra is present.
        if (getIntent().hasExtra("EXR_APP_ID_KEY")) {
            appId = getIntent().getStringExtra("EXR_APP_ID_KEY");
        }

        if (getIntent().hasExtra("EXR_MOUDLE_TYPE_KEY")) {
            moduleType = getIntent().getIntExtra("EXR_MOUDLE_TYPE_KEY", 2);
        }

        if (getIntent().hasExtra("EXR_AUTHORITY_KEY")) {
            hasAuthority = getIntent().getBooleanExtra("EXR_AUTHORITY_KEY", false);
        }
        if (getIntent().hasExtra("EXR_STARTPATH_KEY")) {
            startPath = getIntent().getStringExtra("EXR_STARTPATH_KEY");
        }

        if (getIntent().hasExtra("EXR_ERRORTITLE_KEY")) {
            errorTitle = getIntent().getStringExtra("EXR_ERRORTITLE_KEY");
        }


        // Without an app id the parent loads its own start page; without a network the error view
        // is shown and no request is made.
        if (TextUtils.isEmpty(appId)) {
            super.loadStartPage();
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showLoading();
                loadApp(appId);
            } else {
                showErrorView(getString(R.string.common_network_fail));
            }
        }
    }

    /**
     * 获取APP详情
     *
     * @param appId APP id
     */
    private void loadApp(String appId) {
        // By default the details are fetched by id. When the caller has authority but the app is
        // not locally available, the request by id and account is used instead. A null request
        // does nothing and leaves the screen as it is.
        SoapRequest request = AppApi.getDetailByAppId(this, appId);
        if (hasAuthority && !LightAppHelper.isAppAvailable(appId))
            request = AppApi.getAppByIdAndAccount(this, appId);
        if (request != null) {
            new SoapRequestTask(this, new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest request) {
                    // Only AppDetailParser results are handled; any other result type is ignored.
                    if (request instanceof AppDetailParser) {
                        app = ((AppDetailParser) request).appInfo;
                        if (app != null) {
                            // An empty authority or "1" counts as allowed; any other value, for
                            // example "0", shows the no-authority message.
                            if (TextUtils.isEmpty(app.getAuthority()) || app.getAuthority().equals("1")) {
                                // These steps run before openApp because it branches on isReady
                                // and isDownloading.
                                app.getItemBean().setMoudletype(moduleType);
                                app.syncWithLocal();
                                app.refreshDownloadState();
                                openApp();
                            } else {
                                showErrorView(getString(R.string.lightapp_noauthority));
                            }
                        } else {
                            showErrorView(getString(R.string.lightapp_noapp));
                        }
                    }
                }

                @Override
                public void onFailure() {
                    showErrorView(getString(R.string.lightapp_getappinfo_fail));
                }

                @Override
                public void onError() {
                    showErrorView(getString(R.string.lightapp_getappinfo_fail));
                }
            }).start(new AppDetailParser(request, this));
        }
    }

    /**
     * 开始加载当前的轻应用
     */
    private void openApp() {
        if (app != null) {
            // A start path from the intent wins over the app's own launch path.
            if (TextUtils.isEmpty(startPath)) {
                startPath = app.getLaunchPath();
            }

            // If a ready app's launch returns false, the downloaded zip is opened locally instead.
            if (app.isReady()) {
                if (!app.launch(this)) {
                    openAppFile();
                }
            } else if (app.isDownloading()) { // 正在下载中
                // Listeners left under this tag are removed before the current one is added, so
                // only one listener from this class stays attached.
                downloadListener.setTag(this.getClass().getSimpleName());
                LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());

                app.addListener(downloadListener);
            } else {
                // Both branches call prepareApp, so a pending new version does not change the path
                // taken here.
                if (app.getItemBean().isHasNewVersion()) {
                    prepareApp(app);
                } else {
                    prepareApp(app);
                }
            }
        }
    }

    private void openAppFile() {

        EventReporter.reportEvent(app.getItemBean().getId(), app.getItemBean().getNewVersion());

        String zipPath = app.getDownloadTask().getFileSavePath();
        String filename = FileUtil2.getFileNameWithoutExtension(zipPath);
        // An empty file name or a missing zip ends in the open-failure error view.
        if (TextUtils.isEmpty(filename)) {
            showErrorView(getString(R.string.lightapp_open_fail));
            return;
        }

        if (!FileUtil2.exists(zipPath)) {
            showErrorView(getString(R.string.lightapp_open_fail));
            return;
        }

        // The zip is unpacked into a sibling folder named after it. For example, /d/apps/foo.zip
        // gives /d/apps/foo, and a start path of index.html gives /d/apps/foo/index.html.
        String unzipDir = zipPath.substring(0, zipPath.lastIndexOf("/")) + File.separator + filename;
        String launchPath = unzipDir + File.separator + startPath;
        String realPath = LightAppLauncher.stripQuery(launchPath);
        // Existence and containment are checked on the stripQuery form, while url keeps
        // launchPath. A start path such as ../other/x.html resolves outside the folder and is
        // rejected.
        if (!isInsideDirectory(unzipDir, realPath)) {
            showErrorView(getString(R.string.lightapp_open_fail));
            return;
        }
        File startFile = new File(realPath);
        // A start file that already exists is loaded directly. Otherwise the task unpacks the zip
        // on the download manager's executor.
        if (startFile.exists()) {
            url = "file://" + launchPath;
            initLightAppInfo();
        } else {
            new UnzipAppTask(this).executeOnExecutor(DownloadManagerHolder.getInstance().getExecutor(), app.getDownloadTask().getFileSavePath(), unzipDir, launchPath);
        }
    }

    /**
     * Canonical paths resolve .. segments and links before comparing. The appended separator keeps
     * /d/apps/foo2 from matching /d/apps/foo, the folder itself counts as inside, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A static class holding a WeakReference, so the background task keeps no strong reference to
     * the activity.
     */
    static class UnzipAppTask extends AsyncTask<String, Void, String> {
        private final WeakReference<ACT_OpenLightApp> activityRef;

        UnzipAppTask(ACT_OpenLightApp activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            return extractApp(params);
        }

        /**
         * Params are zip path, unzip folder and launch path in that order. Returns the launch path
         * on success and an empty string on failure.
         */
        protected String extractApp(String... params) {
            String zipPath = params[0];
            String unzipDir = params[1];
            String launchPath = params[2];
            // Rechecked here because the start file may have been created after openAppFile
            // checked for it.
            if (!FileUtil2.exists(LightAppLauncher.stripQuery(launchPath))) {
                try {
                    FileUtil2.ensureDirectory(unzipDir);
                    ArchiveUtils.unzip(zipPath, unzipDir);
                } catch (Exception e) {
                    // Deletes the zip and its folder, so the app is downloaded again, and
                    // reports failure.
                    LightAppLauncher.deleteZipAndFolder(zipPath);
                    return "";
                }

                // The unzip can succeed yet lack the start file; that also counts as failure.
                if (!FileUtil2.exists(LightAppLauncher.stripQuery(launchPath))) {
                    return "";
                }
            }
            return launchPath;
        }

        @Override
        protected void onPostExecute(String launchPath) {
            onAppExtracted(launchPath);
        }

        protected void onAppExtracted(String launchPath) {
            // If the activity has been collected, the result is dropped silently.
            if (activityRef.get() != null) {
                if (TextUtils.isEmpty(launchPath)) {
                    activityRef.get().showErrorView(activityRef.get().getString(R.string.lightapp_open_fail));
                    return;
                }
                // url must be set before initLightAppInfo, which loads it through the parent.
                activityRef.get().url = "file://" + launchPath;
                activityRef.get().initLightAppInfo();
            }
        }
    }

    /**
     * Calls the parent loadStartPage directly, skipping this class's extra parsing and app
     * request.
     */
    public void initLightAppInfo() {
        super.loadStartPage();
    }

    /**
     * Attaches the listener, then tries to launch. If launch fails a download starts; otherwise
     * any pending update is applied. The item is then saved and subscribed if not yet available. A
     * DbException shows the download-failure error.
     */
    private void prepareApp(ExtendedMoudleBean appItem) {
        try {
            downloadListener.setTag(this.getClass().getSimpleName());
            LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());

            appItem.addListener(downloadListener);
            if (!appItem.launch(this)) {
                appItem.startDownload();
            } else {
                appItem.applyPendingUpdate();
            }
            LightAppHelper.saveAppItem(appItem);
            // 如果没有订阅这个轻应用, 那么将会进行订阅
            if (!LightAppHelper.isAppAvailable(app.getItemBean().getId())) {
                LightAppHelper.subscribeApp(this, appItem);
            }
        } catch (DbException e) {
            e.printStackTrace();
            showErrorView(getString(R.string.lightapp_download_fail));
        }

    }

    /**
     * 暂停下载；不是以类型2打开的应用会取消订阅
     */
    private void cleanupApp(ExtendedMoudleBean appItem) {
        // Subscriptions are kept for apps opened with module type 2.
        appItem.pauseDownload();
        if (moduleType != 2) {
            LightAppHelper.cancelAppSubscription(this, appId);
        }
    }

    @Override
    public void onDestroy() {
        // Tagged listeners are detached before an app still downloading is paused and possibly
        // unsubscribed.
        LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());
        if (app != null && app.isDownloading()) {
            cleanupApp(app);
        }
        super.onDestroy();
    }

    /**
     * The title comes from the app's name, then errorTitle. If both are empty the title view keeps
     * its current text.
     */
    public void showErrorView(String errorMsg) {

        hideLoading();

        errorLayout.setVisibility(View.VISIBLE);

        String title = "";
        if (app != null) {
            title = app.getItemBean().getName();
        }

        if (TextUtils.isEmpty(title)) {
            title = errorTitle;
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        noDataTipView.setText(errorMsg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_openlightapp;
    }

    /**
     * showLoading and hideLoading are empty hooks here for subclasses to fill in.
     */
    public void showLoading() {
    }

    public void hideLoading() {
    }

    /**
     * 处理应用下载事件
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        // Every callback stores the latest task on app before refreshDownloadState, because
        // openAppFile later reads the save path from that task.
        @Override
        public void onWaiting(DownloadTask2 task) {
            if (app != null) {
                app.setDownloadTask(task);
                refreshDownloadState();
            }
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            if (app != null) {
                app.setDownloadTask(task);
                refreshDownloadState();
            }
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            if (app != null) {
                app.setDownloadTask(task);
                refreshDownloadState();
            }
        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            if (app != null) {
                app.setDownloadTask(task);
                // A pending new version is applied only when the app reports ready. openAppFile
                // then unpacks or loads the finished zip.
                if (app.isReady()) {
                    if (app.getItemBean().isHasNewVersion()) {
                        app.applyPendingUpdate();
                    }
                }
                refreshDownloadState();
                openAppFile();
            }
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            if (app != null) {
                app.setDownloadTask(task);
                refreshDownloadState();
            }

            // The error view is shown even when app is null.
            showErrorView(getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            if (app != null) {
                app.setDownloadTask(task);
                refreshDownloadState();
            }

            showErrorView(getString(R.string.lightapp_download_cancal));
        }
    };

    /**
     * Empty hook called after each download event.
     */
    public void refreshDownloadState() {

    }
}
