/*
 * Opens a light app by id and decides whether to launch it, prompt for an update, resume a
 * download or start a fresh one. open() resolves the item from the local DAO or, failing that,
 * from a SOAP detail request. It then attaches the shared download listener and marks the
 * TaskTimer done. openApp() waits while that timer is pending, then walks the decision tree and
 * reports through the Listener hooks. Download callbacks refresh progress and can auto-launch on
 * success. Errors recorded by showError() only surface at the next openApp(), so callers are
 * expected to call open() before openApp().
 */
package com.evdalix.ekinglink.lightapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.lightapp.dialog.LightAppDialog;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.NativeLightApp;
import com.evdalix.ekinglink.lightapp.parser.AppDetailParser;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.dao.TaskTimer;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 轻应用打开工具
 */
public class OpenLightAppHelper {
    /**
     * Label under which mDownloadListener is registered with LightAppDownloader, and by which
     * cancel() and launch() remove it. setTag() ignores empty values, so the simple class name
     * stays the default.
     */
    private String tag = this.getClass().getSimpleName();
    private Context context;
    /**
     * Bound to the main looper, so retryOpenApp always runs on the main thread whatever thread
     * called openApp().
     */
    private Handler handler;
    /**
     * Taken from TaskTimer.getInstance(). open() marks it pending, launch() and showError() mark
     * it done, and openApp() polls it.
     */
    private TaskTimer taskTimer;
    /**
     * 设置是否需要下载完成之后就立即启动
     */
    private boolean autoInstall = true;
    /**
     * Set true when openApp() or prepareApp() starts, and cleared when a launch, failure, update
     * dialog or interception ends the flow. A finished download auto-launches only while this is
     * still true.
     */
    private boolean downloading = false;

    /**
     * 本地无可用版本时是否改用另一个接口获取应用信息
     */
    private boolean useLocalCache = true;
    /**
     * Empty means no error. open() resets it and showError() sets it; openApp() checks it before
     * anything else.
     */
    private String errorMessage = "";

    /**
     * 是否显示加载框、提示和弹窗
     */
    private boolean showLoading = false;
    /**
     * 是否显示下载进度弹窗
     */
    private boolean showProgress = true;

    /**
     * Holds only dialogs built by showUpdateDialog(). Their button handlers clear it, and
     * installAndLaunch() dismisses it. The dialogs from checkUpdate() are not stored here.
     */
    private MaterialDialog updateDialog = null;
    /**
     * Current item, set by open() or by a successful fetch. refreshState() and updateApp() use it
     * without a null check, so they expect it to be resolved already.
     */
    private LightAppItem lightApp;
    private Listener listener;
    /**
     * While true, refreshState() defers refreshes for an item that has a download task.
     */
    private boolean paused = false;
    /**
     * Records that a refresh was skipped while paused, so resume() replays exactly one.
     */
    private boolean pendingRefresh = false;
    /**
     * Empty means the item's own launch path is used; see getStartPath().
     */
    private String startPath = "";
    private String startParams = "";
    private TransitionType slideDirection = TransitionType.SILDE_RIGHT;
    /**
     * Posted by openApp() to itself, so it re-enters until taskTimer is no longer pending.
     */
    private Runnable retryOpenApp = new Runnable() {
        @Override
        public void run() {
            openApp();
        }
    };

    /**
     * Written into the fetched item's bean. onDialogDismiss() compares it with the default 2 to
     * decide whether to cancel the subscription.
     */
    private int moduleType = 2;
    /**
     * Created lazily on the first showDownloadDialog() call and reused afterwards, so it stays
     * bound to the first item it was given.
     */
    private LightAppDialog progressDialog;

    public OpenLightAppHelper(Context context) {
        this.context = context;
        // Main-looper handler used only for the 50 ms openApp() retry.
        handler = new Handler(Looper.getMainLooper());
        taskTimer = TaskTimer.getInstance();
    }

    /**
     * 设置打开轻应用的监听器
     *
     * @param listener
     * @return
     */
    public OpenLightAppHelper setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置应用显示的类型，默认为 2
     */
    public OpenLightAppHelper setModuleType(int type) {
        moduleType = type;
        return this;
    }

    /**
     * 设置是否显示加载框、提示和弹窗
     */
    public OpenLightAppHelper setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * 设置标记
     *
     * @param tag
     * @return
     */
    public OpenLightAppHelper setTag(String tag) {
        // Empty or null tags are ignored, so listener removal by tag always has a usable key.
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        return this;
    }

    /**
     * 设置是否在下载完成后立即启动
     *
     * @param auto
     * @return
     */
    public OpenLightAppHelper setAutoInstall(boolean auto) {
        autoInstall = auto;
        return this;
    }

    /**
     * 设置本地无可用版本时是否改用另一个接口获取应用信息
     *
     * @param use
     * @return
     */
    public OpenLightAppHelper setUseLocalCache(boolean use) {
        useLocalCache = use;
        return this;
    }

    /**
     * 设置应用包内的启动页路径
     *
     * @param path
     * @return
     */
    public OpenLightAppHelper setStartPath(String path) {
        startPath = path;
        return this;
    }

    /**
     * 设置启动参数
     *
     * @param params
     * @return
     */
    public OpenLightAppHelper setStartParams(String params) {
        startParams = params;
        return this;
    }

    /**
     * 设置轻应用启动过渡动画的方向
     *
     * @param type
     * @return
     */
    public OpenLightAppHelper setSlideDirection(TransitionType type) {
        this.slideDirection = type;
        return this;
    }

    /**
     * 打开指定应用
     *
     * @param id 应用的唯一标识
     */
    public void open(String id) {
        // Clears any earlier error so openApp() does not report a failure from a previous open.
        errorMessage = "";
        if (TextUtils.isEmpty(id) || context == null) {
            showError(context.getString(R.string.lightapp_params_error));
            return;
        }

        // Asking again for the id already held returns at once and leaves the timer and listener
        // state as they are. For example, open("a") followed by open("a") does nothing the second
        // time.
        if (lightApp != null && lightApp.getItemBean().getId().equals(id)) {
            return;
        }

        // When findById yields an item, it becomes lightApp and the method returns here. No
        // listener is attached and the timer is not marked.
        lightApp = MoudleItemDao.findById(id);
        if (lightApp != null) {
            return;
        }

        // This waits up to 3500 ms for an earlier open to be done, then marks the task pending
        // before either lookup path. launch() and showError() are the only places in this class
        // that mark it done again.
        taskTimer.awaitDone(3500);
        taskTimer.markPending();

        // A cached item has its download state refreshed and is launched at once; with no cache,
        // the network path marks the timer done later from its callbacks.
        LightAppItem tempLightApp = MoudleItemDao.loadById(id);
        if (tempLightApp == null) {
            //本地没有缓存，请求接口
            fetchAppInfo(id);
        } else {
            //本地已缓存轻应用信息
            tempLightApp.refreshDownloadState();
            lightApp = tempLightApp;
            launch();
        }
    }

    /**
     * 取消打开轻应用
     */
    public void cancel() {
        // Only detaches this helper's listener; the download itself keeps running.
        LightAppDownloader.getInstance().removeListenersByTag(tag);
    }

    private void launch() {
        // The tag is set first so the removal below and later cancel() calls target this listener.
        mDownloadListener.setTag(tag);
        // Removing by tag before adding keeps repeated launches from stacking duplicate listeners.
        LightAppDownloader.getInstance().removeListenersByTag(tag);
        lightApp.addListener(mDownloadListener);
        // Releases openApp(), which has been polling while the timer was pending.
        taskTimer.markDone();
    }

    /**
     * 从服务器获取应用信息
     *
     * @param id 应用ID，其唯一标识
     */
    private void fetchAppInfo(String id) {
        SoapRequest soapRequest = AppApi.getDetailByAppId(context, id);
        // The alternative endpoint is used only when useLocalCache is on and no usable package
        // exists locally for this id.
        if (useLocalCache && !LightAppHelper.isAppAvailable(id)) {
            // 没有版本包的时候才换接口访问
            soapRequest = AppApi.getAppByIdAndAccount(context, id);
        }
        if (soapRequest == null) {
            return;
        }
        // Each of the three callbacks below dismisses the loading dialog, so it never outlives the
        // request.
        if (showLoading) {
            LoadingDialog.showDialog(context, context.getString(R.string.lightapp_getappinfo));
        }
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest request) {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                // Results of any other type are ignored, and then nothing marks the timer done
                // from this callback.
                if (request instanceof AppDetailParser) {
                    AppDetailParser parser = (AppDetailParser) request;
                    ExtendedMoudleBean appInfo = parser.appInfo;
                    if (appInfo != null) {
                        // An empty authority or "1" is accepted, and any other value is rejected;
                        // for example "0" leads to the no-authority error.
                        if (!TextUtils.isEmpty(appInfo.getAuthority()) && !appInfo.getAuthority().equals("1")) {
                            showError(context.getString(R.string.lightapp_noauthority));
                        } else {
                            // The display type is stamped before syncWithLocal() and the
                            // download-state refresh, so the stored item carries it.
                            appInfo.getItemBean().setMoudletype(moduleType);
                            appInfo.syncWithLocal();
                            // 更新下载状态
                            appInfo.refreshDownloadState();

                            lightApp = appInfo;
                            launch();
                        }
                    } else {
                        showError(context.getString(R.string.lightapp_noapp));
                    }
                }
            }

            @Override
            public void onFailure() {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                showError(context.getString(R.string.lightapp_getappinfo_fail));
            }

            @Override
            public void onError() {
                if (showLoading) {
                    LoadingDialog.dismiss();
                }
                showError(context.getString(R.string.lightapp_getappinfo_fail));
            }
        }).start(new AppDetailParser(soapRequest, context));
    }

    /**
     * 打开指定应用流程开始，轻应用检查任务
     */
    public void openApp() {
        // Checks run in order: recorded error, missing item, then native against non-native. For
        // native items the order is ready, existing download task, new version, and otherwise a
        // fresh download.
        downloading = true;
        // While taskTimer is pending, this re-posts itself on the main-thread handler every 50
        // ms and does nothing else. The downloading flag stays true while it waits.
        if (taskTimer.isPending()) {
            // 尚未完成上次任务
            handler.postDelayed(retryOpenApp, 50);
            return;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            // 获取应用信息异常
            notifyFailure(errorMessage);
            return;
        }
        if (lightApp != null) {
            if (lightApp instanceof NativeLightApp) {
                // 原生轻应用
                if (lightApp.isReady()) {
                    // 已存在且无待更新的资源
                    installAndLaunch(lightApp, true);
                } else if (lightApp.hasDownloadTask()) {
                    // 在下载任务中
                    if (listener != null) {
                        // A listener returning true takes over the running download, and this flow
                        // stops with downloading cleared.
                        if (listener.onDownloadIntercepted(lightApp)) {
                            downloading = false;
                            return;
                        }
                    }
                    // 暂停下载并提示升级
                    showUpdateDialog(lightApp);
                } else if (lightApp.getItemBean().isHasNewVersion()) {
                    // 新版本提示升级
                    if (checkUpdate(lightApp)) {
                        downloading = false;
                        return;
                    }
                    updateApp();
                } else {
                    // 下载应用
                    prepareApp(lightApp);
                }
            } else {
                // 非原生轻应用
                if (listener != null) {
                    // Non-native items report onStart and then success no matter what launch()
                    // returns.
                    listener.onStart();
                }
                downloading = false;
                lightApp.launch(context);
                notifySuccess();
            }
        } else {
            // Reached when no item was resolved and no error was recorded.
            notifyFailure(context.getString(R.string.lightapp_nofount));
        }
    }

    private void showUpdateDialog(final LightAppItem item) {
        downloading = false;
        // The running download is paused before asking, and only the update button resumes it
        // through updateApp().
        item.pauseDownload();
        // 提示升级
        if (item.needsUpdate()) {
            updateDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .cancelable(true)
                    .content(context.getString(R.string.lightapp_update_content_force, item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateDialog = null;
                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateDialog = null;
                            // 显示下载框
                            showDownloadDialog(item);
                            // 触发下载动作
                            updateApp();
                        }
                    })
                    .show();
        } else {
            updateDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .cancelable(true)
                    .content(context.getString(R.string.lightapp_update_content, item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateDialog = null;
                            // 取消更新时允许进入
                            installAndLaunch(item, false);
                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateDialog = null;
                            // 显示下载框
                            showDownloadDialog(item);
                            // 触发下载动作
                            updateApp();
                        }
                    })
                    .show();
        }
    }

    /**
     * 更新应用
     */
    public void updateApp() {
        // Pausing first lets prepareApp() restart the download from a known state; this requires
        // lightApp to be non-null.
        lightApp.pauseDownload();
        prepareApp(lightApp);
    }

    /**
     * 获取内部保存的启动页路径
     *
     * @return
     */
    private String getStartPath() {
        // An empty path falls back to the item's launch path. Never returns null.
        String path = startPath;
        // An empty startPath, for example "", falls back to lightApp.getLaunchPath().
        if (TextUtils.isEmpty(path) && lightApp != null) {
            path = lightApp.getLaunchPath();
        }
        return null == path ? "" : path;
    }

    /**
     * 获取内部保存的启动参数
     *
     * @return
     */
    private String getStartParams() {
        // Never returns null. Null parameters become "".
        String params = startParams;
        return null == params ? "" : params;
    }

    /**
     * 安装并打开应用
     */
    public void installAndLaunch(final LightAppItem item, boolean complete) {
        downloading = false;
        // The stored update dialog is closed before launching, so it cannot fire again over the
        // opened app.
        if (null != updateDialog) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (listener != null) {
            listener.onStart();
        }
        // A direct launch that succeeds ends the flow; the file-based launch below runs only when
        // it fails.
        if (item.launch(context)) {
            notifySuccess();
        } else {
            // 未安装
            String path = item.getDownloadTask().getFileSavePath();
            String version = item.getItemBean().getNewVersion();
            if (!complete) {
                try {
                    path = item.getPendingDownloadTask().getFileSavePath();
                    version = item.getItemBean().getVersion();
                } catch (Exception ignored) {
                }
            }
            // With an empty path nothing is opened, and after onStart the listener gets no further
            // callback.
            if (!TextUtils.isEmpty(path)) {
                LightAppLauncher.openLightAppWithTransition(context, path, getStartPath(), getStartParams(),
                        item.getItemBean().getId(), version, item.getItemBean().getName(), slideDirection,
                        new LightAppLauncher.LightAppOpenCallback() {
                            @Override
                            public void onSuccess(String path) {
                                notifySuccess();
                            }

                            @Override
                            public void onFailed(int code) {
                                // Any failure code from the launcher is reported as an unzip
                                // failure.
                                notifyFailure(context.getString(R.string.lightapp_unzip_fail));
                            }
                        });
            }
        }
    }

    /**
     * 执行资源检查和下载更新的应用实现
     *
     * @param item
     */
    public void prepareApp(LightAppItem item) {
        try {
            downloading = true;
            // A null item is ignored, and downloading is left true.
            if (item != null) {
                // If the item cannot launch, a download starts with its dialog. If it can, the
                // pending update is applied and success reported.
                if (!item.launch(context)) {
                    // 显示下载框
                    showDownloadDialog(item);
                    // 触发下载动作
                    item.startDownload();
                } else {
                    item.applyPendingUpdate();
                    notifySuccess();
                }
                // Saving and subscribing can throw DbException, which turns into a download
                // failure report.
                LightAppHelper.saveAppItem(item);

                // Subscribes only when no usable package exists locally for this id.
                if (!LightAppHelper.isAppAvailable(item.getItemBean().getId())) {
                    LightAppHelper.subscribeApp(context, item);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            notifyFailure(context.getString(R.string.lightapp_download_fail));
        }
    }

    /**
     * 下载弹窗关闭时暂停未完成的下载
     */
    public void onDialogDismiss() {
        // Runs only for an item that is not ready, so closing the dialog after a completed
        // download leaves everything alone.
        if (lightApp != null && !lightApp.isReady()) {
            // 退出时暂停下载
            lightApp.pauseDownload();
            // 非默认显示类型时取消订阅
            if (moduleType != 2) {
                LightAppHelper.cancelAppSubscription(context, lightApp.getItemBean().getId());
            }
        }
    }

    /**
     * 刷新下载显示状态
     */
    public void refreshState() {
        // Only the branch with a download task honours paused. Without a task, the progress view
        // refreshes even while paused.
        if (lightApp.hasDownloadTask()) {
            if (paused) {
                pendingRefresh = true;
                return;
            }
            pendingRefresh = false;
            // 刷新弹窗状态
            refreshDownloadProgress(lightApp);
        } else {
            pendingRefresh = false;
            refreshDownloadProgress(lightApp);
        }
    }

    public void pause() {
        // From now on refreshState() defers refreshes for an item with a download task until
        // resume().
        paused = true;
    }

    public void resume() {
        paused = false;
        // At most one deferred refresh is replayed, however many arrived while paused.
        if (pendingRefresh) {
            pendingRefresh = false;
            //恢复刷新
            refreshDownloadProgress(lightApp);
        }
    }

    /**
     * 应用启动失败
     */
    public void showError(String msg) {
        // Failures are not reported from here. The message is stored and taskTimer marked done, and
        // openApp() later turns it into notifyFailure().
        errorMessage = msg;
        // Marking done also lets a waiting openApp() proceed to report the error.
        taskTimer.markDone();
    }

    /**
     * 启动/下载失败、触发事件、弹出提示
     */
    public void notifyFailure(String msg) {
        // The toast and dialog dismissal need showLoading, but the listener is told in every case.
        downloading = false;
        if (showLoading) {
            ToastHelper.getInstance().showToast(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * 安装或启动成功，触发事件、隐藏弹窗
     */
    public void notifySuccess() {
        // The progress dialog is dismissed only when showLoading is set, while onFinished always
        // reaches the listener.
        if (showLoading && progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Every hook defaults to a no-op. Both interception hooks return false by default, so the
     * built-in dialogs run unless a subclass overrides them.
     */
    public static abstract class Listener {
        public void onError(String error) {
        }

        public void onFinished() {
        }

        public void onStart() {

        }

        public boolean onUpdateIntercepted(LightAppItem item) {
            return false;
        }

        public boolean onDownloadIntercepted(LightAppItem item) {
            return false;
        }

        public void onDownloadStart(LightAppItem item){

        }

        public void onDownloadProgress(LightAppItem item){

        }
    }

    /**
     * 显示下载进度框
     */
    public void showDownloadDialog(LightAppItem item) {
        // The progress dialog needs both showLoading and showProgress, but onDownloadStart is
        // always reported.
        if (showLoading && showProgress) {
            if (progressDialog == null) {
                progressDialog = new LightAppDialog(context, item);
                progressDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the progress dialog pauses an unfinished download through
                        // onDialogDismiss().
                        onDialogDismiss();
                    }
                });
            }
            progressDialog.show();
        }
        if (listener != null) {
            listener.onDownloadStart(item);
        }
    }

    /**
     * 刷新下载进度显示
     *
     * @param item
     */
    public void refreshDownloadProgress(LightAppItem item) {
        // Only refreshes the progress view and reports onDownloadProgress. The dialog stays open.
        if (showLoading && progressDialog != null) {
            progressDialog.refreshProgress();
        }
        if (listener != null) {
            listener.onDownloadProgress(item);
        }
    }

    /**
     * Each callback stores the task on lightApp before refreshState(), so progress and readiness
     * checks read the latest task.
     */
    private DownloadListener2 mDownloadListener = new DownloadListener2() {

        @Override
        public void onWaiting(DownloadTask2 task) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                refreshState();
            }
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                refreshState();
            }
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                refreshState();
            }
        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                // When the downloaded package is ready and a newer version was flagged, the
                // pending update is switched in before the refresh.
                if (lightApp.isReady() && lightApp.getItemBean().isHasNewVersion()) {
                    // 切换版本
                    lightApp.applyPendingUpdate();
                }
                refreshState();
                // Launches only if autoInstall is on and the user is still in an open flow, which
                // downloading tracks.
                if (autoInstall && downloading) {
                    installAndLaunch(lightApp, true);
                }
            }
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                refreshState();
            }
            // A download failure is reported even if no item is current.
            notifyFailure(context.getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            if (lightApp != null) {
                lightApp.setDownloadTask(task);
                refreshState();
            }
            notifyFailure(context.getString(R.string.lightapp_download_cancal));
        }
    };

    public boolean checkUpdate(final LightAppItem item) {
        // For native-app beans this returns false, so openApp() calls updateApp() directly with no
        // prompt.
        if (item.getItemBean().isNativeApp()) {
            return false;
        }
        // 供外部处理
        if (listener != null) {
            if (listener.onUpdateIntercepted(item)) {
                return true;
            }
        }

        if (showLoading) {
            if (item.needsUpdate()) {
                // Forced variant: cancel does nothing and only update proceeds.
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .cancelable(true)
                        .content(context.getString(R.string.lightapp_update_content_force, item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                updateApp();
                            }
                        })
                        .show();
            } else {
                // 显示弹窗提示升级
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .cancelable(true)
                        .content(context.getString(R.string.lightapp_update_content, item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 取消更新时允许进入
                                installAndLaunch(item, false);
                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                updateApp();
                            }
                        })
                        .show();
            }

        }
        // true tells the caller a dialog now owns the decision; false means no dialog was shown
        // and the caller should update immediately.
        return showLoading;
    }
}
