/*
 * Shows the about screen: a rounded app logo, the version name, entry points to the guide and a QR
 * code popup, app sharing, and a hidden switch for the "DevModel" preference. Views are looked up
 * in onContentViewReady and bound to this activity in bindListeners, so every tap lands in
 * onClick, which dispatches by view identity. Sharing runs through ShareDispatcher. Choosing the
 * Email channel opens a colleague picker with request code 106, and onActivityResult turns the
 * picked ids into a mail invitation whose outcome closes the loading dialog and shows a toast. The
 * devMode field mirrors the preference and is changed together with it.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.EmailSender;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.DeviceUtil;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.RoundedBitmapTransform;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.util.AppInfoProvider;
import com.im.cache.ImConfig;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareChannels;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于
 */
public class ACT_About extends ACT_Base implements View.OnClickListener {
    private View introduceLayout, shareLayout;// 功能介绍layout
    private TextView versionText, appText;
    private ImageView phoneServiceIcon, onlineServiceIcon;
    private ImageView logoImage;

    /**
     * 快速连续点击Logo，进入debug模式
     */
    private int logoClickCount = 0;
    /**
     * Time of the last logo tap that counted toward the sequence; a tap more than 2000 ms after it
     * restarts the count.
     */
    private long lastLogoClickTime = 0;
    private long clickTime = 0;
    /**
     * Cached copy of the DevModel preference. It is read once in onContentViewReady and rewritten
     * together with the preference on each toggle in onClick.
     */
    private Boolean devMode;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_about;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.menu_about));
        versionText = (TextView) findViewById(R.id.txt_version);
        appText=(TextView)findViewById(R.id.me_textview_app);
        introduceLayout = findViewById(R.id.layout_introduce_hnatone);
        shareLayout = findViewById(R.id.layout_about_share);
        logoImage = (ImageView) contentView.findViewById(R.id.image_about_logo);
        // 1 / 6f is float division, giving about 0.167; written as 1 / 6 it would be integer
        // division and pass 0.
        new ImageFill(this)
                .setResId(R.drawable.ic_app_link)
                .setTransformation(new RoundedBitmapTransform(1 / 6f))
                .into(logoImage);

		// 读取debug模式状态
        devMode = PreferenceUtil.getBoolean(this, "DevModel", false);
        phoneServiceIcon = (ImageView) findViewById(R.id.me_img_customer_service_phone);
        onlineServiceIcon = (ImageView) findViewById(R.id.me_img_online_customer_service);
    }

    @Override
    protected void loadData() {
        // The right title image is forced to 24 dp wide, converted to pixels for this screen, with
        // its height left to wrap the QR code drawable set below.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 24f), LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRightImage.setLayoutParams(param);
        titleRightImage.setImageResource(R.drawable.green_qrcode);
        titleRightImage.setVisibility(View.VISIBLE);
        String versionInfo = DeviceUtil.getVersionName(this);
        // Prefixes the version name with "V ", so a version name of 1.2 is shown as V 1.2.
        versionText.setText("V " + versionInfo);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        phoneServiceIcon.setOnClickListener(this);
        onlineServiceIcon.setOnClickListener(this);
        appText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference, not by id, so each branch matches only the exact view
        // field bound in bindListeners.
        if (view == titleLeftLayout)
            onBackPressed();
        else if (view == introduceLayout) {
            LifecycleTracker.reportEvent("点击兜兜介绍","");
            showGuide();
        } else if (view == shareLayout) {
            LifecycleTracker.reportEvent("兜兜分享","");
            share();
        } else if (view == phoneServiceIcon||view==onlineServiceIcon) {
            // 客服图标点击无操作
        } else if (view == titleRightImage) {
            LifecycleTracker.reportEvent("点击二维码","");
            showQRCode();
        } else if (view == logoImage) {
            // Hidden debug entry, traced from a fresh screen: the first tap sets the count to 1,
            // and each further tap within 2000 ms of the previous one raises it to 2, 3, 4 and 5.
            // The sixth quick tap turns debug mode on. A gap over 2000 ms sets the count to 1 if
            // it was 0 and otherwise back to 0, so after a pause the sequence needs one extra tap
            // to restart.
            if (!devMode) {
                clickTime = System.currentTimeMillis();
                if (clickTime - lastLogoClickTime > 2000) {
                    if (logoClickCount == 0) {
                        logoClickCount = 1;
                    } else {
                        logoClickCount = 0;
                    }
                    lastLogoClickTime = clickTime;
                } else if (logoClickCount < 5) {
                    logoClickCount++;
                    lastLogoClickTime = clickTime;
                } else {
                    devMode = true;
                    PreferenceUtil.putBoolean(this, "DevModel", true);
                    ToastHelper.getInstance().show(getString(R.string.enter_debug_mode));
                }
            } else {
                // Once debug mode is on, further logo taps only repeat the toast and rewrite the
                // same true value.
                ToastHelper.getInstance().show(getString(R.string.enter_debug_mode));
                PreferenceUtil.putBoolean(this, "DevModel", true);
            }
        } else if (appText == view){
            // Tapping the app name text turns debug mode off at any time, whether or not it was
            // on.
            PreferenceUtil.putBoolean(this, "DevModel", false);
            ToastHelper.getInstance().show(getString(R.string.exit_debug_mode));
            devMode = false;
        }
    }

    /**
     * 显示介绍引导界面。
     *
     */
    private void showGuide() {
        Intent intent = new Intent(this, ACT_Guide.class);
        intent.putExtra("ext_tag", 1);
        ActivityNavigator.startActivityWithAnim(this, intent, TransitionType.SILDE_BOTTOM);
    }

    private void showQRCode() {
        Intent intent = new Intent(this, ACT_PopupQRCode.class);
        ActivityNavigator.startActivityWithAnim(this, intent, TransitionType.NONE);
    }

    /**
     * @Title: share
     * @Description: 分享应用
     */
    private void share() {
        EventReporter.reportUserEvent("兜兜分享");
        String title = getString(R.string.share_app_title);
        String sexStr;
        // Sex "0" selects the she string; any other value, including null, selects he.
        String sex = UserSession.getUserDetail().getSex();
        if ("0".equals(sex)) {
            sexStr = getString(R.string.contacts_user_detail_she);
        } else {
            sexStr = getString(R.string.contacts_user_detail_he);
        }
        // The share text is filled from the user name, the chosen pronoun three times and the
        // fixed "doudou" argument, in the placeholder order of share_app_content.
        String content = getString(R.string.share_app_content,
                UserSession.getUserName(), sexStr, sexStr, sexStr, "doudou");

        String shareUrl = getString(R.string.share_app_url, "doudou");

        ShareEntity shareEntity = new ShareEntity(title, content, shareUrl);
        shareEntity.setImageRes(R.drawable.ic_app_link);
        shareEntity.setAppendUrl(false);
        ShareDispatcher.shareToChannels(this, ShareChannels.CHANNEL_NAMES,
                shareEntity, new ShareListener() {
                    @Override
                    public void onResult(String shareChannel, int status,
                                         String toast) {
                        // Every result is reported first, whatever the channel or status.
                        LifecycleTracker.trackShare(status, shareChannel);
                        // An Email result with status 1 sends nothing yet: it opens a colleague
                        // picker, and the mail goes out from onActivityResult under request code
                        // 106.
                        if (shareChannel.equals("Email")
                                && status == 1) {
                            PickerIntents
                                    .builder()
                                    .setShowColleagues()
                                    .setTitle(getString(R.string.msg_email_choice_user_title))
                                    .startPicker(ACT_About.this, 106);
                        } else if (ShareChannels.isShareable(status)) {
                            // Other channels only show the library's toast text, and only when
                            // isShareable accepts the status and the text is not empty.
                            if (!TextUtils.isEmpty(toast))
                                ToastHelper.getInstance().show(toast);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker launched from share() with code 106 and a confirmed selection is handled
        // here; other results reach the superclass alone.
        if (requestCode == 106
                && resultCode == Activity.RESULT_OK) {
            // Picked items are fetched through PickerIntents rather than from the data intent, and
            // reduced to their ids.
            List<PickerIntents.PickerItem> userList = PickerIntents.takePickedItems();
            final List<String> inviteUserList = new ArrayList<String>();
            for (PickerIntents.PickerItem user : userList) {
                inviteUserList.add(user.getId());
            }

            // The failure text is resolved once up front and held in a final local so the
            // anonymous callback below can use it.
            final String failedMessage = ImConfig.getAppContext().getString(R.string.share_app_failed);

            if (inviteUserList == null || inviteUserList.isEmpty()) {
                // An empty selection fails at once without a network call; showShareFailed still
                // calls LoadingDialog.dismiss although no dialog was shown on this path.
                showShareFailed(failedMessage);
                return;
            }

            LoadingDialog.showOnMainThread(this,
                    getString(R.string.share_app_ing), false);
            // Sends the invitation with the current account passed twice, together with the stored
            // push password, the device id and the picked ids. Each callback closes the loading
            // dialog opened above.
            EmailSender.sendMailInvitation(this, UserSession.getCurrentUserAccount(),
                    PushManager.getInstance().getPassword(this), AppInfoProvider.getInstance().getDeviceId(this),
                    UserSession.getCurrentUserAccount(), inviteUserList,
                    new EmailSender.SendResultCallback() {
                        @Override
                        public void onSuccess() {
                            showShareSuccess();
                        }

                        @Override
                        public void onFailure() {
                            showShareFailed(failedMessage);
                        }
                    });
        }
    }

    /**
     * Shared end of both failure paths: closes the loading dialog and shows the given text.
     */
    private void showShareFailed(String msg) {
        LoadingDialog.dismiss();
        ToastHelper.getInstance().show(msg);
    }

    private void showShareSuccess() {
        LoadingDialog.dismiss();
        ToastHelper.getInstance().show(getString(R.string.share_app_success));
    }
}
