/*
 * Shows a pull-to-refresh, paged list of light apps, and each subclass builds its request through
 * buildRequest. requestList sends that request with a fixed page size of 20. On success, items
 * that LightAppHelper reports as pinned are dropped, the rest are marked module type 2 and synced
 * with local state, and page 1 replaces the list while later pages append. One shared download
 * listener is attached to every row and routes download progress back to the matching rows, while
 * EventBus events of module type 2 resync rows. Action-button taps are debounced for 800 ms and
 * then open, pause-and-remove, or install an app depending on its state.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.AppListAdapter;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.jiaobiao.MoudleItemChangeFlag;
import com.evdalix.ekinglink.lightapp.activity.ACT_AppDetail;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.parser.AppListParser;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

public abstract class FRA_AppList extends FRA_Base implements AppListAdapter.AppActionListener {
    private MaterialRefreshLayout refreshLayout;
    protected ListView listView;
    protected View progressView , noDataView;

    /**
     * Backing list shared with the adapter and changed in place, so the adapter sees each change
     * after notifyDataSetChanged.
     */
    protected List<LightAppItem> items = new ArrayList<>();
    protected AppListAdapter adapter;
    /**
     * 1-based page of the last request: pull-down resets it, pull-up increments it, and a failed
     * or errored request above page 1 steps it back.
     */
    protected int page = 1;


    private Handler handler;
    /**
     * True for 800 ms after an action-button tap; taps in that window are ignored.
     */
    private boolean clickLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventShowChange receive events until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Removes download listeners tagged with this class's simple name, the same tag addItems
        // gives them.
        LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_ui_appmarketlist;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        refreshLayout = (MaterialRefreshLayout) rootView
                .findViewById(R.id.swipe_common_data);
        listView = (ListView) rootView.findViewById(R.id.listview_listdata);
        progressView = rootView.findViewById(R.id.me_progress);
        noDataView = rootView.findViewById(R.id.me_text_nodata_tip);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // BOTH enables pull-down refresh and pull-up load-more; neither of them shows the
        // full-screen progress view.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.BOTH);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                page = 1;
                requestList(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                page++;
                requestList(false);
            }
        });

        // Runs before the adapter is assigned, so on first creation an override sees adapter as
        // null.
        onInitAdapter();
        adapter = new AppListAdapter(getActivity(), items);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Bound to the thread running initView; it is used only to reset the click lock.
        handler = new Handler();
    }

    protected void onInitAdapter(){

    }

    @Override
    protected void initData() {
        // The first load uses the full-screen progress view instead of setLoading.
        requestList(true);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void setLoading(boolean loading) {

    }

    public void requestList(boolean showLoading) {
        // A null request returns before any loading indicator is shown.
        SoapRequest soapRequest = buildRequest(page, 20);
        if (soapRequest == null) return;


        if (showLoading) {
            showProgress();
        } else {
            setLoading(true);
        }

        // Each outcome hides the indicator chosen above and ends both refresh animations, so
        // neither spinner is left running.
        SoapRequestTask task = new SoapRequestTask(getActivity(),
                new SoapRequestTask.RequestListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // 收起菊花
                        if (showLoading) {
                            hideProgress();
                        } else {
                            setLoading(false);
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();

                        // 更新数据
                        if (apiRequest instanceof AppListParser) {
                            // newItems may be null or empty; addItems handles both.
                            ArrayList<LightAppItem> newItems = ((AppListParser) apiRequest).getList();
                            if (newItems != null && newItems.size() > 0) {
                                List<LightAppItem> pinnedItems = new ArrayList<>();
                                for (LightAppItem item : newItems) {
                                    // Pinned items are collected and removed after the loop, since
                                    // removing inside a for-each would throw
                                    // ConcurrentModificationException.
                                    if (LightAppHelper.isPinnedApp(item.getItemBean().getId())){
                                        pinnedItems.add(item);
                                    }else {
                                        // Module type 2 is the only type onEventShowChange acts
                                        // on.
                                        item.getItemBean().setMoudletype(2);
                                        item.syncWithLocal();
                                        item.refreshDownloadState();
                                    }
                                }

                                newItems.removeAll(pinnedItems);
                            }

                            // Page 1 replaces the list and later pages append; a refresh after two
                            // loaded pages clears their 40 rows before adding the new first page.
                            if (page == 1) {
                                FRA_AppList.this.items.clear();
                            }

                            addItems(newItems);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Steps back so the next pull-up asks for the same page again: a failed
                        // load of page 3 leaves page at 2, while page 1 stays 1.
                        if (page > 1) page--;
                        // 收起菊花
                        if (showLoading) {
                            hideProgress();
                        } else {
                            setLoading(false);
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }

                    @Override
                    public void onError() {
                        // Same rollback and cleanup as onFailure.
                        if (page > 1) page--;
                        // 收起菊花
                        if (showLoading) {
                            hideProgress();
                        } else {
                            setLoading(false);
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
        task.start(new AppListParser(soapRequest, getActivity()));
    }

    /**
     * Returns the request for a 1-based page, or null to skip loading.
     */
    public abstract SoapRequest buildRequest(int page, int pageSize);


    public void addItems(List<LightAppItem> newItems){
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }



        // Checked on the whole list, not the new batch, so an empty later page keeps existing rows
        // visible.
        if (items != null && items.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // Clears listeners with this class's tag, then reattaches the one shared listener to
            // every row, old and new.
            LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());
            downloadListener.setTag(this.getClass().getSimpleName());
            for (LightAppItem item:items) {
                item.addListener(downloadListener);
            }

            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so the list redraws even when it becomes empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(LightAppItem item) {
        if (item == null) return;

        LifecycleTracker.reportEvent("点击微应用详情", "");

        Intent intent = new Intent(getActivity(), ACT_AppDetail.class);
        // The detail screen receives the app id under APPID_KEY.
        intent.putExtra("APPID_KEY", item.getItemBean().getId());
        ActivityNavigator.startActivity(getActivity(), intent);
    }

    /**
     * Shared by every row; each callback forwards its task to updateItemState, and errors also
     * show a download-failure toast.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onWaiting(DownloadTask2 task) {
            updateItemState(task);

        }

        @Override
        public void onStarted(DownloadTask2 task) {
            updateItemState(task);
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            updateItemState(task);
        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            updateItemState(task);
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            updateItemState(task);
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            updateItemState(task);
        }
    };

    /**
     * Rows are matched by the task label being the item id. Every row whose id matches is
     * updated.
     */
    public void updateItemState(DownloadTask2 task){
        for (int idx=0;idx<items.size();idx++) {
            LightAppItem item = items.get(idx);
            // Items with an empty id are skipped.
            if(TextUtils.isEmpty(item.getItemBean().getId())) continue;

            // The label and id must match exactly, because equals is case-sensitive.
            if (task.getLabel().equals(item.getItemBean().getId())) {
                item.setDownloadTask(task);

                // When the item reports ready and has a new version, the pending update is applied
                // before the row is redrawn.
                if (item.isReady() && item.getItemBean().isHasNewVersion()){
                    item.applyPendingUpdate();
                }

                // Redraws only this row, by id, rather than the whole list.
                adapter.refreshItem(item.getItemBean().getId());
            }
        }
    }

    @Override
    public void onActionButtonClick(LightAppItem item) {
        if (clickLocked) return;

        clickLocked = true;
        // The reset is posted to handler, so the lock clears 800 ms later on that handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 800);

        // States are checked in this order: ready, then has a download task, then has a new
        // version, then a plain install.
        if (item.isReady()) { //正常打开
            LifecycleTracker.reportEvent("点击打开微应用","");
            downloadApp(item);
        } else if (item.hasDownloadTask()) { //暂停下载
            LifecycleTracker.reportEvent("点击下载微应用","");
            launchApp(item);
        } else {
            if (item.getItemBean().isHasNewVersion()) {
                LifecycleTracker.reportEvent("点击更新微应用","");
                // For an update, pauseDownload runs before installApp starts a download or applies
                // the native update.
                item.pauseDownload();
                installApp(item);
            } else {
                installApp(item);
            }
        }
    }

    private void installApp(LightAppItem item) {
        try {
            // Non-native apps start a download, while native apps apply the pending update and are
            // marked installed at once; any exception from the row refresh is swallowed.
            if (!item.getItemBean().isNativeApp()){
                item.startDownload();
            }else {
                item.applyPendingUpdate();
                item.setNativeInstalled(true);
                try {
                    adapter.refreshItem(item.getItemBean().getId());
                } catch (Exception e) {
                }
            }

            // The item is saved either way and subscribed only when LightAppHelper reports it
            // unavailable; a DbException from these steps is printed and shown as a download
            // failure.
            LightAppHelper.saveAppItem(item);
            if(!LightAppHelper.isAppAvailable(item.getItemBean().getId())){
                LightAppHelper.subscribeApp(getActivity(), item);
            }
        } catch (DbException e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
        }
    }

    private void launchApp(LightAppItem item) {
        // Pauses any running download, then removes the app by id.
        item.pauseDownload();

        LightAppHelper.removeApp(getActivity(), item.getItemBean().getId());
    }

    private void downloadApp(LightAppItem item) {
        // When item.launch returns true, LightAppLauncher is not used.
        if (item.launch(context)){
            return;
        }

        // Opens from the download task's save path and the item's launch path; only failure is
        // acted on, with a toast.
        LightAppLauncher.openLightApp(getActivity(),
                item.getDownloadTask().getFileSavePath(),
                item.getLaunchPath(), "",item.getItemBean().getId(),
                item.getItemBean().getNewVersion(),item.getItemBean().getName(),
                new LightAppLauncher.LightAppOpenCallback() {

                    @Override
                    public void onSuccess(String appId) {
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                    }
                });

    }

    /**
     * Delivered on the main thread for events posted with the tag MoudleItemChange.
     */
    @Subscriber(tag = "MoudleItemChange", mode = ThreadMode.MAIN)
    public void onEventShowChange(MoudleItemChangeFlag flag) {
        // Only module type 2 is handled, the type set on loaded rows.
        if (flag.moudleType != 2) return;

        // An empty appId resyncs every row; otherwise only the rows whose id equals it are
        // resynced.
        if (TextUtils.isEmpty(flag.appId)){
            for (int idx=0;idx<items.size();idx++) {
                LightAppItem item = items.get(idx);
                item.syncWithLocal();
                item.refreshDownloadState();
            }
        }else {
            for (int idx=0;idx<items.size();idx++) {
                LightAppItem item = items.get(idx);
                //选择操作的应用
                if (item.getItemBean().getId().equals(flag.appId)){
                    item.syncWithLocal();
                    item.refreshDownloadState();
                }
            }
        }

        // The whole list redraws because several rows may have changed.
        adapter.notifyDataSetChanged();
    }
}
