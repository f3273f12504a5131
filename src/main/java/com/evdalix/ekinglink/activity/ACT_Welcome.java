/*
 * Runs the launch screen: a chain of runtime permission requests, then an optional cached
 * full-screen advert with a countdown, then a choice between the main screen, automatic login with
 * a fingerprint check, and the login screen. Each permission result posts a numbered message to
 * the shared handler, which starts the next request, so each step begins only after the previous
 * callback has returned. Once the permissions are settled, initApp either goes straight to the
 * main screen or shows the advert. The countdown end, the skip view and the return from an advert
 * link each mark the advert finished and call navigateNext. The loginStarted and
 * fingerPrintStarted flags let the auto-login/update-check step and the fingerprint step run in
 * either order, each once per pass, before the gesture login starts.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.android.ekingutils.NetworkUtils;
import com.evdalix.android.phone.framework.net.model.SessionInfo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.webpage.AdvertInfo;
import com.evdalix.ekinglink.ad.AdvertInfoDao;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.fingerprint.FingerPrintFragment;
import com.evdalix.ekinglink.fingerprint.FingerPrintManager;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.service.InitService;
import com.evdalix.ekinglink.session.ForceLogoutFlag;
import com.evdalix.ekinglink.session.InitHelper;
import com.evdalix.ekinglink.session.LoginManager;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.session.SwitchState;
import com.evdalix.ekinglink.util.AppUpdate;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.util.permission.PermissionRationaleHandler;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class ACT_Welcome extends AppCompatActivity
    implements View.OnClickListener, LifecycleTracker.LifecycleMarker, LoginManager.LoginListener {

    /* 广告页面是否显示完 */
    private boolean adFinished = false;
    /* 倒计时是否结束 */
    private boolean timerFinished = false;

    /**
     * Cached advert now on screen. It stays null when no valid advert was found, and the null
     * check in onClick then makes a click on the ad image do nothing.
     */
    private AdvertInfo adInfo;
    /**
     * Countdown for the advert. It is null until startCountdown runs, which is why cancelCountdown
     * checks for null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Container of the advert. It is hidden, with or without a slide-out animation, before the
     * fingerprint dialog appears.
     */
    private ViewGroup adContentView;
    private ImageView adImageView;
    private View jumpView;
    /**
     * Parent layout whose height showAd sets so the advert keeps its aspect ratio at full screen
     * width.
     */
    private RelativeLayout adParentLayout;
    /* 是否已经启动了自动登录 */
    private boolean loginStarted = false;
    /* 是否已经进入指纹认证流程 */
    private boolean fingerPrintStarted = false;
    /* 指纹认证对话框显示失败，需在onResume中重新显示 */
    private boolean resumeFingerPrint = false;

    /**
     * Hides the status and navigation bars in immersive mode on KitKat and later and binds the
     * views. It then posts message 7100, so the permission chain starts with the storage request
     * after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        this.initViews();
        handler.obtainMessage(7100)
               .sendToTarget();
    }

    //申请存储权限
    void requestStoragePermission() {
        // Storage is required. A grant posts 7101 for the phone-state step, and a denial shows a
        // dialog whose two buttons both end the app.
        AndPermission.with(this)
                     .runtime()
                     .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             // Posting through the handler starts the next request after this
                             // callback returns, not from inside it.
                             handler.obtainMessage(7101)
                                    .sendToTarget();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             showStoragePermissionDialog();
                         }
                     })
                     .start();
    }

    /**
     * Non-cancelable dialog, so the user has to pick a button. Both buttons exit the app, and the
     * positive one first opens the app's system settings page. The app name fills both
     * placeholders of the message.
     */
    void showStoragePermissionDialog() {
        final String appName = getString(R.string.app_name);
        new MaterialDialog.Builder(this).title(R.string.permission_need_title)
                                        .autoDismiss(true)
                                        .content(getString(R.string.permission_need_storagepermisson,
                                                appName,
                                                appName))
                                        .negativeText(R.string.common_cancel)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(
                                                    @NonNull
                                                    MaterialDialog dialog,
                                                    @NonNull
                                                    DialogAction which) {
                                                ActivityStack.getInstance()
                                                             .exitApp(ACT_Welcome.this);
                                            }
                                        })
                                        .positiveText(R.string.permission_need_setting)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(
                                                    @NonNull
                                                    MaterialDialog dialog,
                                                    @NonNull
                                                    DialogAction which) {
                                                AppSettings.openAppSettings(ACT_Welcome.this);
                                                ActivityStack.getInstance()
                                                             .exitApp(ACT_Welcome.this);
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
    }

    void requestPhoneStatePermission() {
        // Android 10 及以上不申请电话权限，直接申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Skips the phone-state request and posts 7105, the location step, the same message a
            // grant would post below.
            handler.obtainMessage(7105)
                   .sendToTarget();
            return;
        }
        // Below Android 10 this permission is required. A grant moves on to the location step, and
        // a denial shows a dialog that ends the app.
        AndPermission.with(this)
                     .runtime()
                     .permission(Manifest.permission.READ_PHONE_STATE)
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             handler.obtainMessage(7105)
                                    .sendToTarget();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                 handler.obtainMessage(7105)
                                        .sendToTarget();
                             }
                             else {
                                 showPhoneStatePermissionDialog();
                             }
                         }
                     })
                     .start();
    }

    /**
     * Same exit-only dialog as the storage one, but with the phone-state message text.
     */
    void showPhoneStatePermissionDialog() {
        final String appName = getString(R.string.app_name);
        new MaterialDialog.Builder(this).title(R.string.permission_need_title)
                                        .autoDismiss(true)
                                        .content(getString(R.string.permission_need_phonepermisson,
                                                appName,
                                                appName))
                                        .negativeText(R.string.common_cancel)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(
                                                    @NonNull
                                                    MaterialDialog dialog,
                                                    @NonNull
                                                    DialogAction which) {
                                                ActivityStack.getInstance()
                                                             .exitApp(ACT_Welcome.this);
                                            }
                                        })
                                        .positiveText(R.string.permission_need_setting)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(
                                                    @NonNull
                                                    MaterialDialog dialog,
                                                    @NonNull
                                                    DialogAction which) {
                                                AppSettings.openAppSettings(ACT_Welcome.this);
                                                ActivityStack.getInstance()
                                                             .exitApp(ACT_Welcome.this);
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
    }

    /**
     * Camera step. A grant and a denial both post 7103, so the audio request follows whatever the
     * user picks.
     */
    void requestCameraPermission() {
        AndPermission.with(this)
                     .runtime()
                     .permission(Manifest.permission.CAMERA)
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             handler.obtainMessage(7103)
                                    .sendToTarget();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             proceedAfterCamera();
                         }
                     })
                     .start();
    }

    void proceedAfterCamera() {
        handler.obtainMessage(7103)
               .sendToTarget();
    }

    /**
     * Audio step. Both outcomes post 7105 and continue with the location request.
     */
    void requestAudioPermission() {
        AndPermission.with(this)
                     .runtime()
                     .permission(Manifest.permission.RECORD_AUDIO)
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             handler.obtainMessage(7105)
                                    .sendToTarget();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             proceedAfterAudio();
                         }
                     })
                     .start();
    }

    void proceedAfterAudio() {
        handler.obtainMessage(7105)
               .sendToTarget();
    }

    /**
     * Requests coarse and fine location together, with the rationale handler. A grant posts 7104
     * for contacts, and a denial calls handleLocationPermission with false, which also posts 7104,
     * so location does not block the launch here.
     */
    void requestLocationPermission() {
        String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        AndPermission.with(this)
                     .runtime()
                     .permission(permissions)
                     .rationale(new PermissionRationaleHandler())
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             handler.obtainMessage(7104)
                                    .sendToTarget();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             handleLocationPermission(false);
                         }
                     })
                     .start();
    }

    /**
     * With true, shows the same exit-only dialog used for the required permissions. With false,
     * moves on to the contacts step.
     */
    void handleLocationPermission(boolean permanentlyDenied) {
        if (permanentlyDenied) {
            final String appName = getString(R.string.app_name);
            new MaterialDialog.Builder(this).title(R.string.permission_need_title)
                                            .autoDismiss(true)
                                            .content(getString(R.string.permission_need_locationpermisson,
                                                    appName,
                                                    appName))
                                            .negativeText(R.string.common_cancel)
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(
                                                        @NonNull
                                                        MaterialDialog dialog,
                                                        @NonNull
                                                        DialogAction which) {
                                                    ActivityStack.getInstance()
                                                                 .exitApp(ACT_Welcome.this);
                                                }
                                            })
                                            .positiveText(R.string.permission_need_setting)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(
                                                        @NonNull
                                                        MaterialDialog dialog,
                                                        @NonNull
                                                        DialogAction which) {
                                                    AppSettings.openAppSettings(ACT_Welcome.this);
                                                    ActivityStack.getInstance()
                                                                 .exitApp(ACT_Welcome.this);
                                                }
                                            })
                                            .cancelable(false)
                                            .show();
        }
        else {
            handler.obtainMessage(7104)
                   .sendToTarget();
        }
    }

    void requestContactsPermission() {
        // Last step of the chain. A grant and a denial of the contacts permissions both end in
        // initApp.
        AndPermission.with(this)
                     .runtime()
                     .permission(new String[] {Manifest.permission.READ_CONTACTS,
                             Manifest.permission.WRITE_CONTACTS})
                     .rationale(new PermissionRationaleHandler())
                     .onGranted(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             initApp();
                         }
                     })
                     .onDenied(new Action<List<String>>() {
                         @Override
                         public void onAction(List<String> strings) {
                             continueAfterContactsDenied();
                         }
                     }).start();
    }

    /**
     * 联系人授权被拒绝的回调
     */
    void continueAfterContactsDenied() {
        initApp();
    }

    /**
     * Inflates the launch layout and makes this activity the click listener for both the ad image
     * and the skip view. onClick tells the two apart by identity.
     */
    private void initViews() {
        setContentView(R.layout.activity_launch);
        this.adParentLayout = ((RelativeLayout) this.findViewById(R.id.layout_ad_parent));
        this.adContentView = (ViewGroup) findViewById(R.id.ad_content);
        this.adImageView = (ImageView) this.findViewById(R.id.ad_iv);
        this.jumpView = this.findViewById(R.id.jump_finish);
        this.adImageView.setOnClickListener(this);
        this.jumpView.setOnClickListener(this);
    }

    private void initApp() {
        // Runs the app initialization with the application object. If the login state is already
        // fully authorized, the advert is skipped entirely.
        InitService.initializeApp(this.getApplication());
        if (LoginState.isFullyAuthorized()) {
            goToMain();
        }
        else {
            // Passes a null callback to InitHelper here. startAutoLogin later passes its own
            // SessionCallback.
            InitHelper.getInstance()
                      .addCallback(null);
            // 显示广告页面
            this.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in startGestureLogin, so a late login result never reaches a
        // destroyed activity.
        LoginManager.getInstance().removeListener(this);
        // Stops the advert countdown so its onFinish cannot call navigateNext on a destroyed
        // activity.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * Dispatches the permission chain. Each what value starts one request, and each result posts
     * the next value: storage granted gives 7101, phone state gives 7105, location gives 7104, and
     * contacts leads to initApp. Unknown values are ignored. The same handler also runs the
     * delayed finish in goToMain and goToLogin and the delayed fingerprint dialog.
     */
    private Handler handler    = new Handler() {

                                   @Override
                                   public void handleMessage(Message msg) {
                                       switch (msg.what) {
                                           // WRITE_EXTERNAL_STORAGE
                                           case 7100:
                                               requestStoragePermission();
                                               break;
                                           // READ_PHONE_STATE
                                           case 7101:
                                               requestPhoneStatePermission();
                                               break;
                                           // CAMERA
                                           case 7102:
                                               requestCameraPermission();
                                               break;
                                           // RECORD_AUDIO
                                           case 7103:
                                               requestAudioPermission();
                                               break;
                                           // CONTACTS
                                           case 7104:
                                               requestContactsPermission();
                                               break;
                                           // LOCATION
                                           case 7105:
                                               requestLocationPermission();
                                               break;
                                           default:
                                               break;
                                       }
                                   }
                               };

    private CountDownTimer createCountDownTimer(final int showTime) {
        // Counts down showTime milliseconds with 100 ms ticks that do nothing, so only onFinish
        // matters. For a 3-second advert showTime is 3000.
        return new CountDownTimer(showTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 倒计时结束，继续后续流程
                ACT_Welcome.this.adFinished = true;
                // timerFinished tells verifyFingerPrintOrEnter that the advert ran to its end, so
                // the ad slides out instead of being hidden at once.
                ACT_Welcome.this.timerFinished = true;
                ACT_Welcome.this.navigateNext();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 102 and 103 are the ones onClick uses for the image viewer and the web page opened
        // from the advert. On return the advert counts as finished and the flow goes on.
        if (101 == requestCode
                || 102 == requestCode
                || 103 == requestCode) {
            adFinished = true;
            navigateNext();
        }
    }

    private void startCountdown(int showTime) {
        countDownTimer = createCountDownTimer(showTime);
        // adFinished is cleared before the timer starts. After that, only the timer, the skip view
        // or a returning ad link marks the advert finished.
        adFinished = false;
        countDownTimer.start();
    }

    /**
     * 显示广告页面
     */
    private void showAd() {
        AdvertInfo info = getCachedAd();
        if (isAdValid(info)) {
            this.adInfo = info;
            adContentView.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the image bounds, with no pixel memory, to read the stored image's
            // width and height.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.getLocalPath(), options);
            int width = DensityUtil2.getScreenWidth(this);
            // Scales the height to the screen width to keep the aspect ratio. A 750x1000 image on
            // a 1080-pixel-wide screen gives 1080*1000/750 = 1440. Multiplying before dividing
            // keeps integer precision.
            int height = width * options.outHeight / options.outWidth;

            ViewGroup.LayoutParams params = adParentLayout.getLayoutParams();
            // New layout params are assigned only when the height actually differs.
            if (params.height != height) {
                params.height = height;
                adParentLayout.setLayoutParams(params);
            }
            ImageFillUtils imageFill = new ImageFillUtils(this);
            // Loads the image file into the ad view, filled to the computed width and height.
            imageFill.setFile(new File(info.getLocalPath())).setFill(true).setResizeSize(new Point(width, height)).into(adImageView);
            // The show duration is in seconds and the timer takes milliseconds, so 5 becomes 5000.
            startCountdown(adInfo.getShowDuration() * 1000);

        }
        else {
            // With no cached advert, or with its file gone, the advert counts as finished at once
            // and navigation goes on.
            adFinished = true;
            navigateNext();
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 判断广告是否合法
     */
    private boolean isAdValid(AdvertInfo info) {
        // An advert is shown only if a record exists and its image file is still on disk.
        return info != null && FileUtil2.exists(info.getLocalPath());
    }

    private AdvertInfo getCachedAd() {
        // Takes the latest stored advert record.
        return AdvertInfoDao.findLatest();
    }

    @Override
    public void onClick(View v) {
        // Skip view: stops the timer first so its onFinish cannot call navigateNext a second time,
        // then continues at once.
        if (this.jumpView == v) {
            this.cancelCountdown();
            this.adFinished = true;
            this.navigateNext();
        }
        else if (this.adImageView == v && this.adInfo != null) {
            JSONObject object = new JSONObject();
            try {
                // Builds the analytics payload. If a put fails, the error is only printed, and the
                // event is still reported with whatever fields were added.
                object.put("ADID", this.adInfo.getID());
                object.put("ADName", this.adInfo.getAdName());
                object.put("ADUrl", this.adInfo.getLinkUrl());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            EventReporter.reportUserEvent("首页-广告");
            LifecycleTracker.reportEvent("点击首页广告", object.toString());
            // Link type 1 opens the link URL in the image viewer at index 0 with request code 102.
            // Type 2 opens it as a web page with request code 103. In both cases the timer is
            // cancelled, and onActivityResult resumes the flow on return. Any other type only
            // reports the click and lets the countdown run on.
            if ("1".equals(this.adInfo.getLinkType())) {
                this.cancelCountdown();
                ArrayList<String> list = new ArrayList<>();
                list.add(this.adInfo.getLinkUrl());
                com.evdalix.ekinglink.util.ActivityNavigator.openImageViewer(this, list, 0, 102);
            }
            else if ("2".equals(this.adInfo.getLinkType())) {
                this.cancelCountdown();
                Intent intent = new Intent(this, ACT_OpenWebUrl.class);
                intent.putExtra("TITLE_KEY", this.adInfo.getAdName());
                intent.putExtra("URL_KEY", this.adInfo.getLinkUrl());
                ActivityNavigator.startActivityForResult(this, intent, 103);
            }

        }
    }

    /**
     * Picks the next screen once the advert is done: the main screen when adFinished is set and
     * the login is fully authorized, auto login or fingerprint when LoginManager allows auto
     * login, and the login screen otherwise.
     */
    private void navigateNext() {
        if (this.adFinished && LoginState.isFullyAuthorized()) {
            // 登录状态有效，进入首页页面
            this.goToMain();
        }
        else if (LoginManager.getInstance().canAutoLogin()) {
            // Both flags are reset so this pass runs the update check and the fingerprint step
            // again.
            loginStarted = false;
            fingerPrintStarted = false;
            // When InitHelper can be used, auto login and the update check run first and the
            // fingerprint step follows. Otherwise the fingerprint step runs first, and its success
            // starts auto login through continueLogin.
            if (InitHelper.getInstance().canUse()) {
                // 自动登录
                timerFinished = false;
                startAutoLogin();
            }
            else {
                // 指纹认证
                verifyFingerPrintOrEnter();
            }
        }
        else {
            // 去登录页面
            this.goToLogin();
        }
    }

    private void startAutoLogin() {
        // Set first so that continueLogin, reached later through the fingerprint step, calls
        // startGestureLogin instead of starting this again.
        loginStarted = true;
        InitHelper.getInstance()
                  .addCallback(new InitHelper.SessionCallback() {
            @Override
            public void onError(String errMsg) {
                // Shows a dialog whose only button exits the app.
                showLoginError();
            }

            @Override
            public void onReject(String errMsg) {
                // On rejection the saved password is overwritten with an empty string before the
                // login screen opens.
                ToastHelper.getInstance()
                           .show(errMsg);
                PushManager.getInstance()
                           .savePassword(MainApplication.getInstance(), "");
                goToLogin();
            }

            @Override
            public void onPass() {
                // 检测APP是否需要更新
                AppUpdate.checkUpdate(ACT_Welcome.this, new AppUpdate.UpdateCallback() {

                    @Override
                    public void onFailed() {
                        // A failed update check does not block login, and the flow continues as if
                        // no update were found.
                        continueAfterUpdateCheck();
                    }

                    @Override
                    public void onLoaded(SessionInfo info) {
                        synchronized (this) {
                            // When update info arrives the update dialog is shown. Only its
                            // onFailed continues the login, because its onLoaded does nothing.
                            AppUpdate.showUpdateDialog(ACT_Welcome.this,
                                    false,
                                    info,
                                    new AppUpdate.UpdateCallback() {
                                        @Override
                                        public void onFailed() {
                                            continueAfterUpdateCheck();
                                        }

                                        @Override
                                        public void onLoaded(SessionInfo info) {
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新检查结束后继续：已进入指纹流程则直接登录，否则先进行指纹认证
     */
    private void continueAfterUpdateCheck() {
        // If the fingerprint step has already run in this pass, the login goes on. Otherwise
        // fingerprint comes first, and its success returns here through continueLogin with
        // loginStarted set.
        if (fingerPrintStarted) {
            startGestureLogin();
        }
        else {
            verifyFingerPrintOrEnter();
        }
    }

    private void verifyFingerPrintOrEnter() {
        // Set before any branch, so continueAfterUpdateCheck never asks for a fingerprint twice in one
        // pass.
        fingerPrintStarted = true;
        FingerPrintManager manager = new FingerPrintManager(this);
        // Fingerprint is offered only when the hardware supports it and it is enabled. Otherwise
        // continueLogin runs at once.
        if (manager.isHardwareSupported() && FingerPrintManager.isFingerPrintEnabled(this)) {
            // 设备支持，且启用了指纹，调用指纹认证对话框
            if (timerFinished) {
                // 已经到了倒计时结束，移动动画
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                             0.0f,
                                                             Animation.RELATIVE_TO_SELF,
                                                             -1.0f,
                                                             Animation.RELATIVE_TO_SELF,
                                                             0.0f,
                                                             Animation.RELATIVE_TO_SELF,
                                                             0.0f);
                // Slides the ad container left by its own width (toX -1.0 relative to itself) over
                // 400 ms. The dialog is shown only when the animation ends.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showFingerPrintDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animation.setDuration(400);
                adContentView.setEnabled(false);
                adContentView.startAnimation(animation);
                adContentView.setVisibility(View.GONE);
            }
            else {
                // 立即隐藏，直接调用指纹认证对话框
                adContentView.setVisibility(View.GONE);
                // The dialog is posted through the handler with a 50 ms delay, so it is added
                // after the current call returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFingerPrintDialog();
                    }
                },50);
            }
        }
        else {
            // 设备不支持，或者没启用指纹，继续登录流程
            continueLogin();
        }
    }

    private void continueLogin() {
        // loginStarted tells whether auto login already ran in this pass. If it did, the gesture
        // login finishes the sign-in. If not, fingerprint came first and auto login starts now,
        // but only with a network connection.
        if (loginStarted) {
            startGestureLogin();
        }
        else {
            // 如果网络可用，则启动自动登录，否则就跳转登录界面
            if (NetworkUtils.isNetworkAvailable(this)) {
                startAutoLogin();
            }
            else {
                // Without a network the user gets a failure toast and goes to the login screen,
                // with no retry.
                ToastHelper.getInstance()
                           .show(getString(R.string.common_network_fail));
                this.goToLogin();
            }
        }
    }

    private void showFingerPrintDialog() {
        // Success resumes the pending login through continueLogin. Switching to password login or
        // a failed check both open the login screen.
        FingerPrintFragment.Callback callback2 = new FingerPrintFragment.Callback() {
            @Override
            public void onAuthSucceeded() {
                // 继续刚才的认证流程
                continueLogin();
            }

            @Override
            public void onSwitchToLogin() {
                goToLogin();
            }

            @Override
            public void onAuthFailed(boolean error) {
                // 跳转到登录界面
                goToLogin();
            }
        };
        try {
            FingerPrintFragment fragment = FingerPrintFragment.newInstance();
            fragment.setCallback(callback2);
            // The fragment is not shown on a finishing or destroyed activity, and in that case
            // nothing sets the retry flag.
            if (!isDestroyed() && !isFinishing()) {
                fragment.show(getSupportFragmentManager(), "FingerPrint");
            }
        }
        catch (Exception ignored) {
            // 显示失败，等onResume时重新显示
            resumeFingerPrint = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A show that threw in showFingerPrintDialog is retried here. The flag is cleared first,
        // so only a new failure sets it again.
        if (resumeFingerPrint) {
            resumeFingerPrint = false;
            showFingerPrintDialog();
        }
    }

    private void goToMain() {
        // Enables SwitchState, then opens the main activity. REORDER_TO_FRONT brings an existing
        // instance in the task to the front instead of creating a new one.
        SwitchState.getInstance().setEnabled(true);
        Intent intent = new Intent(this, ACT_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        // Finishes this activity 200 ms later through the handler rather than at once. goToLogin
        // does the same.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ACT_Welcome.this.finish();
            }
        }, 200L);
    }

    private void goToLogin() {
        startActivity(new Intent(this, ACT_Login.class));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ACT_Welcome.this.finish();
            }
        }, 200L);
    }

    private void startGestureLogin() {
        // Registers this activity for the login result before the login starts, so onLoginSuccess
        // or onLoginFailure receives it, and onDestroy removes it again. The loading dialog stays
        // until one of them dismisses it.
        LoginManager.getInstance().addListener(this);
        LoginManager.getInstance().loginWithGesture();
        LoadingDialog.showDialog(this, getString(R.string.logining));
    }

    @Override
    public void onLoginSuccess() {
        LoadingDialog.dismiss();
        // When the user profile forces location, sign-in and the main screen wait until
        // LoginManager's location check runs the callback.
        if (UserSession.getUserProfile().isForceLocation()) {
            LoginManager.getInstance().checkLocationPermission(this, new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().onSignedIn();
                    goToMain();
                }
            });
        }
        else {
            // Marks the sign-in done before opening the main screen, the same order as in the
            // forced-location branch.
            LoginManager.getInstance().onSignedIn();
            goToMain();
        }
    }

    @Override
    public void onLoginFailure(LoginUserInfo userInfo, String errmsg, String desc) {

        LoadingDialog.dismiss();
        // The description is shown only when it is non-empty. The environment is then cleared with
        // true, and the login screen opens.
        if (!TextUtils.isEmpty(desc)) {
            ToastHelper.getInstance()
                       .show(desc);
        }
        ForceLogoutFlag.clearEnvironment(true);
        this.goToLogin();
    }

    /**
     * Non-cancelable error dialog shown when the session callback reports an error. Its only
     * button exits the app.
     */
    public void showLoginError() {
        new MaterialDialog.Builder(ACT_Welcome.this).autoDismiss(true)
                                                    .content(getString(R.string.login_errmsg_apperr))
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .positiveText(R.string.common_sure)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(
                                                                @NonNull
                                                                MaterialDialog dialog,
                                                                @NonNull
                                                                DialogAction which) {
                                                            // 退出app
                                                            ActivityStack.getInstance()
                                                                         .exitApp(ACT_Welcome.this);
                                                        }
                                                    })
                                                    .show();
    }
}
