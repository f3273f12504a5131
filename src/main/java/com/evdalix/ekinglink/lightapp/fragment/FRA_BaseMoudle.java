/*
 * Abstract fragment that shows light-app tiles in a four-column grid below a banner, and lets the
 * user open, reorder and delete them. A tap goes through handleItemClick, which ignores repeat
 * taps for 800 ms and sends each LightAppItem to a launch, an update dialog or a download. A long
 * press first turns on the adapter's edit mode, and a later long press while editing starts a
 * drag. Drags reorder the shared dataList in place, and leaving edit mode, whether called directly
 * or from onPause, stores the new order through MoudleItemDao. EventBus registration happens in
 * initView and is undone in onDestroy.
 */
package com.evdalix.ekinglink.lightapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.LightAppRecyclerAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.lightapp.javabean.AddMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.util.AlertHelper;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.touch.GestureTouchListener;
import com.evdalix.ekinglink.widget.touch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.ex.DbException;

public abstract class FRA_BaseMoudle extends FRA_Base implements LightAppRecyclerAdapter.OnAppClickListener, ItemTouchCallback.ItemTouchActions {

    protected RecyclerView recyclerView;

    protected ConvenientBanner bannerView;

    /**
     * Built in initView over dataList itself, so every change to dataList here is followed by a
     * notify call on this adapter.
     */
    protected LightAppRecyclerAdapter adapter;

    protected ItemTouchHelper itemTouchHelper;

    /**
     * Created in initView and used only to clear clickLocked after the tap delay.
     */
    private Handler handler;

    /**
     * True for 800 ms after an accepted tap; taps arriving in that window are dropped.
     */
    private boolean clickLocked = false;

    /**
     * Compared with the String payload of "JiaoBiaoShow" events, so only events carrying this
     * fragment's tag refresh its grid.
     */
    protected final String eventTag;

    private TextView titleView;

    /**
     * Backing list shared with the adapter; holds LightAppItem entries plus the AddMoudleItemBean
     * singleton as the trailing "more" tile outside edit mode.
     */
    protected List<Object> dataList = new ArrayList<>();

    public FRA_BaseMoudle(String tag) {
        this.eventTag = tag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_moudle_fragment;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {

        recyclerView = (RecyclerView) mainView.findViewById(R.id.rv_office_rv);
        bannerView = (ConvenientBanner) mainView.findViewById(R.id.layout_slider);

        adapter = new LightAppRecyclerAdapter(getContext(), dataList);
        adapter.setListener(this);

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // ItemTouchCallback receives this fragment as its ItemTouchActions, so drag events come
        // back to onItemMoved, onItemSelected and onItemCleared below.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 监听事件
        recyclerView.addOnItemTouchListener(new GestureTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // getAdapterPosition can be -1 for a holder that is being removed;
                // dataList.get(-1) then throws and handleItemClick only logs it.
                handleItemClick(holder.getAdapterPosition());
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder holder) {
                handleItemLongPress(holder);
            }
        });
        handler = new Handler();

        titleView = (TextView) mainView.findViewById(R.id.tv_toolbar_title_left);
        titleView.setText(getString(R.string.main_tab_work));

        // Registers both @Subscriber methods, onEventRefeshJiaoBiao and showAdListData; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The same method is also an "AdList" subscriber, so this first call draws the banner
        // before any event arrives.
        showAdListData("");
    }

    @Override
    public boolean onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps shift every item in between by one. Example: moving from 1 to 4 swaps
        // (1,2), (2,3), (3,4), so the dragged item lands at 4 and the old items 2 to 4 move up to
        // 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(dataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(dataList, i, i - 1);
            }
        }

        // One notifyItemMoved matches the shift done by the swaps; returning true tells
        // ItemTouchHelper the move was accepted.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder instanceof ItemViewHolder) {
            // findViewCached may return null when the content view lacks layout_item_parent, in
            // which case no highlight is set; onItemCleared restores the normal selector
            // background the same way.
            View view = ViewHolderUtils.findViewCached(((ItemViewHolder) viewHolder).getContentView(), R.id.layout_item_parent);
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_item_selected);
            }
        }
    }

    @Override
    public void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemViewHolder) {
            View view = ViewHolderUtils.findViewCached(((ItemViewHolder) viewHolder).getContentView(), R.id.layout_item_parent);
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_item_selector);
            }
        }
    }

    /**
     * 处理单击事件
     *
     * @param position
     */
    protected void handleItemClick(int position) {
        // While editing, a tap does not open an app.
        if (isEditMode()) {
            return;
        }
        try {
            Object obj = dataList.get(position);
            if (null == obj) {
                return;
            }
            if (obj instanceof LightAppItem) {
                final LightAppItem item = (LightAppItem) obj;
                // Example: a tap at 0 ms is handled and locks; a tap at 300 ms is ignored; after
                // the handler clears the lock at 800 ms, a tap at 900 ms is handled again.
                if (!clickLocked) {
                    clickLocked = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 800);

                    // Only picks the analytics event: the "more" tile is matched by id against the
                    // AddMoudleItemBean singleton, and both kinds are opened through the same
                    // branches below.
                    if (item.getItemBean().getId().equals(AddMoudleItemBean.getInstance().getItemBean().getId())) {
                        LifecycleTracker.reportEvent("点击更多", "");
                    } else {
                        LifecycleTracker.reportEvent("点击微应用", "");
                    }
                    // Items with a download task go through openAppWithUpdateCheck, which pauses
                    // the task and asks first; all others go through openApp.
                    if (item.hasDownloadTask()) {
                        openAppWithUpdateCheck(item);
                    } else {
                        openApp(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an out-of-range position, is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 处理长按事件
     *
     * @param holder
     */
    protected void handleItemLongPress(RecyclerView.ViewHolder holder) {
        // While editing, a long press starts a drag unless isAppDraggable rejects the position;
        // outside editing it only enters edit mode, so the first long press never drags.
        if (null != adapter && adapter.isEditing()) {
            if (!isAppDraggable(holder.getAdapterPosition())) {
                return;
            }
            AlertHelper.vibrate(context, 50);
            itemTouchHelper.startDrag(holder);
            return;
        }
        enterEditMode();
    }

    public void enterEditMode() {
        if (adapter != null) {
            AlertHelper.vibrate(context, 50);
            // setEditing must come before updateMoreItem, which reads adapter.isEditing to decide
            // whether to drop or re-add the "more" tile.
            adapter.setEditing(true);
            updateMoreItem();
            adapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        if (adapter != null) {
            adapter.setEditing(false);
            // With editing off, updateMoreItem puts the "more" tile back at the end; saveAppOrder
            // then skips that tile when numbering positions.
            updateMoreItem();
            saveAppOrder();
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return adapter != null && adapter.isEditing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while editing ends edit mode, so the current order is saved.
        if (isEditMode()) {
            exitEditMode();
        }
    }

    public void updateMoreItem() {
        if (null == adapter || !adapter.isEditing()) {
            // Remove then add leaves exactly one "more" entry at the end. Example: [A, more, B]
            // becomes [A, B, more]; if it was absent, remove does nothing and it is appended.
            dataList.remove(AddMoudleItemBean.getInstance());
            dataList.add(AddMoudleItemBean.getInstance());
        } else {
            dataList.remove(AddMoudleItemBean.getInstance());
        }
    }

    private void openApp(LightAppItem item) {
        // Order of checks: a ready item is launched from its current task; otherwise an item
        // flagged with a new version gets the update dialog; anything else is downloaded.
        if (item.isReady()) {
            launchDownloadedApp(item, true);
        } else if (item.getItemBean().isHasNewVersion()) {
            showUpdateDialog(item);
        } else {
            downloadApp(item);
        }
    }

    /**
     * 非最新版本时，对应的微应用点击后弹出提示对话框
     *
     * @param item
     */
    private void showUpdateDialog(final LightAppItem item) {
        // Native apps skip the dialog entirely.
        if (item.getItemBean().isNativeApp()) {
            downloadApp(item);
        } else {
            // When needsUpdate is true, cancel only closes the dialog; otherwise cancel launches
            // the installed copy through launchDownloadedApp(item, false), and in both cases the
            // update button calls downloadApp.
            if (item.needsUpdate()) {
                new MaterialDialog.Builder(context).title(R.string.lightapp_update_notify).autoDismiss(true).content(getString(R.string.lightapp_update_content_force, item.getItemBean().getName())).negativeText(R.string.common_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    }
                }).positiveText(R.string.lightapp_btn_update).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        downloadApp(item);
                    }
                }).show();
            } else {
                new MaterialDialog.Builder(context).title(R.string.lightapp_update_notify).autoDismiss(true).content(getString(R.string.lightapp_update_content, item.getItemBean().getName())).negativeText(R.string.common_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        launchDownloadedApp(item, false);
                    }
                }).positiveText(R.string.lightapp_btn_update).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        downloadApp(item);
                    }
                }).show();
            }
        }
    }

    /********************************************** 微应用下载、更新 ***************************************/

    public void downloadApp(LightAppItem item) {
        try {
            if (false) {
                throw (DbException) null;
            }
            // When launchWithoutPackage returns true, the pending update is applied, the item is
            // marked installed and saved through LightAppHelper; otherwise a download of the new
            // version starts.
            if (item.launchWithoutPackage(context)) {
                // 安装
                item.applyPendingUpdate();
                item.setNativeInstalled(true);
                LightAppHelper.saveAppItem(item);
            } else {
                // 下载新版本
                item.startDownload();
            }
        } catch (DbException e) {
            e.printStackTrace();
            // A DbException from saving the item is shown to the user as a download failure toast.
            ToastHelper.getInstance().showToast(getString(R.string.lightapp_download_fail));
        }
    }

    public void openAppWithUpdateCheck(final LightAppItem item) {
        if (item.getItemBean().isNativeApp()) {
            //原生微应用
            downloadApp(item);
            return;
        }
        // The download is paused before either dialog appears; choosing update hands the item to
        // downloadApp.
        item.pauseDownload();
        if (item.needsUpdate()) {
            new MaterialDialog.Builder(context).title(R.string.lightapp_update_notify).autoDismiss(true).content(getString(R.string.lightapp_update_content_force, item.getItemBean().getName())).negativeText(R.string.common_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                }
            }).positiveText(R.string.lightapp_btn_update).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    downloadApp(item);
                }
            }).show();
        } else {
            new MaterialDialog.Builder(context).title(R.string.lightapp_update_notify).autoDismiss(true).content(getString(R.string.lightapp_update_content, item.getItemBean().getName())).negativeText(R.string.common_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    launchDownloadedApp(item, false);
                }
            }).positiveText(R.string.lightapp_btn_update).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    downloadApp(item);
                }
            }).show();
        }
    }

    public void launchDownloadedApp(LightAppItem item, boolean useCurrentTask) {

        // Does nothing more when launchWithoutPackage(context) opened the app.
        if (!item.launchWithoutPackage(context)) {
            // Default: the current task's file with the new version, or an empty path when there
            // is no task.
            String saveFile = item.getDownloadTask() != null ? item.getDownloadTask().getFileSavePath() : "";
            String version = item.getItemBean().getNewVersion();

            // With useCurrentTask false, the pending task's file and the current version are tried
            // instead; if getPendingDownloadTask returns null, the NullPointerException is
            // swallowed and the defaults above are kept.
            if (!useCurrentTask) {
                try {
                    saveFile = item.getPendingDownloadTask().getFileSavePath();
                    version = item.getItemBean().getVersion();
                } catch (Exception e) {
                }
            }
            // An empty path means nothing is launched and no message is shown; only a failed
            // launch shows a toast.
            if (!TextUtils.isEmpty(saveFile)) {
                LightAppLauncher.openLightApp(getActivity(), saveFile, item.getLaunchPath(), "", item.getItemBean().getId(), version, item.getItemBean().getName(), new LightAppLauncher.LightAppOpenCallback() {
                    @Override
                    public void onFailed(int i) {
                        ToastHelper.getInstance().showToast(getString(R.string.lightapp_open_fail));
                    }

                    @Override
                    public void onSuccess(String s) {
                    }
                });
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "JiaoBiaoShow")
    public void onEventRefeshJiaoBiao(String type) {
        try {
            // A null type, a missing adapter or a tag for another fragment makes the event a
            // no-op.
            if (null == type || null == adapter || !eventTag.equals(type)) {
                return;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAppDraggable(int position) {
        Object item = adapter.getItemAt(position);
        // Entries that are not LightAppItem can always be dragged; a LightAppItem can be dragged
        // only when canShow returns true.
        return (item != null && item instanceof LightAppItem) ? ((LightAppItem) item).canShow() : true;
    }

    public void saveAppOrder() {
        try {
            List<LightAppItem> itemList = new ArrayList<>();
            int position = 0;
            // Positions are numbered 0, 1, 2 over the kept items only, skipping nulls,
            // non-LightAppItem entries and the "more" tile. Example: [A, more, B] stores A at 0
            // and B at 1.
            for (Object item : dataList) {
                if (item == null || !(item instanceof LightAppItem)
                        || ((LightAppItem) item).getItemBean().getId().equals(AddMoudleItemBean.getInstance().getItemBean().getId())) {
                    // 更多[排除]
                    continue;
                }
                ((LightAppItem) item).getItemBean().setPosition(position);
                position++;
                itemList.add((LightAppItem) item);
            }
            MoudleItemDao.saveAll(itemList);
        } catch (Exception e) {
            // A failure while saving is only logged, and edit mode still ends.
            e.printStackTrace();
        }
    }

    @Override
    public void onAppClick(final LightAppItem appItem) {
        // Confirm dialog for deleting an app; on confirm the download is paused before
        // LightAppHelper.removeApp, and dataList itself is not changed here.
        new MaterialDialog.Builder(context).title(R.string.common_delete).autoDismiss(true).content(getString(R.string.lightapp_delete_content, appItem.getItemBean().getName())).negativeText(R.string.common_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            }
        }).positiveText(R.string.common_sure).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                appItem.pauseDownload();
                LightAppHelper.removeApp(getActivity(), appItem.getItemBean().getId());
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        LightAppHelper.getInstance().refreshAdList(context);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so neither subscriber runs after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "AdList")
    public void showAdListData(String loginTag) {
        // Called from initData and by each "AdList" event; every call redraws the banner with the
        // same fixed labels.
        LightAppHelper.getInstance().showBanner(bannerView, "工作-广告", "点击工作广告");
    }
}
