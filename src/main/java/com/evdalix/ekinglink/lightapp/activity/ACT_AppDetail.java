/*
 * Shows the details of one light app, whose id comes from the "APPID_KEY" intent extra, and lets
 * the user open, install, update or pause it. onContentViewReady binds the views and hides the
 * content. loadData then sends a SOAP request, and AppDetailParser turns the reply into appItem.
 * appItem is the state that refreshViews, the action button and the download callbacks all share.
 * refreshViews registers downloadListener under this class's simple name, so download progress
 * keeps the button current. onDestroy removes every listener with that tag.
 */
package com.evdalix.ekinglink.lightapp.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.AppApi;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.javabean.ExtendedMoudleBean;
import com.evdalix.ekinglink.lightapp.parser.AppDetailParser;
import com.evdalix.ekinglink.lightapp.utils.LightAppDownloader;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.widget.circularProgressButton.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.xutils.ex.DbException;

public class ACT_AppDetail extends ACT_Base implements View.OnClickListener {
    /**
     * Replaced in onContentViewReady by the intent extra, which is null when the extra is absent.
     */
    private String appId = "1";
    private View progressView;
    private View noDataView;
    private View contentView3;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private RatingBar ratingBar;
    private LinearLayout imageListLayout;
    private TextView featureView;
    private TextView upgradeView;
    private TextView detailView;
    private Button actionButton;
    private RoundProgressBar progressButton;
    private Handler handler;
    /**
     * Debounce flag for the action button. A tap sets it, and a runnable posted 800 ms later
     * clears it, so taps in between are dropped.
     */
    private boolean clickLocked = false;
    private ExtendedMoudleBean appItem;

    /**
     * Reads the index that showImages stored as each thumbnail's tag and opens the viewer at that
     * screenshot. A missing tag or a null appItem throws a NullPointerException, which is caught
     * and printed.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                ActivityNavigator.openImageViewer(ACT_AppDetail.this, (ArrayList<String>) appItem.getPrintScreens(), position);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onContentViewReady(View root) {
        setTitle(getString(R.string.lightapp_detail));
        // The views are looked up below, before loadData runs loadAppDetail, which needs
        // progressView.
        appId = getIntent().getStringExtra("APPID_KEY");
        titleLeftLayout.setOnClickListener(this);
        contentView3 = findViewById(R.id.layout_content);
        progressView = findViewById(R.id.me_progress);
        noDataView = findViewById(R.id.me_text_nodata_tip);
        iconView = (ImageView)findViewById( R.id.imageview_headicon);
        nameView = (TextView)findViewById( R.id.textview_appname);
        descView = (TextView)findViewById( R.id.textview_appdes);
        ratingBar = (RatingBar)findViewById( R.id.rating_apprating);
        imageListLayout = (LinearLayout)findViewById( R.id.layout_imagelist);
        featureView = (TextView)findViewById( R.id.textview_gongnengjieshao);
        upgradeView = (TextView)findViewById( R.id.textview_shengjishuoming);
        detailView = (TextView)findViewById( R.id.textview_appdetail);
        actionButton = (Button) findViewById( R.id.btn_download_status);
        progressButton = (RoundProgressBar) findViewById(R.id.btn_download_progress);
        noDataView.setVisibility(View.GONE);
        contentView3.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);
        // Bound to the looper of the thread running this method and used only to clear
        // clickLocked.
        handler = new Handler();

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        loadAppDetail(true);
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy so download callbacks stop reaching this activity's views
        // once it is gone.
        LightAppDownloader.getInstance().removeListenersByTag(getClass().getSimpleName());
        super.onDestroy();
    }
    private void showProgress(){
        this.progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        this.progressView.setVisibility(View.GONE);
    }
    /**
     * With showLoading true, the progress view is shown until the request ends. With false,
     * onSwipeEnabledChanged(true) is called now and onSwipeEnabledChanged(false) when the request
     * ends. If AppApi returns no request, nothing is shown and nothing is sent.
     */
    public void loadAppDetail(final boolean showLoading) {
        SoapRequest request = AppApi.getDetailByAppId(this, appId);

        if (request != null) {
            if(showLoading) {
                showProgress();
            } else {
               onSwipeEnabledChanged(true);
            }
            // All three callbacks undo the loading indicator. Only onSuccess changes appItem, so
            // after a failure on the first load the content stays hidden.
            new SoapRequestTask(this, new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest request) {
                    if(showLoading) {
                        hideProgress();
                    } else {
                        onSwipeEnabledChanged(false);
                    }
                    // The parser handed to start is the object that comes back here, so the check
                    // only guards the cast.
                    if (request instanceof AppDetailParser) {
                        appItem = ((AppDetailParser) request).appInfo;
                        refreshViews();
                    }
                }

                @Override
                public void onFailure() {
                    if(showLoading) {
                        hideProgress();
                    } else {
                        onSwipeEnabledChanged(false);
                    }
                }

                @Override
                public void onError() {
                    if(showLoading) {
                        hideProgress();
                    } else {
                        onSwipeEnabledChanged(false);
                    }
                }
            }).start(new AppDetailParser(request, this));
        }
    }

    /**
     * A null appItem shows the no-data tip instead of the content.
     */
    public void refreshViews() {
        if (appItem != null) {
            // The module type is forced to 2 and the item is synced with local data before any
            // download state is read. This makes the button reflect what is already on the device.
            this.appItem.getItemBean().setMoudletype(2);
            this.appItem.syncWithLocal();
            this.appItem.refreshDownloadState();
            // This tag must match the one that onDestroy passes to removeListenersByTag.
            downloadListener.setTag(getClass().getSimpleName());
            this.appItem.addListener(downloadListener);
            noDataView.setVisibility(View.GONE);
            contentView3.setVisibility(View.VISIBLE);
            new ImageFill(this).setUrl(appItem.getItemBean().getIconUrl())
                    .setPlaceholders(R.drawable.icon_default_item).into(iconView);
            if (!TextUtils.isEmpty(appItem.getItemBean().getName())) {
                nameView.setText(appItem.getItemBean().getName());
            } else {
                nameView.setText("");
            }
            if (!TextUtils.isEmpty(appItem.getItemBean().getDes())) {
                descView.setText(appItem.getItemBean().getDes());
            } else {
                descView.setText("");
            }
            // The rating arrives as a string and is parsed into a float. An empty string gives a
            // rating of 0.
            if(!TextUtils.isEmpty(appItem.getSettings().getRating())) {
                float rating = Float.parseFloat(appItem.getSettings().getRating());
                ratingBar.setRating(rating);
            } else {
                ratingBar.setRating(0);
            }

            if (!TextUtils.isEmpty(appItem.getAppDesc())) {
                featureView.setText(appItem.getAppDesc());
            } else {
                featureView.setText("");
            }
            if (!TextUtils.isEmpty(appItem.getVersionDesc())) {
                upgradeView.setText(appItem.getVersionDesc());
            } else {
                upgradeView.setText("");
            }
            detailView.setText(buildDetailText());
            showImages();
            updateActionButton();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            contentView3.setVisibility(View.GONE);
        }
    }

    /**
     * Lines are joined with "\r\n". The source line is added only when the source is non-empty,
     * and the last (size) line has no trailing break. For example, with no source the text has
     * four lines, starting with the category.
     */
    private String buildDetailText(){
        StringBuilder sb = new StringBuilder();
        if(appItem != null) {
            if(!TextUtils.isEmpty(appItem.getItemBean().getAppSource())){
                sb.append("来源："+appItem.getItemBean().getAppSource()+"\r\n");
            }
            sb.append("类别："+appItem.getCategory()+"\r\n");
            sb.append("更新日期："+appItem.getVerCreateTime()+"\r\n");
            sb.append("版本："+appItem.getItemBean().getNewVersion()+"\r\n");
            sb.append("大小："+appItem.getVersionSize());
        }
        return sb.toString();
    }

    /**
     * Does nothing when the list is null or empty. Otherwise it clears the old thumbnails first,
     * so a repeated refresh does not stack duplicates.
     */
    private void showImages() {
        if(appItem != null && appItem.getPrintScreens() != null && appItem.getPrintScreens().size()>0) {
            imageListLayout.removeAllViews();
            // One params object is shared by every thumbnail: 150 dp wide, parent height, and 5 dp
            // margins on both sides.
            LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = DensityUtil2.dip2px(this, 150);
            params.leftMargin = DensityUtil2.dip2px(this, 5.0f);
            params.rightMargin = DensityUtil2.dip2px(this, 5);
            ImageView imageView;
            for (int i = 0; i < appItem.getPrintScreens().size(); i++) {
                String url = appItem.getPrintScreens().get(i);
                imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                new ImageFill(this).setUrl(url)
                        .setPlaceholders(R.drawable.default_weibo_image).into(imageView);
                // The loop index becomes the tag that imageClickListener reads back.
                imageView.setTag(i);
                imageView.setOnClickListener(imageClickListener);
                imageListLayout.addView(imageView, params);
            }
        }
    }

    /**
     * The checks run in priority order. A ready app shows the open label. A module with a download
     * task object shows the progress ring. A new version shows download when no installed version
     * string exists, otherwise update. Every other case, including a null appItem, shows download.
     */
    private void updateActionButton(){
        if(appItem != null) {
            if (appItem.isReady()) {
                actionButton.setVisibility(View.VISIBLE);
                progressButton.setVisibility(View.GONE);
                actionButton.setText("打开");
            } else if (appItem.hasDownloadTask() && appItem.getDownloadTask() != null) {
                actionButton.setVisibility(View.GONE);
                progressButton.setVisibility(View.VISIBLE);
                progressButton.setProgress(appItem.getDownloadTask().getProgress());
            } else if (appItem.getItemBean().isHasNewVersion()) {
                actionButton.setVisibility(View.VISIBLE);
                progressButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(appItem.getItemBean().getVersion())) {
                    actionButton.setText(getString(R.string.lightapp_btn_download));
                } else {
                    actionButton.setText("更新");
                }
            } else{
                actionButton.setVisibility(View.VISIBLE);
                progressButton.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.lightapp_btn_download));
            }
        } else{
            actionButton.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.lightapp_btn_download));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_act_appdatail;
    }

    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        } else if(view == actionButton){
            if(this.appItem != null){
                if(clickLocked){
                    return;
                }
                clickLocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                },800);
                // Same order as updateActionButton. Here, though, hasDownloadTask alone routes to
                // startDownload, while the ring is shown only when getDownloadTask() is also
                // non-null.
                if(appItem.isReady()){
                    openAppFile(appItem);
                } else if(appItem.hasDownloadTask()){
                    startDownload(appItem);
                } else if(appItem.getItemBean().isHasNewVersion()){
                    // Any download task is paused before installApp starts a fresh one.
                    appItem.pauseDownload();
                    installApp(appItem);
                } else{
                    installApp(appItem);
                }
            }
        }
    }

    /**
     * A non-native app starts its download, and the listener callbacks then update the button. A
     * native app applies the pending update and is marked installed, and since no download runs,
     * the button is refreshed here. The app is then subscribed if not yet available, and saved. A
     * DbException from any of these steps shows the download-failure toast.
     */
    private void installApp(ExtendedMoudleBean moudle){
        try {
            if(!moudle.getItemBean().isNativeApp()) {
                moudle.startDownload();
            } else {
                moudle.applyPendingUpdate();
                moudle.setNativeInstalled(true);
                try {
                    updateActionButton();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (!LightAppHelper.isAppAvailable(moudle.getItemBean().getId())) {
                LightAppHelper.subscribeApp(this, moudle);
            }

            LightAppHelper.saveAppItem(moudle);
        } catch (DbException e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
        }
    }
    /**
     * Pauses the module's task and removes the custom app by id. It does not refresh the button
     * itself.
     */
    private void startDownload(ExtendedMoudleBean moudle){
        moudle.pauseDownload();
        LightAppHelper.removeCustomApp(this, moudle.getItemBean().getId());
    }
    private void openAppFile(ExtendedMoudleBean moudle){
        // Nothing more happens when launchWithoutPackage opened the app. Otherwise the download
        // task's save path is used, so a task has to be present.
        if(!moudle.launchWithoutPackage(this)){
            // Passes the saved file path, launch path, an empty string, the id, the new version
            // and the name. Success needs no action, and failure shows a toast.
            LightAppLauncher.openLightApp(this, moudle.getDownloadTask().getFileSavePath(),moudle.getLaunchPath(), "",moudle.getItemBean().getId(),moudle.getItemBean().getNewVersion(),moudle.getItemBean().getName(), new LightAppLauncher.LightAppOpenCallback() {
                @Override
                public void onSuccess(String realUrl) {

                }
                @Override
                public void onFailed(int errorType) {
                    ToastHelper.getInstance().show(getString(R.string.lightapp_open_fail));
                }
            });
        }
    }

    /**
     * Every callback first stores the reported task on appItem, so updateActionButton reads the
     * current progress from it. onLoading ignores total and current for the same reason.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onWaiting(DownloadTask2 task) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                updateActionButton();
            }
        }

        @Override
        public void onStarted(DownloadTask2 task) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                updateActionButton();
            }
        }

        @Override
        public void onLoading(DownloadTask2 task, long total, long current) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                updateActionButton();
            }
        }

        @Override
        public void onSuccess(DownloadTask2 task, File result) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                // The pending update is applied once the file is in, before the button is redrawn.
                appItem.applyPendingUpdate();
                updateActionButton();
            }
        }

        @Override
        public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                updateActionButton();
            }
            // The toast is shown even when appItem is null.
            ToastHelper.getInstance().show(getString(R.string.lightapp_download_fail));
        }

        @Override
        public void onCancelled(DownloadTask2 task, org.xutils.common.Callback.CancelledException cex) {
            if(appItem != null){
                appItem.setDownloadTask(task);
                updateActionButton();
            }
        }
    };

}
