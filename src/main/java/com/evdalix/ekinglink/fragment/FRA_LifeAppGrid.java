/*
 * Shows light apps in a four-column grid, grouped under kind headers, and sends taps on them to
 * opening, updating or downloading. loadApps asks LightAppListManager for the app list.
 * organizeByKind groups and sorts that list into kindList, and refreshGrid flattens kindList into
 * gridItems, the list the adapter is built with, as a header, its apps and blank filler cells.
 * refreshGrid also attaches appDownloadListener to every app row, so each download callback comes
 * back through onAppDownloadUpdate and redraws that app's cell. A tap goes through onItemClick,
 * which either expands a section or, after an 800 ms click block, chooses between update dialogs,
 * downloadOrMarkInstalled and openLocalApp.
 */
package com.evdalix.ekinglink.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.AppGridAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.MoudleSectionBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.lightapp.utils.LightAppListManager;
import com.evdalix.ekinglink.widget.touch.GestureTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 功能：生活tab页面
 */
public class FRA_LifeAppGrid extends FRA_Base implements View.OnClickListener {


    //RecyclerView 适配器(界面列表)
    protected AppGridAdapter adapter;

    //RecyclerView 控件
    protected RecyclerView recyclerView;

    //微应用列表加载显示动画
    protected View progressView;

    //无数据时的提示视图
    protected View noDataTipView;

    //微应用数据（分类名称section+微应用LightAppItem）
    protected List<Object> gridItems = new ArrayList<>();

    //微应用（分类）
    private List<MoudleSectionBean> kindList = new ArrayList<MoudleSectionBean>();
    /**
     * Created in initView and used only to post the delayed reset of isClickBlocked in
     * onItemClick.
     */
    private Handler handler;

    /**
     * 防止之重复点击时处理
     */
    private boolean isClickBlocked = false;

    /**
     * Passed as the argument to getLimitedMoudles for every section in refreshGrid.
     */
    private boolean isRefreshEnabled = true;


    @Override
    protected int getLayoutId() {
        // Layout resource id given to FRA_Base; initView looks up rv_data, me_progress and
        // me_text_nodata_tip in rootView, so this layout must define all three.
        return R.layout.fra_ui_lifeappgrid;
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Pairs with the register call in initView, so the bus stops delivering JiaoBiaoShow
        // events to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        // Uses the same tag that refreshGrid sets on appDownloadListener, so the listeners
        // attached to app items are removed along with the fragment.
        LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());
        super.onDestroy();
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        /*EventBus *///订阅
        EventBus.getDefault().register(this);
        /*控件初始化*/
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_data);//数据列表
        progressView = rootView.findViewById(R.id.me_progress);           //进度动画
        noDataTipView = rootView.findViewById(R.id.me_text_nodata_tip);   //无数据提示（刷新）

        // A Handler built without a Looper argument binds to the looper of the thread running
        // initView.
        handler = new Handler();
        /*微应用列表填充*/
        adapter = new AppGridAdapter(getActivity(), gridItems);
        // Four columns must match the filler arithmetic in refreshGrid, which pads each section to
        // a multiple of 4 cells; changing one without the other leaves gaps or wraps rows.
        GridLayoutManager layout = new GridLayoutManager(context, 4);     //网格布局4列
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { //SpanSize布局管理器
            @Override
            public int getSpanSize(int position) {                        //跨度
                // The adapter decides the view type from the item at this position; a span of 4
                // makes that row take the whole width, and every other type fills one of the four
                // cells.
                int viewType = adapter.getItemViewType(position);
                //类型1和4占满一行(4列)，其余占一列
                return viewType != 1 && viewType != 4 ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(layout);                            //设置布局管理器
        recyclerView.setAdapter(adapter);                                 //为列表控件加载适配器
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is pending;
        // gridItems.get then throws inside onItemClick, and its catch block prints the exception.
        recyclerView.addOnItemTouchListener(new GestureTouchListener(recyclerView) { //添加事件监听
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {         //点击事件
                FRA_LifeAppGrid.this.onItemClick(vh.getAdapterPosition());
            }

            // Long presses do nothing in this fragment.
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {     //长按事件
            }
        });
    }


    @Override
    protected void initData() {
        // The first load is automatic, not manual, so it goes through setRefreshing, which has an
        // empty body here, instead of showing the progress view.
        loadApps(false, null);
    }

    @Override
    protected void initListeners() {
        // Only the no-data tip is wired to this fragment's onClick, which reloads the list with
        // the progress view shown.
        noDataTipView.setOnClickListener(this);
    }

    /**
     * 显示进度动画
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度动画
     */
    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * 启动加载微应用列表
     *
     * @param isManualRefresh 是否手动刷新
     */
    public void loadApps(final boolean isManualRefresh, String name) {
        // The indicator chosen here must match the one hidden in the callback; both callbacks test
        // the same isManualRefresh flag.
        if (isManualRefresh) {                    //显示进度动画
            showProgress();
        } else {
            setRefreshing(true);
        }
        // isManualRefresh is also passed to the manager. Both callbacks turn the indicator off
        // first and then rebuild the grid.
        LightAppListManager.getInstance().requestApps(context, isManualRefresh, new LightAppListManager.LightAppListCallback() {
            @Override
            public void onSuccess(List<LightAppItem> dataSet) {
                if (isManualRefresh) {
                    hideProgress();           //隐藏进度动画
                } else {
                    setRefreshing(false);     //停止刷新
                }
                organizeByKind(dataSet);      //按分类组织微应用
            }

            @Override
            public void onError() {
                if (isManualRefresh) {
                    hideProgress();
                } else {
                    setRefreshing(false);
                }
                // On failure the grid is rebuilt from what getApps returns; if that is null or
                // empty, organizeByKind produces no sections, and refreshGrid shows the no-data
                // tip.
                organizeByKind(LightAppListManager.getInstance().getApps());
            }
        });
    }

    /**
     * 获取分类的微应用列表
     *
     * @param dataSet 微应用集合
     */
    public void organizeByKind(List<LightAppItem> dataSet) {
        //分类+微应用集合map
        Map<String, MoudleSectionBean> kindMap = new HashMap<String, MoudleSectionBean>();
        //遍历微应用列表
        if (dataSet != null && dataSet.size() > 0) {
            // Groups by kind id in one pass. The first item seen for a kind supplies the section's
            // name, sort tag and selected flag; later items of that kind only add themselves.
            // Example: A(k1), B(k2), C(k1) gives k1 with [A, C] and k2 with [B], each keeping
            // input order.
            for (LightAppItem item : dataSet) {
                //获取分类
                MoudleSectionBean section = kindMap.get(item.getItemBean().getKindID());
                if (section == null) {
                    section = new MoudleSectionBean();
                    section.setId(item.getItemBean().getKindID());
                    section.setName(item.getItemBean().getKindName());
                    section.setTag(item.getItemBean().getKindSort());
                    section.setSelected(item.getItemBean().getIsKindShow());
                    kindMap.put(item.getItemBean().getKindID(), section);
                }
                //获取分类微应用
                List<LightAppItem> list = section.getMoudles();
                // A new section starts with no list, so the list is created on the first item of
                // each kind and stored on the section before the item is added.
                if (list == null) {
                    list = new ArrayList<LightAppItem>();
                    section.setMoudles(list);
                }
                //添加微应用
                list.add(item);
            }
        }
        //分类列表
        List<MoudleSectionBean> kindList = new ArrayList<MoudleSectionBean>();
        // HashMap iteration order is unspecified, so the order of kinds on screen comes only from
        // the sort below.
        for (Map.Entry<String, MoudleSectionBean> entry : kindMap.entrySet()) {
            if (entry.getValue() != null) {
                kindList.add(entry.getValue());
            }
        }
        // Orders sections by tag. When both tags parse as integers they compare numerically: "2"
        // vs "10" gives 2-10 = -8, so 2 comes first. If either fails to parse, including a null
        // tag, both compare as strings with null first: "10" vs "9a" compares '1' with '9' and
        // puts 10 first; "2" vs "x" puts 2 first.
        Collections.sort(kindList, new Comparator<MoudleSectionBean>() {
            @Override
            public int compare(MoudleSectionBean lhs, MoudleSectionBean rhs) {
                // 空分类排在前面
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (lhs == null) {
                    return -1;
                }
                if (rhs == null) {
                    return 1;
                }
                // 按分类排序值排序，非数字时按字符串比较
                int res = 1;
                int lhsSort = 0;
                int rhsSort = 0;
                try {
                    lhsSort = Integer.parseInt(lhs.getTag());
                    rhsSort = Integer.parseInt(rhs.getTag());
                    res = lhsSort - rhsSort;
                } catch (Exception e) {
                    String lhsTag = lhs.getTag();
                    String rhsTag = rhs.getTag();
                    if (lhsTag == null && rhsTag == null) {
                        res = 0;
                    } else if (lhsTag == null) {
                        res = -1;
                    } else if (rhsTag == null) {
                        res = 1;
                    } else {
                        res = lhsTag.compareTo(rhsTag);
                    }

                }
                return res;
            }
        });
        // The sorted local list replaces the field, so onItemClick and onCreateView see these
        // sections from now on; refreshGrid reads it right after.
        this.kindList = kindList;
        refreshGrid();
    }

    /**
     * 更新gridItems, 根据每个section的expand状态更新数据, 每个section末尾补占位项填满一行
     */
    public void refreshGrid() {
        if (gridItems == null) {
            gridItems = new ArrayList<>();
        }
        // gridItems is cleared and refilled in place, so each rebuild starts from an empty list
        // and keeps no old rows.
        gridItems.clear();
        for (MoudleSectionBean section : kindList) {
            // Each section is asked for its rows through getLimitedMoudles; a section whose result
            // is null or empty adds nothing, not even its header.
            List<LightAppItem> items = section.getLimitedMoudles(isRefreshEnabled);
            if (items != null && items.size() > 0) {
                //添加分类标题及其微应用集合
                gridItems.add(section);
                // The header goes in first, then the apps in the order the section returns them.
                // No padding is added when the last entry is the show-more cell.
                for (LightAppItem item : items) {
                    gridItems.add(item);
                }
                //最后一项不是“显示更多”项时补齐占位项
                if (!items.get(items.size() - 1).isShowMoreCell()) {
                    // 修改占位填空item数量。满4个item不插入占位item
                    int rem = 4 - items.size() % 4;
                    // rem = 4 - size % 4 lies between 1 and 4, and 4 comes only when size is a
                    // multiple of 4, so it is folded to 0. Example: 5 items give 4-1 = 3 fillers,
                    // making 8 cells or two rows; 3 items give 1; 8 items give 4, folded to 0.
                    if (rem >= 4) {
                        rem = rem % 4;
                    }
                    for (int i = 0; i < rem; ++i) {
                        // Fillers are plain Object instances; onItemClick and onAppDownloadUpdate
                        // skip them because they are not LightAppItem.
                        gridItems.add(new Object());
                    }
                }
            }
        }
        //显示微应用列表
        if (gridItems != null && gridItems.size() <= 0) {
            // No section produced rows, so the list is hidden and the tip is shown; clicking the
            // tip reloads through onClick.
            noDataTipView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Listeners under this tag are removed before being added again, so repeated rebuilds,
            // such as each show-more click, start from a fresh set of registrations. onDestroy
            // removes by the tag set next.
            LightAppDownloader.getInstance().removeListenersByTag(this.getClass().getSimpleName());
            appDownloadListener.setTag(this.getClass().getSimpleName());
            for (Object object : gridItems) {
                if (object != null && object instanceof LightAppItem) {
                    LightAppItem item = (LightAppItem) object;
                    // Each item's download state is refreshed before the listener is attached; the
                    // notify below then draws the current state.
                    item.refreshDownloadState();
                    item.addListener(appDownloadListener);
                }
            }
            noDataTipView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Runs in both the empty and the filled case, so the adapter always sees the cleared or
        // refilled gridItems.
        adapter.notifyDataSetChanged();       //通知更新数据
    }


    /**
     * 更新微应用下载状态
     */
    public void onAppDownloadUpdate(DownloadTask2 task) {
        // Called from every appDownloadListener callback with the task that changed; it scans all
        // of gridItems, skipping headers and fillers.
        for (int i = 0; i < gridItems.size(); ++i) {
            Object object = gridItems.get(i);
            if (object != null && object instanceof LightAppItem) {
                LightAppItem item = (LightAppItem) object;
                // An item with an empty id is skipped. Otherwise the task goes to every item whose
                // id is the task label.
                if (!TextUtils.isEmpty(item.getItemBean().getId()) && task.getLabel().equals(item.getItemBean().getId())) {
                    // The task is stored on the item before the ready check below.
                    item.setDownloadTask(task);
                    // An item that is ready while its bean flags a new version gets
                    // applyPendingUpdate during the download update itself, with no click needed.
                    if (item.isReady()) {
                        if (item.getItemBean().isHasNewVersion()) {
                            item.applyPendingUpdate();
                        }
                    }
                    // The redraw is requested by app id, not by position.
                    adapter.updateDownloadStatus(item.getItemBean().getId());
                }
            }
        }
    }

    /**
     * 微应用下载进度监听器
     */
    private DownloadListener2 appDownloadListener = new DownloadListener2() {
        // All six callbacks forward the task to onAppDownloadUpdate, so each state change
        // (waiting, started, progress, success, error, cancel) redraws the matching cells.
        @Override
        public void onWaiting(DownloadTask2 task) {
            onAppDownloadUpdate(task);
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            onAppDownloadUpdate(task);
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            onAppDownloadUpdate(task);
        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            onAppDownloadUpdate(task);
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            onAppDownloadUpdate(task);
            // Only the error case adds a toast; it reads context through the outer fragment.
            ToastHelper.getInstance().showToast(FRA_LifeAppGrid.this.context.getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
            onAppDownloadUpdate(task);
        }
    };


    /**
     * 微应用点击事件
     *
     * @param pos 点击位置索引
     */
    public void onItemClick(int pos) {
        // Any exception in the click path, such as a position outside gridItems, is printed and
        // the click is dropped.
        try {
            Object object = gridItems.get(pos);
            if (object != null && object instanceof LightAppItem) {
                LightAppItem item = (LightAppItem) object;
                // A show-more cell expands every section whose id equals the cell's kind id, then
                // rebuilds the grid. These taps bypass the click block below.
                if (item.isShowMoreCell()) {
                    // 点击最后一项显示所有
                    for (MoudleSectionBean section : kindList) {
                        if (section.getId().equals(item.getItemBean().getKindID())) {
                            section.setExpanded(true);
                        }
                    }
                    refreshGrid();               //刷新列表
                    LifecycleTracker.reportEvent("点击显示更多", "");
                } else {                         //点击单个微应用时进入
                    // Click block: the first tap sets the flag and posts its reset for 800 ms
                    // later. Taps at 0 ms and 900 ms are both handled; one at 500 ms is ignored.
                    if (!isClickBlocked) {
                        isClickBlocked = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClickBlocked = false;
                            }
                        }, 800);
                        LifecycleTracker.reportEvent("点击微应用", "");
                        // An item with a download task goes to openOrUpdateApp; one without goes
                        // to handleAppClick.
                        if (item.hasDownloadTask()) {   //是否有下载任务
                            openOrUpdateApp(item);
                        } else {
                            handleAppClick(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses an action for an item without a download task: ready items open at the new version;
     * others show the update dialog when the bean flags a new version, or go straight to
     * downloadOrMarkInstalled.
     */
    private void handleAppClick(LightAppItem item) {
        if (item.isReady()) {                           //准备好了，打开本地微应用
            openLocalApp(item, true);
        } else {                                           //是否有更新了
            if (item.getItemBean().isHasNewVersion()) {
                showUpdateDialog(item);
            } else {
                downloadOrMarkInstalled(item);
            }
        }
    }


    /**
     * 升级提示
     */
    private void showUpdateDialog(LightAppItem item) {
        // needsUpdate selects the forced text, whose cancel does nothing; the other text's cancel
        // opens the installed version through openLocalApp(item, false). In both dialogs,
        // confirming pauses the item's download first and then calls downloadOrMarkInstalled.
        if (item.needsUpdate()) {
            new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .autoDismiss(true)
                    .content(getString(R.string.lightapp_update_content_force, item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // 取消

                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)  // 更新
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // 下载并打开
                            item.pauseDownload();
                            downloadOrMarkInstalled(item);
                        }
                    }).show();
        } else {
            new MaterialDialog.Builder(context)
                    .title(R.string.lightapp_update_notify)
                    .autoDismiss(true)
                    .content(getString(R.string.lightapp_update_content, item.getItemBean().getName()))
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // 取消
                            openLocalApp(item, false);
                        }
                    })
                    .positiveText(R.string.lightapp_btn_update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // 下载并打开
                            item.pauseDownload();
                            downloadOrMarkInstalled(item);
                        }
                    }).show();
        }
    }


    /**
     * When launchWithoutPackage(context) returns true, no download starts: the pending update is
     * applied, the item is marked native-installed and saved. Otherwise startDownload is called.
     */
    public void downloadOrMarkInstalled(LightAppItem item) {
        try {
            //判断是否需要启动下载
            if (item.launchWithoutPackage(context)) {
                item.applyPendingUpdate();
                item.setNativeInstalled(true);
                LightAppHelper.saveAppItem(item);
            } else {
                item.startDownload();
            }
        } catch (DbException e) {
            // A DbException from anything in the try block is shown with the download-failure
            // text.
            e.printStackTrace();
            ToastHelper.getInstance().showToast(getString(R.string.lightapp_download_fail));
        }
    }


    /**
     * Used for items that have a download task. Native apps skip the dialogs and go to
     * downloadOrMarkInstalled. Other apps have their download paused before any dialog appears,
     * while showUpdateDialog pauses only on confirm; the dialog texts and cancel actions are the
     * same as in showUpdateDialog.
     */
    public void openOrUpdateApp(LightAppItem item) {
        if (item.getItemBean().isNativeApp()) { // 原生应用
            downloadOrMarkInstalled(item);
        } else {
            item.pauseDownload();
            if (item.needsUpdate()) {
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .autoDismiss(true)
                        .content(getString(R.string.lightapp_update_content_force, item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 取消

                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 下载并打开
                                downloadOrMarkInstalled(item);
                            }
                        }).show();
            } else {
                new MaterialDialog.Builder(context)
                        .title(R.string.lightapp_update_notify)
                        .autoDismiss(true)
                        .content(getString(R.string.lightapp_update_content, item.getItemBean().getName()))
                        .negativeText(R.string.common_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 取消
                                openLocalApp(item, false);
                            }
                        })
                        .positiveText(R.string.lightapp_btn_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 下载并打开
                                downloadOrMarkInstalled(item);
                            }
                        }).show();
            }
        }
    }




    /**
     * 打开/更新微应用
     */
    public void openLocalApp(LightAppItem item, boolean isNewVersion) {
        // Acts only when launchWithoutPackage returns false; when it returns true, nothing is
        // opened here.
        if (!item.launchWithoutPackage(context)) {               //微应用是不可用的
            String downloadPath = "";
            String version = "";
            String path = item.getLaunchPath();

            // Defaults: the current download task's save path, or empty when there is none, and
            // the new version number.
            downloadPath = item.getDownloadTask() != null ? item.getDownloadTask().getFileSavePath() : "";   //下载保存路径
            version = item.getItemBean().getNewVersion(); //最新版本号
            // isNewVersion picks the version. False asks for the pending task's path
            // and the installed version. Any failure there leaves the new-version values in place.
            if (!isNewVersion) {                            //使用当前版本
                try {
                    downloadPath = item.getPendingDownloadTask().getFileSavePath();
                    version = item.getItemBean().getVersion();
                } catch (Exception e) {
                }
            }

            // An empty path ends the call with no toast, for example when isNewVersion is true and
            // the item has no download task.
            if (!TextUtils.isEmpty(downloadPath)) {
                LightAppLauncher.openLightApp(getActivity(), downloadPath, path, "", item.getItemBean().getId(),
                        version, item.getItemBean().getName(), new LightAppLauncher.LightAppOpenCallback() {

                            @Override
                            public void onSuccess(String message) {
                            }

                            @Override
                            public void onFailed(int resId) {
                                // Only failures are reported; success needs no action here.
                                ToastHelper.getInstance().showToast(context.getString(R.string.lightapp_open_fail));
                            }
                        });
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataTipView) {                    //点击无数据提示时重新加载
            // A manual reload shows the progress view instead of calling setRefreshing.
            loadApps(true, null);
        }
    }

    /**
     * Runs on the main thread for JiaoBiaoShow events. Only the string LIFE_TAB_ID triggers a full
     * redraw, and a null adapter, as before initView has run, is skipped.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "JiaoBiaoShow")
    public void onEventRefeshJiaoBiao(String tagStr) {
        try {
            if ("LIFE_TAB_ID".equals(tagStr)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Has an empty body here; loadApps calls it with true before an automatic load and with false
     * after it.
     */
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        /*切tab到此需要折叠打开过的*/
        if (kindList != null) {
            // Each time the view is created, expanded sections are collapsed, and the grid is
            // rebuilt only when at least one changed; with an empty kindList, as before the first
            // load, nothing happens.
            boolean needRefresh = false;
            for (MoudleSectionBean section : kindList) {
                if (section.isExpanded()) {
                    section.setExpanded(false);
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                refreshGrid();
            }
        }
        return root;
    }

}
