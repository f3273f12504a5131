/*
 * Wraps one light app's module record and keeps two sets of package fields in it: the version in
 * use (version, downloadUrl, startPath, updateType) and the version on offer (the "new" fields).
 * syncWithLocal fills the in-use fields from the stored database row, or from the offered fields
 * when no row exists. refreshDownloadState then reads them for type 2 (downloadable package) apps.
 * It finds or creates the task for the offered package, switches to that version and saves once
 * its file is on disk, or mirrors the in-use fields into the offered ones when nothing is on
 * offer. isReady, needsUpdate, hasDownloadTask and isDownloading read the resulting state, and
 * subclasses supply launch.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.xutils.common.task.Priority;
import org.xutils.ex.DbException;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.jiaobiao.BadgeProvider;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;

public abstract class LightAppItem extends BadgeProvider {
    /**
     * Never null after construction, because setItemBean ignores a null argument.
     */
    protected MoudleItemDbBean itemBean = new MoudleItemDbBean();
    /**
     * 表示此应用是否显示为“显示更多”格（折叠分类的最后一格）
     */
    protected boolean showMoreCell = false;

    /**
     * Task for the offered version's package; refreshDownloadState may replace it with the pending
     * task when no offered version is set.
     */
    private DownloadTask2 downloadTask;

    /**
     * 缓存当前版本对应的下载任务
     */
    private DownloadTask2 pendingDownloadTask;

    /**
     * 插件是否已经安装到本地
     */
    protected boolean nativeInstalled = false;

    /**
     * The default tag is replaced by the item id as soon as syncWithLocal runs with a non-empty
     * id.
     */
    public LightAppItem() {
        super("unrefreshjiaobiaotag");
    }

    public LightAppItem(String tag) {
        super(tag);
    }

    public MoudleItemDbBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(MoudleItemDbBean itemBean) {
        if (itemBean != null) {
            this.itemBean = itemBean;
        }
    }

    /**
     * The offered version's start path wins whenever it is non-empty; otherwise the in-use path is
     * returned, which may itself be null.
     */
    public String getLaunchPath() {
        String path = "";
        if (TextUtils.isEmpty(itemBean.getNewStartPath())) {
            path = itemBean.getStartPath();
        } else {
            path = itemBean.getNewStartPath();
        }
        return path;
    }

    /**
     * System apps become type 10 and other available apps become type 3; when neither check holds
     * the module type is left unchanged.
     */
    public void updateItemType() {
        if (LightAppHelper.isSystemApp(itemBean.getId())) {
            itemBean.setMoudletype(10);
        } else if (LightAppHelper.isAppAvailable(itemBean.getId())) {
            itemBean.setMoudletype(3);
        }
    }

    /**
     * Only deletetype 0 counts as deletable, so the built-in meeting tile, which sets 1, cannot be
     * removed.
     */
    public boolean isDeletable() {
        return itemBean.getDeletetype() == 0;
    }

    public abstract boolean launch(Context context);

    public boolean canShow() {
        return true;
    }

    public void setShowMoreCell(boolean showMoreCell) {
        this.showMoreCell = showMoreCell;
    }

    public boolean isShowMoreCell() {
        return showMoreCell;
    }

    /**
     * 把本地数据库里的应用状态同步到当前给应用
     */
    public void syncWithLocal() {
        // An empty id leaves both the tag and every field untouched.
        String tempId = itemBean.getId();
        if (!TextUtils.isEmpty(tempId)) {
            this.tag = tempId;
            LightAppItem localItem = MoudleItemDao.loadById(tempId);
            if (localItem != null) {
                //说明本地有这个轻应用，且默认是安装
                nativeInstalled = true;
                // A stored row means installed, so its in-use fields override whatever the server
                // record carried.
                itemBean.setAddtype(localItem.getItemBean().getAddtype());
                itemBean.setVersion(localItem.getItemBean().getVersion());
                itemBean.setDownloadUrl(localItem.getItemBean().getDownloadUrl());
                itemBean.setStartPath(localItem.getItemBean().getStartPath());
                itemBean.setUpdateType(localItem.getItemBean().getUpdateType());

            } else {
                //说明本地没有存储这个轻应用，默认是需要下载或还没下载完
                nativeInstalled = false;
                // With no stored row, addtype becomes 1 and the offered version is treated as the
                // one to use.
                itemBean.setAddtype(1);
                itemBean.setVersion(itemBean.getNewVersion());
                itemBean.setDownloadUrl(itemBean.getNewDownloadUrl());
                itemBean.setStartPath(itemBean.getNewStartPath());
                itemBean.setUpdateType(itemBean.getNewUpdateType());

            }
        }
    }

    /**
     * 刷新下载状态，此时认为本地已经有用过此轻应用的痕迹，根据这
     * 些痕迹自动调节为正确的
     * 1.addtype
     * 2.当前有用版本(包括用户手动下载的和本地直接升级的)
     * 3.更新版本(包括用户手动下载的和本地直接升级的)
     */
    public void refreshDownloadState() {
        //原生轻应用不需要刷新
        if (itemBean.getType() == 3) {
            // Type 3 tiles are built in and have no package to track.
            return;
        }
        if (itemBean.getType() == 2) {
            //查看是否存在需要下载的版本
            if (!TextUtils.isEmpty(itemBean.getNewVersion()) && !TextUtils.isEmpty(itemBean.getNewDownloadUrl())
                    && !TextUtils.isEmpty(itemBean.getId())) {
                // The task is looked up by id plus the offered version plus the URL's extension,
                // e.g. id "crm", new version "2.0" and an extension of "zip" give "crm2.0.zip".
                downloadTask = DownloadManagerHolder.getInstance().findDownloadTask(itemBean.getId(), buildNewFileName());
                if (downloadTask == null) {
                    // The new task is only configured here, not started; with autoRename off, the
                    // saved file keeps the name used for the lookup.
                    downloadTask = new DownloadTask2();
                    downloadTask.setUrl(itemBean.getNewDownloadUrl());
                    downloadTask.setAutoRename(false);
                    downloadTask.setAutoResume(true);
                    downloadTask.setLabel(itemBean.getId());
                }
            }

            //判断是否有需要切换的版本
            if (!TextUtils.isEmpty(itemBean.getVersion()) && !itemBean.getVersion().equals(itemBean.getNewVersion())) {
                // Same name buildFileName produces: the file of the version currently in use.
                String pendingFileName = itemBean.getId() + itemBean.getVersion() + "." + FileUtil2.getFileExtension(itemBean.getDownloadUrl());
                // If the offered package is already downloaded, the old version's task and file
                // are removed, the offered fields become current and the row is saved. The return
                // skips the fallback below.
                if (downloadTask != null && downloadTask.getState() == DownloadState.FINISHED) {
                    //已经有下载好的版本
                    File file = new File(downloadTask.getFileSavePath());
                    if (file != null && file.exists()) {
                        //移除过去的下载任务
                        DownloadManagerHolder.getInstance().deleteTaskAndFile(itemBean.getId(), pendingFileName);
                        applyPendingUpdate();
                        MoudleItemDao.save(this);
                        return;
                    }
                }
                // Otherwise the in-use version's task is kept so needsUpdate and the fallback
                // below can use it.
                pendingDownloadTask = DownloadManagerHolder.getInstance().findDownloadTask(itemBean.getId(), pendingFileName);
            }
            //原始有用版本
            if (downloadTask == null) {
                // Nothing is on offer, so the offered fields mirror the in-use ones. downloadTask
                // becomes the in-use task, which may still be null.
                itemBean.setNewVersion(itemBean.getVersion());
                itemBean.setNewDownloadUrl(itemBean.getDownloadUrl());
                itemBean.setNewStartPath(itemBean.getStartPath());
                itemBean.setNewUpdateType(itemBean.getUpdateType());
                downloadTask = pendingDownloadTask;
            }
        } else {
            //同步本地安装状态，并补全缺失的新版本信息
            nativeInstalled = MoudleItemDao.loadById(itemBean.getId()) != null;
            if (TextUtils.isEmpty(itemBean.getNewVersion())) {
                itemBean.setNewVersion(itemBean.getVersion());
                itemBean.setNewDownloadUrl(itemBean.getDownloadUrl());
                itemBean.setNewStartPath(itemBean.getStartPath());
                itemBean.setNewUpdateType(itemBean.getUpdateType());
            }
        }
    }

    /**
     * Name of the offered version's package file, used as the key for task lookups.
     */
    public String buildNewFileName() {
        return itemBean.getId() + itemBean.getNewVersion() + "." + FileUtil2.getFileExtension(itemBean.getNewDownloadUrl());
    }

    /**
     * Returns "" if building the name throws, e.g. when getFileExtension fails on the URL.
     */
    public String buildFileName() {
        String fileName = "";
        try {
            fileName = itemBean.getId() + itemBean.getVersion() + "." + FileUtil2.getFileExtension(itemBean.getDownloadUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Only type 2 items download; for other types the call does nothing.
     */
    public void startDownload() throws DbException {
        if (getItemBean().getType() == 2) {
            LightAppDownloader.getInstance().download(this);
        }
    }

    public void startDownload(Priority priority) throws DbException {
        if (getItemBean().getType() == 2) {
            LightAppDownloader.getInstance().downloadWithPriority(this, priority);
        }
    }

    /**
     * Pausing cancels the task through the downloader; other types are ignored.
     */
    public void pauseDownload() {
        if (itemBean.getType() == 2) {
            LightAppDownloader.getInstance().cancelDownload(this);
        }
    }

    public void setDownloadTask(DownloadTask2 task) {
        downloadTask = task;
    }

    public DownloadTask2 getDownloadTask() {
        return downloadTask;
    }

    /**
     * Package apps are ready only when their task is finished and its saved file still exists.
     * Native apps depend on nativeInstalled, and any other type is always ready.
     */
    public boolean isReady() {
        if (itemBean.getType() == 2) {
            if (downloadTask != null && downloadTask.getState() == DownloadState.FINISHED) {
                File file = new File(downloadTask.getFileSavePath());
                if (file != null && file.exists()) {
                    return true;
                }
            }
        } else {
            if (itemBean.isNativeApp()) {
                return nativeInstalled;
            } else {
                return true;
            }
        }
        return false;

    }

    /**
     * 是否存在下载体任务，这些下载任务可能是正在下载的
     * 或未下载完的（等待、暂停、失败）；下载完成的任务不算，那时应用已可打开（isReady）
     */
    public boolean hasDownloadTask() {
        if (itemBean.getType() == 2) {
            // Looks the task up by the new version's file name, so a task for the old version does
            // not count; nor does a finished one.
            DownloadTask2 task = DownloadManagerHolder.getInstance().findDownloadTask(itemBean.getId(), buildNewFileName());
            return task != null && task.getState() != DownloadState.FINISHED;

        }
        return false;
    }

    /**
     * 监听下载此轻应用的下载状态
     */
    public void addListener(DownloadListener2 listener) {
        // Registers the listener with the shared downloader, keyed by this item.
        LightAppDownloader.getInstance().addCallback(this, listener);
    }

    /**
     * Set by refreshDownloadState and applyPendingUpdate; null until one of them runs.
     */
    public DownloadTask2 getPendingDownloadTask() {
        return pendingDownloadTask;
    }

    /**
     * 是否需要更新
     */
    public boolean needsUpdate() {
        //判断是否有强制更新版本
        if (!TextUtils.isEmpty(itemBean.getNewUpdateType()) && itemBean.getNewUpdateType().equals("3")) {
            return true;
        }

        //判断是否有需要切换的版本
        if (!TextUtils.isEmpty(itemBean.getVersion()) && !itemBean.getVersion().equals(itemBean.getNewVersion())) {
            if (pendingDownloadTask != null && pendingDownloadTask.getState() == DownloadState.FINISHED) {
                //已经有下载好的版本
                File file = new File(pendingDownloadTask.getFileSavePath());
                if (file != null && file.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Promotes the offered fields to current, so afterwards version equals the new version and the
     * pending task is the offered version's task.
     */
    public void applyPendingUpdate() {
        itemBean.setVersion(itemBean.getNewVersion());
        itemBean.setDownloadUrl(itemBean.getNewDownloadUrl());
        itemBean.setStartPath(itemBean.getNewStartPath());
        itemBean.setUpdateType(itemBean.getNewUpdateType());
        pendingDownloadTask = downloadTask;
    }

    public void setNativeInstalled(boolean _installed) {
        nativeInstalled = _installed;
    }

    /**
     * Opens the app when it runs without an unpacked package: a built-in tile (type 3) or a native (third-party) app,
     * installed on the device or not (launch() opens its download page then). True when it was opened; the callers
     * then skip the package.
     */
    public boolean launchWithoutPackage(Context context) {
        if (itemBean.getType() == 3 || itemBean.isNativeApp()) {
            return launch(context);
        }
        return false;
    }

    /** The package of the new version is being downloaded now. */
    public boolean isDownloading() {
        return itemBean.getType() == 2
                && DownloadManagerHolder.getInstance().isDownloadingInDir(itemBean.getId(), buildNewFileName());
    }

    /** The "more" tile that opens the app market. */
    public boolean isMoreItem() {
        // Overridden by the tile that opens the market; every other item answers false.
        return false;
    }
}
