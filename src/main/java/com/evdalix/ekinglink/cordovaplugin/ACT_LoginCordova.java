/*
 * Login screen for the web app: it prefills account and password from saved values, checks them,
 * and hands them to CordovaLoginHelper. The helper's callback hides the progress bar; on success
 * the user is stored with the password, made the current session, the web app is opened, the
 * credentials are saved and the screen closes. On failure the message is shown and the user is
 * stored with an empty password. The submitting flag blocks repeated submissions until a callback
 * or a failed check clears it.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.cordovaplugin.utils.CordovaLoginHelper;
import com.evdalix.ekinglink.cordovaplugin.utils.CurrentSession;
import com.evdalix.ekinglink.cordovaplugin.utils.LoginDbHolder;
import com.evdalix.ekinglink.cordovaplugin.utils.UserInfo;
import com.evdalix.ekinglink.cordovaplugin.utils.WebAppLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ACT_LoginCordova extends ACT_Base implements View.OnClickListener {

    private ProgressBar             progressBar;
    private MainApplication         mainApp;
    private boolean                 submitting = false;
    private AutoCompleteTextView    accountInput;
    private EditText                passwordInput;

    @Override
    protected void onContentViewReady(View contentView) {
        accountInput = (AutoCompleteTextView) contentView.findViewById(R.id.edit_cordova_name);
        passwordInput = (EditText) contentView.findViewById(R.id.edit_cordova_p);
        // Submits from the keyboard when the action id is the login id or IME_NULL, the id an
        // Enter key press yields; other actions return false and get default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    submitLogin();
                    return true;
                }
                return false;
            }
        });

        Button cordovaLoginButton = (Button) contentView.findViewById(R.id.btn_cordova_login);
        cordovaLoginButton.setOnClickListener(this);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_login);
        mainApp = MainApplication.getInstance();
    }

    @Override
    protected void loadData() {
        setTitle(getString(R.string.cordova_title));
        // Runs from loadData, so the fields are prefilled on the first resume after creation, not
        // on every return.
        accountInput.setText(WebAppLauncher.loadAccount(this));
        passwordInput.setText(WebAppLauncher.loadPassword(this));
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_cordova_login;
    }

    private void submitLogin(){
        // Blocks a second submission, from the button or the keyboard, while a login is pending.
        if (submitting) {
            return;
        }
        submitting = true;
        // Both fields are trimmed, so whitespace-only input counts as empty, and each empty branch
        // resets the flag before returning.
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.getInstance().showMessage(getString(R.string.login_hint_account));
            submitting = false;
            return;
        }
        final String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().showMessage(getString(R.string.login_hint_password));
            submitting = false;
            return;
        }

        login(account, password);
    }

    private void login(final String account, final String password) {
        // A new helper per attempt; the callback captures account and password so the success path
        // can store them.
        CordovaLoginHelper loginHelper = new CordovaLoginHelper(this);
        loginHelper.setLoginCallback(new CordovaLoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                onLoginSuccess(account, password);
            }

            @Override
            public void onFailure(String msg) {
                progressBar.setVisibility(View.GONE);
                onLoginFailure(account, msg);
            }
        });
        loginHelper.login(account, password);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void onLoginSuccess(final String account, final String password) {
        // Clears the guard, then records the user with the current login time before opening the
        // web app.
        submitting = false;

        UserInfo user = new UserInfo();
        user.setUserId(account);
        user.setPassword(password);
        user.setLastLoginTime(getCurrentTimeString());
        LoginDbHolder.getInstance().getUserDbManager().saveUser(user);
        CurrentSession.setCurrentUser(user);
        // Marks the login store ready; the failure path leaves this unset.
        LoginDbHolder.getInstance().setReady(true);
        WebAppLauncher.openWebApp(this, account);
        WebAppLauncher.saveCredentials(this, account, password);
        finish();
    }

    private void onLoginFailure(final String account, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        submitting = false;

        UserInfo user = new UserInfo();
        user.setUserId(account);
        // Failure still records the account and makes it the current user, but with an empty
        // password, without marking the store ready and without saving credentials.
        user.setPassword("");
        user.setLastLoginTime(getCurrentTimeString());
        LoginDbHolder.getInstance().getUserDbManager().saveUser(user);
        CurrentSession.setCurrentUser(user);
    }

    public static String getCurrentTimeString() {
        // The pattern gives year, month and day with Chinese unit characters, two spaces, then
        // 24-hour time with seconds, in the default locale.
        return new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(
                new Date(System.currentTimeMillis()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cordova_login:
                submitLogin();
                break;
            case R.id.layout_title_left:
                finish();
                break;
        }
    }
}
