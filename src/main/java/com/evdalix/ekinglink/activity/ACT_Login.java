/*
 * Signs the user in with account and password and, on success, opens the main screen. doLogin only
 * checks the input and sets loggingIn. The request waits for InitHelper to call onPass, which runs
 * an update check through AppUpdate and calls submitLogin if that check reports onFailed while
 * loggingIn is still true. LoginManager answers through onLoginSuccess, onLoginFailure or onError,
 * and each of these clears loggingIn, as does onReject during an attempt. The screen also offers a
 * forgotten-password dialog and a list of IT service numbers it can dial.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.android.ekingutils.NetworkUtils;
import com.evdalix.android.phone.framework.net.model.SessionInfo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.DeviceUtil;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.fragment.PasswordDialogFragment;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.session.InitHelper;
import com.evdalix.ekinglink.session.LoginManager;
import com.evdalix.ekinglink.session.ReadyState;
import com.evdalix.ekinglink.session.SwitchState;
import com.evdalix.ekinglink.util.AppUpdate;
import com.evdalix.ekinglink.util.ExitToastManager;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.drabera.sdk.core.error.SdkErrorCode;
import com.drabera.sdk.core.utils.AppUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 用户登录页面
 */
public class ACT_Login extends AppCompatActivity implements View.OnClickListener, LifecycleTracker.LifecycleMarker, LoginManager.LoginListener, InitHelper.SessionCallback {

    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;
    private TextView versionText;
    private View forgetPasswordView;
    private View itServiceView;

    /**
     * Blocks double submission: doLogin sets it, the update callbacks read it to decide whether to
     * submit, and every result callback and the exception path in checkBeforeLogin clear it.
     */
    private boolean loggingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);   // 禁止截屏
        setContentView(R.layout.activity_sigin_new);
        initViews();
        initData();
    }

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.et_user_name);
        passwordInput = (EditText) findViewById(R.id.et_user_password);
        loginButton = findViewById(R.id.btn_sign_in);
        versionText = (TextView) findViewById(R.id.text_login_version);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        itServiceView = findViewById(R.id.layout_it_service);

        versionText.setText("V" + " " + DeviceUtil.getVersionName(ACT_Login.this));
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        itServiceView.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action in the password field submits like the login button,
                // and returning false still lets the editor run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                return false;
            }
        });
    }

    private void initData() {
        EventBus.getDefault().register(this);
        LoginManager.getInstance().addListener(this);
        ReadyState.getInstance().setEnabled(false);

        // 获取user name
        String userName = UserSession.getCurrentUserAccount();
        // A stored account is shown lowercased, matching how doLogin normalizes what is typed.
        if (!TextUtils.isEmpty(userName)) {
            userName = userName.toLowerCase();
            accountInput.setText(userName);
        }

        Intent intent = getIntent();
        // When the page is started with CLEAR_TOP, every other activity tracked by ActivityStack
        // is finished, so only this page remains.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            ActivityStack.getInstance().finishAllExcept(ACT_Login.class);
        }

        if (!TextUtils.isEmpty(userName)) {
            KeyboardUtils.setKeyboardHidden(this, passwordInput, false);
        } else {
            KeyboardUtils.setKeyboardHidden(this, accountInput, false);
        }


        // If onPass or onReject arrive while loggingIn is false, onReject shows no toast and the
        // update check's onFailed only dismisses the loading dialog, so no login is submitted.
        InitHelper.getInstance().addCallback(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LoginManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                doLogin();
                break;
            case R.id.tv_forget_password:
                PasswordDialogFragment dialog = new PasswordDialogFragment();
                dialog.show(getSupportFragmentManager(), "password");
                break;
            case R.id.layout_it_service:
                final String[] itServiceArray = getResources().getStringArray(R.array.string_array_it_service);
                new MaterialDialog.Builder(this).items(itServiceArray)
                        .title(getString(R.string.string_common_choose))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                String num = "";
                                // Only the first two entries of the IT service array have a
                                // number; any other index leaves num empty, and nothing is dialed.
                                switch (i) {
                                    case 0:
                                        num = "90000000";
                                        break;
                                    case 1:
                                        num = "+8689890000000";
                                        break;
                                }
                                if (!TextUtils.isEmpty(num)) {
                                    final String number = num;
                                    // The call is placed only after CALL_PHONE is granted; no
                                    // onDenied action is registered, so a denial has no visible
                                    // effect.
                                    AndPermission.with(ACT_Login.this)
                                            .runtime()
                                            .permission(Manifest.permission.CALL_PHONE)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public void onAction(List<String> strings) {
                                                    CallHelper.callSystemNumber(ACT_Login.this, number, new CallHelper.OnCallFinishedListener() {
                                                        @Override
                                                        public void onFinished() {
                                                        }
                                                    });
                                                }
                                            })
                                            .start();
                                }
                            }
                        })
                        .negativeText(R.string.common_close)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private void doLogin() {
        // 组织登录参数 并发送请求
        LifecycleTracker.reportEvent("登录", "");
        // The account is trimmed, lowercased and stripped of inner spaces, so " Ab Cd " becomes
        // "abcd".
        String account = accountInput.getText().toString().trim().toLowerCase().replace(" ", "");
        String password = passwordInput.getText().toString();
        //判断账号是否为空
        if (TextUtils.isEmpty(account)) {
            ToastHelper.getInstance().showToast(getString(R.string.login_hint_account));
            accountInput.requestFocus();
            return;
        }

        //判断输入密码是否为空
        if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().showToast(getString(R.string.login_hint_password));
            passwordInput.requestFocus();
            return;
        }
        // The lock is taken on the class object; inside it, a second tap while an attempt is
        // pending is logged and ignored.
        synchronized (ACT_Login.class) {
            if (loggingIn) {
                Logger2.info("Current state is logging in");
                return;
            }

            // With the network up, nothing is sent here: loggingIn is set, this page registers
            // again with InitHelper, and the real submit comes later from onPass through
            // checkBeforeLogin. With no network, loggingIn stays false and only a toast is shown.
            if (NetworkUtils.isNetworkAvailable(ACT_Login.this)) {
                loggingIn = true;
                InitHelper.getInstance().addCallback(this);
                return;
            }
            ToastHelper.getInstance().showToast(getString(R.string.common_network_fail));
        }
    }

    private void submitLogin() {
        // The fields are read again at submit time with the same normalization as doLogin, so any
        // edits made during the update check are what gets sent.
        String account = accountInput.getText().toString().trim().toLowerCase().replace(" ", "");
        String password = passwordInput.getText().toString();
        LoginManager.getInstance().loginWithPassword(account, password);
        // The loading dialog stays up until onLoginFailure, onError, onReject or
        // checkBeforeLogin's failure paths dismiss it.
        LoadingDialog.showDialog(this, getString(R.string.logining));
    }


    private void gotoMain() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ACT_Main forward instead of creating a
        // second one, and finishing here keeps back from returning to the login page.
        SwitchState.getInstance().setEnabled(true);
        Intent intent = new Intent(ACT_Login.this, ACT_Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityNavigator.startActivityWithAnim(ACT_Login.this, intent, TransitionType.APLHA);
        finish();
    }

    @Override
    public void onLoginSuccess() {
        loggingIn = false;
        // When the profile forces location, onSignedIn and the move to the main screen wait until
        // LoginManager's location permission check runs the callback.
        boolean needLocation = UserSession.getUserProfile().isForceLocation();
        if (needLocation) {
            LoginManager.getInstance().checkLocationPermission(ACT_Login.this, new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().onSignedIn();
                    gotoMain();
                }
            });
        } else {
            LoginManager.getInstance().onSignedIn();
            gotoMain();
        }
    }

    @Override
    public void onLoginFailure(LoginUserInfo data, String errCode, String errMsg) {
        loggingIn = false;
        LoadingDialog.dismiss();
        // The security-token-app-missing code gets a dialog with a download action that touching
        // outside cannot close; other failures show errMsg as a toast, or nothing when errMsg is
        // empty.
        if (TextUtils.equals(errCode, SdkErrorCode.APP_NOT_FOUND.getCode())) {
            new MaterialDialog.Builder(this)
                    .autoDismiss(true)
                    .title("提示")
                    .content("请下载安全令后进行登录")
                    .negativeText("取消")
                    .positiveText("去下载")
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppUtils.download(ACT_Login.this);
                        }
                    })
                    .build()
                    .show();
        } else if (!TextUtils.isEmpty(errMsg)) {
            ToastHelper.getInstance().showToast(errMsg);
        }
    }

    @Override
    public void onError(String err) {
        loggingIn = false;
        LoadingDialog.dismiss();
        KeyboardUtils.hideKeyboard(this);
        // The dialog cannot be cancelled, so its only way out is the confirm button, which exits
        // the whole app through ActivityStack.
        new MaterialDialog.Builder(this)
                .autoDismiss(true)
                .content(getString(R.string.login_errmsg_apperr))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ActivityStack.getInstance().exitApp(ACT_Login.this);
                    }
                })
                .show();
    }

    @Override
    public void onReject(String msg) {
        LoadingDialog.dismiss();
        // The toast appears only when the rejection comes during an active login attempt.
        if (loggingIn) {
            ToastHelper.getInstance().showToast(getString(R.string.login_check_fail_try_later));
            loggingIn = false;
        }
    }

    @Override
    public void onPass() {
        checkBeforeLogin();
    }

    /**
     * If a version is loaded, the update dialog is shown, and login continues only when that
     * dialog reports onFailed while loggingIn. An exception here is printed and ends any login
     * attempt.
     */
    private void checkBeforeLogin() {
        try {
            AppUpdate.checkUpdate(this, new AppUpdate.UpdateCallback() {

                @Override
                public void onLoaded(SessionInfo ver) {
                    LoadingDialog.dismiss();
                    // The loading dialog is closed before the update dialog appears; if login
                    // continues, submitLogin shows a new one.
                    AppUpdate.showUpdateDialog(ACT_Login.this, false, ver, new AppUpdate.UpdateCallback() {
                        @Override
                        public void onLoaded(SessionInfo ver) {
                        }

                        @Override
                        public void onFailed() {
                            if (loggingIn) {
                                submitLogin();
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    // With no login pending, the outcome of the check only dismisses the loading
                    // dialog.
                    if (loggingIn) {
                        submitLogin();
                    } else {
                        LoadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loggingIn = false;
            LoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with cancelLast in onResume: each pause schedules an exit toast, and the next
        // resume cancels the last one scheduled.
        ExitToastManager.getInstance().scheduleExitToast(ACT_Login.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ExitToastManager.getInstance().cancelLast();
        super.onResume();
    }
}
