/*
 * Shows the work tab's module tiles and keeps their download state current. loadData asks
 * LightAppManager for the modules and hands the result to refreshMoudles. refreshMoudles refills
 * dataList and attaches the shared downloadListener to every LightAppItem. Download events then
 * reach refreshDownloadItem, which matches each task to a tile by id. That redraw waits while the
 * fragment is paused, using the isPaused and needRefresh flags. A "MoudleItemChange" event of type
 * 2 refreshes the manager's list and reloads everything.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.jiaobiao.MoudleItemChangeFlag;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppManager;

import java.io.File;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;

public class FRA_UCWorkMoudle extends FRA_BaseMoudle {

    /**
     * Set in onPause and cleared in onResume. It decides whether a download update redraws its row
     * now or is deferred.
     */
    private boolean isPaused = false;
    /**
     * Set when a download update arrives while paused. onResume consumes it with one full
     * notifyDataSetChanged instead of per-row refreshes.
     */
    private boolean needRefresh = false;

    public FRA_UCWorkMoudle() {
        super("WORKING_TAB_ID");
    }

    @Override
    protected void initData() {
        super.initData();
        loadData(false);
    }

    /**
     * requestLatest is passed straight to the manager. On failure the manager's current
     * getModuleList is shown instead, so the grid still renders whatever it already holds.
     */
    public void loadData(boolean requestLatest) {
        LightAppManager.getInstance().loadModules(context, requestLatest, new LightAppManager.LoadCallback() {
            @Override
            public void onSuccess(List<LightAppItem> data) {
                refreshMoudles(data);
            }

            @Override
            public void onFailure() {
                refreshMoudles(LightAppManager.getInstance().getModuleList());
            }
        });
    }

    public void refreshMoudles(List<LightAppItem> data) {
        dataList.clear();
        // For null or empty data the list stays cleared and the RecyclerView is hidden. The
        // adapter is still notified below.
        if (data == null || data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            dataList.addAll(data);
        }
        updateMoreItem();

        // Listeners carrying this class's simple name as tag are removed from the downloader
        // before the same tag is put on downloadListener. This happens before the listener is
        // added to the items again.
        if (dataList == null || dataList.size() > 0) {
            LightAppDownloader.getInstance().removeListenersByTag(getClass().getSimpleName());
            downloadListener.setTag(getClass().getSimpleName());
        }
        if(dataList.size() > 0) {
            // Entries that are not LightAppItem are skipped. Each LightAppItem re-reads its
            // download state before it gets the listener.
            for (Object obj : dataList) {
                if (obj != null && obj instanceof LightAppItem) {
                    ((LightAppItem) obj).refreshDownloadState();
                    ((LightAppItem) obj).addListener(downloadListener);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the work module group holds items, its badges are set invisible while this tab is
        // shown.
        if(WorkMoudleListBean.getInstance(MainApplication.getInstance())!=null&&
                !WorkMoudleListBean.getInstance(MainApplication.getInstance()).isEmpty()){
            WorkMoudleListBean.getInstance(MainApplication.getInstance()).setVisible(false);
        }
        isPaused = false;
        if (needRefresh) {
            needRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void downloadApp(LightAppItem lightAppItem) {
        super.downloadApp(lightAppItem);
        // After the base class starts the download, the app is also subscribed through
        // LightAppHelper.
        LightAppHelper.subscribeApp(getActivity(), lightAppItem);
    }

    @Override
    public void openAppWithUpdateCheck(LightAppItem app){
        super.openAppWithUpdateCheck(app);
    }

    //收到消息更新EventBus
    @Subscriber(tag = "MoudleItemChange", mode = ThreadMode.MAIN)
    public void onEventShowChange(MoudleItemChangeFlag flag) {
        // Only moudleType 2 is handled; other values are ignored. Listeners are removed before
        // loadData, because refreshMoudles adds them back.
        switch (flag.moudleType) {
            case 2:
                LightAppManager.getInstance().refreshList();
                LightAppDownloader.getInstance().removeListenersByTag(getClass().getSimpleName());
                loadData(false);
                break;
        }
    }

    /**
     * 下载监听器，更新UI
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onWaiting(DownloadTask2 task) {
            refreshDownloadItem(task);
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            refreshDownloadItem(task);
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            refreshDownloadItem(task);

        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            refreshDownloadItem(task);
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            // Any exception from the row refresh or from showing the failure toast is printed and
            // not rethrown.
            try {
                refreshDownloadItem(task);
                ToastHelper.getInstance().show(context.getString(R.string.lightapp_download_fail));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            refreshDownloadItem(task);
        }

    };

    /**
     * 刷新单元内容
     */
    public void refreshDownloadItem(DownloadTask2 task) {
        // A linear scan over dataList. Every LightAppItem whose id equals the task's label is
        // updated, so duplicate ids all get the task.
        for (int i = 0; i < dataList.size(); i++) {
            //找到下载的APP，刷新
            Object obj = dataList.get(i);
            if (obj != null && obj instanceof LightAppItem) {
                LightAppItem lightAppItem = (LightAppItem) obj;
                // Items with an empty id are skipped, so they can never match a label.
                if (TextUtils.isEmpty(lightAppItem.getItemBean().getId()))
                    continue;
                if (task.getLabel().equals(lightAppItem.getItemBean().getId())) {
                    //刷新buttom
                    lightAppItem.setDownloadTask(task);
                    // Once the download leaves the item ready and its bean reports a newer
                    // version, the pending update is applied at this point.
                    if(lightAppItem.isReady() && lightAppItem.getItemBean().isHasNewVersion()){
                        lightAppItem.applyPendingUpdate();
                    }
                    // While visible, only this item's row is refreshed by id. While paused, the
                    // flag defers a full redraw to onResume.
                    if (!isPaused) {
                        needRefresh = false;
                        adapter.refreshDownloadStatus(lightAppItem.getItemBean().getId());
                    } else {
                        //界面不可见，等下次显示再刷新
                        needRefresh = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }
}
