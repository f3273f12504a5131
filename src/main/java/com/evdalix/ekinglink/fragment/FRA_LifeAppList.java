/*
 * Shows the list of light apps and keeps each row's download state current. A tap on a row becomes
 * a launch, an update prompt or a download. loadApps asks LightAppListManager for the list and, on
 * success or error, hands a list to showApps. showApps refills the `apps` list the adapter reads
 * and attaches one shared DownloadListener2 to every item under the class simple name as tag.
 * Every download callback funnels into onDownloadUpdate, which matches tasks to items by id. Taps
 * pass an 800 ms lock, then go through handleClick or handleDownloadingClick, which end in openApp
 * or openOrDownload.
 */
package com.evdalix.ekinglink.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.LifeAppListAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.lightapp.utils.LightAppListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

public class FRA_LifeAppList extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected ListView listView;

    protected LifeAppListAdapter adapter;
    /**
     * The adapter is built over this same instance in initView, and showApps refills it in place,
     * so the adapter sees each change once notifyDataSetChanged runs.
     */
    protected List<LightAppItem> apps = new ArrayList<>();
    protected View progressView;
    protected View noDataTipView;
    private Handler handler;
    /**
     * Set by onItemClick and cleared by a runnable posted on `handler` 800 ms later; while true,
     * taps are ignored.
     */
    private boolean itemClickLocked = false;


    /**
     * One listener instance is shared by every item; every callback forwards its task to
     * onDownloadUpdate, and onError also shows a failure toast.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onWaiting(DownloadTask2 task) {
            onDownloadUpdate(task);
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            onDownloadUpdate(task);
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            onDownloadUpdate(task);
        }

        @Override
        public void onSuccess(DownloadTask2 task, File data) {
            onDownloadUpdate(task);
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            onDownloadUpdate(task);
            // 下载失败显示Toast提示
            ToastHelper.getInstance().show(context.getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            onDownloadUpdate(task);
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Uses the same tag that showApps sets on downloadListener, so this removes the listener
        // this fragment attached to its items.
        LightAppDownloader.getInstance().removeListenersByTag(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_ui_lifeapplist;
    }

    @Override
    protected void initView(View baseContentView, Bundle savedInstanceState) {
        listView = baseContentView.findViewById(R.id.listview_listdata);
        progressView = baseContentView.findViewById(R.id.me_progress);
        noDataTipView = baseContentView.findViewById(R.id.me_text_nodata_tip);
        // A Handler built without a Looper binds to the looper of the thread that runs initView,
        // so the unlock runnable runs on that thread.
        handler = new Handler();
        adapter = new LifeAppListAdapter(getActivity(), apps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // false takes the setLoading path rather than showing progressView.
        loadApps(false);
    }

    @Override
    protected void initListeners() {
        noDataTipView.setOnClickListener(this);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Empty here, so loadApps(false) shows no loading indicator unless a subclass overrides this.
     */
    public void setLoading(boolean isLoading) {
    }

    /**
     * autoCheckUpdate is passed to requestApps and also picks the indicator: true shows
     * progressView, false calls setLoading; both callbacks undo the same choice before showing the
     * list.
     */
    public void loadApps(final boolean autoCheckUpdate) {
        if (autoCheckUpdate)
            showProgress();
        else
            setLoading(true);
        LightAppListManager.getInstance().requestApps(context, autoCheckUpdate, new LightAppListManager.LightAppListCallback() {
            @Override
            public void onSuccess(List<LightAppItem> apps) {
                if (autoCheckUpdate)
                    hideProgress();
                else
                    setLoading(false);
                showApps(apps);
            }

            @Override
            public void onError() {
                if (autoCheckUpdate)
                    hideProgress();
                else
                    setLoading(false);
                // On error the manager's current list is shown instead, which may be null or
                // empty; showApps then shows the no-data tip.
                List<LightAppItem> apps = LightAppListManager.getInstance().getApps();
                showApps(apps);
            }
        });
    }

    /**
     * Example: a list of three items makes the list visible and attaches the listener to all
     * three; a null or empty list shows noDataTipView, hides the list and attaches no listener.
     */
    public void showApps(List<LightAppItem> apps) {
        if (this.apps == null) {
            this.apps = new ArrayList<>();
        }
        this.apps.clear();
        if (apps != null && apps.size() > 0) {
            this.apps.addAll(apps);
        }
        // Reached with this.apps already non-null, so only the size decides which view is shown.
        if (this.apps != null && this.apps.size() <= 0) {
            noDataTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // The listeners removed from the downloader and the listener's tag use the same key, the
            // class simple name.
            LightAppDownloader.getInstance().removeListenersByTag(getClass().getSimpleName());
            // The tag is set after the removal, so the same listener is then re-added to the new
            // items under it.
            downloadListener.setTag(getClass().getSimpleName());
            // Each item's download state is refreshed before the listener is attached, so each row
            // starts from its current state.
            for (LightAppItem app : this.apps) {
                // 刷新下载状态
                app.refreshDownloadState();
                // 监听下载事件
                app.addListener(downloadListener);
            }
            noDataTipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the adapter redraws after the list is emptied as well.
        adapter.notifyDataSetChanged();
    }

    /**
     * 下载状态更新回调
     */
    public void onDownloadUpdate(DownloadTask2 task) {
        // Items with an empty id are skipped. A task's label is its app's id, so one task updates
        // only the items with that id.
        for (int i = 0; i < apps.size(); i++) {
            LightAppItem item = apps.get(i);
            // A null label would throw here; the id checks keep items with an empty id from
            // matching.
            if (!TextUtils.isEmpty(item.getItemBean().getId())
                    && task.getLabel().equals(item.getItemBean().getId())) {
                // The item takes the latest task first, so isReady below reflects this update; a
                // ready item that has a new version then switches to it.
                item.setDownloadTask(task);
                // 自动使用新版本
                if (item.isReady() && item.getItemBean().isHasNewVersion())
                    item.applyPendingUpdate();
                // Refreshes only the rows for this id instead of the whole list.
                adapter.refreshProgressById(item.getItemBean().getId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataTipView) {
            loadApps(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The catch covers the whole handler, including a position outside `apps`.
        try {
            final LightAppItem item = apps.get(position);
            // launchWithoutPackage is evaluated before the lock check, so it runs on every tap;
            // when it returns true the rest is skipped and the lock is not set.
            if (!item.launchWithoutPackage(getActivity()) && !itemClickLocked) {
                // 防止短时间内重复点击
                itemClickLocked = true;
                // Example: a second tap 300 ms after the first finds the lock set and does
                // nothing; from 800 ms on, taps are handled again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 800l);

                // Items with a running download go to the dialog flow in handleDownloadingClick. All
                // others go to handleClick.
                if (item.isDownloading()) {
                    handleDownloadingClick(item);
                } else {
                    handleClick(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checked in order: a ready item opens its new version, an item with a new version gets the
     * update dialog, and anything else is opened natively or downloaded.
     */
    private void handleClick(final LightAppItem item) {
        if (item.isReady()) {
            //轻应用已下载 点击直接启动
            openApp(item, true);
        } else if (item.getItemBean().isHasNewVersion()) {
            showUpdateDialog(item);
        } else {
            openOrDownload(item);
        }
    }

    private void showUpdateDialog(final LightAppItem item) {
        // needsUpdate picks the forced text, whose cancel does nothing. Otherwise cancel opens the
        // old version with openApp(item, false). Both positive buttons pause any download before
        // openOrDownload.
        if (item.needsUpdate()) {
            new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .autoDismiss(true)
                    .content(getString(R.string.lightapp_update_content_force,
                            item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            item.pauseDownload();
                            openOrDownload(item);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .autoDismiss(true)
                    .content(getString(R.string.lightapp_update_content,
                            item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            openApp(item, false);
                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            item.pauseDownload();
                            openOrDownload(item);
                        }
                    })
                    .show();
        }
    }


    /**
     * 点击已下载轻应用 检测原生应用逻辑
     */
    public void openOrDownload(LightAppItem item) {
        try {
            // When launchWithoutPackage returns true, the pending update is applied and the item
            // is marked native-installed before LightAppHelper opens the native app; otherwise the
            // download starts.
            if (item.launchWithoutPackage(context)) {
                item.applyPendingUpdate();
                item.setNativeInstalled(true);
                LightAppHelper.openNativeApp(item);
            } else {
                item.startDownload();
            }
        } catch (DbException e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
        }
    }

    public void handleDownloadingClick(final LightAppItem item) {
        // Native apps skip the dialog and the pause and go straight to openOrDownload.
        if (item.getItemBean().isNativeApp()) {
            openOrDownload(item);
        } else {
            // The download is paused before either dialog shows, so the positive buttons below do
            // not pause again; cancelling the forced dialog leaves it paused.
            item.pauseDownload();
            if (item.needsUpdate()) {
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .autoDismiss(true)
                        .content(getString(R.string.lightapp_update_content_force,
                                item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                openOrDownload(item);
                            }
                        })
                        .show();
            } else {
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .autoDismiss(true)
                        .content(getString(R.string.lightapp_update_content,
                                item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                openApp(item, false);
                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                openOrDownload(item);
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * 打开应用，isNewVersion 为 false 时打开旧版本
     */
    public void openApp(LightAppItem item, boolean isNewVersion) {
        // Only reached when launchWithoutPackage returns false. The entry defaults to the current
        // download task's save path, or "" when there is no task, paired with the new version.
        if (!item.launchWithoutPackage(context)) {
            String entry = item.getDownloadTask() != null ? item.getDownloadTask().getFileSavePath() : "";
            String version = item.getItemBean().getNewVersion();
            if (!isNewVersion) {
                // If getPendingDownloadTask throws, for instance when there is none, `entry` is
                // not reassigned and `version` is never reached, so the new version's path and
                // version are used instead.
                try {
                    entry =
                            item.getPendingDownloadTask().getFileSavePath();
                    version = item.getItemBean().getVersion();
                } catch (Exception e) {
                }
            }
            // With an empty entry nothing opens and no toast is shown.
            if (!TextUtils.isEmpty(entry))
                LightAppLauncher.openLightApp(getActivity(),
                        entry,
                        item.getLaunchPath(), "", item.getItemBean().getId(),
                        version, item.getItemBean().getName(), new LightAppLauncher.LightAppOpenCallback() {
                            // Success needs no action; only onFailed reports to the user.
                            @Override
                            public void onSuccess(String version) {
                            }

                            @Override
                            public void onFailed(int errCode) {
                                ToastHelper.getInstance().show(context.getString(R.string.lightapp_open_fail));

                            }
                        });
        }
    }


}
