/*
 * Downloads light apps in the background after start-up. updateCachedApps and updateOfflineApps
 * walk stored modules of type 2 or 3 and start downloads only when the "LIGHT_APP_AUTO_UPDATE"
 * preference (default true) is on and the network type read at construction was 1. fetchAppList is
 * gated only by that preference: it asks the server for details of two configured module ids, tags
 * them as type 3, merges them with local data, starts their downloads and saves them. Items that
 * are already ready or already have a download task are skipped on each path.
 */
package com.evdalix.ekinglink.service;

import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.parser.AppDetailParser;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.PreferenceUtil;

import java.util.List;

import org.xutils.common.task.Priority;
import org.xutils.ex.DbException;

/**
 * 轻应用启动后更新
 */
public class LightAppUpdateHelper {
    private Context context;
    /**
     * The network type is read once here, so an instance does not see later network changes;
     * InitService creates a fresh one for each update.
     */
    private boolean updateRunning = false;
    private boolean autoUpdateEnabled = false;

    public LightAppUpdateHelper(Context context) {
        this.context = context;
        int netType = NetworkUtils.getNetworkType(context);
        if (netType == 1) {
            autoUpdateEnabled = true;
        }
    }

    public void updateOfflineApps() {
        boolean autoUpdate = PreferenceUtil.getBooleanPref(context, "LIGHT_APP_AUTO_UPDATE", true);
        if (autoUpdate && autoUpdateEnabled) {
            List<LightAppItem> locallist = MoudleItemDao.findByType(3);
            for (LightAppItem item : locallist) {
                processLightApp(item);
            }
        }
    }

    public void fetchAppList() {
        boolean autoUpdate = PreferenceUtil.getBooleanPref(context, "LIGHT_APP_AUTO_UPDATE", true);
        if (!autoUpdate) {
            return;
        }
        fetchAppInfo(AppConfig.fankuiModuleId + "," + AppConfig.itServerModuleId, 3);
    }

    public void updateCachedApps() {
        boolean autoUpdate = PreferenceUtil.getBooleanPref(context, "LIGHT_APP_AUTO_UPDATE", true);
        if (autoUpdate && autoUpdateEnabled) {
            List<LightAppItem> locallist = MoudleItemDao.findByType(2);
            for (LightAppItem item : locallist) {
                processLightApp(item);
            }
        }
    }

    private void processLightApp(LightAppItem item) {
        // Only items whose bean type is 2 are downloaded; null items and other types are skipped.
        if (item == null || item.getItemBean().getType() != 2) {
            return;
        }
        // Download state is refreshed before the check so an item that finished or started
        // downloading elsewhere is not downloaded again.
        item.refreshDownloadState();
        if (item.isReady() || item.hasDownloadTask()) {
            return;
        }
        if (item.getItemBean().isHasNewVersion()) {
            downloadLightApp(item);
        } else {
            downloadLightApp(item);
        }

    }

    private void downloadLightApp(LightAppItem item) {
        try {
            // Downloads run at background priority; any exception only logs and calls showMessage.
            item.startDownload(Priority.BG_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(context.getString(R.string.lightapp_download_fail));
        }
    }

    private void fetchAppInfo(String id, final int moudletype) {
        SoapRequest request = AppApi.getDetailListByAppIds(context, id);
        // A null request from AppApi ends the fetch without any callback or message.
        if (request == null) {
            return;
        }
        SoapRequestTask.RequestListener listener = new SoapRequestTask.RequestListener() {

            @Override
            public void onError() {
                showMessage(context.getString(R.string.lightapp_getappinfo_fail));
            }

            @Override
            public void onFailure() {
                showMessage(context.getString(R.string.lightapp_getappinfo_fail));
            }

            @Override
            public void onSuccess(ApiRequest request) {
                // Only an AppDetailParser result carries the app list; other results are ignored.
                if (!(request instanceof AppDetailParser)) {
                    return;
                }
                List<ExtendedMoudleBean> applist = ((AppDetailParser) request).getList();
                if (applist != null && applist.size() > 0) {
                    for (ExtendedMoudleBean app : applist) {
                        // Each app is handled in its own try, so one failing app does not stop the
                        // others.
                        try {
                            processAppBean(app, moudletype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showMessage(context.getString(R.string.lightapp_noapp));
                }
            }

        };
        new SoapRequestTask(context, listener).start(new AppDetailParser(request, context));
    }

    private void processAppBean(ExtendedMoudleBean item, int moudletype) {
        if (item == null) {
            return;
        }
        // The module type from the caller (3 from fetchAppList) is set before merging with the
        // local record.
        item.getItemBean().setMoudletype(moudletype);
        item.syncWithLocal();

        item.refreshDownloadState();
        if (item.isReady() || item.hasDownloadTask()) {
            return;
        }

        if (item.getItemBean().isHasNewVersion()) {
            downloadAppBean(item);
        } else {
            downloadAppBean(item);
        }
    }

    private void downloadAppBean(ExtendedMoudleBean item) {
        try {
            item.startDownload(Priority.BG_NORMAL);
            // The app is saved only after its download starts; a DbException skips the rest and
            // reports failure, while other exceptions reach the per-app catch in fetchAppInfo.
            LightAppHelper.saveAppItem(item);
        } catch (DbException e) {
            e.printStackTrace();
            showMessage(context.getString(R.string.lightapp_download_fail));
        }
    }

    private void showMessage(String msg) {
    }
}
