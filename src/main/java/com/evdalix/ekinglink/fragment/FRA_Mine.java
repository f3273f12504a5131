/*
 * Shows the signed-in user's profile tab. It fills a name with a gender icon, account and ID text,
 * and an avatar, and holds rows that open the about, settings and update screens, two light apps,
 * a community screen, an external app, a QR dialog and an image viewer. User data arrives two
 * ways: initData pushes the cached UserSession detail into onEventShowUserDetail, and the same
 * method receives later events tagged userDetail on the main thread because initView registers the
 * fragment with EventBus. The two OpenLightAppHelper instances are built and opened once in
 * initData. They are opened again on tap in onClick and follow the fragment through resume, pause
 * and cancel, and onDestroy also unregisters from EventBus.
 */
package com.evdalix.ekinglink.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.android.phone.framework.net.model.SessionInfo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_About;
import com.evdalix.ekinglink.activity.ACT_LifeApp;
import com.evdalix.ekinglink.activity.ACT_Setting;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.session.ForceLogoutFlag;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.AppUpdate;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.QrCodeDialog;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.drabera.hi.sdk.HiSDK;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;

public class FRA_Mine extends FRA_Base implements View.OnClickListener {
    private CompositionAvatarView avatarView;
    private TextView nameText;
    private ImageView qrCodeImage;
    private RelativeLayout helpLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout itServerLayout;
    /**
     * Light-app helper for the help and feedback row; it stays null until initData runs, so
     * onClick and the lifecycle methods check it before use.
     */
    private OpenLightAppHelper feedbackHelper;
    /**
     * Light-app helper for the IT service row, built and guarded the same way as feedbackHelper.
     */
    private OpenLightAppHelper itServerHelper;
    private TextView titleText;
    private View accountLayout;
    private TextView employIdText;
    private TextView accountText;
    private RelativeLayout communityLayout;
    private RelativeLayout hiAppLayout;
    TextView logoutButton;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        avatarView = contentView.findViewById(R.id.layout_mine_person_img);
        nameText = contentView.findViewById(R.id.layout_mine_person_name);
        qrCodeImage = contentView.findViewById(R.id.image_me_qrcode);
        helpLayout = contentView.findViewById(R.id.layout_mine_help);
        updateLayout = contentView.findViewById(R.id.layout_mine_update);
        aboutLayout = contentView.findViewById(R.id.layout_mine_about);
        settingLayout = contentView.findViewById(R.id.layout_mine_setting);
        itServerLayout = contentView.findViewById(R.id.layout_mine_itserver);
        accountLayout = contentView.findViewById(R.id.ll_user_account_layout);
        employIdText = contentView.findViewById(R.id.tv_mine_employid);
        accountText = contentView.findViewById(R.id.tv_mine_account);
        communityLayout = contentView.findViewById(R.id.layout_mine_community);
        hiAppLayout = (RelativeLayout) contentView.findViewById(R.id.layout_mine_hiapp);
        logoutButton = contentView.findViewById(R.id.layout_mine_logout);
        titleText = contentView.findViewById(R.id.tv_toolbar_title_left);
        titleText.setText(getString(R.string.main_tab_mine));
        if (avatarView instanceof CompositionAvatarView)
            avatarView.setTextSize(24);

        // Paired with unregister in onDestroy; without it, userDetail events posted after the
        // profile loads would never reach onEventShowUserDetail.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The null guard builds each helper only once, so a repeated initData call on the same
        // instance neither creates a second helper nor calls open again.
        if (feedbackHelper == null) {
            // The tag is the class simple name plus a suffix, for example FRA_Minefankui, giving
            // each helper its own tag string; on error the base listener runs first and then the
            // message is shown as a toast.
            feedbackHelper = new OpenLightAppHelper(getActivity()).setTag(getClass().getSimpleName() + "fankui")
                    .setModuleType(3)
                    .setAutoInstall(false)
                    .setListener(new OpenLightAppHelper.Listener() {
                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            ToastHelper.getInstance().show(message);
                        }
                    });
            // open is given the feedback module id up front; the help row later calls openApp on
            // this same helper.
            feedbackHelper.open(AppConfig.fankuiModuleId);
        }
        if (itServerHelper == null) {
            itServerHelper = new OpenLightAppHelper(getActivity()).setTag(getClass().getSimpleName() + "itserver")
                    .setModuleType(3)
                    .setAutoInstall(false)
                    .setListener(new OpenLightAppHelper.Listener() {
                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            ToastHelper.getInstance().show(message);
                        }
                    });
            // Same setup as the feedback helper, opened with the IT service module id.
            itServerHelper.open(AppConfig.itServerModuleId);
        }

        // 异步获取的用户详细资料
        onEventShowUserDetail(UserSession.getUserDetail());
    }

    /**
     * Called directly from initData and by EventBus for events tagged userDetail, delivered on the
     * main thread, so the view updates here need no thread switch. A null detail is ignored. Each
     * text field is overwritten only when its value is non-empty, so a blank value keeps what was
     * shown before.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "userDetail")
    public void onEventShowUserDetail(EvdalixUserDetail userDetail) {
        if (userDetail != null) {
            // The avatar is filled from the face URL, with the user name passed alongside it.
            if (avatarView != null) {
                ImageFillUtils.fillUrlWithName(
                        context,
                        avatarView,
                        userDetail.getFaceUrl(),
                        userDetail.getUserName());
            }
            if (!TextUtils.isEmpty(userDetail.getUserName())) {
                nameText.setText(userDetail.getUserName());
            }
            if (!TextUtils.isEmpty(userDetail.getSex())) {
                // Sex "0" puts the female icon to the right of the name and "1" the male icon,
                // each with 8dp padding; any other non-empty value clears the icons, and an empty
                // value leaves the previous icon in place.
                if (TextUtils.equals(userDetail.getSex(), "0")) {
                    Drawable female = getResources().getDrawable(R.drawable.ic_mine_female);
                    // setCompoundDrawables draws nothing without bounds, so the bounds are taken
                    // from the drawable's minimum width and height.
                    female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
                    nameText.setCompoundDrawables(null, null, female, null);
                    nameText.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else if (TextUtils.equals(userDetail.getSex(), "1")) {
                    Drawable male = getResources().getDrawable(R.drawable.ic_mine_male);
                    male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                    nameText.setCompoundDrawables(null, null, male, null);
                    nameText.setCompoundDrawablePadding(DensityUtil.dip2px(8));
                } else {
                    nameText.setCompoundDrawables(null, null, null, null);
                }
            }
            if (!TextUtils.isEmpty(userDetail.getUserAccount())) {
                // The label string and the value are joined directly, e.g. the mine_account label
                // followed by the account text.
                accountText.setText(getString(R.string.mine_account) + userDetail.getUserAccount());
            }
            if (!TextUtils.isEmpty(userDetail.getUserID())) {
                employIdText.setText(getString(R.string.mine_employ_id) + userDetail.getUserID());
            }
        }
    }

    @Override
    protected void initListeners() {
        // Every clickable view shares this fragment as its listener, and onClick dispatches by
        // view id.
        qrCodeImage.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        itServerLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        hiAppLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_mine;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The QR dialog opens only when a cached user detail exists; otherwise the tap does
            // nothing.
            case R.id.image_me_qrcode: {
                if (UserSession.getUserDetail() != null) {
                    LifecycleTracker.reportEvent("点击我的二维码", "");
                    QrCodeDialog qrCodeDialog = new QrCodeDialog(getActivity(), UserSession.getUserDetail());
                    qrCodeDialog.show();
                }
                break;
            }
            case R.id.layout_mine_help: {
                if (feedbackHelper != null) {
                    feedbackHelper.openApp();
                    LifecycleTracker.reportEvent("点击帮助与反馈", "");
                }
                break;
            }
            case R.id.layout_mine_about:
                // About is recorded twice, once as a user event and once as a lifecycle event,
                // before the screen opens.
                EventReporter.reportUserEvent("关于我们");
                LifecycleTracker.reportEvent("点击关于我们", "");
                ActivityNavigator.openActivity(getActivity(), ACT_About.class);
                break;
            case R.id.layout_mine_logout:
                // Reporting and the IM disconnect happen only while AppConfig.isInitialized is
                // false; when it is true, tapping logout does nothing here.
                if (!AppConfig.isInitialized) {
                    LifecycleTracker.reportEvent("点击退出登录", "");
                    ForceLogoutFlag.disconnectIm();
                }
                break;
            case R.id.layout_mine_setting:
                Intent intent = new Intent(getActivity(), ACT_Setting.class);
                // This ActivityNavigator comes from the util.anim package, not the imported one,
                // and 1201 is the request code passed with the settings intent.
                com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivityForResult(getActivity(), intent, 1201);
                EventReporter.reportUserEvent("设置");
                LifecycleTracker.reportEvent("点击设置", "");
                break;
            case R.id.ll_user_account_layout:
                // Opens the user detail screen for the account held in UserSession.
                ActivityNavigator.openUserDetail(getActivity(), UserSession.getCurrentUserAccount(), true);
                LifecycleTracker.reportEvent("查看个人详情", "");
                break;
            case R.id.layout_mine_community:
                // Unlike the other rows, this one starts ACT_LifeApp without reporting any
                // analytics event.
                startActivity(new Intent(getActivity(), ACT_LifeApp.class));
                break;
            case R.id.layout_mine_update:
                LifecycleTracker.reportEvent("点击版本升级", "");
                checkAppUpdate();
                break;
            case R.id.layout_mine_itserver: {
                if (itServerHelper != null) {
                    itServerHelper.openApp();
                    LifecycleTracker.reportEvent("点击IT服务", "");
                }
                break;
            }
            case R.id.layout_mine_hiapp: {
                HiSDK.intentHiAPP();
                break;
            }
            case R.id.layout_mine_person_img: {
                // The viewer opens only when there is a cached detail with a non-empty face URL;
                // the URL is read from UserSession on each tap, not from what the views show.
                if (UserSession.getUserDetail() != null && !TextUtils.isEmpty(UserSession.getUserDetail().getFaceUrl())) {
                    LifecycleTracker.reportEvent("更换头像", "");
                    // originalUrls holds the original-size URL and thumb the big-size URL, and
                    // index 0 opens the only image.
                    ArrayList<String> originalUrls = new ArrayList<>();
                    originalUrls.add(ImageUtils.toOriginalUrl(UserSession.getUserDetail().getFaceUrl()));
                    ArrayList<String> thumb = new ArrayList<>();
                    thumb.add(ImageUtils.toBigUrl(UserSession.getUserDetail().getFaceUrl()));
                    ActivityNavigator.openImageViewer(getActivity(), thumb, originalUrls, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 检查版本升级
     */
    private void checkAppUpdate() {
        EventReporter.reportUserEvent("版本升级");
        // A failed fetch is shown to the user as already being on the newest version, not as an
        // error; loaded update info goes straight to the update dialog.
        AppUpdate.fetchUpdateInfo(getActivity(), new AppUpdate.UpdateCallback() {
            @Override
            public void onFailed() {
                ToastHelper.getInstance().show(context.getString(R.string.newest_version));
            }

            @Override
            public void onLoaded(SessionInfo updateInfo) {
                AppUpdate.showUpdateDialog(getActivity(), true, updateInfo, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle events are forwarded only to the helpers that initData has created.
        if (feedbackHelper != null) feedbackHelper.resume();
        if (itServerHelper != null) itServerHelper.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedbackHelper != null) feedbackHelper.pause();
        if (itServerHelper != null) itServerHelper.pause();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further userDetail events from reaching this destroyed
        // fragment's views; the helpers are then cancelled before the base class tears down.
        EventBus.getDefault().unregister(this);
        if (feedbackHelper != null) feedbackHelper.cancel();
        if (itServerHelper != null) itServerHelper.cancel();
        super.onDestroy();
    }
}
